package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talbetia.mydraw_app.Global_Info;

/**
 * Preview of the current pen type, drawn on white.
 */
public class Stroke_View extends View {
    private Path path = new Path();

    public Stroke_View(Context context) {
        super(context);
    }

    public Stroke_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Stroke_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        setScaleX(Global_Info.scale_x);
        setScaleY(Global_Info.scale_y);
        // Spans the middle quarter. A 200 px view gives 75 to 125.
        float sx = getWidth() / 2 - getWidth() / 8;
        float ex = getWidth() / 2 + getWidth() / 8;
        switch (Global_Info.pen_type){
            case 0: bhm_line_draw0(canvas,sx,getHeight() / 2,ex,getHeight() / 2);break;
            // Type 1 uses the splat drawer and type 2 the quarter-alpha drawer.
            case 1: bhm_line_draw2(canvas,sx,getHeight() / 2,ex,getHeight() / 2);break;
            case 2: bhm_line_draw1(canvas,sx,getHeight() / 2,ex,getHeight() / 2);break;
            case 3:
                // The shared paint's colour is borrowed for a grey dot of half the stroke width
                // and restored afterward.
                int _color = Draw_Manager.mPaint.getColor();
                Draw_Manager.mPaint.setColor(Color.GRAY);
                int w = (int)(Draw_Manager.mPaint.getStrokeWidth() / 2.0f);
                canvas.drawCircle(getWidth() / 2,getHeight() / 2,w,Draw_Manager.mPaint);
                Draw_Manager.mPaint.setColor(_color);
                break;
        }
    }

    /**
     * Stepped line made of splats along the longer axis. It leaves mPaint's alpha at half of
     * pen_alpha, so 255 becomes 127.
     */
    public static void bhm_line_draw2(Canvas canvas,float x1, float y1, float x2, float y2){
        // The cast binds before the division, so 7.9 becomes 7 / 4 = 1. Widths under 4 give 0,
        // which is raised to 1 so the loop advances.
        int w = (int) Draw_Manager.mPaint.getStrokeWidth() / 4;
        if(w <= 0) w = 1;
        Draw_Manager.mPaint.setAlpha((int)(Global_Info.pen_alpha * 0.5f));

        // Steep lines swap axes so the loop always walks the axis with the larger span.
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        if (steep) {
            float x = x1;
            x1 = y1;
            y1 = x;

            float y = y2;
            y2 = x2;
            x2 = y;
        }
        // Afterward x1 is at least x2, and the walk runs from x2 up to x1.
        if (!(x1 > x2)) {
            float x = x1;
            x1 = x2;
            x2 = x;

            float y = y1;
            y1 = y2;
            y2 = y;
        }
        float dx = x1 - x2;
        float dy = Math.abs(y1 - y2);
        float error = dx / 2.0f;
        // y moves by a whole step w toward y1, in line with the x stride.
        int ystep = (y2 < y1) ? w : -w;
        float y = y2;
        for (int x=(int)x2; x<=x1; x+= w) {
            if (steep) {
                Draw_Manager.drawSplat(canvas,y,x);
            } else {
                Draw_Manager.drawSplat(canvas,x,y);
            }

            // The error accumulates once per stride of w. A horizontal line has dy = 0, so y never
            // moves.
            error -= dy;
            if (error < 0) {
                y += ystep;
                error += dx;
            }
        }
    }
    /**
     * Same walk as bhm_line_draw2, but with circles whose radius is the full stroke width, at full
     * pen_alpha.
     */
    public void bhm_line_draw0(Canvas canvas, float x1, float y1, float x2, float y2){
        Draw_Manager.mPaint.setAlpha(Global_Info.pen_alpha);
        int w = (int)Draw_Manager.mPaint.getStrokeWidth() / 4;
        if(w <= 0) w = 1;

        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        if (steep) {
            float x = x1;
            x1 = y1;
            y1 = x;

            float y = y2;
            y2 = x2;
            x2 = y;
        }
        if (!(x1 > x2)) {
            float x = x1;
            x1 = x2;
            x2 = x;

            float y = y1;
            y1 = y2;
            y2 = y;
        }
        float dx = x1 - x2;
        float dy = Math.abs(y1 - y2);
        float error = dx / 2.0f;
        int ystep = (y2 < y1) ? w : -w;
        float y = y2;
        for (int x=(int)x2; x<=x1; x+= w) {
            if (steep) {
                canvas.drawCircle(y,x,Draw_Manager.mPaint.getStrokeWidth(),Draw_Manager.mPaint);
            } else {
                canvas.drawCircle(x,y,Draw_Manager.mPaint.getStrokeWidth(),Draw_Manager.mPaint);
            }

            error -= dy;
            if (error < 0) {
                y += ystep;
                error += dx;
            }
        }
    }
    /**
     * Same walk as bhm_line_draw0, at a quarter of pen_alpha. The integer division gives 63 for
     * 255.
     */
    public void bhm_line_draw1(Canvas canvas, float x1, float y1, float x2, float y2){
        Draw_Manager.mPaint.setAlpha(Global_Info.pen_alpha / 4);
        int w = (int)Draw_Manager.mPaint.getStrokeWidth() / 4;
        if(w <= 0) w = 1;

        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        if (steep) {
            float x = x1;
            x1 = y1;
            y1 = x;

            float y = y2;
            y2 = x2;
            x2 = y;
        }
        if (!(x1 > x2)) {
            float x = x1;
            x1 = x2;
            x2 = x;

            float y = y1;
            y1 = y2;
            y2 = y;
        }
        float dx = x1 - x2;
        float dy = Math.abs(y1 - y2);
        float error = dx / 2.0f;
        int ystep = (y2 < y1) ? w : -w;
        float y = y2;
        for (int x=(int)x2; x<=x1; x+= w) {
            if (steep) {
                canvas.drawCircle(y,x,Draw_Manager.mPaint.getStrokeWidth(),Draw_Manager.mPaint);
            } else {
                canvas.drawCircle(x,y,Draw_Manager.mPaint.getStrokeWidth(),Draw_Manager.mPaint);
            }

            error -= dy;
            if (error < 0) {
                y += ystep;
                error += dx;
            }
        }
    }
}
