/*
 * Exercises the older drawing screen's basic tools on an empty 60x40 project, from view moves and
 * pen strokes to fill, the eyedropper, the colour dialog and undo. Tests act through toolbar taps,
 * strokes, raw touch events and dialog fields, then check layer 0 through pixel alongside the
 * static state of Draw_Manager, Layer_Manager and Global_Info: the paints, the view bounds, the
 * undo stack and the palette swatches. Global_Info.borders holds the swatch views, and clicking
 * index 3 sets the pen to red in these tests. The colour dialog test also reads the stored
 * settings back, so it checks what a later start of the app would load.
 */
package com.talbetia.mydraw_app.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talbetia.draw_app2.App;
import com.talbetia.draw_app2.Object.Settings;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older drawing screen's tools, on a saved 60x40 project of one empty layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OldToolsTest {
    /**
     * The screen under test; every tap and stroke of a test goes to this one instance.
     */
    private final NewDraw draw;

    /**
     * Saves an empty 60x40 layer as the project named tools and opens it, so each test starts from
     * a clear layer.
     */
    public OldToolsTest() throws Exception {
        Old.project("tools", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        draw = Old.open("tools");
    }

    private int pixel(int x, int y) {
        return Old.pixel(0, x, y);
    }

    private Dialog penDialog() {
        // Opens the pen settings dialog from the brush button and returns it as the newest dialog.
        App.tap(draw, R.id.brush_btn);
        return App.latestDialog();
    }

    @Test
    public void moveDragsAndPinchZoomsTheView() {
        App.tap(draw, R.id.move_scale);
        // Draw_Manager keeps the view's left edge and width as static fields, so they are recorded
        // here to compare after the gestures.
        int left = Draw_Manager.bound_rect[0];
        float width = Draw_Manager.bound_w;
        App.drag(Old.canvas(draw), 100, 300, 130, 300, 160, 300);
        // A drag from x 100 to 160 shifts the left bound by exactly 60, so the view moves by
        // screen pixels.
        assertEquals(left + 60, Draw_Manager.bound_rect[0]);
        App.pinch(Old.canvas(draw), 400, 300, 100, 200);
        // The pinch must grow the drawn width to more than 1.5 times what it was.
        assertTrue(Draw_Manager.bound_w > width * 1.5f);
        // the pixels stay where they were
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, 20, 55, 20);
        // The stroke is given at image positions and still lands at (30, 20) after the view moved
        // and zoomed.
        assertEquals(Color.BLACK, pixel(30, 20));
    }

    @Test
    public void penDrawsOneUndoStep() {
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, 5, 55, 5);
        assertEquals(Color.BLACK, pixel(30, 5));
        // The default pen reaches (30, 14), 9 pixels from the stroke line at y 5, but not (30,
        // 25).
        assertEquals(Color.BLACK, pixel(30, 14));
        assertEquals(Color.TRANSPARENT, pixel(30, 25));
        // One whole stroke adds exactly one entry to the undo stack.
        assertEquals(1, Layer_Manager.undo_stack.size());
        // a touch that the system cancels ends its stroke, and the next one starts anew
        float[] p = Old.at(5, 30);
        // Old.at gives the point to send for image pixel (5, 30); the down and cancel events are
        // sent without a move between them.
        App.send(Old.canvas(draw), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        App.send(Old.canvas(draw), MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, p[0], p[1], 0));
        Old.stroke(draw, 5, 35, 55, 35);
        // Three entries follow: the first stroke, the cancelled touch and the new stroke, so a
        // cancelled touch still counts as a step of its own.
        assertEquals(3, Layer_Manager.undo_stack.size());
        assertEquals(Color.BLACK, pixel(30, 35));
    }

    @Test
    public void penDialogSetsWidthOpacityAndType() {
        Dialog pen = penDialog();
        App.done(pen.findViewById(R.id.stroke_width_edit), "2");
        App.done(pen.findViewById(R.id.alpha_edit), "128");
        pen.findViewById(R.id.pen1).performClick();
        // Choosing pen type 1 hides the pen5 option in the dialog.
        assertEquals(View.GONE, pen.findViewById(R.id.pen5).getVisibility());
        pen.dismiss();
        Old.tapAt(draw, 10, 10);
        assertEquals(128, Color.alpha(pixel(10, 10)));
        // The tap paints alpha 128 at (10, 10), and at width 2 it does not reach (10, 14).
        assertEquals(0, Color.alpha(pixel(10, 14)));
        // A line along y 10 at the same width and opacity, for the eraser below to cut.
        Old.stroke(draw, 5, 10, 55, 10);

        // the eraser's width is its own
        pen = penDialog();
        pen.findViewById(R.id.pen4).performClick();
        // pen4 sets pen_type to 3, and the width typed after it goes to Draw_Manager.clean,
        // leaving the pen's mPaint at 2.
        assertEquals(3, Global_Info.pen_type);
        App.done(pen.findViewById(R.id.stroke_width_edit), "1");
        pen.dismiss();
        assertEquals(1f, Draw_Manager.clean.getStrokeWidth(), 0);
        assertEquals(2f, Draw_Manager.mPaint.getStrokeWidth(), 0);
        Old.stroke(draw, 30, 2, 30, 20);
        assertEquals(0, Color.alpha(pixel(30, 10)));
        // The eraser clears (30, 10), while (20, 10) keeps black RGB; OR-ing 0xFF000000 forces
        // full alpha so the half-opaque pixel compares equal to BLACK.
        assertEquals(Color.BLACK, pixel(20, 10) | 0xFF000000);
    }

    @Test
    public void eraserClearsWhatThePenDrew() {
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, 10, 55, 10);
        App.tap(draw, R.id.eraser);
        Old.stroke(draw, 30, 0, 30, 39);
        assertEquals(Color.TRANSPARENT, pixel(30, 10));
        assertEquals(Color.BLACK, pixel(5, 10));
        App.tap(draw, R.id.pen);
        // Picking the pen sets pen_type back to 0, so later strokes paint instead of erasing.
        assertEquals(0, Global_Info.pen_type);
    }

    @Test
    public void fillPaintsTheTouchedArea() {
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 30, -10, 30, 50);
        // A full-height line at x 30 splits the layer in two, and swatch 3 makes red the paint
        // colour.
        Global_Info.borders[3].performClick();
        App.tap(draw, R.id.fill_btn);
        Old.tapAt(draw, 55, 20);
        assertEquals(Color.RED, pixel(55, 5));
        assertEquals(Color.TRANSPARENT, pixel(2, 20));
        // Fill from (55, 20) reaches (55, 5) on the right side only; the left half and the line
        // itself keep their colours.
        assertEquals(Color.BLACK, pixel(30, 20));
    }

    @Test
    public void eyedropperTakesTheColourAndShowsIt() {
        Global_Info.borders[3].performClick();
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, 10, 55, 10);
        Global_Info.borders[2].performClick();
        App.tap(draw, R.id.pick_image_color);
        Old.tapAt(draw, 30, 10);
        // The dropper takes red from the stroke it touched and shows the toast text.
        assertEquals(Color.RED, Draw_Manager.mPaint.getColor());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.toast_textview).getVisibility());
        // outside the paint, the white paper
        Old.tapAt(draw, 30, 35);
        assertEquals(Color.WHITE, Draw_Manager.mPaint.getColor());
    }

    @Test
    public void colourDialogSetsThePenAndSavesThePalette() {
        App.tap(draw, R.id.color_pick);
        App.rgb(App.latestDialog(), 0, 255, 0);
        App.latestDialog().cancel();
        // Cancelling after choosing green keeps the pen black.
        assertEquals(Color.BLACK, Draw_Manager.mPaint.getColor());
        App.tap(draw, R.id.color_pick);
        Dialog colour = App.latestDialog();
        App.rgb(colour, 0, 0, 255);
        LinearLayout row = colour.findViewById(R.id.color_list);
        // The sixth child of the color_list row, index 5, is chosen; save then stores blue in
        // borders[6], so the row's child index is one less than the swatch index.
        row.getChildAt(5).performClick();
        colour.findViewById(R.id.save_setting_color).performClick();
        App.tap(colour, R.id.ok_button);
        assertEquals(Color.BLUE, Draw_Manager.mPaint.getColor());
        assertEquals(Color.BLUE, Global_Info.borders[6].color);
        Settings saved = new Settings();
        com.talbetia.draw_app2.API.Setting_help.read_setting(RuntimeEnvironment.getApplication(), saved);
        // Reads the stored settings into a new Settings: slot 6 holds the new blue, and slot 3
        // still holds red.
        assertEquals(Color.BLUE, saved.colors[6]);
        assertEquals(Color.RED, saved.colors[3]);
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, 10, 55, 10);
        assertEquals(Color.BLUE, pixel(30, 10));
    }

    @Test
    public void swatchSetsThePenAndTheLayersDialogHidesTheBar() {
        Global_Info.borders[3].performClick();
        assertEquals(Color.RED, Draw_Manager.mPaint.getColor());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.toast_textview).getVisibility());
        App.tap(draw, R.id.pen_setting_btn);
        ((CheckBox) App.latestDialog().findViewById(R.id.show_menu)).setChecked(false);
        // Unticking show_menu in the pen settings dialog hides the color_list2 bar on the screen
        // at once.
        assertEquals(View.GONE, draw.findViewById(R.id.color_list2).getVisibility());
    }

    @Test
    public void undoTakesBackStepsUpToItsLimit() {
        // Width 1 keeps the twelve lines at y 2, 5, ..., 35, three pixels apart, from touching
        // each other.
        App.done(penDialog().findViewById(R.id.stroke_width_edit), "1");
        App.latestDialog().dismiss();
        App.tap(draw, R.id.pen);
        for (int i = 0; i < 12; i++) Old.stroke(draw, 5, 2 + 3 * i, 55, 2 + 3 * i);
        assertEquals(Color.BLACK, pixel(30, 35));
        App.press(draw.findViewById(R.id.undo_btn));
        // One undo removes the last line at y 35, while the line at y 32 stays.
        assertEquals(Color.TRANSPARENT, pixel(30, 35));
        assertEquals(Color.BLACK, pixel(30, 32));
        for (int i = 0; i < 11; i++) App.press(draw.findViewById(R.id.undo_btn));
        assertEquals(Color.BLACK, pixel(30, 2));
        assertEquals(Color.BLACK, pixel(30, 5));
        // Eleven more undos would reach the first line, but only ten steps come off: the lines at
        // y 2 and 5 stay, and the line at y 8, the third, is gone.
        assertEquals(Color.TRANSPARENT, pixel(30, 8));
    }
}
