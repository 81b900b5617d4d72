package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.talbetia.draw_app2.Dialog.New_Pen_dialog;
import com.talbetia.mydraw_app.Global_Info;

/**
 * The older screen's pen settings, on draw_app2's pen dialog: the pen type (pen, spray, acrylic,
 * eraser), its width and opacity. Choosing a type switches act to drawing or erasing.
 */
public class Pen_Dialog extends New_Pen_dialog {
    public NewDraw act;

    public Pen_Dialog(Context c) {
        super(c);
        // the older screen fills with its own button
        pens_icon[4].setVisibility(View.GONE);
    }

    /** The eraser's paint while erasing, else the pen's, which draws at pen_alpha. */
    @Override
    protected Paint get_current_paint() {
        if (Global_Info.pen_type == 3) return Draw_Manager.clean;
        Draw_Manager.mPaint.setAlpha(Global_Info.pen_alpha);
        return Draw_Manager.mPaint;
    }

    @Override
    protected void set_alpha(int alpha) {
        super.set_alpha(alpha);
        Global_Info.pen_alpha = alpha;
    }

    @Override
    protected int get_pen_index() {
        return Global_Info.pen_type;
    }

    @Override
    protected void set_pen_index(int index) {
        if (index == 3) {
            if (Global_Info.pen_type != 3) Global_Info.previous_pen = Global_Info.pen_type;
            Global_Info.pen_type = 3;
            act.set_eraser_mode();
        } else {
            Global_Info.pen_type = index;
            act.set_draw_mode();
        }
    }

    @Override
    protected float get_scale_x() {
        return Global_Info.scale_x;
    }
}
