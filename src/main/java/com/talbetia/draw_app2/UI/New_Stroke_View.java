package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.New_Layer;

/**
 * Preview of the current pen type, drawn on white: 0 pen, 1 spray, 2 soft brush, 3 eraser, 4 fill,
 * and 99999 for the shape paint. The stroke is shown at the canvas's zoom, its width times scale.
 */
public class New_Stroke_View extends View {
    public int pen_index;
    public Paint select_paint;
    public float scale = 1;

    private Path path = new Path();
    private New_Global.Draw_fun draw_fun = new New_Global.Draw_fun();

    public New_Stroke_View(Context context) {
        super(context);
    }

    public New_Stroke_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public New_Stroke_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (select_paint == null) return;
        Paint paint = new Paint(select_paint);
        paint.setStrokeWidth(select_paint.getStrokeWidth() * scale);
        // Spans the middle quarter. A 200 px view gives 75 to 125; the shape line spans the middle
        // half.
        float cy = getHeight() / 2f;
        float sx = getWidth() / 2f - getWidth() / 8f;
        float ex = getWidth() / 2f + getWidth() / 8f;
        switch (pen_index) {
            case 0:
                path.reset();
                path.moveTo(sx, cy);
                path.quadTo(getWidth() / 2f, cy - getHeight() / 4f, ex, cy);
                canvas.drawPath(path, paint);
                break;
            case 1:
                draw_fun.spray_brush = New_Layer.spray_brush;
                if (draw_fun.spray_brush != null) draw_fun.bhm_line_draw_spray(canvas, sx, cy, ex, cy, paint);
                break;
            case 2:
                draw_fun.bhm_line_draw2(canvas, sx, cy, ex, cy, paint);
                break;
            case 3:
                // The eraser clears on the canvas; here it shows as a grey dot of half its width.
                paint.setXfermode(null);
                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getWidth() / 2f, cy, paint.getStrokeWidth() / 2f, paint);
                break;
            case 4:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(sx, cy - getHeight() / 4f, ex, cy + getHeight() / 4f, paint);
                break;
            case 99999:
                canvas.drawLine(getWidth() / 4f, cy, getWidth() * 3 / 4f, cy, paint);
                break;
        }
    }
}
