/*
 * Robolectric tests of the layers dialog, the grid and the frames dialog on the older drawing
 * screen. Each test opens a saved one-layer 40x40 project with a black line across row 10 through
 * the project list. The tests drive the dialogs as a user would. They then check the static state
 * in Layer_Manager and Global_Info, plus the pixels of a single layer or of the current frame. The
 * constructor rewrites and reopens the project, so every test starts from the same saved picture.
 */
package com.talbetia.mydraw_app.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.draw_app2.App;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Layers, the grid, frames and playback on the older drawing screen, on a saved 40x40 project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OldLayersFramesTest {
    private final NewDraw draw;

    /**
     * JUnit builds a new instance per test, so the project is written and opened again before
     * every test.
     */
    public OldLayersFramesTest() throws Exception {
        Bitmap layer = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The full-width black row 10 lets later checks tell the saved content apart from new
        // strokes.
        for (int x = 0; x < 40; x++) layer.setPixel(x, 10, Color.BLACK);
        Old.project("layers", layer);
        draw = Old.open("layers");
    }

    /** The current frame as its layers combine, without the paper. */
    private int picture(int x, int y) {
        // Reads the combined frame rather than one layer, so visibility, opacity and layer order
        // all show in its pixels.
        return Layer_Manager.frames.get(Layer_Manager.frame_index).get_frame().getPixel(x, y);
    }

    private Dialog layers() {
        // On this screen, the pen settings button is the one that opens the layers dialog.
        App.tap(draw, R.id.pen_setting_btn);
        return App.latestDialog();
    }

    private static LinearLayout rows(Dialog dialog) {
        return dialog.findViewById(R.id.add_view);
    }

    @Test
    public void layerRowsVisibilityOpacityAndBlend() {
        Dialog dialog = layers();
        // The dialog shows the width read from the saved project, 40.
        assertEquals("W:40", ((TextView) dialog.findViewById(R.id.image_w)).getText().toString());
        App.tap(dialog, R.id.add_layer_btn);
        // Two rows now, with the new layer listed first at the top.
        assertEquals(2, rows(dialog).getChildCount());
        rows(dialog).getChildAt(0).performClick(); // the top row is the new layer
        assertEquals(1, Layer_Manager.current_index);
        dialog.dismiss();
        App.tap(draw, R.id.pen);
        // The stroke runs from y=-10 to 50, past both edges of the 40-row bitmap, so column 20 is
        // black down its whole length on the new layer.
        Old.stroke(draw, 20, -10, 20, 50);
        assertEquals(Color.BLACK, picture(20, 30));

        dialog = layers();
        // Hiding the new layer clears its column from the frame, while the saved line on row 10
        // stays.
        rows(dialog).getChildAt(0).findViewById(R.id.eye_btn).performClick();
        assertEquals(Color.TRANSPARENT, picture(20, 30));
        assertEquals(Color.BLACK, picture(5, 10));
        rows(dialog).getChildAt(0).findViewById(R.id.eye_btn).performClick();

        ((SeekBar) dialog.findViewById(R.id.op_seek)).setProgress(128);
        // Progress 128 shows as 50%, and the new layer's black appears in the frame with alpha
        // 128, give or take 1.
        assertEquals("Opacity:50%", ((TextView) rows(dialog).getChildAt(0).findViewById(R.id.op)).getText().toString());
        assertEquals(128, Color.alpha(picture(20, 30)), 1);
        // Choosing blend item 4 stores 4 as the blend_mode of layer 1, the new layer.
        App.select(rows(dialog).getChildAt(0).findViewById(R.id.blend_spinner), 4);
        assertEquals(4, Layer_Manager.layers.get(1).blend_mode);
    }

    @Test
    public void addRemoveOrderCopyMergeAndFlip() {
        Dialog dialog = layers();
        App.tap(dialog, R.id.add_layer_btn);
        // Selects the new top layer so that the stroke at x=5 goes onto it.
        rows(dialog).getChildAt(0).performClick();
        dialog.dismiss();
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, -10, 5, 50);
        dialog = layers();
        // Moving the layer down swaps it with the saved one. The current index follows it to 0,
        // and the stroke is now found in layer 0.
        App.tap(dialog, R.id.down_layer_btn);
        assertEquals(0, Layer_Manager.current_index);
        assertEquals(Color.BLACK, Old.pixel(0, 5, 30));
        App.tap(dialog, R.id.up_layer_btn);
        assertEquals(1, Layer_Manager.current_index);
        assertEquals(Color.BLACK, Old.pixel(1, 5, 30));

        // Copying adds a third layer holding the same stroke.
        App.tap(dialog, R.id.copy_btn);
        assertEquals(3, Layer_Manager.layers.size());
        assertEquals(Color.BLACK, Old.pixel(2, 5, 30));
        // Removal shrinks both the layer list and the dialog rows back to two, and the remaining
        // copy sits at index 1.
        App.tap(dialog, R.id.remove_layer_btn);
        assertEquals(2, Layer_Manager.layers.size());
        assertEquals(2, rows(dialog).getChildCount());
        assertEquals(0, Layer_Manager.current_index); // the layer below
        assertEquals(Color.BLACK, Old.pixel(1, 5, 30)); // the copy

        // The top row is layer 1, the copy with the stroke at x=5.
        rows(dialog).getChildAt(0).performClick();
        // A horizontal flip of a 40-wide layer moves column 5 to 40-1-5 = 34.
        App.tap(dialog, R.id.reverse_w);
        assertEquals(Color.BLACK, Old.pixel(1, 34, 30));
        assertEquals(Color.TRANSPARENT, Old.pixel(1, 5, 30));

        // Merging down folds layer 1 into layer 0, so the one layer left holds both the flipped
        // stroke and the saved line.
        App.tap(dialog, R.id.combine_down);
        assertEquals(1, Layer_Manager.layers.size());
        assertEquals(Color.BLACK, Old.pixel(0, 34, 30));
        assertEquals(Color.BLACK, Old.pixel(0, 20, 10));
        // With only one layer, remove leaves it in place.
        App.tap(dialog, R.id.remove_layer_btn);
        assertEquals(1, Layer_Manager.layers.size());
    }

    @Test
    public void gridIsDrawnAtTheChosenSize_notUnderTwo() {
        Dialog dialog = layers();
        ((CheckBox) dialog.findViewById(R.id.show_grid)).setChecked(true);
        // At the starting grid size, column 32 of the grid bitmap is marked and column 8 is not.
        assertNotEquals(Color.TRANSPARENT, Global_Info.border_bmp.getPixel(32, 3));
        assertEquals(Color.TRANSPARENT, Global_Info.border_bmp.getPixel(8, 3));
        App.tap(dialog, R.id.border_wh);
        Dialog size = App.latestDialog();
        // The size dialog opens with its width label set to the grid text.
        assertEquals(draw.getString(R.string.grid_w), ((TextView) size.findViewById(R.id.grid_w)).getText().toString());
        App.type(size.findViewById(R.id.image_width), "8");
        App.type(size.findViewById(R.id.image_height), "1");
        // The width 8 is taken as given, so column 8 becomes marked. The height 1 is raised to 2.
        App.tap(size, R.id.ok_btn);
        assertNotEquals(Color.TRANSPARENT, Global_Info.border_bmp.getPixel(8, 3));
        assertEquals(2, Global_Info.grid_h);
        // The grid lives on its own bitmap and is not drawn into the frame.
        assertEquals(Color.TRANSPARENT, picture(8, 3));
    }

    /**
     * The animation list button opens the frames dialog.
     */
    private Dialog frames() {
        App.tap(draw, R.id.an_list);
        return App.latestDialog();
    }

    private static com.talbetia.draw_app2.UI.Frame_View frameView(Dialog dialog, int frame) {
        return (com.talbetia.draw_app2.UI.Frame_View) ((LinearLayout) dialog.findViewById(R.id.frames_views)).getChildAt(frame);
    }

    @Test
    public void framesAreAddedCopiedTimedOrderedFlippedAndRemoved() {
        Dialog dialog = frames();
        // A frame starts with 100 ms.
        assertEquals("100 ms", frameView(dialog, 0).info_text.getText().toString());
        // Copy then add gives three frames: the copy holds the saved line and the added frame is
        // blank.
        App.tap(dialog, R.id.copy_btn);
        App.tap(dialog, R.id.add_layer_btn);
        assertEquals(3, Layer_Manager.frames.size());
        assertEquals(Color.BLACK, Layer_Manager.frames.get(1).layers.get(0).img.getPixel(20, 10));
        assertEquals(Color.TRANSPARENT, Layer_Manager.frames.get(2).layers.get(0).img.getPixel(20, 10));

        // Selecting frame 2 also updates the screen's frame label.
        frameView(dialog, 2).performClick();
        assertEquals(2, Layer_Manager.frame_index);
        assertEquals("Frame 2", ((TextView) draw.findViewById(R.id.frame_text)).getText().toString());
        // The time field sets only the selected frame.
        App.done(dialog.findViewById(R.id.edit_ms), "250");
        assertEquals(250, Layer_Manager.frames.get(2).play_ms);
        // Moving frame 2 up puts it at index 1; the selection follows it, and so do its 250 ms.
        App.tap(dialog, R.id.up_layer_btn);
        assertEquals(1, Layer_Manager.frame_index);
        assertEquals(250, Layer_Manager.frames.get(1).play_ms);
        App.tap(dialog, R.id.down_layer_btn);
        assertEquals(2, Layer_Manager.frame_index);

        frameView(dialog, 0).performClick();
        // A vertical flip of frame 0 over 40 rows moves row 10 to 40-1-10 = 29.
        App.tap(dialog, R.id.reverse_h);
        assertEquals(Color.BLACK, Layer_Manager.frames.get(0).layers.get(0).img.getPixel(20, 29));

        // Three removals from three frames leave one, so the last frame is kept.
        App.tap(dialog, R.id.remove_layer_btn);
        App.tap(dialog, R.id.remove_layer_btn);
        App.tap(dialog, R.id.remove_layer_btn);
        assertEquals(1, Layer_Manager.frames.size());
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.frames_views)).getChildCount());
    }

    @Test
    public void playShowsTheFramesInTurnUntilAToolStopsIt_andStepButtonsMove() throws Exception {
        // A second frame gives playback two frames to alternate between.
        App.tap(frames(), R.id.add_layer_btn);
        App.tap(App.latestDialog(), R.id.play_btn);
        // Play closes the frames dialog.
        assertFalse(App.latestDialog().isShowing());
        boolean[] seen = new boolean[2];
        // Polls up to 40 times, 20 ms apart, running the main looper each time, until both frame
        // indexes have shown. Playback advances on its own timing, so a single fixed wait could
        // miss a frame.
        for (int i = 0; i < 40 && !(seen[0] && seen[1]); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            seen[Layer_Manager.frame_index] = true;
        }
        assertTrue(seen[0] && seen[1]);
        App.tap(draw, R.id.frame_right_btn); // ignored while playing
        // Picking another tool stops playback. After a short settle, the index must stay the same
        // for 250 ms, longer than two 100 ms frames.
        App.tap(draw, R.id.move_scale);
        Thread.sleep(50);
        int stopped = Layer_Manager.frame_index;
        Thread.sleep(250);
        assertEquals(stopped, Layer_Manager.frame_index);

        // Resets to frame 0 directly, since playback could have stopped on either frame.
        Layer_Manager.set_frame(0);
        App.tap(draw, R.id.frame_right_btn);
        assertEquals(1, Layer_Manager.frame_index);
        assertEquals("Frame 1", ((TextView) draw.findViewById(R.id.frame_text)).getText().toString());
        // At the last frame, right does nothing; likewise, left twice from frame 1 stops at 0.
        App.tap(draw, R.id.frame_right_btn);
        assertEquals(1, Layer_Manager.frame_index);
        App.tap(draw, R.id.frame_left_btn);
        App.tap(draw, R.id.frame_left_btn);
        assertEquals(0, Layer_Manager.frame_index);
        assertEquals("Frame 0", ((TextView) draw.findViewById(R.id.frame_text)).getText().toString());
    }
}
