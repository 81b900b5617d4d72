/*
 * Builds the drawing screen's menu dialog once and wires five entries: two save variants, loading
 * an image, watching an ad, and resizing. Each entry first dismisses the menu and then opens its
 * own dialog or action. The save and load entries use the public p_act and m_view fields, so the
 * caller must assign both before the menu is shown and used. show() returns the same object so the
 * caller can chain calls.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.New.Dialog.Save_Dialog;
import com.talbetia.mydraw_app.R;

public class Menu_dialog implements DialogInterface.OnCancelListener,View.OnClickListener {
    private Dialog mDialog;
    public AppCompatActivity p_act;
    private Context mContext;
    private Overlayer_Ad overlayer_ad;
    public New_Draw_Imageview m_view;
    /**
     * All button listeners are attached here, so later calls only need to show the dialog.
     */
    public Menu_dialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.menu_layout_old);

        LinearLayout save = mDialog.findViewById(R.id.save_btn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                (new Save_Dialog(p_act)).show();
            }
        });
        LinearLayout load = mDialog.findViewById(R.id.load_btn);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending selection on the canvas is restored before the picker opens.
                m_view.recover_temp_select();
                mDialog.dismiss();
                // The flag is set before the picker starts, so when the result returns to p_act
                // with request code 1 it can tell the image is meant for the canvas.
                Global_Info.load_image_draw_canvas = true;
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                p_act.startActivityForResult(photoPickerIntent, 1);
            }
        });
        LinearLayout watch_ad = mDialog.findViewById(R.id.watch_ad);
        watch_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The static flag is set before the Overlayer_Ad is created and loaded.
                Overlayer_Ad.set_listener = true;
                overlayer_ad = new Overlayer_Ad(mContext);
                overlayer_ad.load();
            }
        });
        LinearLayout save2 = mDialog.findViewById(R.id.save_btn2);
        save2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                (new Name_Dialog(mContext)).show();
            }
        });
        LinearLayout resize = mDialog.findViewById(R.id.resize);
        resize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // set_type(3) is called before show(), so the dialog opens in that mode.
                Input_Dialog id = new Input_Dialog(mContext);
                id.set_type(3);
                id.show();
            }
        });
    }
    /**
     * Returns this so a call can be chained onto construction.
     */
    public Menu_dialog show(){
        mDialog.show();
        return this;
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
