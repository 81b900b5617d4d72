/*
 * Lists saved drawing projects and lets the user open or delete one. On API 24 to 28 the projects
 * live in a public Drawer_folder under DCIM; on other versions they live in the app's own external
 * files directory. onCreate checks storage permission first, then scans the folder and adds one
 * row per project to add_proj. Tapping a row stores the project name in Global_Info and starts
 * NewDraw. Each project is a ".proj" file paired with an "info_" file, and deleting or copying a
 * project always handles both files together.
 */
package com.talbetia.mydraw_app.New;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LoadActivity extends AppCompatActivity {
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Set by load() when write permission is missing on API 24 to 28, and checked by onCreate
     * before any scan.
     */
    private boolean readPermissionDenied = false;
    private LinearLayout add_proj;
    private Context mContext;
    private AdView mAdView;
    /**
     * Counts the projects found by the most recent get_proj() scan.
     */
    private int save_size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load);
        mContext = this;
        // This must run before get_proj(), because the scan is skipped and the activity closed
        // when the permission flag is set.
        load();
        // add_proj must be found before get_proj(), since add_item() appends each row to it.
        add_proj = findViewById(R.id.add_proj);
        if(!readPermissionDenied) {

            get_proj();
        }else{
            Toast.makeText(this, "No Read Permission", Toast.LENGTH_LONG).show();
            finish();
        }
        load_ad();
    }
    /**
     * Copies the file in 1024-byte chunks until read() returns -1; errors are only logged.
     */
    private void copy_action(File srcFile,File destFile){
        byte[] buf = new byte[1024];
        try (FileInputStream fin = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            int len;
            while((len = fin.read(buf)) != -1){
                fos.write(buf, 0, len);
            }
            fin.close();
            fos.close();
        }catch (Exception e){
            Log.e("TTT","GGG");
        }
    }
    /**
     * Copies every project and its info file from the public DCIM folder into the app-specific
     * folder, replacing copies already there, then rebuilds the list.
     */
    private void copy_file(){
        File exte = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String exte_str = exte.toString();
        File append_folder = new File( exte_str+ "/Drawer_folder");
        File local_folder = getExternalFilesDir("Drawer_folder");

        if (!append_folder.exists()) {
            append_folder.mkdir();
        }
        if (!local_folder.exists()){
            local_folder.mkdir();
        }
        File[] all_files = append_folder.listFiles();
        if(all_files == null) return;
        for(int i = 0;i<all_files.length;i++){
            String file_name = all_files[i].getName();
            // The pattern needs letters, digits or underscores, then any one character, then
            // "proj", so "sketch_1.proj" matches.
            if(file_name.matches("[a-zA-Z_0-9]+.proj")){
                // The companion file name drops ".proj" and adds the "info_" prefix, so "cat.proj"
                // pairs with "info_cat".
                String info_file_name = "info_"+file_name.replace(".proj","");
                try {
                    File original_file = new File(append_folder, file_name);
                    File new_file = new File(local_folder,file_name);
                    // Any existing copy is deleted first so the new copy replaces it rather than
                    // mixing with old data.
                    if(new_file.exists()){
                        new_file.delete();
                    }
                    copy_action(original_file,new_file);
                    File original_file2 = new File(append_folder, info_file_name);
                    File new_file2 = new File(local_folder,info_file_name);
                    if(new_file2.exists()){
                        new_file2.delete();
                    }
                    copy_action(original_file2,new_file2);
                }catch (Exception e){

                }
            }
        }
        Toast.makeText(mContext,"copy to "+local_folder.toString(),Toast.LENGTH_LONG).show();
        // The old rows are removed before rescanning; without this, every project would appear
        // twice.
        add_proj.removeAllViews();
        get_proj();
    }
    private void close(){
        this.finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for this request code starts the copy; a denial leaves the list as it is.
        if(requestCode == REQUEST_WRITE_PERMISSION){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                copy_file();
            }
        }
    }

    private void load(){
        // Write permission is checked only from API 24 up to API 28; other versions never set the
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                readPermissionDenied = true;
            }
        }
    }
    private void load_ad(){
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("TTT","AD ERROR "+i);
            }

            @Override
            public void onAdLoaded() {
                Log.e("TTT","AD INIT");
            }
        });
    }
    /**
     * Chooses the same folder as delete_file(), creates it if needed, and adds a row for each
     * matching name, counting them in save_size.
     */
    private void get_proj() {
        File append_folder;
        File exte = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String exte_str = exte.toString();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            append_folder = new File( exte_str+ "/Drawer_folder");
        }else{
             append_folder = getExternalFilesDir("Drawer_folder");
        }
        if (!append_folder.exists()) {
            append_folder.mkdir();
        }
        File[] all_files = append_folder.listFiles();


        // listFiles() returns null when the folder cannot be read; the list then stays empty and
        // save_size keeps its old value.
        if(all_files == null) return;
        save_size = 0;
        for(int i = 0;i<all_files.length;i++){
            String file_name = all_files[i].getName();
            if(file_name.matches("[a-zA-Z_0-9]+.proj")){
                add_item(file_name);
                save_size++;
            }
        }
    }
    /**
     * Removes the project and its "info_" file from the same folder that get_proj() reads. For
     * "cat.proj" it deletes "cat.proj" and "info_cat".
     */
    private void delete_file(String name){
        File append_folder;
        File exte = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String exte_str = exte.toString();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
             append_folder = new File( exte_str+ "/Drawer_folder");
        }else{
             append_folder = getExternalFilesDir("Drawer_folder");
        }
        if (!append_folder.exists()) {
            append_folder.mkdir();
        }
        File file = new File(append_folder,name);
        file.delete();
        String info_name = "info_"+name.replace(".proj","");
        file = new File(append_folder,info_name);
        file.delete();
    }
    /**
     * Each row holds the name TextView at child 0 and the delete button at child 1; both touch
     * handlers read the name from child 0.
     */
    private void add_item(String text){
        LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        line.setLayoutParams(mParams);
        TextView m = new TextView(this);
        m.setText(text);
        // The size passed in is 10 times the screen density, so a density of 2.0 gives 20.
        m.setTextSize(convertDpToPixel(10,this));
        //file name
        LinearLayout.LayoutParams mParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        mParams2.gravity = Gravity.CENTER_VERTICAL;
        m.setLayoutParams(mParams2);
        //delete btn
        ImageButton btn = new ImageButton(this);
        btn.setImageResource(R.drawable.mark);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setLayoutParams(mParams);

        // The button consumes its own touches by returning true, so a press on it does not also
        // open the project through the row's listener.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        v.setBackgroundColor(Color.GRAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        // The project name comes from the row's TextView, which is the button's
                        // sibling at index 0.
                        ViewGroup p = (ViewGroup) v.getParent();
                        TextView t = (TextView) p.getChildAt(0);
                        String name = ""+t.getText();
                        // Only a lift on the button deletes; sliding off it first keeps the project.
                        if(event.getX()>=0 && event.getX()<=v.getWidth() && event.getY()>=0 && event.getY()<=v.getHeight()) {
                            delete_file(name);
                            // Only the row is removed from the list, so no rescan is needed after
                            // a delete.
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
        line.addView(m);
        line.addView(btn);
        // Lifting a finger anywhere in the row opens that project: enter_mode is set to 2, the
        // name is stored, NewDraw starts and this activity finishes.
        line.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        v.setBackgroundColor(Color.GRAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        ViewGroup p = (ViewGroup)v;
                        TextView t = (TextView) p.getChildAt(0);
                        Global_Info.enter_mode = 2;
                        Global_Info.project_name =""+t.getText();
                        Intent loadPro = new Intent();
                        loadPro.setClass(LoadActivity.this,NewDraw.class);
                        startActivity(loadPro);
                        close();
                        v.setBackgroundColor(Color.TRANSPARENT);
                        v.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        add_proj.addView(line);
    }
    /**
     * Multiplies by the display density; 10 dp at a density of 3.0 gives 30 pixels.
     */
    public static float convertDpToPixel(float dp, Context context){
        return dp * getDensity(context);
    }

    /**
     * The inverse of convertDpToPixel: 30 pixels at a density of 3.0 gives 10 dp.
     */
    public static float convertPixelToDp(float px, Context context){
        return px / getDensity(context);
    }

    public static float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }
}
