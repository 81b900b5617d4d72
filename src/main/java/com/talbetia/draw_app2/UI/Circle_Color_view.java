/*
 * Draws a filled circle in the public color, centred in the view and outlined in grey.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of color, read on each draw, with a grey ring so that light colours show.
 */
public class Circle_Color_view extends View {
    /**
     * Callers assign this directly and must call invalidate themselves, since nothing here redraws
     * on change.
     */
    public int color = Color.BLACK;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Circle_Color_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side, so a non-square view still gets a circle that
        // fits.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // radius - 1 keeps the 2 px ring inside the view, because the stroke is centred on the
        // edge and its outer 1 px would otherwise be clipped.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 1, paint);
    }
}
