package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Floating LinearLayout that the user drags inside its parent; a touch that moves less than
 * CLICK_DRAG_TOLERANCE counts as a click.
 */
public class Color_border_list extends LinearLayout implements View.OnTouchListener {

    private float dX;
    private float dY;
    private float downRawX;
    private float downRawY;
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the view, so we need to account for this.



    public Color_border_list(Context context) {
        super(context);
        init(context);
    }

    public Color_border_list(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Color_border_list(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context) {
        setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {



        // The parent must supply MarginLayoutParams, or this cast throws. The margins keep the
        // view inset while it is dragged.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset from the finger to the view origin, so rawX + dX keeps the grab point
                // under the finger. E.g. view x 100, touch raw 130: dX = -30, and the finger at
                // 200 puts the view at 170.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true; // Consumed

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();


                float newX = event.getRawX() + dX;
                newX = Math.max(params.leftMargin, newX); // Don't allow the view past the left hand side of the parent
                // The right clamp runs last, so in a parent narrower than view plus margins it
                // wins over leftMargin.
                newX = Math.min(parentWidth - viewWidth - params.rightMargin, newX); // Don't allow the view past the right hand side of the parent

                float newY = event.getRawY() + dY;
                newY = Math.max(params.topMargin, newY); // Don't allow the view past the top of the parent
                newY = Math.min(parentHeight - viewHeight - params.bottomMargin, newY); // Don't allow the view past the bottom of the parent

                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                return true; // Consumed

            case MotionEvent.ACTION_UP:

                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Both axes must stay under 10 px; a 12 px slip in either axis is a drag.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                }
                else { // A drag
                    return true; // Consumed
                }

            default:
                return super.onTouchEvent(event);
        }
    }
}
