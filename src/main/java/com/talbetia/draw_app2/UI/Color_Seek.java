/*
 * Extends SeekBar to pass its listener callbacks to a replaceable action and to take its tint from
 * the public color field at draw time. A null action makes every callback a no-op.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The tone dialog's slider, tinted with color. Every change of the progress, by the finger or by
 * setProgress, is reported to action; lifting the finger reports finger_up.
 */
public class Color_Seek extends SeekBar {
    public interface Action {
        void progress_update(int progress, boolean touch);
        void finger_up();
    }

    public int color = Color.GRAY;
    public Action action;
    /**
     * This is the colour last applied as tint. It starts as null so the first onDraw always
     * applies one.
     */
    private Integer tint_color = null;

    public Color_Seek(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser tells a finger drag apart from a programmatic setProgress and is passed
                // on as touch.
                if (action != null) action.progress_update(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This fires when the drag ends, whether or not the progress changed.
                if (action != null) action.finger_up();
            }
        });
    }

    public void set_max(int max) {
        setMax(max);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The Integer is unboxed for the comparison, so the tints are replaced only when color
        // differs from the last applied value.
        if (tint_color == null || tint_color != color) {
            tint_color = color;
            setProgressTintList(ColorStateList.valueOf(color));
            setThumbTintList(ColorStateList.valueOf(color));
        }
        super.onDraw(canvas);
    }
}
