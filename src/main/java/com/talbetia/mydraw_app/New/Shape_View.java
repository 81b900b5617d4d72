/*
 * Draws a preview stroke with the shared Global_Info.shape_paint, so changes to its width, style
 * or dash show once the view is invalidated.
 */
package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.talbetia.mydraw_app.Global_Info;

public class Shape_View extends View {
    public Shape_View(Context context) {
        super(context);
    }

    public Shape_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Shape_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setScaleX(Global_Info.scale_x);
        setScaleY(Global_Info.scale_y);
        // Integer division places the line across the middle half of the width at mid height; a
        // 300 pixel canvas gives 75 to 225.
        float sx = canvas.getWidth() / 2 - canvas.getWidth() / 4;
        float ex = canvas.getWidth() / 2 + canvas.getWidth() / 4;
        canvas.drawLine(sx,canvas.getHeight() / 2,ex ,canvas.getHeight() / 2, Global_Info.shape_paint);
    }
}
