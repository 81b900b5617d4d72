/*
 * Each test opens a 60 by 40 canvas through the start screen's New dialog and works the drawing
 * screen's buttons, dialogs and canvas touches through App. It then reads back pixels of the
 * current layer, the canvas's reported colour, pen index or mode, and view visibility. Pixels are
 * given in bitmap coordinates, so the checks hold whatever the view's zoom. Strokes mostly run
 * along y 20 from x 5 to 55, and checks at chosen distances from that line bound how wide the pen
 * draws.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.draw_app2.UI.New_Stroke_View;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The drawing screen's tools, on a canvas made from the start screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class DrawingToolsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from its own freshly set up
     * activity and blank canvas.
     */
    private final NewDrawActivity draw = App.newCanvas(60, 40);
    private final TextinputView canvas = App.canvas(draw);

    private int pixel(int x, int y) {
        // Reads the current layer alone, so untouched pixels read Color.TRANSPARENT rather than
        // the white paper shown on screen.
        return canvas.layers.get(canvas.layer_index).final_bmp.getPixel(x, y);
    }

    private Dialog colourDialog() {
        App.tap(draw, R.id.color_pick);
        return App.latestDialog();
    }

    /**
     * Taps one of the dialog's pen buttons and leaves the dialog open, so the caller can still
     * change width or opacity before dismissing it.
     */
    private Dialog penDialog(int pen) {
        App.tap(draw, R.id.brush_btn);
        Dialog dialog = App.latestDialog();
        App.tap(dialog, pen);
        return dialog;
    }

    @Test
    public void penDrawsAStrokeInTheCurrentColour() {
        App.tap(draw, R.id.pen);
        App.stroke(canvas, 5, 20, 55, 20);
        assertEquals(Color.BLACK, pixel(30, 20));
        // With the default width the line covers y 23, three pixels from its centre, but not y 28
        // or y 12, eight pixels off, so the default half-width lies between 3 and 8.
        assertEquals(Color.BLACK, pixel(30, 23));
        assertEquals(Color.TRANSPARENT, pixel(30, 28));
        assertEquals(Color.TRANSPARENT, pixel(30, 20 - 8));
    }

    @Test
    public void penSettingsChangeTheNextStrokeAndThePreview() {
        Dialog dialog = penDialog(R.id.pen1);
        App.done(dialog.findViewById(R.id.stroke_width_edit), "20");
        App.done(dialog.findViewById(R.id.alpha_edit), "128");
        New_Stroke_View preview = dialog.findViewById(R.id.stroke_view);
        assertEquals(20, preview.select_paint.getStrokeWidth(), 0);
        assertEquals(128, preview.select_paint.getAlpha());
        // pen1 gives pen index 0, and further down pen3 gives 2, with the canvas reporting the
        // same index as the preview.
        assertEquals(0, preview.pen_index);
        dialog.dismiss();
        App.tap(draw, R.id.pen);
        App.stroke(canvas, 5, 20, 55, 20);
        // Alpha 128 is checked within 2 for blending rounding; width 20 gives a half-width of 10,
        // so y 28, 8 off, is covered and y 32, 12 off, is not.
        assertEquals(128, Color.alpha(pixel(30, 20)), 2);
        assertEquals(128, Color.alpha(pixel(30, 28)), 2);
        assertEquals(Color.TRANSPARENT, pixel(30, 32));

        dialog = penDialog(R.id.pen3);
        assertEquals(2, preview.pen_index);
        assertEquals(2, canvas.get_pen_index());
    }

    @Test
    public void fillFillsOnlyTheTouchedArea() {
        App.tap(draw, R.id.pen);
        // The line runs from y -2 to 42, past both edges of the 40 pixel high canvas, so it splits
        // the layer into a left and a right area with no gap at top or bottom.
        App.stroke(canvas, 30, -2, 30, 42);
        penDialog(R.id.pen5).dismiss();
        // The fifth pen fills: a tap at x 10 fills the left area, so (2, 2) and (20, 38) turn
        // black while x 45, across the line, stays transparent.
        App.tapAt(canvas, 10, 20);
        assertEquals(Color.BLACK, pixel(2, 2));
        assertEquals(Color.BLACK, pixel(20, 38));
        assertEquals(Color.TRANSPARENT, pixel(45, 20));
    }

    @Test
    public void eraserClearsToTransparent() {
        penDialog(R.id.pen5).dismiss();
        App.tap(draw, R.id.pen);
        // On an empty canvas the fill covers the whole layer, giving the eraser something to
        // clear.
        App.tapAt(canvas, 10, 20);
        assertEquals(Color.BLACK, pixel(30, 20));
        penDialog(R.id.pen4).dismiss();
        // The fourth pen erases along y 20, while y 35, fifteen pixels away and beyond the default
        // width, stays black.
        App.stroke(canvas, 5, 20, 55, 20);
        assertEquals(Color.TRANSPARENT, pixel(30, 20));
        assertEquals(Color.BLACK, pixel(30, 35));
    }

    @Test
    public void colourDialogSetsThePensColourByRgbHsvAndTouch() {
        Dialog dialog = colourDialog();
        App.rgb(dialog, 255, 0, 0);
        App.tap(dialog, R.id.ok_button);
        // OK applies the RGB colour to both the pen colour and the shape paint.
        assertEquals(Color.RED, canvas.get_color());
        assertEquals(Color.RED, canvas.get_shape_paint().getColor());
        App.tap(draw, R.id.pen);
        App.stroke(canvas, 5, 20, 55, 20);
        assertEquals(Color.RED, pixel(30, 20));

        dialog = colourDialog();
        // Hue 120 with the full saturation and value left by pure red gives Color.GREEN.
        App.done(dialog.findViewById(R.id.h_info), "120");
        App.tap(dialog, R.id.ok_button);
        assertEquals(Color.GREEN, canvas.get_color());

        dialog = colourDialog();
        View square = dialog.findViewById(R.id.viewSatBri);
        App.drag(square, 0, square.getHeight()); // left, bottom: no saturation, no value
        App.tap(dialog, R.id.ok_button);
        assertEquals(Color.BLACK, canvas.get_color());
    }

    @Test
    public void paletteStoresColoursAndTheBarPaintsWithThem() throws Exception {
        Dialog dialog = colourDialog();
        App.rgb(dialog, 0, 0, 255);
        LinearLayout slots = dialog.findViewById(R.id.color_list);
        // Slot 2 of the dialog's list is stored as settings.colors[3] and appears on the screen's
        // bar as child 3, so dialog slots and bar children are offset by one.
        slots.getChildAt(2).performClick();
        App.tap(dialog, R.id.save_setting_color);
        dialog.dismiss();
        assertEquals(Color.BLUE, New_Global.settings.colors[3]);
        // The file's first line is the word Colors and then six signed ints, each followed by a
        // space; -16777216 is Color.BLACK and the third, -16776961, is Color.BLUE.
        assertEquals("Colors -16777216 -16777216 -16776961 -16777216 -16777216 -16777216 ",
                Files.readAllLines(new File(draw.getExternalFilesDir(null), "setting.txt").toPath()).get(0));

        LinearLayout bar = draw.findViewById(R.id.color_list);
        Circle_Color_view swatch = (Circle_Color_view) bar.getChildAt(3);
        assertEquals(Color.BLUE, swatch.color);
        App.tap(draw, R.id.pen);
        // Tapping a swatch sets the pen colour and shows the toast tinted with it.
        swatch.performClick();
        View toast = draw.findViewById(R.id.toast_textview);
        assertTrue(toast.isShown());
        assertEquals(Color.BLUE, ((ColorDrawable) toast.getBackground()).getColor());
        App.stroke(canvas, 5, 20, 55, 20);
        assertEquals(Color.BLUE, pixel(30, 20));
    }

    @Test
    public void paletteButtonHidesAndShowsTheBarAndFrameSteps() {
        // One button toggles both ways: the first tap hides the colour bar and both frame step
        // buttons, the second shows them again.
        App.tap(draw, R.id.palette_show_btn);
        for (int id : new int[]{R.id.color_list, R.id.frame_left_btn, R.id.frame_right_btn}) {
            assertEquals(View.GONE, draw.findViewById(id).getVisibility());
        }
        App.tap(draw, R.id.palette_show_btn);
        for (int id : new int[]{R.id.color_list, R.id.frame_left_btn, R.id.frame_right_btn}) {
            assertEquals(View.VISIBLE, draw.findViewById(id).getVisibility());
        }
    }

    @Test
    public void eyedropperTakesTheColourOfTheLayersOverWhite() {
        App.tap(draw, R.id.pen);
        App.stroke(canvas, 5, 20, 55, 20);
        App.tap(draw, R.id.pick_image_color);
        // Row 5 is away from the line, yet the pick returns white rather than transparent, so the
        // eyedropper samples the layers over the white paper.
        App.tapAt(canvas, 30, 5);
        assertEquals(Color.WHITE, canvas.get_color());
        assertTrue(draw.findViewById(R.id.toast_textview).isShown());
        App.tapAt(canvas, 30, 20);
        assertEquals(Color.BLACK, canvas.get_color());
    }

    @Test
    public void shapesGoIntoTheLayerWhenTheToolChanges() {
        App.tap(draw, R.id.shape);
        Dialog dialog = App.latestDialog();
        ((LinearLayout) dialog.findViewById(R.id.layout1)).getChildAt(1).performClick(); // rectangle
        App.done(dialog.findViewById(R.id.stroke_width_edit), "2");
        dialog.dismiss();
        // While the shape tool is still active, the rectangle from (10, 10) to (50, 30) is not yet
        // in the layer, so its left edge reads transparent.
        App.stroke(canvas, 10, 10, 50, 30);
        assertEquals(Color.TRANSPARENT, pixel(10, 20));
        // Switching to the pen puts the rectangle into the layer: left and bottom edges turn black
        // and the inside stays empty because fill is off.
        App.tap(draw, R.id.pen);
        assertEquals(Color.BLACK, pixel(10, 20));
        assertEquals(Color.BLACK, pixel(30, 30));
        assertEquals(Color.TRANSPARENT, pixel(30, 20));

        App.tap(draw, R.id.shape);
        dialog = App.latestDialog();
        ((LinearLayout) dialog.findViewById(R.id.layout1)).getChildAt(2).performClick(); // oval
        ((CheckBox) dialog.findViewById(R.id.fill)).setChecked(true);
        dialog.dismiss();
        // The filled oval has centre (30, 20) and radii 10 and 5; (21, 16) gives 0.9 squared plus
        // 0.8 squared, 1.45, which is outside, so it stays transparent while the centre is black.
        App.stroke(canvas, 20, 15, 40, 25);
        App.tap(draw, R.id.pen);
        assertEquals(Color.BLACK, pixel(30, 20));
        assertEquals(Color.TRANSPARENT, pixel(21, 16));
    }

    @Test
    public void undoTakesBackTheLastTenSteps() {
        // Width 2 keeps the twelve strokes, three pixels apart at y 2, 5, up to 35, from touching.
        App.done(penDialog(R.id.pen1).findViewById(R.id.stroke_width_edit), "2");
        App.latestDialog().dismiss();
        App.tap(draw, R.id.pen);
        for (int i = 0; i < 12; i++) App.stroke(canvas, 5, 2 + 3 * i, 55, 2 + 3 * i);
        assertEquals(Color.BLACK, pixel(30, 35));
        // The undo button acts on touch, hence App.press; one press removes only the last stroke,
        // at y 35.
        App.press(draw.findViewById(R.id.undo_btn));
        assertEquals(Color.TRANSPARENT, pixel(30, 35));
        assertEquals(Color.BLACK, pixel(30, 32));
        // Twelve presses in all, yet the strokes at y 2 and 5 survive and y 8 is gone: only ten
        // steps are kept, so 12 - 10 = 2 strokes remain.
        for (int i = 0; i < 11; i++) App.press(draw.findViewById(R.id.undo_btn));
        assertEquals(Color.BLACK, pixel(30, 2));
        assertEquals(Color.BLACK, pixel(30, 5));
        assertEquals(Color.TRANSPARENT, pixel(30, 8));
    }

    @Test
    public void eyeButtonHidesTheToolbarsAndTheFloatingButtonSwitchesTools() {
        App.tap(draw, R.id.shape);
        App.latestDialog().dismiss();
        // With the shape tool chosen, the eye button hides both toolbars and shows the floating
        // tool and brush buttons.
        App.tap(draw, R.id.eye_btn);
        assertEquals(View.GONE, draw.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, draw.findViewById(R.id.layout2).getVisibility());
        View floating = draw.findViewById(R.id.action_btn);
        View floatingBrush = draw.findViewById(R.id.action_brush_btn);
        assertTrue(floating.isShown());
        assertTrue(floatingBrush.isShown());
        // The floating button switches to mode 0 and then back to 3, the mode the shape tool left;
        // the brush button then opens a dialog holding the fill checkbox, as the shape dialog
        // does.
        App.tap(draw, R.id.action_btn);
        assertEquals(0, canvas.get_mode());
        App.tap(draw, R.id.action_btn);
        assertEquals(3, canvas.get_mode());
        App.tap(draw, R.id.action_brush_btn);
        assertNotEquals(null, App.latestDialog().findViewById(R.id.fill));
        App.latestDialog().dismiss();

        // A second tap on the eye brings the toolbars back and hides the floating button.
        App.tap(draw, R.id.eye_btn);
        assertTrue(draw.findViewById(R.id.layout1).isShown());
        assertFalse(floating.isShown());
    }
}
