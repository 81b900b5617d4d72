/*
 * Shows a small dialog for adjusting hue, saturation and value of the selection bitmap in
 * Global_Info.temp_select_bmp. The constructor keeps an untouched copy of that bitmap, and each
 * update rebuilds the shown bitmap from this copy through Global_Info.handleImageEffect, so
 * changes never pile up. Each channel has a seek bar and a text field. The text field mirrors the
 * bar, and pressing Done in the field moves the bar. When the dialog closes, the edit is kept if
 * OK was pressed; otherwise the untouched copy is restored. Construct it, then call show.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Hsv_dialog {
    private Context mContext;
    private Dialog mDialog;
    private Button ok_btn;
    private boolean ok = false;
    private Bitmap temp;
    private SeekBar h_seek, s_seek, v_seek;
    private EditText h_edit, s_edit, v_edit;
    /**
     * In update, saturation and value are progress divided by this: 127 gives factor 1.0, 0 gives
     * 0, and 255 gives about 2.01.
     */
    private static final int MID_VALUE = 127;
    private static final int MAX_VALUE = 255;


    public Hsv_dialog(Context context) {
        mContext = context;
        // The pristine source for every update and the bitmap restored on cancel.
        temp = Global_Info.temp_select_bmp.copy(Global_Info.temp_select_bmp.getConfig(), true);

        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.hsv_layout);
        // A transparent, undimmed window at the top keeps the picture behind it visible while
        // adjusting.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0f);
        Window win = mDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.TOP;
        win.setAttributes(params);

        // 设置确认按钮
        ok_btn = mDialog.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ok must be set before dismiss, because the dismiss listener reads it to choose
                // between keeping and restoring.
                ok = true;
                mDialog.dismiss();
            }
        });
        h_edit= mDialog.findViewById(R.id.H_edit);
        h_seek= mDialog.findViewById(R.id.H_seek);
        // Hue runs from 0 to 360, while saturation and value use 0..255.
        h_seek.setMax(360);
        h_seek.setProgress(0);
        h_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String str=""+i;
                h_edit.setText(str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The image is recomputed once when dragging stops, not on every step. Because
                // outside-touch cancel is enabled again afterwards, tapping outside dismisses with
                // ok false, which counts as cancel.
                mDialog.setCanceledOnTouchOutside(false);
                update();
                mDialog.setCanceledOnTouchOutside(true);
            }
        });
        s_edit= mDialog.findViewById(R.id.S_edit);
        s_seek= mDialog.findViewById(R.id.S_seek);
        s_seek.setMax(MAX_VALUE);
        s_seek.setProgress(MID_VALUE);
        s_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String str=""+i;
                s_edit.setText(str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDialog.setCanceledOnTouchOutside(false);
                update();
                mDialog.setCanceledOnTouchOutside(true);
            }
        });
        v_edit= mDialog.findViewById(R.id.V_edit);
        v_seek= mDialog.findViewById(R.id.V_seek);
        v_seek.setMax(MAX_VALUE);
        v_seek.setProgress(MID_VALUE);
        v_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String str=""+i;
                v_edit.setText(str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDialog.setCanceledOnTouchOutside(false);
                update();
                mDialog.setCanceledOnTouchOutside(true);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // On cancel the edited bitmap is recycled and the untouched copy becomes the
                // selection again. On OK the edited bitmap stays and the copy is recycled.
                if (!ok) {
                    if (Global_Info.temp_select_bmp != null) {
                        Global_Info.temp_select_bmp.recycle();
                    }
                    Global_Info.temp_select_bmp = temp;
                    Global_Info.p_view1.invalidate();

                } else {
                    temp.recycle();
                    Global_Info.p_view1.invalidate();

                }
            }
        });
        // Initial texts match the initial bar positions: hue 0, saturation and value 127.
        h_edit.setText("0");
        s_edit.setText(""+MID_VALUE);
        v_edit.setText(""+MID_VALUE);
        // On Done, empty text is read as 0 and the value is clamped to 0..360, so "400" becomes
        // 360. Returning false leaves the action unconsumed.
        h_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mDialog.setCanceledOnTouchOutside(false);
                    CharSequence text = v.getText();
                    String str=text+"";
                    if (str.length()==0)
                    {
                        str="0";
                    }
                    int number = Integer.parseInt(str);
                    if (number > 360) {
                        number = 360;
                    }
                    if (number < 0) {
                        number = 0;
                    }
                    h_seek.setProgress(number);
                    update();
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });
        // Same handling as hue, but clamped to 0..255, so "300" becomes 255.
        s_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mDialog.setCanceledOnTouchOutside(false);
                    CharSequence text = v.getText();
                    String str=text+"";
                    if (str.length()==0)
                    {
                        str="0";
                    }

                    int number = Integer.parseInt(str);
                    if (number > MAX_VALUE) {
                        number = MAX_VALUE;
                    }
                    if (number < 0) {
                        number = 0;
                    }
                    s_seek.setProgress(number);
                    update();
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });
        v_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mDialog.setCanceledOnTouchOutside(false);
                    CharSequence text = v.getText();
                    String str=text+"";
                    if (str.length()==0)
                    {
                        str="0";
                    }
                    int number = Integer.parseInt(str);
                    if (number > MAX_VALUE) {
                        number = MAX_VALUE;
                    }
                    if (number < 0) {
                        number = 0;
                    }
                    v_seek.setProgress(number);
                    update();
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });


    }
    /**
     * Does nothing unless a selection bitmap exists and Global_Info.state is 4. The current bitmap
     * is recycled and replaced by a fresh copy of temp. The effect is applied to that copy, and
     * the intermediate copy is recycled because handleImageEffect's result replaces it. Hue is
     * passed in raw degrees; saturation progress 64, for example, becomes 64/127, about 0.504.
     */
    public void update()
    {
        if (Global_Info.temp_select_bmp != null && Global_Info.state==4) {
            Global_Info.temp_select_bmp.recycle();
            Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);
            float H=h_seek.getProgress();
            float S=(s_seek.getProgress()*1f/MID_VALUE);
            float V=(v_seek.getProgress()*1f/MID_VALUE);
            Bitmap etemp=Global_Info.temp_select_bmp;
            Global_Info.temp_select_bmp = Global_Info.handleImageEffect(Global_Info.temp_select_bmp,H,S,V);
            etemp.recycle();
            Global_Info.p_view1.invalidate();

        }
    }
    /**
     * Must follow construction, which sets up all listeners and the saved copy.
     */
    public  void show()
    {
        mDialog.show();
    }


}
