package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.talbetia.draw_app2.Dialog.ColorPick_dialog;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.New.Dialog.Gradient_dialog;

/**
 * The older screen's colour picker, on draw_app2's. Callers set action_type (what the colour is
 * for) and the colour, then show it; OK hands the colour to the listener's onColorConfirm. Its
 * palette row shows Global_Info.borders[1..6], and a tap on a slot stores the current colour there.
 */
public class ColorPickerDialog extends ColorPick_dialog {
    public int action_type = 0;
    public View save_btn;
    public TextInput p_input;
    public Gradient_dialog p_grad_dialog;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, boolean supportAlpha, final OnColorPickerListener listener) {
        super(context);
        enable_alpha_view(supportAlpha);
        color = initialColor;
        save_btn = save_color_btn;
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onColorConfirm(ColorPickerDialog.this, getColor());
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onColorCancel(ColorPickerDialog.this);
            }
        });
        color_set_action = new Color_Set() {
            @Override
            public void color_setindex(int index, int color) {
                Global_Info.borders[index].color = color;
                Global_Info.borders[index].invalidate();
                Global_Info.colors[index] = color;
            }
        };
    }

    public void set_color(int color) {
        this.color = color;
    }

    public void show() {
        show(color);
    }

    /** Shows the palette's current colours in the row. */
    public void update_color_info() {
        for (int i = 0; i < 6; i++) {
            Circle_Color_view slot = (Circle_Color_view) color_list.getChildAt(i);
            slot.color = Global_Info.borders[i + 1].color;
            slot.invalidate();
        }
    }
}
