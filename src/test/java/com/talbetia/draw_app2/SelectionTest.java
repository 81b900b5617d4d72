/*
 * Exercises the select tool on a canvas that each test prepares in the instance initializer: a
 * 60x40 image, a vertical pen bar and the select tool switched on. A stroke in select mode drags
 * out a rectangle and lifts those pixels into canvas.select_bitmap. Action buttons and dialogs
 * change that floating copy. Leaving the tool stamps it back onto the layer and clears
 * select_bitmap, after which the pixel helper reads the result from layer 0's final bitmap.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;

import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.UI.Color_Seek;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The select tool and the actions on a selection, on a 60x40 canvas with a black bar at x 5..15. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SelectionTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own canvas. The
     * initializer block runs after these fields, in textual order.
     */
    private final NewDrawActivity draw = App.newCanvas(60, 40);
    private final TextinputView canvas = App.canvas(draw);

    {
        App.tap(draw, R.id.pen);
        // The stroke starts and ends beyond the top and bottom edges so the bar covers the whole
        // 40-pixel height.
        App.stroke(canvas, 10, -6, 10, 46);
        App.tap(draw, R.id.select_btn);
    }

    private int pixel(int x, int y) {
        return canvas.layers.get(0).final_bmp.getPixel(x, y);
    }

    /**
     * Switching to the move-scale tool commits the floating selection. The check confirms nothing
     * is left floating.
     */
    private void leaveTool() {
        App.tap(draw, R.id.move_scale);
        assertNull(canvas.select_bitmap);
    }

    @Test
    public void selectionIsLiftedMovedStampedAndPutBack() {
        assertTrue(draw.findViewById(R.id.select_aciton).isShown());
        // The rectangle (2, 5)..(20, 15) lifts that piece of the bar: (10, 10) becomes clear while
        // (10, 30) below it is untouched.
        App.stroke(canvas, 2, 5, 20, 15);
        assertEquals(Color.TRANSPARENT, pixel(10, 10));
        assertEquals(Color.BLACK, pixel(10, 30));
        // A drag that starts inside the selection moves the floating piece 30 to the right. It is
        // not on the layer yet, so (40, 10) still reads clear until paste stamps a copy there.
        App.stroke(canvas, 10, 10, 40, 10);
        assertEquals(Color.TRANSPARENT, pixel(40, 10));
        App.tap(draw, R.id.paste);
        assertEquals(Color.BLACK, pixel(40, 10));
        // the bottom right corner scales the floating copy to twice its size
        App.stroke(canvas, 50, 15, 68, 25);
        leaveTool();
        assertEquals(Color.BLACK, pixel(40, 10));
        assertEquals(Color.BLACK, pixel(42, 22));
        assertEquals(Color.TRANSPARENT, pixel(10, 10));
        assertEquals(Color.BLACK, pixel(10, 30));
    }

    @Test
    public void angleRotatesTheSelection() {
        App.stroke(canvas, 0, 10, 20, 14); // a 20x4 piece of the bar's middle, centred at (10, 12)
        // Typing 90 also moves the angle bar to 90.
        App.done(draw.findViewById(R.id.number_input), "90");
        assertEquals(90, ((android.widget.SeekBar) draw.findViewById(R.id.angle_bar)).getProgress());
        leaveTool();
        // The bar above and below the rotated strip is still black on the layer, and (3, 12), left
        // of the bar, stays clear.
        assertEquals(Color.BLACK, pixel(10, 4));
        assertEquals(Color.BLACK, pixel(10, 20));
        assertEquals(Color.TRANSPARENT, pixel(3, 12));

        // about the X axis, in 3D: Robolectric's Camera gives no turn, so the paste's record is read
        App.tap(draw, R.id.select_btn);
        App.stroke(canvas, 0, 24, 20, 36);
        // Spinner position 1 is recorded as rotate_axis 1 in the paste's undo entry.
        App.select(draw.findViewById(R.id.rotate_spinner), 1);
        App.done(draw.findViewById(R.id.number_input), "80");
        leaveTool();
        // The last undo entry is the paste made when the tool was left.
        New_Draw_info pasted = canvas.undo_list.get(canvas.undo_list.size() - 1).draw_info;
        assertEquals(1, pasted.rotate_axis);
        assertEquals(80, pasted.rotate_angle, 0);
    }

    @Test
    public void lassoLiftsOnlyTheInside_andShrinkFitsTheOpaquePixels() {
        ((CheckBox) draw.findViewById(R.id.shape_select_type)).setChecked(true);
        canvas.set_mode(4);
        // at converts image pixels to view points, and the drag closes the triangle (2, 2), (20,
        // 2), (2, 20). (6, 6) is inside it and lifted. (14, 14) has x + y = 28, beyond the
        // hypotenuse's 22, so it stays on the layer.
        App.drag(canvas, concat(App.at(canvas, 2, 2), App.at(canvas, 20, 2), App.at(canvas, 2, 20), App.at(canvas, 2, 2)));
        assertEquals(Color.TRANSPARENT, pixel(6, 6));
        assertEquals(Color.BLACK, pixel(14, 14));
        leaveTool();
        assertEquals(Color.BLACK, pixel(6, 6));

        App.tap(draw, R.id.select_btn);
        ((CheckBox) draw.findViewById(R.id.shape_select_type)).setChecked(false);
        ((CheckBox) draw.findViewById(R.id.min_bound_select)).setChecked(true);
        // The rectangle (0, 20)..(40, 30) is 40x10, but only the bar is opaque in it. The shrink
        // option trims the lifted copy to about the bar's width while keeping its 10-pixel height.
        App.stroke(canvas, 0, 20, 40, 30);
        Bitmap lifted = canvas.select_bitmap;
        assertTrue(lifted.getWidth() <= 12);
        assertEquals(10, lifted.getHeight(), 1);
    }

    /**
     * Keeps the first two values, an x and a y, of each point and lays them end to end as one flat
     * array for the drag.
     */
    private static float[] concat(float[]... points) {
        float[] all = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) System.arraycopy(points[i], 0, all, 2 * i, 2);
        return all;
    }

    @Test
    public void selectAllAndFlip() {
        App.action(draw, R.id.select_all);
        // Flipping the whole 60-wide image moves the bar from x 5..15 to 45..55, so (50, 20) turns
        // black and (10, 20) clear.
        App.action(draw, R.id.reverse_w);
        leaveTool();
        assertEquals(Color.BLACK, pixel(50, 20));
        assertEquals(Color.TRANSPARENT, pixel(10, 20));
    }

    @Test
    public void locationMovesAndSizesTheSelectionInImagePixels() {
        // The selection (5, 0)..(15, 10) is all bar. Wherever it is placed its pixels are black,
        // and its old spot is left empty.
        App.stroke(canvas, 5, 0, 15, 10);
        App.action(draw, R.id.location);
        Dialog dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.location_x), "40");
        App.done(dialog.findViewById(R.id.location_y), "20");
        App.done(dialog.findViewById(R.id.select_w), "20");
        App.tap(dialog, R.id.ok_btn);
        leaveTool();
        assertEquals(Color.BLACK, pixel(50, 25));
        assertEquals(Color.TRANSPARENT, pixel(10, 5));
    }

    @Test
    public void cropToShapeKeepsOnOkAndRestoresWithoutIt() {
        App.action(draw, R.id.select_all);
        App.action(draw, R.id.shape);
        Dialog dialog = App.latestDialog();
        // The circle fits the 60x40 selection with centre (30, 20) and radii 30 and 20. (10, 1)
        // gives 400/900 + 361/400, about 1.34, so it is outside and cut. (10, 20) gives about
        // 0.44, so it is inside and kept.
        App.tap(dialog, R.id.circle);
        assertEquals(Color.TRANSPARENT, canvas.select_bitmap.getPixel(10, 1));
        // Closing without OK puts the cut pixels back.
        App.close(dialog);
        assertEquals(Color.BLACK, canvas.select_bitmap.getPixel(10, 1));
        App.action(draw, R.id.shape);
        dialog = App.latestDialog();
        App.tap(dialog, R.id.circle);
        App.tap(dialog, R.id.ok_btn);
        leaveTool();
        assertEquals(Color.TRANSPARENT, pixel(10, 1));
        assertEquals(Color.BLACK, pixel(10, 20));
    }

    @Test
    public void mosaicAveragesBlocks_blurCancelRestores() {
        App.action(draw, R.id.select_all);
        App.action(draw, R.id.mosaic);
        Dialog dialog = App.latestDialog();
        // each 4x4 block takes the colour of its top left pixel
        App.done(dialog.findViewById(R.id.number_input), "4");
        // (6, 5) sits in the block that starts at x 4, whose top-left pixel is left of the bar, so
        // it turns clear even though it was black.
        assertEquals(Color.TRANSPARENT, canvas.select_bitmap.getPixel(6, 5));
        assertEquals(Color.BLACK, canvas.select_bitmap.getPixel(15, 5));
        App.tap(dialog, R.id.ok_button);
        assertEquals(Color.TRANSPARENT, canvas.select_bitmap.getPixel(6, 5));

        // A copy is taken so the check can confirm that closing the blur dialog restores the exact
        // pixels.
        Bitmap before = canvas.select_bitmap.copy(Bitmap.Config.ARGB_8888, false);
        App.action(draw, R.id.blur);
        dialog = App.latestDialog();
        App.done(dialog.findViewById(R.id.number_input), "10");
        App.close(dialog);
        assertTrue(before.sameAs(canvas.select_bitmap));
    }

    @Test
    public void toneShiftsTheColours_andCancelRestores() {
        App.action(draw, R.id.select_all);
        App.action(draw, R.id.tone);
        Dialog dialog = App.latestDialog();
        // Setting red to 255 adds to the red channel, turning the black bar red.
        App.done(dialog.findViewById(R.id.R_edit), "255");
        assertEquals(Color.RED, canvas.select_bitmap.getPixel(10, 20));
        App.select(dialog.findViewById(R.id.tone_spinner), 3); // Evening shifts red by -40
        // Choosing the preset rewrites the red field.
        assertEquals("-40", ((android.widget.EditText) dialog.findViewById(R.id.R_edit)).getText().toString());
        App.close(dialog);
        assertEquals(Color.BLACK, canvas.select_bitmap.getPixel(10, 20));

        App.action(draw, R.id.tone);
        dialog = App.latestDialog();
        Color_Seek green = dialog.findViewById(R.id.G_seek);
        // A seek progress of 510 reads as 255, so the field shows progress minus 255.
        green.setProgress(510);
        assertEquals("255", ((android.widget.EditText) dialog.findViewById(R.id.G_edit)).getText().toString());
        App.done(dialog.findViewById(R.id.G_edit), "255");
        // OK keeps the green shift, and leaving the tool writes the green bar onto the layer.
        App.tap(dialog, R.id.ok_button);
        leaveTool();
        assertEquals(Color.GREEN, pixel(10, 20));
    }

    @Test
    public void gradientFillsTheSelection_keepingItsShape() {
        App.action(draw, R.id.select_all);
        App.action(draw, R.id.gradient);
        Dialog dialog = App.latestDialog();
        pick(dialog, R.id.color1, 255, 0, 0);
        pick(dialog, R.id.color2, 0, 0, 255);
        ((CheckBox) dialog.findViewById(R.id.fill_check)).setChecked(true);
        App.tap(dialog, R.id.ok_btn);
        leaveTool();
        // With the fill check on, only opaque pixels are coloured: empty (40, 20) stays clear. The
        // bar runs from red at the top to blue at the bottom.
        assertEquals(Color.TRANSPARENT, pixel(40, 20));
        assertNotEquals(Color.TRANSPARENT, pixel(10, 20));
        assertTrue(Color.red(pixel(10, 2)) > 200);
        assertTrue(Color.blue(pixel(10, 38)) > 200);
    }

    /** Taps a gradient colour and sets it in the colour dialog. */
    private void pick(Dialog gradient, int slot, int r, int g, int b) {
        // Each slot opens its own colour dialog, and its OK sets that slot's colour.
        App.tap(gradient, slot);
        Dialog colour = App.latestDialog();
        App.rgb(colour, r, g, b);
        App.tap(colour, R.id.ok_button);
    }
}
