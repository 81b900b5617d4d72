/*
 * Checks that the move-scale tool drags and pinches the canvas without changing the drawing
 * itself. A one-finger drag shifts the on-screen bounds. A pinch scales those bounds about their
 * own centre, and the layer bitmap keeps its 300-pixel width. A pen stroke aimed at a view point
 * worked out from the new bounds and scale must then land on the intended bitmap pixel.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MoveZoomTest {
    @Test
    public void dragAndPinchMoveTheCanvas_andTouchesStillHitTheirPixel() {
        NewDrawActivity draw = App.newCanvas(300, 200);
        TextinputView canvas = App.canvas(draw);
        App.tap(draw, R.id.pen);
        App.tap(draw, R.id.move_scale);
        // Choosing the move-scale tool leaves the canvas in mode 0.
        assertEquals(0, canvas.get_mode());
        // The array is read again after each gesture without calling get_bound_rect again, so
        // these checks rely on the canvas updating this same array in place as left, top, width,
        // height in view pixels.
        int[] bound = canvas.get_bound_rect();
        int left = bound[0], top = bound[1], width = bound[2], height = bound[3];

        // The drag runs from (400, 700) to (450, 760), a net move of 50 right and 60 down, while
        // the size stays the same.
        App.drag(canvas, 400, 700, 420, 730, 450, 760);
        assertEquals(left + 50, bound[0]);
        assertEquals(top + 60, bound[1]);
        assertEquals(width, bound[2]);

        // The centre is taken after the drag, so the pinch is checked to scale about the
        // rectangle's current centre.
        float cx = bound[0] + width / 2f, cy = bound[1] + height / 2f;
        // The checks below expect this pinch to double both sides: a width w becomes 2w and the
        // left edge becomes cx - w, so the centre stays put.
        App.pinch(canvas, 400, 600, 100, 200);
        assertEquals(width * 2, bound[2], 1);
        assertEquals(height * 2, bound[3], 1);
        assertEquals(cx - width, bound[0], 1);
        assertEquals(cy - height, bound[1], 1);
        // The scale is view pixels per bitmap pixel: the doubled view width over the bitmap's 300
        // pixels.
        assertEquals(2 * width / 300f, canvas.get_scale_x(), 0.01);
        Bitmap layer = canvas.layers.get(0).layer_bitmap;
        assertEquals(300, layer.getWidth());

        // a pen stroke through the view point of bitmap pixel (150, 100)
        float s = canvas.get_scale_x();
        // Bitmap pixel (150, 100) maps to view coordinates as the bounds' origin plus the pixel
        // times the scale.
        float x = bound[0] + 150 * s, y = bound[1] + 100 * s;
        App.tap(draw, R.id.pen);
        App.drag(canvas, x - 40, y, x - 20, y, x, y, x + 20, y, x + 40, y);
        Bitmap painted = canvas.layers.get(0).final_bmp;
        assertEquals(Color.BLACK, painted.getPixel(150, 100));
        // Pixels 20 below and 20 to the right stay clear, so the stroke lands thin and short in
        // bitmap pixels rather than spread by the zoom.
        assertEquals(Color.TRANSPARENT, painted.getPixel(150, 120));
        assertEquals(Color.TRANSPARENT, painted.getPixel(170, 100));
        assertFalse(canvas.is_busy());
        assertTrue(canvas.is_in_bound(x, y));
    }
}
