/*
 * Previews a resize of the bitmap held in temp_img. A top-anchored, undimmed dialog offers a
 * spinner of scale choices, and each choice calls resize, which clears and redraws through
 * Draw_Manager.c with temp_img scaled and centred over Global_Info.p_view1.current. Dismissing the
 * dialog recycles temp_img and resets the view's flags before a full redraw. temp_img must be
 * assigned before the dialog is shown, because both the spinner handler and resize read its size.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Resize_dialog {
    private Context mContext;
    private Dialog mDialog;
    private Spinner spinner;
    /**
     * Source image for every preview. It is recycled on dismiss, so a reused instance needs a
     * fresh bitmap.
     */
    public Bitmap temp_img;

    /**
     * Centres the w by h result on the current layer's bounds, with x and y set to half the
     * leftover space: a 1000 by 800 layer and a 500 by 400 target give x 250 and y 200. A target
     * larger than the layer gives negative offsets that spill evenly past each edge. All of
     * temp_img is stretched into d_rect, on top of p_view1.current drawn at the origin.
     */
    public void resize(int w,int h){
        Draw_Manager.c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int x = (Layer_Manager.get_current_bmp().getWidth() - w ) / 2;
        int y = (Layer_Manager.get_current_bmp().getHeight() - h ) / 2;
        Rect s_rect = new Rect(0,0,temp_img.getWidth(),temp_img.getHeight());
        Rect d_rect = new Rect(x, y,x + w, y + h);
        Draw_Manager.c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Draw_Manager.c.drawBitmap(Global_Info.p_view1.current,0,0, Layer.pp);
        Draw_Manager.c.drawBitmap(temp_img,s_rect,d_rect, Layer.pp);
        Global_Info.p_view1.invalidate();
    }

    public Resize_dialog(Context ctx){
        mContext = ctx;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.resize_layout);
        // A transparent background, zero dim and top gravity leave the view behind the dialog
        // visible while the preview changes.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
        spinner = mDialog.findViewById(R.id.resize_spinner);
        String[] array = {"5%","10%","25%","50%","100%","200%","400%","800%","1600%","User Define"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_spinner_dropdown_item,array);
        spinner.setAdapter(adapter);
        // Index 4 is the 100% entry.
        spinner.setSelection(4);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each factor is the square root of the listed percentage, so the area, not each
                // side, changes by that percentage. For a 400 by 200 image, 50% uses 0.7071 and
                // gives 282 by 141, about half the area. Casting through float and then int
                // truncates toward zero.
                float w = temp_img.getWidth(),h = temp_img.getHeight();
                switch (position){
                    case 0: resize((int)(float)(w * 1 * 0.2236067977499790),(int)(float)(h * 1 * 0.2236067977499790));break;
                    case 1: resize((int)(float)(w * 1 * 0.3162277660168379),(int)(float)(h * 1 * 0.3162277660168379));break;
                    case 2: resize((int)(w * 1 * 0.5f),(int)(h * 1 * 0.5f));break;
                    case 3: resize((int)(float)(w * 1 *  0.7071067811865475),(int)(float)(h * 1 *  0.7071067811865475));break;
                    case 4: resize((int)(w * 1),(int)(h * 1));break;
                    case 5: resize((int)(float)(w * 1 * 1.414213562373095),(int)(float)(h * 1 * 1.414213562373095));break;
                    case 6: resize((int)(w * 1 * 2),(int)(h * 1 * 2));break;
                    case 7: resize((int)(float)(w * 1 * 2.82842712474619),(int)(float)(h * 1 * 2.82842712474619));break;
                    case 8: resize((int)(w * 1 * 4),(int)(h * 1 * 4));break;
                    // User Define opens a numeric dialog prefilled with the current size and hands
                    // it this instance through p_resize.
                    case 9:
                        Input_Dialog dlg = new Input_Dialog(mContext);
                        dlg.set_type(2);
                        dlg.w_input.setText(temp_img.getWidth() + "");
                        dlg.h_input.setText(temp_img.getHeight() + "");
                        dlg.p_resize = Resize_dialog.this;
                        dlg.show();break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The isRecycled check keeps a second dismiss from recycling the same bitmap
                // again.
                if(temp_img != null && !temp_img.isRecycled())
                    temp_img.recycle();
                Global_Info.is_doing = false;
                Global_Info.p_view1.is_over = false;
                Global_Info.p_view1.draw_bottom_up();
                Global_Info.p_view1.invalidate();
            }
        });
    }
    public void show(){
        mDialog.show();
    }
}
