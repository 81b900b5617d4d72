/*
 * Shows a dialog with a seek bar, a number field and an OK button that previews a mosaic or blur
 * on the shared selection bitmap Global_Info.temp_select_bmp. An untouched copy of that bitmap is
 * kept as the source. Each preview recycles the current selection bitmap, recopies the source,
 * applies the effect at strength progress+min and redraws p_view1. Dismissing without OK puts the
 * source copy back as the selection. After OK the source copy is recycled and the processed bitmap
 * stays.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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

public class Mosaic_Seek_dialog {
    private TextView info;
    private Context mContext;
    private Dialog mDialog;
    private SeekBar seekBar;
    /**
     * Strength at slider position 0. The shown strength is progress+min, so progress 10 with min 4
     * gives 14.
     */
    private int min = 4;
    /**
     * Used only to clamp typed numbers. The slider's own range comes from seekBar.setMax in
     * set_type.
     */
    public int max = 100;
    private int type=0;
    private Button btn;
    private boolean ok=false;
    private EditText editText;
    /**
     * Taken at construction, so a selection bitmap must already exist. Every preview starts from
     * this copy, so moving the slider repeatedly never stacks the effect.
     */
    private Bitmap temp= Global_Info.temp_select_bmp.copy(Global_Info.temp_select_bmp.getConfig(),true);

    public Mosaic_Seek_dialog(Context context){
        mContext = context;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.seek_layout);
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0);

        Window win = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = win.getAttributes();    //获取对话框当前的参数值
        layoutParams.gravity = Gravity.TOP;
        win.setAttributes(layoutParams);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without OK, the preview is dropped and the original copy becomes the selection
                // again.
                if(ok==false){
                    if(Global_Info.temp_select_bmp!=null){Global_Info.temp_select_bmp.recycle();}
                Global_Info.temp_select_bmp=temp;
                    Global_Info.p_view1.invalidate();
                }
                else{
                // OK keeps the processed bitmap in Global_Info, so the source copy is no longer
                // needed.
                temp.recycle();
                    Global_Info.p_view1.invalidate();}
            }
        });


        info=mDialog.findViewById(R.id.text_info);
        seekBar=mDialog.findViewById(R.id.dialog_seekbar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the number updates. The bitmap work runs once, on release.
                if(fromUser){
                    int num=progress+min;
                    info.setText(num+"");

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Touching outside is blocked while the bitmap is rebuilt, so the dialog cannot be
                // dismissed mid-update.
                mDialog.setCanceledOnTouchOutside(false);

                // Effects apply only in state 4 with a selection present. Otherwise only the
                // number changes.
                if(Global_Info.temp_select_bmp!=null&&Global_Info.state==4) {
                    Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp=temp.copy(temp.getConfig(),true);
                    if (type == 0) {
                        Global_Info.mosaic_temp_select(Global_Info.temp_select_bmp, seekBar.getProgress()+min);
                    } else {
                        // blurBitmap returns a new bitmap, so the copy it read from is recycled
                        // and replaced.
                        Bitmap bitmap1 = Global_Info.blurBitmap(Global_Info.temp_select_bmp, seekBar.getProgress()+min);
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp = bitmap1;
                    }
                    Global_Info.p_view1.invalidate();
                }
                mDialog.setCanceledOnTouchOutside(true);
            }
        });
        btn=mDialog.findViewById(R.id.ok_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ok=true;
               mDialog.dismiss();
            }
        });
        editText=mDialog.findViewById(R.id.number_input);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mDialog.setCanceledOnTouchOutside(false);
                    String e=editText.getText()+"";
                    // An empty field counts as the minimum strength.
                    if(e.length()==0){e=""+min;}
                    int num = Integer.parseInt(e);
                    // Clamps to the current range. In mosaic mode, typing 150 gives 100, which is
                    // slider progress 96.
                    if(num>max){num=max;}
                    if(num<min){num=min;}
                    seekBar.setProgress(num-min);
                    info.setText(num+"");
                    editText.setText(num+"");
                    if(Global_Info.temp_select_bmp!=null&&Global_Info.state==4) {
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp=temp.copy(temp.getConfig(),true);
                        if (type == 0) {
                            Global_Info.mosaic_temp_select(Global_Info.temp_select_bmp, seekBar.getProgress()+min);
                        } else {
                            Bitmap bitmap1 = Global_Info.blurBitmap(Global_Info.temp_select_bmp, seekBar.getProgress()+min);
                            Global_Info.temp_select_bmp.recycle();
                            Global_Info.temp_select_bmp = bitmap1;
                        }
                        Global_Info.p_view1.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                }
                // Returning false leaves the default handling of the editor action in place.
                return false;
            }
        });
    }


    public void set_type(int t){
        type=t;
        if(t==0){
            // Mosaic mode maps slider 0..96 to strengths 4..100.
            seekBar.setMax(96);
            min=4;
            max=100;
            seekBar.setProgress(0);
            int num=min+seekBar.getProgress();
            info.setText(num+"");
        }
        else{
            // Blur mode maps slider 0..24 to strengths 1..25. Progress is reset to 0 before the
            // max shrinks.
            min=1;
            max=25;
            seekBar.setProgress(0);
            seekBar.setMax(24);
            int num=min+seekBar.getProgress();
            info.setText(num+"");
        }
    }

    /**
     * The dialog opens with a preview already applied at the current slider value, mosaic at 4
     * unless set_type changed the mode.
     */
    public void show(){
        mDialog.show();
        if(Global_Info.temp_select_bmp!=null&&Global_Info.state==4) {
            Global_Info.temp_select_bmp.recycle();
            Global_Info.temp_select_bmp=temp.copy(temp.getConfig(),true);
            mDialog.setCanceledOnTouchOutside(false);
            if (type == 0) {
                Global_Info.mosaic_temp_select(Global_Info.temp_select_bmp, seekBar.getProgress()+min);
            } else {
                Bitmap bitmap1 = Global_Info.blurBitmap(Global_Info.temp_select_bmp, seekBar.getProgress()+min);
                Global_Info.temp_select_bmp.recycle();
                Global_Info.temp_select_bmp = bitmap1;
            }
            mDialog.setCanceledOnTouchOutside(true);
            Global_Info.p_view1.invalidate();
        }

    }

}
