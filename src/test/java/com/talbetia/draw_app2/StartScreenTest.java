/*
 * Covers the start screen and the drawing screen it leads to. It checks the palette file written
 * on first start and read back, a new canvas fitted to the view, the size dialog's checks and cap,
 * a canvas built from a gallery image or cancelled, the projects button, and how back leaves each
 * screen.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;

import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartScreenTest {
    @Test
    public void appStartWritesThenReadsThePalette() throws Exception {
        MainActivity main = App.startMain();
        for (int id : new int[]{R.id.create_btn, R.id.load_image_btn, R.id.project_select, R.id.adView}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // The first start writes setting.txt with six palette entries, each -16777216, opaque
        // black as a signed ARGB int.
        File setting = new File(main.getExternalFilesDir(null), "setting.txt");
        assertEquals("Colors -16777216 -16777216 -16777216 -16777216 -16777216 -16777216 ",
                Files.readAllLines(setting.toPath()).get(0));

        try (FileWriter writer = new FileWriter(setting)) {
            // A restart reads the file back. -65536, -16711936 and -256 are red, green and yellow
            // as signed ARGB ints, at slots 1, 2 and 5.
            writer.write("Colors -65536 -16711936 -16776961 -1 -256 -16777216 \n");
        }
        App.startMain();
        assertEquals(Color.RED, New_Global.settings.colors[1]);
        assertEquals(Color.GREEN, New_Global.settings.colors[2]);
        assertEquals(Color.YELLOW, New_Global.settings.colors[5]);
    }

    @Test
    public void newCanvasOpensOneTransparentFittedLayer() {
        NewDrawActivity draw = App.newCanvas(300, 200);
        TextinputView canvas = App.canvas(draw);
        assertEquals(1, canvas.frames.size());
        assertEquals(1, canvas.layers.size());
        Bitmap layer = canvas.layers.get(0).layer_bitmap;
        assertEquals(300, layer.getWidth());
        assertEquals(200, layer.getHeight());
        assertEquals(Color.TRANSPARENT, layer.getPixel(150, 100));
        // fitted: as wide as the view, centred, the aspect kept
        int[] bound = canvas.get_bound_rect();
        assertEquals(0, bound[0]);
        assertEquals(canvas.getWidth(), bound[2]);
        // The height follows the aspect: 200/300 of the view width, centred vertically.
        assertEquals(canvas.getWidth() * 200 / 300, bound[3], 1);
        assertEquals((canvas.getHeight() - bound[3]) / 2, bound[1], 1);
    }

    @Test
    public void canvasSizeDialogRefusesNonDigitsAndCapsLargeSizes() {
        MainActivity main = App.startMain();
        main.findViewById(R.id.create_btn).performClick();
        Dialog dialog = App.latestDialog();
        // An empty width, and then a width with a letter O in place of a zero, are both refused:
        // the dialog stays open and no activity starts.
        App.type(dialog.findViewById(R.id.image_width), "");
        App.type(dialog.findViewById(R.id.image_height), "100");
        dialog.findViewById(R.id.ok_btn).performClick();
        App.type(dialog.findViewById(R.id.image_width), "1O0");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // 9000 is accepted but capped at 2500 pixels wide.
        App.type(dialog.findViewById(R.id.image_width), "9000");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2500, App.canvas(App.next(main, NewDrawActivity.class).get()).layers.get(0).layer_bitmap.getWidth());
    }

    @Test
    public void drawingFromAGalleryImageTakesItsSizeAndPixels_cancelCloses() throws Exception {
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        // The red pixel shows that the picked image's pixels are copied, not just its size.
        picked.setPixel(5, 7, Color.RED);
        NewDrawActivity draw = openImage(App.gallery("content://pictures/1", picked));
        TextinputView canvas = App.canvas(draw);
        assertFalse(draw.isFinishing());
        Bitmap layer = canvas.layers.get(0).layer_bitmap;
        assertEquals(40, layer.getWidth());
        assertEquals(30, layer.getHeight());
        assertEquals(Color.RED, layer.getPixel(5, 7));
        assertEquals(Color.BLUE, layer.getPixel(20, 20));
        assertEquals(40, New_Global.canvas_info.create_w);
        assertEquals(30, New_Global.canvas_info.create_h);
        assertEquals(canvas.getWidth(), canvas.get_bound_rect()[2]);

        // With no image picked, the drawing screen finishes.
        assertTrue(openImage(null).isFinishing());
    }

    private NewDrawActivity openImage(Uri picked) {
        MainActivity main = App.startMain();
        App.tap(main, R.id.load_image_btn);
        NewDrawActivity draw = App.next(main, NewDrawActivity.class).get();
        // The drawing screen first asks for any image through GET_CONTENT. That pending request is
        // checked and then answered with the given URI.
        Intent request = shadowOf(draw).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        App.pick(draw, picked);
        return draw;
    }

    @Test
    public void projectsButtonOpensTheList() {
        MainActivity main = App.startMain();
        App.press(main.findViewById(R.id.project_select));
        assertNotNull(App.next(main, LoadActivity.class));
    }

    @Test
    public void backLeavesTheStartScreen_andTheDrawingScreenOnlyOnYes() {
        MainActivity main = App.startMain();
        // Back on the start screen finishes it at once. On the drawing screen it asks the exit
        // question: No keeps the screen and Yes finishes it.
        back(main);
        assertTrue(main.isFinishing());

        NewDrawActivity draw = App.newCanvas(100, 100);
        back(draw);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(draw.getString(R.string.exit), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(draw.isFinishing());
        back(draw);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(draw.isFinishing());
    }

    private void back(Activity activity) {
        // Only the key-down of back is sent, then the looper is idled so any dialog is shown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
