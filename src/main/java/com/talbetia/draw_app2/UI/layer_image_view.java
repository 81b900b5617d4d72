package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Thumbnail of a layer or a frame. The bitmap shown is the live one, which undo and layer removal
 * recycle, so a recycled bitmap is not drawn.
 */
public class layer_image_view extends AppCompatImageView {
    public layer_image_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bitmap shown, or null when it shows none. */
    public Bitmap get_bitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = get_bitmap();
        if (bitmap != null && bitmap.isRecycled()) return;
        super.onDraw(canvas);
    }
}
