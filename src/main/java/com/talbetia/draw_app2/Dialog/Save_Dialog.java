/*
 * Saves the whole canvas as a PNG or JPG image after the user watches a rewarded ad. The OK button
 * shows New_Global.mRewardedAd, and only the reward callback calls save_image(), which renders the
 * canvas through the static imageview, writes it by a path chosen by API level, and dismisses the
 * dialog. The file name and chosen type are kept in static fields, so a new dialog opens with the
 * last values used.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.talbetia.draw_app2.API.CapturePhotoUtils;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.List;

public class Save_Dialog {

    private Context mContext;
    private Dialog mDialog;
    private Spinner spinner;
    private EditText file_edit;
    private CheckBox ch;
    /**
     * Static, so it must be set before any dialog saves; every instance shares it.
     */
    public static SelectView imageview;

    private Button ok_btn;
    /**
     * Shared by all instances; updated on each save and restored into the name field by the
     * constructor.
     */
    private static String previous_string = "Image";
    /**
     * Spinner position: 0 for PNG and 1 for JPG, in the order the list is built below.
     */
    private static int image_type = 0;
    /**
     * Assigned only in the OK handler just before the ad is shown; save_image reads it, so it
     * depends on that path having run first.
     */
    private Activity temp_activity;

    public Save_Dialog(Context context){
        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.save_layout);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        spinner = mDialog.findViewById(R.id.type_spinner);
        file_edit = mDialog.findViewById(R.id.file_name);
        ch = mDialog.findViewById(R.id.trasparent);

        file_edit.setText(previous_string);

        ok_btn = mDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String image_name = file_edit.getText()+"";


                // Needs both a loaded ad and a non-empty name; with an empty name and a loaded ad
                // the click does nothing.
                if(New_Global.mRewardedAd != null && image_name.length() != 0) {
                    temp_activity = (Activity) mContext;
                    New_Global.mRewardedAd.show(temp_activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // The save runs only if the ad reports an earned reward; closing the
                            // ad early leaves the dialog open with nothing written.
                            save_image();
                        }
                    });
                }else{
                    if(New_Global.mRewardedAd == null) {
                        Toast.makeText(mContext,"AD isn't load,",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        List<String> list = new ArrayList<>();
        list.add("PNG");
        list.add("JPG");

        ArrayAdapter spadapt = new ArrayAdapter(mContext, R.layout.spinner_item, list);
        spinner.setAdapter(spadapt);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                image_type = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the last chosen type; this also fires the listener, which writes the same value
        // back.
        spinner.setSelection(image_type);
    }

    public void show(){
        mDialog.show();
    }

    public void save_image(){
        // Stops a touch outside from closing the dialog while the image is written, and is set
        // back to true after the write.
        mDialog.setCanceledOnTouchOutside(false);
        String image_name = file_edit.getText()+"";
        previous_string = image_name + "";

        // Covers the full canvas size, so the saved image ignores any selection.
        Rect full_rect = new Rect(0,0,New_Global.canvas_info.create_w,New_Global.canvas_info.create_h);

        // The checkbox decides the second argument of get_combine_image; the two branches are
        // otherwise the same.
        if(!ch.isChecked()) {
            Bitmap bmp = imageview.get_combine_image(full_rect,false);
            // On API 29 and up the image goes through the content resolver. Older versions use
            // write_to_picture.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                CapturePhotoUtils.insertImage(temp_activity.getContentResolver(), bmp, image_name, "", image_type);
            }else{
                CapturePhotoUtils.write_to_picture(bmp,image_name,temp_activity,image_type);
            }
            // The combined bitmap is freed once written, since this method owns it.
            bmp.recycle();
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.dismiss();
        }else{
            Bitmap bmp = imageview.get_combine_image(full_rect,true);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                CapturePhotoUtils.insertImage(temp_activity.getContentResolver(), bmp, image_name, "", image_type);
            }else{
                CapturePhotoUtils.write_to_picture(bmp,image_name,temp_activity,image_type);
            }
            bmp.recycle();
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.dismiss();
        }
        // Shown after either branch, because the write calls return nothing here to check.
        Toast.makeText(mContext,"Save Succeful",Toast.LENGTH_SHORT).show();
    }
}
