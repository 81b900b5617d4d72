/*
 * Robolectric tests of the text tool on a fresh 200x100 canvas. Each test fills in the text panel,
 * taps the new-text button and reads the pixels of the canvas's first layer. The find helper
 * returns the bounding box and count of the pixels that match a colour test, and the assertions
 * are made on those numbers. The instance initializer opens the panel before each test, so every
 * test starts with the panel as the latest dialog and the canvas in the text tool's mode.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text tool on a 200x100 canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class TextToolTest {
    /**
     * Field initializers run in order before the initializer block, so the canvas exists before
     * the text button is tapped. JUnit builds a new instance per test, so each test gets its own
     * canvas.
     */
    private final NewDrawActivity draw = App.newCanvas(200, 100);
    private final TextinputView canvas = App.canvas(draw);
    private final Dialog panel;

    {
        // The panel must be captured straight after this tap, because colour and gradient dialogs
        // opened later take its place as App.latestDialog.
        App.tap(draw, R.id.text_edit);
        panel = App.latestDialog();
        // This guards every test: if the tap had not reached the text tool, the later pixel checks
        // would fail for an unrelated reason.
        assertEquals(5, canvas.get_mode());
    }

    /**
     * The bitmap is read afresh on each call, since every tap on new text changes it.
     */
    private Bitmap layer() {
        return canvas.layers.get(0).final_bmp;
    }

    /** Columns and rows of the layer's pixels that the test holds, as {minX, minY, maxX, maxY, count}. */
    private int[] find(Bitmap b, java.util.function.IntPredicate test) {
        // Min starts at Integer.MAX_VALUE and max at -1, so the first match sets all four. With no
        // match the box keeps those values and the count stays 0, which the first test relies on
        // before any text is placed.
        int[] r = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, 0};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (!test.test(b.getPixel(x, y))) continue;
                r[0] = Math.min(r[0], x);
                r[1] = Math.min(r[1], y);
                r[2] = Math.max(r[2], x);
                r[3] = Math.max(r[3], y);
                r[4]++;
            }
        }
        return r;
    }

    private static boolean red(int c) {
        // The pixel must be fully opaque, with strong red and little green or blue. So 0xFFFF0000
        // passes, while half-transparent edge pixels, black border pixels and blurred shadow
        // pixels do not.
        return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    /**
     * Fills in the colour dialog that a colour button has just opened and confirms it, so it must
     * be called right after that button's tap.
     */
    private void rgb(int r, int g, int b) {
        Dialog colour = App.latestDialog();
        App.rgb(colour, r, g, b);
        App.tap(colour, R.id.ok_button);
    }

    @Test
    public void textIsWrittenIntoTheLayerWithItsColourBorderShadowAndPlace() {
        // Two lines of text, so the red bounding box must span about two line heights.
        App.type(panel.findViewById(R.id.text_input), "HH\nHH");
        App.tap(panel, R.id.text_color);
        rgb(255, 0, 0);
        App.done(panel.findViewById(R.id.x_edit), "100");
        App.done(panel.findViewById(R.id.y_edit), "30");
        // Setting the fields alone draws nothing: the layer stays fully transparent until new text
        // is tapped.
        assertEquals(0, find(layer(), c -> c != 0)[4]);

        App.tap(panel, R.id.new_text);
        int[] text = find(layer(), TextToolTest::red);
        assertTrue(text[4] > 20);
        // The leftmost red pixel is not left of the x value 100.
        assertTrue(text[0] >= 100);
        assertTrue("two lines", text[3] - text[1] > 30);

        // a border in black, then a shadow, each as a new text
        ((CheckBox) panel.findViewById(R.id.draw_border)).setChecked(true);
        App.done(panel.findViewById(R.id.border), "4");
        App.done(panel.findViewById(R.id.x_edit), "10");
        // Moving to x=10 keeps the bordered text left of x=100, so its black pixels cannot mix
        // with the red text checked above.
        App.tap(panel, R.id.new_text);
        int[] border = find(layer(), c -> c == Color.BLACK);
        assertTrue(border[4] > 20);
        assertTrue(border[2] < 100);

        ((CheckBox) panel.findViewById(R.id.draw_border)).setChecked(false);
        ((CheckBox) panel.findViewById(R.id.shadow)).setChecked(true);
        // Checking the shadow box shows its settings row, where the offset and blur are then set.
        assertTrue(panel.findViewById(R.id.shadow_layout).isShown());
        App.done(panel.findViewById(R.id.dx_edit), "5");
        App.done(panel.findViewById(R.id.dy_edit), "5");
        ((android.widget.SeekBar) panel.findViewById(R.id.shadow_blur)).setProgress(2);
        // The text is replaced by a single letter, placed near the bottom right at (150, 85).
        App.type(panel.findViewById(R.id.text_input), "H");
        App.done(panel.findViewById(R.id.x_edit), "150");
        App.done(panel.findViewById(R.id.y_edit), "85");
        App.tap(panel, R.id.new_text);
        int[] letter = find(layer(), TextToolTest::red);
        int[] withShadow = find(layer(), c -> c != 0);
        // The letter's lowest red row lies within 2 pixels of the y value 85.
        assertEquals(85, letter[3], 2);
        // The shadow is offset 5 right and 5 down, so the lowest and rightmost painted pixels lie
        // more than 2 beyond the letter's own.
        assertTrue(withShadow[3] > letter[3] + 2);
        assertTrue(withShadow[2] > letter[2] + 2);
    }

    @Test
    public void textFollowsAnArc_andMovesWithTheFinger() {
        // Eight letters give the arc enough length to show its curve.
        App.type(panel.findViewById(R.id.text_input), "HHHHHHHH");
        ((CheckBox) panel.findViewById(R.id.rotate_check)).setChecked(true);
        assertTrue(panel.findViewById(R.id.rotate_layout).isShown());
        // A start of 180 with a sweep of 180 lays the text along half a circle, so its height
        // spans more than 20 rows.
        App.done(panel.findViewById(R.id.start_edit), "180");
        App.done(panel.findViewById(R.id.sweep_edit), "180");
        App.tap(panel, R.id.new_text);
        int[] arc = find(layer(), c -> c != 0);
        assertTrue(arc[4] > 0);
        assertTrue("the arc rises and falls", arc[3] - arc[1] > 20);

        ((CheckBox) panel.findViewById(R.id.rotate_check)).setChecked(false);
        App.type(panel.findViewById(R.id.text_input), "H");
        App.done(panel.findViewById(R.id.x_edit), "20");
        App.done(panel.findViewById(R.id.y_edit), "50");
        // A level drag from (25,45) to (85,45) moves the text 60 pixels right, so the x field goes
        // from 20 to 80.
        App.stroke(canvas, 25, 45, 85, 45);
        assertEquals("80", ((TextView) panel.findViewById(R.id.x_edit)).getText().toString());
    }

    @Test
    public void numberFieldsTakeALoneMinusAsZero_andALongNumberCut() {
        ((CheckBox) panel.findViewById(R.id.shadow)).setChecked(true);
        // The shadow box is checked first so that the dx and dy fields are in use; each of the
        // four signed fields is checked the same way.
        for (int id : new int[]{R.id.x_edit, R.id.y_edit, R.id.dx_edit, R.id.dy_edit}) {
            // A lone minus cannot be read as a number, so the field shows 0.
            App.done(panel.findViewById(id), "-");
            assertEquals("0", ((TextView) panel.findViewById(id)).getText().toString());
            // Eleven digits are cut to eight with the sign kept, giving -99999999.
            App.done(panel.findViewById(id), "-99999999999");
            assertEquals("-99999999", ((TextView) panel.findViewById(id)).getText().toString());
        }
        // The border field has no sign and keeps nine digits, so 99999999999 becomes 999999999.
        App.done(panel.findViewById(R.id.border), "99999999999");
        assertEquals("999999999", ((TextView) panel.findViewById(R.id.border)).getText().toString());
    }

    @Test
    public void gradientColoursAreKeptOnOk_andRestoredWithoutIt() {
        // Two lines of six letters give the colour change enough width to measure.
        App.type(panel.findViewById(R.id.text_input), "HHHHHH\nHHHHHH");
        App.done(panel.findViewById(R.id.x_edit), "10");
        App.done(panel.findViewById(R.id.y_edit), "60");
        ((CheckBox) panel.findViewById(R.id.text_color_type)).setChecked(true);
        // With the gradient box checked, the colour button opens the gradient dialog instead of
        // the single-colour dialog.
        App.tap(panel, R.id.text_color);
        Dialog gradient = App.latestDialog();
        App.select(gradient.findViewById(R.id.size_spinner), 0);
        App.select(gradient.findViewById(R.id.dir_spinner), 2); // left to right
        // Each gradient colour button opens its own colour dialog, which rgb fills in.
        App.tap(gradient, R.id.color1);
        rgb(255, 0, 0);
        App.tap(gradient, R.id.color2);
        rgb(0, 0, 255);
        App.tap(gradient, R.id.ok_button);
        App.tap(panel, R.id.new_text);
        int[] reds = find(layer(), c -> Color.alpha(c) == 255 && Color.red(c) > Color.blue(c));
        int[] blues = find(layer(), c -> Color.alpha(c) == 255 && Color.blue(c) > Color.red(c));
        // Red-leaning pixels start and end left of blue-leaning ones, so the gradient runs from
        // left to right.
        assertTrue(reds[0] < blues[0]);
        assertTrue(reds[2] < blues[2]);
        assertTrue("two lines", find(layer(), c -> c != 0)[3] - reds[1] > 30);

        App.tap(panel, R.id.text_color);
        gradient = App.latestDialog();
        // These changes are made and then dropped, because the dialog is closed without OK.
        App.select(gradient.findViewById(R.id.dir_spinner), 5);
        App.select(gradient.findViewById(R.id.size_spinner), 4);
        App.close(gradient);
        App.tap(panel, R.id.new_text);
        // The text keeps the two colours, direction 2 and red first, as they were confirmed before
        // the dropped changes.
        assertEquals(2, canvas.current_text_info.colors.length);
        assertEquals(2, canvas.current_text_info.text_gradient_dir);
        assertEquals(Color.RED, canvas.current_text_info.colors[0]);
    }
}
