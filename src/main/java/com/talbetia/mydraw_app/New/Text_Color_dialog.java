/*
 * Edits the text gradient (color count, direction and ten colors) held in Global_Info, applying
 * each change live and refreshing input as it goes. show() snapshots the current settings through
 * update_color_info(). Closing without OK restores that snapshot. The OK button keeps the live
 * values. Color buttons hand editing to the shared color picker dialog, each with its own action
 * type.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Text_Color_dialog {
    /**
     * Assigned from outside; every listener and the dismiss handler dereference it, so it must be
     * set before the dialog is used.
     */
    public TextInput input;
    private Context mContext;
    private Dialog mDialog;
    private Button ok_btn;
    private Spinner spinner,dir_spinner;
    /**
     * False until OK is pressed; show() resets it, and the dismiss listener reads it to decide
     * whether to roll back.
     */
    private boolean ok=false;
    public Button[] color_btns = new Button[10];
    /**
     * Snapshot of the gradient size, colors and direction taken in update_color_info(), used only
     * to restore on cancel.
     */
    private int color_size, origin_colors[] = new int[10],color_dir;

    public Text_Color_dialog(Context context) {
        color_dir = Global_Info.text_gradient_dir;
        mContext = context;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.text_gradient_old);
        // The window is not dimmed and is anchored to the top of the screen.
        mDialog.getWindow().setDimAmount(0.0f);

        Window win = mDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.TOP;
        win.setAttributes(params);

        mDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel path: restores the color count, direction and all ten colors from the
                // snapshot, then redraws the button and input.
                if (ok == false) {
                    Global_Info.gradient_color_size = color_size;
                    Global_Info.text_gradient_dir = color_dir;
                    for (int i = 0; i < origin_colors.length; i++) {
                        Global_Info.gradient_colors[i] = origin_colors[i];
                    }
                    input.text_btn.invalidate();
                    input.update();
                }

            }
        });

        ok_btn = mDialog.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                input.text_btn.invalidate();
                mDialog.dismiss();
                // ok is set right after dismiss(); the dismiss listener checks it to decide
                // whether to roll back.
                ok = true;
            }
        });

        spinner = mDialog.findViewById(R.id.size_spinner);
        // Spinner positions are offset by two from the color count, e.g. a size of 4 selects
        // position 2, and position 0 means 2 colors.
        spinner.setSelection(Global_Info.gradient_color_size - 2);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Global_Info.gradient_color_size = position + 2;
                input.text_btn.invalidate();
                input.update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        color_btns[0] = mDialog.findViewById(R.id.color1);
        color_btns[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each color button sets its own action type, 6 through 15 in button order, and
                // preloads its current color before opening the shared picker.
                Global_Info.mColorPickerDialog.action_type = 6;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[0]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[1] = mDialog.findViewById(R.id.color2);
        color_btns[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 7;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[1]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[2] = mDialog.findViewById(R.id.color3);
        color_btns[2].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 8;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[2]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[3] = mDialog.findViewById(R.id.color4);
        color_btns[3].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 9;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[3]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[4] = mDialog.findViewById(R.id.color5);
        color_btns[4].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 10;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[4]);
                Global_Info.mColorPickerDialog.show();
            }
        });

        color_btns[5] = mDialog.findViewById(R.id.color6);
        color_btns[5].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 11;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[5]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[6] = mDialog.findViewById(R.id.color7);
        color_btns[6].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 12;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[6]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[7] = mDialog.findViewById(R.id.color8);
        color_btns[7].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 13;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[7]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[8] = mDialog.findViewById(R.id.color9);
        color_btns[8].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 14;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[8]);
                Global_Info.mColorPickerDialog.show();
            }
        });
        color_btns[9] = mDialog.findViewById(R.id.color10);
        color_btns[9].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 15;
                Global_Info.mColorPickerDialog
                        .set_color(Global_Info.gradient_colors[9]);
                Global_Info.mColorPickerDialog.show();
            }
        });

        dir_spinner = mDialog.findViewById(R.id.dir_spinner);
        dir_spinner.setSelection(Global_Info.text_gradient_dir);
        dir_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The direction is stored directly as the spinner position, with no offset, unlike
                // the size spinner.
                Global_Info.text_gradient_dir = position;
                input.update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
    }

    /**
     * Refreshes the ten button swatches and spinners from Global_Info and copies the same values
     * into the cancel snapshot, so a later cancel restores what was shown here.
     */
    public void update_color_info() {
        color_size=Global_Info.gradient_color_size;
        color_dir=Global_Info.text_gradient_dir;
        for (int i = 0; i < color_btns.length; i++) {
            color_btns[i].setBackgroundColor(Global_Info.gradient_colors[i]);
            origin_colors[i]= Global_Info.gradient_colors[i];
        }
        spinner.setSelection(Global_Info.gradient_color_size - 2);
        dir_spinner.setSelection(Global_Info.text_gradient_dir);
    }

    public void show() {
        // The flag is reset before the snapshot so a previous OK does not suppress rollback for
        // this session.
        ok = false;
        update_color_info();
        mDialog.show();
    }
}
