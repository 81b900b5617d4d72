/*
 * An image button that can be dragged inside its parent and still acts as a normal button when
 * tapped. It registers itself as its own touch listener, so onTouch sees each event before the
 * button's default handling. A press records where the finger is relative to the view. Each move
 * places the view at the finger plus that offset, kept inside the parent's bounds less the
 * margins. A release that has moved less than the tolerance on both axes is treated as a click.
 */
package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

public class Move_Image_btn extends AppCompatImageButton implements View.OnTouchListener {
    /**
     * dX and dY hold the view's position minus the finger's screen position at touch-down, so
     * adding them to a later raw coordinate gives the view's new position in the parent.
     */
    private float dX;
    private float dY;
    /**
     * Screen coordinates at touch-down, used on release to measure how far the finger travelled.
     */
    private float downRawX;
    private float downRawY;


    public Move_Image_btn(Context context) {
        super(context);
        init();
    }

    public Move_Image_btn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Move_Image_btn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The view must use margin layout parameters, because the margins limit how far it can be
        // dragged.
        final ViewGroup.MarginLayoutParams parameters = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Consuming the down event stops the button's normal press handling; a click comes
                // only through performClick() on release.
                return true; // Consumed
            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // The offset keeps the grab point fixed under the finger. If the view sits at
                // x=100 and the finger lands at raw x=150, dX is -50; a move to raw x=400 puts the
                // view at 350.
                float newX = motionEvent.getRawX() + dX;
                newX = Math.max(parameters.leftMargin, newX);
                // The right limit is the parent width minus the view width minus the right margin;
                // with a parent of 500, a view of 100 and no margin, x stops at 400.
                newX = Math.min(parentWidth - viewWidth - parameters.rightMargin, newX);

                float newY = motionEvent.getRawY() + dY;
                newY = Math.max(parameters.topMargin, newY);
                newY = Math.min(parentHeight - viewHeight - parameters.bottomMargin, newY);

                // A zero-duration animation moves the view to the new x and y at once.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true; // Consumed

            case MotionEvent.ACTION_UP:
                float upRawX = motionEvent.getRawX();
                float upRawY = motionEvent.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Both axes must move less than the tolerance; a 5 pixel move counts as a click,
                // while a 12 pixel move on either axis counts as a drag.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                } else { // A drag
                    return true; // Consumed
                }

            default:
                // Any other action, such as cancel, is passed to the button's own touch handling.
                return super.onTouchEvent(motionEvent);
        }
    }
    /**
     * Measured in the same screen pixels as getRawX() and getRawY().
     */
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the button, so we need to account for this.
}
