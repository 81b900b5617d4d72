/*
 * Drives the older drawing screen's shape, selection and text tools on an empty 120x80 project and
 * checks what lands on layer 0. Each test chooses a tool through the shape dialog or a toolbar
 * button, drags with Old.stroke at image pixel positions, then taps another tool such as the pen
 * or move_scale before reading pixels. The selection tests also watch Global_Info.temp_select_bmp,
 * and the text tests read the Global_Info fields that the colour and gradient pickers write.
 * Counting by colour through count lets the text tests pass without knowing exactly where each
 * glyph falls.
 */
package com.talbetia.mydraw_app.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.talbetia.draw_app2.App;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Shapes, selections and text on the older drawing screen, on a saved 120x80 project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OldShapeTextTest {
    /**
     * The screen under test; every tap and stroke of a test goes to this one instance.
     */
    private final NewDraw draw;

    /**
     * Saves a clear 120x80 layer as the project named shapes and opens it, so any coloured pixel a
     * test finds was drawn by that test.
     */
    public OldShapeTextTest() throws Exception {
        Old.project("shapes", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        draw = Old.open("shapes");
    }

    private int pixel(int x, int y) {
        return Old.pixel(0, x, y);
    }

    /** How many pixels of the layer show the colour, at any opacity. */
    private int count(int color) {
        int n = 0;
        // Only the low 24 RGB bits are compared, so a half-opaque pixel still counts; the alpha
        // test keeps clear pixels from matching a colour such as black whose RGB bits are all 0.
        for (int c : Old.pixels(0)) if (Color.alpha(c) > 0 && (c & 0xFFFFFF) == (color & 0xFFFFFF)) n++;
        return n;
    }

    private Dialog shapes() {
        // Returns the newest dialog, which is the one this tap has just shown.
        App.tap(draw, R.id.shape);
        return App.latestDialog();
    }

    /** The text tool with the text typed: red, with no border or shadow. */
    private Dialog text(String text) {
        // Choosing text in the shape dialog opens a second dialog for the text, which is returned
        // so callers can tick options and pick colours in it.
        App.tap(shapes(), R.id.text);
        Dialog input = App.latestDialog();
        App.type(input.findViewById(R.id.text_input), text);
        return input;
    }

    @Test
    public void rectangleOutlineThenFilledOval() {
        Dialog dialog = shapes();
        App.tap(dialog, R.id.rect);
        ((SeekBar) dialog.findViewById(R.id.stroke_width)).setProgress(1);
        dialog.dismiss();
        Old.stroke(draw, 20, 20, 100, 60);
        App.tap(draw, R.id.pen);
        // The rectangle's left edge at x 20 and bottom edge at y 60 are black, while its centre
        // (60, 40) stays clear because it is not filled.
        assertEquals(Color.BLACK, pixel(20, 40));
        assertEquals(Color.BLACK, pixel(60, 60));
        assertEquals(Color.TRANSPARENT, pixel(60, 40));

        dialog = shapes();
        App.tap(dialog, R.id.circle);
        ((CheckBox) dialog.findViewById(R.id.fill)).setChecked(true);
        dialog.dismiss();
        Old.stroke(draw, 40, 30, 80, 50);
        App.tap(draw, R.id.pen);
        // The filled oval over 40..80 by 30..50 covers its centre, but (42, 32) gives (18/20)² +
        // (8/10)² = 0.81 + 0.64 = 1.45, above 1, so it lies outside the curve.
        assertEquals(Color.BLACK, pixel(60, 40));
        assertEquals(Color.TRANSPARENT, pixel(42, 32));
    }

    @Test
    public void selectionIsLiftedMovedStampedResizedAndPutBack() {
        App.tap(draw, R.id.pen);
        // A vertical line at x 10 drawn past both edges, so it crosses the full 80-pixel height.
        Old.stroke(draw, 10, -20, 10, 100);
        App.tap(draw, R.id.select_btn);
        Old.stroke(draw, 0, 20, 30, 40);
        assertNotNull(Global_Info.temp_select_bmp);
        // Selecting x 0..30 by y 20..40 lifts that stretch of the line: (10, 30) turns clear while
        // (10, 60), outside the box, stays black.
        assertEquals(Color.TRANSPARENT, pixel(10, 30));
        assertEquals(Color.BLACK, pixel(10, 60));
        // Dragging from inside the selection moves the floating copy 60 to the right, so its piece
        // of line now lies near x 70.
        Old.stroke(draw, 15, 30, 75, 30);
        App.tap(draw, R.id.paste);
        assertEquals(Color.BLACK, pixel(70, 30));
        assertEquals(Color.TRANSPARENT, pixel(10, 30));
        // Paste stamps the copy where it floats; (95, 50) is still clear because the moved box
        // ends at y 40.
        assertEquals(Color.TRANSPARENT, pixel(95, 50));
        // the bottom right corner scales the floating copy to twice its size
        Old.stroke(draw, 88, 38, 118, 58);
        App.tap(draw, R.id.move_scale);
        assertEquals(Color.BLACK, pixel(70, 30));
        // (95, 50) turns black only through the doubled copy put back on leaving the tool, while
        // (70, 30) keeps the earlier stamp and (10, 30) stays clear.
        assertEquals(Color.BLACK, pixel(95, 50));
        assertEquals(Color.TRANSPARENT, pixel(10, 30));
    }

    @Test
    public void angleTurnsTheSelectionWhenPutBack() {
        App.tap(draw, R.id.pen);
        // A horizontal bar at y 40 across the whole width.
        Old.stroke(draw, -20, 40, 140, 40);
        App.tap(draw, R.id.select_btn);
        Old.stroke(draw, 40, 30, 80, 50); // a 40x20 piece of the bar, centred at (60, 40)
        App.done(draw.findViewById(R.id.number_input), "90");
        // Typing 90 in the screen's number field also sets the angle bar to 90.
        assertEquals(90, ((SeekBar) draw.findViewById(R.id.angle_bar)).getProgress());
        App.tap(draw, R.id.move_scale);
        assertEquals(Color.BLACK, pixel(60, 25));
        // Turned a quarter about (60, 40), the 40x20 piece becomes 20 wide and 40 tall, about x
        // 50..70 by y 20..60, so it reaches (60, 25) above the bar and leaves the lifted spot (45,
        // 40) clear.
        assertEquals(Color.TRANSPARENT, pixel(45, 40));
    }

    @Test
    public void textIsWrittenWhereItsBoxIs() {
        text("WW");
        App.tap(draw, R.id.pen);
        // More than 20 red pixels shows the text was drawn; the two clear points show it is not
        // spread over the whole layer.
        assertTrue(count(Color.RED) > 20);
        // at the box's place: the middle of the width, a third down
        assertEquals(Color.TRANSPARENT, pixel(30, 20));
        assertEquals(Color.TRANSPARENT, pixel(70, 60));
    }

    @Test
    public void textBorderAndShadowTakeTheirColours() {
        Dialog input = text("WW");
        ((CheckBox) input.findViewById(R.id.draw_border)).setChecked(true);
        Old.pick(input, R.id.border_color, 0, 255, 0);
        assertEquals(Color.GREEN, Global_Info.border_color);
        // Picking the border colour writes it straight to Global_Info.border_color, and the
        // picker's action_type is 0 afterwards.
        assertEquals(0, Global_Info.mColorPickerDialog.action_type);
        ((CheckBox) input.findViewById(R.id.shadow)).setChecked(true);
        App.done(input.findViewById(R.id.dx_edit), "5");
        App.type(input.findViewById(R.id.dy_edit), "-"); // while a negative number is typed
        ((SeekBar) input.findViewById(R.id.shadow_blur)).setProgress(2);
        Old.pick(input, R.id.shadow_color, 0, 0, 255);
        Old.pick(input, R.id.text_color, 255, 255, 0);
        App.tap(draw, R.id.pen);
        assertTrue(count(Color.YELLOW) > 10);
        assertTrue(count(Color.GREEN) > 10);
        // Each colour must cover more than 10 pixels: yellow for the letters, green for the border
        // and blue for the shadow.
        assertTrue(count(Color.BLUE) > 10);
    }

    @Test
    public void textGradientTakesItsColours() {
        Dialog input = text("WW");
        ((CheckBox) input.findViewById(R.id.text_color_type)).setChecked(true);
        App.tap(input, R.id.text_color);
        Dialog gradient = App.latestDialog();
        App.select(gradient.findViewById(R.id.size_spinner), 0); // two colours
        App.select(gradient.findViewById(R.id.dir_spinner), 2); // left to right
        Old.pick(gradient, R.id.color1, 255, 0, 0);
        Old.pick(gradient, R.id.color2, 0, 0, 255);
        // Each pick writes into Global_Info.gradient_colors at once, before the gradient dialog is
        // confirmed.
        assertEquals(Color.RED, Global_Info.gradient_colors[0]);
        App.tap(gradient, R.id.ok_button);
        App.tap(input, R.id.text_color);
        App.close(App.latestDialog()); // opened again and cancelled: the confirmed direction stays
        assertEquals(2, Global_Info.text_gradient_dir);
        App.tap(draw, R.id.pen);
        // Counts opaque pixels near each end colour; a left-to-right red-to-blue gradient must
        // show both ends in the letters, while blended pixels fall in neither count.
        int reddish = 0, bluish = 0;
        for (int c : Old.pixels(0)) {
            if (Color.alpha(c) == 255 && Color.red(c) > 200 && Color.blue(c) < 60) reddish++;
            if (Color.alpha(c) == 255 && Color.blue(c) > 200 && Color.red(c) < 60) bluish++;
        }
        assertTrue(reddish > 5);
        assertTrue(bluish > 5);
    }
}
