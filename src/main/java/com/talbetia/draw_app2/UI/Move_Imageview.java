package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Base of the canvas view: the canvas's geometry, the white paper, the busy state, the tool mode,
 * and the move/zoom tool (mode 0). src is the whole canvas bitmap and dst is where it shows in the
 * view; bound_rect holds dst as {left, top, width, height}. Moving and zooming change only dst and
 * bound_rect, never the bitmaps.
 */
public class Move_Imageview extends AppCompatImageView {
    protected Rect src = new Rect();
    protected Rect dst = new Rect();
    protected int[] bound_rect = new int[4];
    protected int image_w, image_h;

    protected Paint bitmap_paint = new Paint();
    protected Paint fillPaint = new Paint();

    /** Latch of the tool listeners: set to is_busy() on ACTION_DOWN. */
    protected boolean state_is_busy = false;
    /** True between a tool gesture's ACTION_DOWN and its ACTION_UP. */
    protected boolean doing_action = false;
    protected volatile boolean is_generate_undo = false;
    /** 0 move, 1 pen, 2 pick color, 3 shape, 4 select, 5 text. */
    protected int current_mode = 0;

    private boolean have_bitmap = false;

    public Move_Imageview(Context context) {
        super(context);
        init();
    }

    public Move_Imageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Move_Imageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Starts in mode 0; set_mode is not called here, because subclasses override it. */
    private void init() {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        setOnTouchListener(new MoveListener());
    }

    public void set_mode(int mode) {
        current_mode = mode;
        if (mode == 0) setOnTouchListener(new MoveListener());
    }

    public int get_mode() {
        return current_mode;
    }

    public boolean is_busy() {
        return doing_action || is_generate_undo;
    }

    /** True when the view point lies on the image; the right and bottom edges are outside. */
    public boolean is_in_bound(float x, float y) {
        return x >= dst.left && x < dst.right && y >= dst.top && y < dst.bottom;
    }

    /** View pixels per bitmap pixel. */
    public float get_scale_x() {
        return (float) dst.width() / image_w;
    }

    public float get_scale_y() {
        return (float) dst.height() / image_h;
    }

    public int[] get_bound_rect() {
        return bound_rect;
    }

    /** The paper under the layers. */
    protected void fill_white1(Canvas canvas) {
        fillPaint.setXfermode(null);
        canvas.drawRect(dst, fillPaint);
    }

    /** Fills, from underneath, what the layers left transparent. */
    protected void fill_white2(Canvas canvas) {
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawRect(dst, fillPaint);
    }

    /** Fits the image into the view, centred and keeping its aspect. */
    public void update_bound() {
        src.set(0, 0, image_w, image_h);
        if (image_w <= 0 || image_h <= 0 || getWidth() <= 0 || getHeight() <= 0) return;
        float scale = Math.min((float) getWidth() / image_w, (float) getHeight() / image_h);
        int w = Math.round(image_w * scale);
        int h = Math.round(image_h * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        set_dst(new RectF(left, top, left + w, top + h));
    }

    private void set_dst(RectF rect) {
        rect.round(dst);
        bound_rect[0] = dst.left;
        bound_rect[1] = dst.top;
        bound_rect[2] = dst.width();
        bound_rect[3] = dst.height();
    }

    /** While false, the next setImageBitmap takes the image size from its bitmap and refits. */
    public void set_have_bitmap(boolean have_bitmap) {
        this.have_bitmap = have_bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (!have_bitmap && bm != null) {
            image_w = bm.getWidth();
            image_h = bm.getHeight();
            src.set(0, 0, image_w, image_h);
            if (getWidth() > 0) update_bound();
            have_bitmap = true;
        }
    }

    /**
     * Mode 0: one finger drags the canvas, two fingers pinch it larger or smaller about its centre.
     */
    private final class MoveListener implements OnTouchListener {
        private static final int NONE = 0, DRAG = 1, ZOOM = 2;
        /** A smaller change of the fingers' distance does not zoom. */
        private static final float MIN_ZOOM_POINTER_DISTANCE = 5f;
        private int mode = NONE;
        private float originalX, originalY;
        private double originalDistance;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mode = DRAG;
                    doing_action = true;
                    originalX = event.getX();
                    originalY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (mode != ZOOM) {
                        mode = ZOOM;
                        originalDistance = distance(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        float moveX = event.getX() - originalX;
                        float moveY = event.getY() - originalY;
                        set_dst(new RectF(dst.left + moveX, dst.top + moveY, dst.right + moveX, dst.bottom + moveY));
                        originalX = event.getX();
                        originalY = event.getY();
                    } else if (mode == ZOOM) {
                        double newDistance = distance(event);
                        if (Math.abs(newDistance - originalDistance) > MIN_ZOOM_POINTER_DISTANCE) {
                            scale((float) (newDistance / originalDistance));
                            originalDistance = newDistance;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The remaining finger does not pan until the next ACTION_DOWN.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = NONE;
                    doing_action = false;
                    break;
            }
            invalidate();
            return true;
        }

        private double distance(MotionEvent event) {
            float xDiff = event.getX(0) - event.getX(1);
            float yDiff = event.getY(0) - event.getY(1);
            return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
        }

        /** Grows or shrinks dst about its centre. */
        private void scale(float scale) {
            float half_w = dst.width() * scale / 2f;
            float half_h = dst.height() * scale / 2f;
            set_dst(new RectF(dst.exactCenterX() - half_w, dst.exactCenterY() - half_h,
                    dst.exactCenterX() + half_w, dst.exactCenterY() + half_h));
        }
    }
}
