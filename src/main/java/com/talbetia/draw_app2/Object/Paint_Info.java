/*
 * Snapshots the paint attributes a drawing entry needs: mask filter, style, stroke width, color,
 * color filter and xfermode.
 */
package com.talbetia.draw_app2.Object;

import android.graphics.ColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Xfermode;

public class Paint_Info {
    public MaskFilter mask;
    public Paint.Style style;
    public float stroke_width;
    public int color;
    public ColorFilter filter;
    public Xfermode xfermode;

    public Paint_Info(){
    }

    /**
     * stroke_width later pads the undo rectangle in New_Draw_info.generate_undo_result.
     */
    public void set(Paint paint){
        mask=paint.getMaskFilter();
        style=paint.getStyle();
        stroke_width=paint.getStrokeWidth();
        color=paint.getColor();
        filter=paint.getColorFilter();
        xfermode=paint.getXfermode();
    }
}
