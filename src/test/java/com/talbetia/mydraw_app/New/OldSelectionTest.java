/*
 * Checks the selection actions of the older drawing screen from menu tap to saved pixels. JUnit
 * builds a new instance for each test, so the constructor gives every test a freshly saved project
 * already in the select tool. Each test lifts a selection, drives an action and its dialog through
 * the Old and App helpers, then reads either the floating copy through selected or layer 0 through
 * pixel. The layer only shows the edited selection after leave has put it back, so pixel checks
 * come after leave and selected checks before.
 */
package com.talbetia.mydraw_app.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbetia.draw_app2.App;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The actions on a selection, on a saved 60x40 project with a red bar at x 5..15. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OldSelectionTest {
    /**
     * The screen under test; every tap, stroke and action of a test goes to this one instance.
     */
    private final NewDraw draw;

    public OldSelectionTest() throws Exception {
        // The loop paints columns 5 to 14 (x < 15) over all 40 rows, so the bar is 10 pixels wide
        // and full height.
        Bitmap layer = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 5; x < 15; x++) for (int y = 0; y < 40; y++) layer.setPixel(x, y, Color.RED);
        Old.project("actions", layer);
        draw = Old.open("actions");
        App.tap(draw, R.id.select_btn);
    }

    private int pixel(int x, int y) {
        return Old.pixel(0, x, y);
    }

    /**
     * Reads the floating copy, so it sees an effect before leave puts the selection back;
     * temp_select_bmp is read without a null check, so a selection must exist first.
     */
    private int selected(int x, int y) {
        return Global_Info.temp_select_bmp.getPixel(x, y);
    }

    /** Leaves the select tool, which puts the selection back. */
    private void leave() {
        App.tap(draw, R.id.move_scale);
    }

    @Test
    public void selectAllAndFlips() {
        Old.action(draw, R.id.select_all);
        // Select all lifts the bar off the layer, so (10, 20) reads clear until the selection is
        // put back.
        assertEquals(Color.TRANSPARENT, pixel(10, 20));
        Old.action(draw, R.id.reverse_w);
        Old.action(draw, R.id.reverse_h);
        leave();
        // A horizontal flip maps column x to 59 - x on the 60-wide image, so the bar at 5..14
        // lands at 45..54 and x 50 turns red; the vertical flip leaves a full-height bar as it
        // was.
        assertEquals(Color.RED, pixel(50, 20));
        assertEquals(Color.TRANSPARENT, pixel(10, 20));
    }

    @Test
    public void locationMovesAndSizesTheSelectionInImagePixels() {
        Old.tapAt(draw, 50, 30); // a tap makes no selection, and the next press is taken
        // Drags a selection over the bar's top, from (5, 0) to (15, 10).
        Old.stroke(draw, 5, 0, 15, 10);
        Old.action(draw, R.id.location);
        Dialog dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.location_x), "40");
        App.done(dialog.findViewById(R.id.location_y), "20");
        App.done(dialog.findViewById(R.id.select_w), "20");
        App.tap(dialog, R.id.ok_btn);
        leave();
        // Moved to (40, 20) and widened from 10 to 20, the piece covers about x 40..60 and y
        // 20..30, so (55, 25) holds stretched red, while (10, 5), where it was lifted from, stays
        // clear.
        assertEquals(Color.RED, pixel(55, 25));
        assertEquals(Color.TRANSPARENT, pixel(10, 5));
    }

    @Test
    public void cropToShapeCutsTheCorners() {
        Old.action(draw, R.id.select_all);
        Old.action(draw, R.id.shape);
        Dialog dialog = App.latestDialog();
        App.tap(dialog, R.id.circle);
        App.tap(dialog, R.id.ok_btn);
        leave();
        // A circle cut from the whole 60x40 selection drops its corners, so (6, 1) near the top
        // left loses its red while (10, 20) keeps it.
        assertEquals(Color.TRANSPARENT, pixel(6, 1));
        assertEquals(Color.RED, pixel(10, 20));
    }

    @Test
    public void mosaicAveragesBlocks_blurCancelRestores() {
        Old.action(draw, R.id.select_all);
        Old.action(draw, R.id.mosaic);
        Dialog dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.number_input), "8");
        App.tap(dialog, R.id.ok_button);
        // each 8x8 block takes the colour of its top left pixel
        assertEquals(Color.TRANSPARENT, selected(6, 4));
        // With blocks of 8, (6, 4) takes from (0, 0), which is clear, and (15, 4) takes from (8,
        // 0), which lies in the bar.
        assertEquals(Color.RED, selected(15, 4));

        // A copy taken before blur, so the check after closing can compare every pixel of the
        // selection.
        Bitmap before = Global_Info.temp_select_bmp.copy(Bitmap.Config.ARGB_8888, false);
        Old.action(draw, R.id.blur);
        dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.number_input), "10");
        // Closing the dialog instead of confirming it must leave the selection identical to the
        // copy.
        App.close(dialog);
        assertTrue(before.sameAs(Global_Info.temp_select_bmp));
    }

    @Test
    public void toneAndHsvShiftTheColours_andCancelRestores() {
        Old.action(draw, R.id.select_all);
        Old.action(draw, R.id.tone);
        Dialog dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.G_edit), "255");
        // Adding 255 green to pure red gives yellow in the floating copy at once, before the
        // dialog is confirmed.
        assertEquals(Color.YELLOW, selected(10, 20));
        App.done(dialog.findViewById(R.id.R_edit), "-99999999999");
        // An out-of-range entry is clamped to -255 in the field itself, and taking all red out of
        // yellow leaves green.
        assertEquals("-255", ((TextView) dialog.findViewById(R.id.R_edit)).getText().toString());
        assertEquals(Color.GREEN, selected(10, 20));
        App.close(dialog);
        // Closing the dialog drops both offsets, so the selection is red again.
        assertEquals(Color.RED, selected(10, 20));

        Old.action(draw, R.id.hsv);
        dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.S_edit), "0"); // no saturation: grey
        App.tap(dialog, R.id.ok_button);
        leave();
        int c = pixel(10, 20);
        // A grey pixel has equal red, green and blue; requiring red above 0 rules out black or a
        // cleared pixel.
        assertTrue(Color.red(c) > 0 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
    }

    @Test
    public void reliefChangesTheSelectionAtOnce() {
        Old.action(draw, R.id.select_all);
        Bitmap before = Global_Info.temp_select_bmp.copy(Bitmap.Config.ARGB_8888, false);
        Old.action(draw, R.id.relief);
        // Relief opens no dialog, so the selection differs from the copy right after the action.
        assertFalse(before.sameAs(Global_Info.temp_select_bmp));
        // red after clear: the red difference is clipped at 0, and the clear pixel's alpha stays
        assertEquals(Color.TRANSPARENT, selected(5, 20));
    }

    @Test
    public void gradientFillsTheSelection_keepingItsShape() {
        Old.action(draw, R.id.select_all);
        Old.action(draw, R.id.gradient);
        Dialog dialog = App.latestDialog();
        Old.pick(dialog, R.id.color1, 0, 255, 0);
        Old.pick(dialog, R.id.color2, 0, 0, 255);
        ((CheckBox) dialog.findViewById(R.id.fill_check)).setChecked(true);
        App.tap(dialog, R.id.ok_btn);
        leave();
        // With fill checked the gradient only goes where the selection has paint, so (40, 20),
        // clear before, stays clear.
        assertEquals(Color.TRANSPARENT, pixel(40, 20));
        assertTrue(Color.green(pixel(10, 2)) > 200);
        // Near the top green dominates and near the bottom blue, so the first colour starts at the
        // top and the second ends at the bottom.
        assertTrue(Color.blue(pixel(10, 38)) > 200);
    }
}
