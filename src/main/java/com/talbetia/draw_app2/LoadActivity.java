/*
 * Lists saved drawing projects and lets the user open or delete them. get_proj scans the project
 * folder and calls add_item once per matching file. Each call adds a row to add_proj holding the
 * file name and a delete button. Releasing a touch on a row stores the project name and mode 2 in
 * New_Global, starts NewDrawActivity and finishes this screen. Releasing on the delete button
 * erases the project file and its "info_" companion through delete_file, then drops the row. A
 * banner ad loads after the list is built.
 */
package com.talbetia.draw_app2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.draw_app2.API.DP_tool;
import com.talbetia.mydraw_app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class LoadActivity extends AppCompatActivity
{
    /**
     * Count of rows added by the last get_proj scan; it is reset to zero before each scan.
     */
    private int save_size;
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private Context mContext;
    private LinearLayout add_proj;
    private AdView mAdView;
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load);
        mContext = this;
        add_proj = findViewById(R.id.add_proj);
        get_proj();
        load_ad();
    }
    private void close()
    {
        finish();
    }
    private void load_ad()
    {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override public void onAdOpened() { }
            @Override public void onAdLoaded() { Log.e("TTT","AD INIT");}
            @Override public void onAdClosed() { }
            public void onAdLeftApplication() { }
            public void onAdFailedToLoad(int errorCode) { Log.e("TTT","AD ERROR " + String.valueOf(errorCode)); }
        });
    }
    private void get_proj()
    {
        File root_file = null;
        String save_dir = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DCIM).toString();
        // From API 23 (M) on, the app-specific external "Drawer_folder" is used; older devices use
        // "Drawer_folder" under the public DCIM directory.
        root_file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getExternalFilesDir("Drawer_folder") : new File(save_dir + "/" + "Drawer_folder" );
        if (!root_file.exists())
            root_file.mkdir();
        File[] files = root_file.listFiles();
        // listFiles returns null when the path is not a readable directory; then no rows are added
        // and save_size keeps its previous value.
        if (files == null) return ;
        save_size = 0;
        for (int i = 0 ; i < files.length ; ++ i)
        {
            String name = files[i].getName();
            // matches() must cover the whole name, so "sketch_1.proj" is listed but "my
            // sketch.proj" is not, because of the space.
            if(name.matches("[a-zA-Z_0-9]+.proj"))
            {
                add_item(name);
                save_size++;
            }
        }
    }
    private void delete_file(String name)
    {
        String save_dir = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DCIM).toString();
        File root_file;
        // Resolves the folder exactly as get_proj does, so the names shown in the list point at
        // the files deleted here.
        root_file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getExternalFilesDir("Drawer_folder") : new File(save_dir + "/" + "Drawer_folder" );
        if (!root_file.exists())
            root_file.mkdir();
        File file = new File(root_file , name);
        file.delete();
        // The companion file drops ".proj" and adds an "info_" prefix, so "a1.proj" also removes
        // "info_a1". A missing file makes delete() return false, and that result is ignored.
        String file_name = "info_" + name.replace(".proj","");
        file = new File(root_file , file_name);
        file.delete();
    }
    /**
     * Builds one horizontal row whose child 0 is the name TextView and child 1 is the delete
     * button. Both touch handlers depend on this child order.
     */
    private void add_item(String name)
    {
        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams outerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        outerLayout.setLayoutParams(outerLayoutParams);

        TextView textView = new TextView(this);
        textView.setText(name);
        textView.setTextSize(convertDpToPixel(10,this));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textViewParams);

        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageResource(R.drawable.mark);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        // Reuses the row's WRAP_CONTENT params object for the button.
        imageButton.setLayoutParams(outerLayoutParams);

        // Returning true consumes ACTION_DOWN so the later ACTION_UP reaches this listener, and
        // the touch does not also open the project through the row.
        imageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        v.setBackgroundColor(Color.GRAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // The button's parent is the row, so child 0 gives back the file name
                        // shown for this entry.
                        LinearLayout view = (LinearLayout)v.getParent();
                        TextView name_text_view = (TextView)view.getChildAt(0);
                        // Appending "" turns the CharSequence into a String. Only a lift on the
                        // button deletes; sliding off it first keeps the project.
                        if(event.getX()>=0 && event.getX()<=v.getWidth() && event.getY()>=0 && event.getY()<=v.getHeight())
                        {
                            delete_file(name_text_view.getText() + "");
                            // Removing the whole row keeps the list in step with the folder
                            // without a rescan.
                            add_proj.removeView((View) v.getParent());
                        }
                        v.setBackgroundColor(Color.TRANSPARENT);
                        v.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        outerLayout.addView(textView);
        outerLayout.addView(imageButton);

        // A lift anywhere on the row opens that project. Any gray highlight left from ACTION_DOWN
        // is cleared afterwards.
        outerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        v.setBackgroundColor(Color.GRAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        LinearLayout view = (LinearLayout)v;
                        TextView name_text_view = (TextView)view.getChildAt(0);
                        // Mode 2 and the project name are put in New_Global before NewDrawActivity
                        // starts.
                        New_Global.enter_mode = 2;
                        New_Global.project_name = name_text_view.getText() + "";
                        Intent intent = new Intent();
                        intent.setClass(LoadActivity.this, NewDrawActivity.class);
                        startActivity(intent);
                        // Finishing here means going back from the drawing screen skips this list.
                        close();
                        v.setBackgroundColor(Color.TRANSPARENT);
                        v.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        add_proj.addView(outerLayout);
    }

    /**
     * These static helpers only forward to DP_tool, so unit conversions stay in one place.
     */
    public static float convertDpToPixel(float pixel , Context mContext){
        return DP_tool.convertDpToPixel(pixel, mContext);
    }
    public static float convertPixelToDp(float px, Context mContext){
        return DP_tool.convertPixelToDp(px, mContext);
    }
    public static float getDensity(Context context){
        return DP_tool.getDensity(context);
    }
}
