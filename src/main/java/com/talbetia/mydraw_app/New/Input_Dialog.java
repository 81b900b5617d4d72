/*
 * Shows one width/height input dialog whose OK button does different work depending on mType,
 * which the caller sets with set_type before show(). Mode 0 stores a clamped canvas size and
 * starts the NewDraw activity, mode 1 stores a grid spacing and rebuilds the grid overlay bitmap,
 * mode 2 passes the values to a Resize_dialog, and mode 3 resizes every frame of the current
 * project. Results go into static Global_Info and Layer_Manager state rather than back to the
 * caller.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Input_Dialog {
    private Context mContext;
    private Dialog mDialog;

    public EditText w_input;
    public EditText h_input;


    /**
     * Used only in mode 0 and cleared right after the activity starts, so it must be set again
     * before another mode-0 confirmation.
     */
    public AppCompatActivity p_act;
    public int mType = 0;//0为新建 1为网格 2为resize 3项目大小

    /**
     * Read only in mode 2, which calls its resize method with the entered values.
     */
    public Resize_dialog p_resize;

    public Input_Dialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext,R.style.MyDialog);
        mDialog.setContentView(R.layout.input_layout);
        w_input = mDialog.findViewById(R.id.image_width);
        h_input = mDialog.findViewById(R.id.image_height);

        Button ok_btn = mDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String w = w_input.getText().toString();
                String h = h_input.getText().toString();
                // If either field is empty or has a non-digit character, nothing happens and the
                // dialog stays open. Integer.parseInt still throws NumberFormatException for digit
                // strings beyond int range.
                if ( isNumeric(w) == true && isNumeric(h) == true ) {
                    int _w = Integer.parseInt(w);
                    int _h = Integer.parseInt(h);
                    if ( mType == 0 ) {
                        // Canvas dimensions are capped at 2500 on each side, so 4000x300 becomes
                        // 2500x300. There is no lower limit, and 0 is accepted.
                        if ( _h > 2500 ) {
                            _h = 2500;
                        }
                        if ( _w > 2500 ) {
                            _w = 2500;
                        }

                        Global_Info.create_w = _w;
                        Global_Info.create_h = _h;
                        Global_Info.enter_mode = 0;
                        Intent mIntent = new Intent();
                        mIntent.setClass(p_act,
                                NewDraw.class);//从哪个类到哪个类
                        p_act.startActivity(mIntent);//启动意图
                        p_act = null;
                    }
                    else if ( mType == 1 ) {
                        // The grid spacing is the loop step below, so values 0 and 1 are raised to
                        // 2. A step of 0 would never advance.
                        if ( _h <= 1 ) {
                            _h = 2;
                        }
                        if ( _w <= 1 ) {
                            _w = 2;
                        }
                        Global_Info.grid_w = _w;
                        Global_Info.grid_h = _h;

                        if ( Global_Info.border_bmp != null ) {
                            Global_Info.border_bmp.recycle();
                        }

                        // Lines are drawn every grid_h pixels down and every grid_w pixels across,
                        // starting at 0 and stopping before the canvas edge. A height of 100 with
                        // spacing 30 gives rows at 0, 30, 60 and 90.
                        if ( Global_Info.show_grid == true ) {
                            Global_Info.border_bmp = Bitmap.createBitmap(Global_Info.create_w,
                                    Global_Info.create_h, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(Global_Info.border_bmp);
                            // 画横线
                            for (int i = 0; i < Global_Info.create_h; i += Global_Info.grid_h) {
                                c.drawLine(0, i, Global_Info.create_w, i, Global_Info.p_view1.mstroke_paint);
                            }

                            // 画竖线
                            for (int i = 0; i < Global_Info.create_w; i += Global_Info.grid_w) {
                                c.drawLine(i, 0, i, Global_Info.create_h, Global_Info.p_view1.mstroke_paint);
                            }
                        }

                        Global_Info.p_view1.invalidate();
                    }
                    else if ( mType == 2 ) {
                        p_resize.resize(_w,_h);
                    }
                    else if ( mType == 3 ) {
                        // Touches outside the dialog cannot cancel it while the frames are
                        // rebuilt; that is re-enabled once the view is refreshed.
                        mDialog.setCanceledOnTouchOutside(false);
                        if ( _w > 2500 ) {
                            _w = 2500;
                        }

                        if ( _h > 2500 ) {
                            _h = 2500;
                        }
                        Global_Info.create_w = _w;
                        Global_Info.create_h = _h;

                        // Each frame is cleared before it is resized, so changing the project size
                        // discards existing drawing content.
                        int len = Layer_Manager.frames.size();
                        for ( int i = 0 ; i < len ; i++ ) {
                            Frame_info f = Layer_Manager.frames.get(i);
                            f.clean_all();
                            f.resize(_w,_h);
                        }

                        // The view is pointed at the first layer's bitmap, which the frame resize
                        // replaces, and then its bottom/up bitmaps and bounds are rebuilt.
                        Global_Info.p_view1.setImageBitmap(Layer_Manager.layers.get(0).img);
                        Global_Info.p_view1.create_bottom_up();
                        Global_Info.p_view1.draw_bottom_up();
                        Global_Info.p_view1.update_bound();
                        Global_Info.p_view1.invalidate();

                        mDialog.setCanceledOnTouchOutside(true);
                    }

                    mDialog.dismiss();
                }
            }
        });

    }

    /**
     * Stores the mode and prefills the fields for modes 1 and 3 from the current values. Modes 0
     * and 2 keep whatever the layout shows.
     */
    public void set_type(int type) {
        mType = type;
        if ( type == 1 ) {
            w_input.setText(""+Global_Info.grid_w);
            h_input.setText(""+Global_Info.grid_h);
            TextView grid_1 = mDialog.findViewById(R.id.grid_w);
            grid_1.setText(mContext.getResources().getString(R.string.grid_w));
            TextView grid_2 = mDialog.findViewById(R.id.grid_h);
            grid_2.setText(mContext.getResources().getString(R.string.grid_h));
        }
        else if ( type == 3 ) {
            w_input.setText(""+Global_Info.create_w);
            h_input.setText(""+Global_Info.create_h);
        }
    }

    /**
     * Accepts only non-empty strings made entirely of characters that Character.isDigit
     * recognises, so signs, spaces and decimal points are rejected.
     */
    private static boolean isNumeric(String str){
        char[] cl = str.toCharArray();
        for (char c : cl) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        // An empty string passes the loop, since it has no characters, so it is rejected here.
        if ( str.length() == 0 ) {
            return false;
        }
        return true;
    }

    public void show() {
        mDialog.show();

    }

}
