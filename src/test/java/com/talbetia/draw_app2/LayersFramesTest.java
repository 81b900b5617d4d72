/*
 * Each test opens a 40 by 40 canvas, and the instance initializer draws a black pen line across
 * row 10 before the test body runs. Tests then drive the layer dialog, the grid size dialog and
 * the frame dialog through taps and typed values. They check the layers' bitmaps, the frames list
 * and its timings, and two renderings: picture, the layers combined over white paper, and
 * onScreen, the canvas view as drawn with overlays such as the grid. Bitmap coordinates run 0 to
 * 39, so a flip maps x or y to 39 minus it.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetia.draw_app2.UI.Frame_View;
import com.talbetia.draw_app2.UI.Paint_imageview;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Layers, the grid, frames and playback, on a 40x40 canvas with a black line at y 10. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LayersFramesTest {
    private final NewDrawActivity draw = App.newCanvas(40, 40);
    private final TextinputView canvas = App.canvas(draw);

    {
        App.tap(draw, R.id.pen);
        // The full-width line at y 10 on layer 0 of frame 0 gives flips, merges and copies
        // something to check against.
        App.stroke(canvas, 0, 10, 39, 10);
    }

    private int picture(int x, int y) {
        // The combined image of all layers over white: untouched pixels read Color.WHITE here, and
        // a hidden or screened layer shows as white.
        return canvas.get_combine_image(new Rect(0, 0, 40, 40), false).getPixel(x, y);
    }

    private Dialog layers() {
        App.tap(draw, R.id.layer_setting_btn);
        return App.latestDialog();
    }

    private static LinearLayout rows(Dialog dialog) {
        return dialog.findViewById(R.id.add_view);
    }

    private static String text(Dialog dialog, int row, int id) {
        // Rows list the top layer first, so row 0 is the highest layer.
        return ((TextView) rows(dialog).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void layerRowsVisibilityOpacityAndBlend() {
        Dialog dialog = layers();
        App.tap(dialog, R.id.add_layer_btn);
        assertEquals(2, rows(dialog).getChildCount());
        rows(dialog).getChildAt(0).performClick(); // the top row is the new layer
        // Selecting the new row makes layer_index 1, so the vertical stroke at x 20 goes into the
        // upper layer.
        assertEquals(1, canvas.layer_index);
        App.stroke(canvas, 20, 0, 20, 39);
        assertEquals(Color.BLACK, picture(20, 30));
        assertEquals("Normal", text(dialog, 0, R.id.mode));

        // Hiding the upper layer leaves only the base line: (20, 30) shows the paper while (5, 10)
        // on layer 0 stays black.
        rows(dialog).getChildAt(0).findViewById(R.id.eye_btn).performClick();
        assertEquals(Color.WHITE, picture(20, 30));
        assertEquals(Color.BLACK, picture(5, 10));
        rows(dialog).getChildAt(0).findViewById(R.id.eye_btn).performClick();

        // Opacity 128 out of 255 shows as 50%, and black at that opacity over white gives red near
        // 127, checked within 2.
        App.done(dialog.findViewById(R.id.alpha_edit), "128");
        assertEquals("50%", text(dialog, 0, R.id.alpha_info));
        assertEquals(127, Color.red(picture(20, 30)), 2);

        App.done(dialog.findViewById(R.id.alpha_edit), "255");
        App.select(dialog.findViewById(R.id.blend_spinner), 5); // Screen: black over the white paper is white
        assertEquals("Screen", text(dialog, 0, R.id.mode));
        assertEquals(Color.WHITE, picture(20, 30));
        // The dialog also reports the canvas size typed at creation.
        assertEquals(getString(R.string.image_size) + "=(40,40)",
                ((TextView) dialog.findViewById(R.id.image_w_h_info)).getText().toString());
    }

    private String getString(int id) {
        return draw.getString(id);
    }

    @Test
    public void addRemoveOrderDuplicateMergeAndFlip() {
        Dialog dialog = layers();
        App.tap(dialog, R.id.add_layer_btn);
        // The new upper layer becomes current and gets a vertical line at x 5; moving it down and
        // then up carries the line along, and the current index follows, 0 then 1.
        rows(dialog).getChildAt(0).performClick();
        App.stroke(canvas, 5, 0, 5, 39);
        App.tap(dialog, R.id.down_layer_btn);
        assertEquals(0, canvas.layer_index);
        assertEquals(Color.BLACK, canvas.layers.get(0).final_bmp.getPixel(5, 30));
        App.tap(dialog, R.id.up_layer_btn);
        assertEquals(1, canvas.layer_index);
        assertEquals(Color.BLACK, canvas.layers.get(1).final_bmp.getPixel(5, 30));

        // Duplicating layer 1 puts the copy at index 2, above it; removing then brings both the
        // list and the rows back to two.
        App.tap(dialog, R.id.copy_btn);
        assertEquals(3, canvas.layers.size());
        assertEquals(Color.BLACK, canvas.layers.get(2).layer_bitmap.getPixel(5, 30));
        App.tap(dialog, R.id.remove_layer_btn);
        assertEquals(2, canvas.layers.size());
        assertEquals(2, rows(dialog).getChildCount());

        // A horizontal flip of the current layer maps x 5 to 39 - 5 = 34.
        App.tap(dialog, R.id.reverse_w);
        assertEquals(Color.BLACK, canvas.get_current_layer().final_bmp.getPixel(34, 30));
        assertEquals(Color.TRANSPARENT, canvas.get_current_layer().final_bmp.getPixel(5, 30));

        // Merging down leaves one layer holding both the flipped line and the base line at y 10;
        // with a single layer left, remove keeps it.
        App.tap(dialog, R.id.combine_down);
        assertEquals(1, canvas.layers.size());
        Bitmap merged = canvas.get_current_layer().final_bmp;
        assertEquals(Color.BLACK, merged.getPixel(34, 30));
        assertEquals(Color.BLACK, merged.getPixel(20, 10));
        App.tap(dialog, R.id.remove_layer_btn);
        assertEquals(1, canvas.layers.size());
    }

    @Test
    public void gridShowsOverTheCanvasOnly_atTheChosenSize() {
        Dialog dialog = layers();
        ((CheckBox) dialog.findViewById(R.id.show_grid)).setChecked(true);
        // The grid is drawn over the view only; at the default size a grid line falls on the left
        // edge of column 32 but not of column 24.
        assertNotEquals(Color.WHITE, onScreen(32, 25));
        assertEquals(Color.WHITE, onScreen(24, 25));
        App.tap(dialog, R.id.grid_wh);
        Dialog size = App.latestDialog();
        App.type(size.findViewById(R.id.grid_width), "8");
        App.type(size.findViewById(R.id.grid_height), "8");
        App.tap(size, R.id.ok_btn);
        // With an 8 by 8 grid, column 24, a multiple of 8, now shows a line on screen while
        // picture stays white there, so the grid is not part of the combined image.
        assertNotEquals(Color.WHITE, onScreen(24, 25));
        assertEquals(Color.WHITE, picture(24, 25));
        ((CheckBox) dialog.findViewById(R.id.show_grid)).setChecked(false);
        assertEquals(Color.WHITE, onScreen(24, 25));
    }

    /** What the canvas view shows at the left edge of bitmap pixel (x, y). */
    private int onScreen(int x, int y) {
        // Draws the whole canvas view into a bitmap; App.at gives a pixel's centre, and stepping
        // back half a scaled pixel reaches its left edge, where a vertical grid line lies: at
        // scale 10, pixel 24's centre is 245 past the bound and its left edge 240.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        float[] p = App.at(canvas, x, y);
        return shown.getPixel((int) (p[0] - canvas.get_scale_x() / 2), (int) p[1]);
    }

    private Dialog frames() {
        App.tap(draw, R.id.an_list);
        return App.latestDialog();
    }

    private static Frame_View frameView(Dialog dialog, int frame) {
        LinearLayout strip = dialog.findViewById(R.id.frames_views);
        // The strip lists frames last first, so frame 0 is its last child.
        return (Frame_View) strip.getChildAt(strip.getChildCount() - 1 - frame);
    }

    @Test
    public void framesAreAddedCopiedTimedOrderedFlippedAndRemoved() {
        Dialog dialog = frames();
        Frame_View first = frameView(dialog, 0);
        // A new canvas starts with one frame of 100 ms and an icon of non-zero width.
        assertEquals("100 ms", ((TextView) first.findViewById(R.id.play_ms)).getText().toString());
        assertTrue(((BitmapDrawable) first.frame.getDrawable()).getBitmap().getWidth() > 0);

        // After copy and add there are three frames: index 2 holds the copy of the line and index
        // 1 is blank.
        App.tap(dialog, R.id.copy_btn);
        App.tap(dialog, R.id.add_layer_btn);
        assertEquals(3, canvas.frames.size());
        assertEquals(Color.BLACK, canvas.frames.get(2).layers.get(0).layer_bitmap.getPixel(20, 10));
        assertEquals(Color.TRANSPARENT, canvas.frames.get(1).layers.get(0).layer_bitmap.getPixel(20, 10));

        frameView(dialog, 1).performClick();
        assertEquals(1, canvas.frame_index);
        // Done applies 250 ms to the selected frame's play_ms and to its label.
        App.done(dialog.findViewById(R.id.edit_ms), "250");
        assertEquals(250, canvas.frames.get(1).play_ms);
        assertEquals("250 ms", ((TextView) frameView(dialog, 1).findViewById(R.id.play_ms)).getText().toString());

        // The timed frame moves with its 250 ms: from line, blank, copy, a move later gives line,
        // copy, blank, and two moves earlier give blank, line, copy, so frame 1 becomes the line
        // frame.
        App.tap(dialog, R.id.up_layer_btn); // later
        assertEquals(2, canvas.frame_index);
        assertEquals(250, canvas.frames.get(2).play_ms);
        App.tap(dialog, R.id.down_layer_btn); // earlier
        App.tap(dialog, R.id.down_layer_btn);
        assertEquals(0, canvas.frame_index);
        assertEquals(250, canvas.frames.get(0).play_ms);

        frameView(dialog, 1).performClick();
        // Flipping that frame vertically maps its line from y 10 to 39 - 10 = 29.
        App.tap(dialog, R.id.reverse_h);
        assertEquals(Color.BLACK, canvas.frames.get(1).layers.get(0).final_bmp.getPixel(20, 29));

        // Three removals on three frames leave one, so the last frame stays.
        App.tap(dialog, R.id.remove_layer_btn);
        App.tap(dialog, R.id.remove_layer_btn);
        App.tap(dialog, R.id.remove_layer_btn);
        assertEquals(1, canvas.frames.size());
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.frames_views)).getChildCount());
    }

    @Test
    public void aLargeFrameShowsAsAnIconOf80dp() {
        // 80 dp at xhdpi, twice the baseline density, is 160 pixels, so the 300 pixel frame's icon
        // is that wide.
        NewDrawActivity big = App.newCanvas(300, 300);
        App.tap(big, R.id.an_list);
        Frame_View first = frameView(App.latestDialog(), 0);
        assertEquals(160, ((BitmapDrawable) first.frame.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void playShowsTheFramesInTurnUntilClosed_andStepButtonsMove() throws Exception {
        Dialog dialog = frames();
        App.tap(dialog, R.id.add_layer_btn);
        App.tap(dialog, R.id.play_btn);
        Dialog play = App.latestDialog();
        assertTrue(play.isShowing());
        boolean[] offUiThread = {false};
        // Wraps the canvas's frame callback to record whether playback ever calls it off the main
        // looper, then passes each index on.
        Paint_imageview.Set_frame_action label = canvas.set_frame_action;
        canvas.set_frame_action = index -> {
            offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
            label.get_frame_index(index);
        };
        boolean[] seen = new boolean[2];
        // Polls up to 40 times, 20 ms apart, running posted main looper work each time, until
        // frames 0 and 1 have both been current; with two frames, frame_index stays within seen.
        for (int i = 0; i < 40 && !(seen[0] && seen[1]); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            seen[canvas.frame_index] = true;
        }
        assertTrue(seen[0] && seen[1]);
        assertFalse("frames switch on the UI thread", offUiThread[0]);
        // After the play dialog closes and 50 ms pass, frame_index must hold for another 250 ms,
        // showing that playback has stopped.
        App.close(play);
        Thread.sleep(50);
        int stopped = canvas.frame_index;
        Thread.sleep(250);
        assertEquals(stopped, canvas.frame_index);

        // The step buttons move one frame at a time and stop at the ends: right twice from 0 stays
        // at 1, left twice returns to 0, and the frame_index label follows.
        canvas.set_frame(0);
        App.tap(draw, R.id.frame_right_btn);
        assertEquals(1, canvas.frame_index);
        assertEquals("1", ((TextView) draw.findViewById(R.id.frame_index)).getText().toString());
        App.tap(draw, R.id.frame_right_btn);
        assertEquals(1, canvas.frame_index);
        App.tap(draw, R.id.frame_left_btn);
        App.tap(draw, R.id.frame_left_btn);
        assertEquals(0, canvas.frame_index);
        assertEquals("0", ((TextView) draw.findViewById(R.id.frame_index)).getText().toString());
        assertFalse(canvas.is_busy());
    }
}
