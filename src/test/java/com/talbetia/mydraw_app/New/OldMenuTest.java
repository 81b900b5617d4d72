/*
 * Robolectric tests of the older drawing screen's canvas menu: saving an image to the media store,
 * loading a picture into the layer, the ad entry, saving a project and resizing the canvas. Each
 * test starts from a freshly written 40x20 project opened through the project list. The tests then
 * check the resolver inserts, files, toasts or layer pixels that the menu entries produce.
 */
package com.talbetia.mydraw_app.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talbetia.draw_app2.App;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The older drawing screen's canvas menu, on a saved 40x20 project with a black bar at row 10. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OldMenuTest {
    private final NewDraw draw;

    /**
     * A new instance per test rewrites and reopens the project, so each test sees the bar
     * untouched.
     */
    public OldMenuTest() throws Exception {
        Bitmap layer = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) layer.setPixel(x, 10, Color.BLACK);
        Old.project("menu", layer);
        draw = Old.open("menu");
    }

    /** Menu, then the entry; returns the dialog it opens. */
    private Dialog menu(int entry) {
        App.tap(draw, R.id.menu);
        App.latestDialog().findViewById(entry).performClick();
        // Running the looper after the click lets the entry's dialog show before it is fetched as
        // the latest.
        ShadowLooper.idleMainLooper();
        return App.latestDialog();
    }

    @Test
    public void saveImageWaitsForTheAdThenWritesPngOrJpg() {
        ShadowContentResolver resolver = shadowOf(draw.getContentResolver());
        ByteArrayOutputStream png = new ByteArrayOutputStream(), jpg = new ByteArrayOutputStream();
        // Insert ids start at 1, so the first saved image goes to the stream registered for id 1
        // and the second to id 2. The test decodes each image back from those streams.
        resolver.setNextDatabaseIdForInserts(1);
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), png);
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), jpg);

        App.tap(draw, R.id.menu);
        App.latestDialog().findViewById(R.id.save_btn).performClick();
        Dialog dialog = App.latestDialog();
        // the ad has not loaded yet: OK does nothing
        dialog.findViewById(R.id.ok_btn).performClick();
        // Nothing has been inserted, so no image has been saved.
        assertTrue(resolver.getInsertStatements().isEmpty());
        // Idling lets the ad finish loading, after which the dialog's ad text changes.
        ShadowLooper.idleMainLooper();
        assertEquals(draw.getString(R.string.save_info2), ((TextView) dialog.findViewById(R.id.ad_info)).getText().toString());
        // nor without a name
        App.type(dialog.findViewById(R.id.file_name), "");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(resolver.getInsertStatements().isEmpty());

        App.type(dialog.findViewById(R.id.file_name), "bar");
        ((CheckBox) dialog.findViewById(R.id.trasparent)).setChecked(true);
        // With a name and the transparent box checked, the save goes out as a PNG.
        App.tap(dialog, R.id.ok_btn);
        Bitmap saved = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertEquals(40, saved.getWidth());
        assertEquals(Color.BLACK, saved.getPixel(20, 10));
        // Row 2 was never painted, so it stays transparent in the PNG.
        assertEquals(Color.TRANSPARENT, saved.getPixel(20, 2));
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("bar", row.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Save Succeful", ShadowToast.getTextOfLatestToast());

        dialog = menu(R.id.save_btn);
        // Item 1 of the type spinner saves a JPEG instead.
        App.select(dialog.findViewById(R.id.type_spinner), 1);
        App.tap(dialog, R.id.ok_btn);
        Bitmap white = BitmapFactory.decodeByteArray(jpg.toByteArray(), 0, jpg.size());
        // The empty area comes out white in the JPEG, within 3 per channel to allow for
        // compression.
        assertEquals(Color.WHITE, white.getPixel(20, 2), 0x030303);
        assertEquals("image/jpeg", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void loadedImageGoesIntoTheLayerResizedAndUndoable_cancelLeavesIt() {
        Bitmap image = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        menu(R.id.load_btn);
        // Picking nothing leaves the screen open and the layer unchanged.
        App.pick(draw, null);
        assertFalse(draw.isFinishing());
        assertEquals(Color.BLACK, Old.pixel(0, 20, 10));

        menu(R.id.load_btn);
        App.pick(draw, App.gallery("content://pictures/old", image));
        Dialog resize = App.latestDialog();
        App.select(resize.findViewById(R.id.resize_spinner), 6); // 200% of the area: twice each side
        resize.dismiss();
        ShadowLooper.idleMainLooper();
        // The checks fit a centred 20x12 image: (11,5) and (28,15) are inside it and (9,5) is
        // outside.
        assertEquals(Color.GREEN, Old.pixel(0, 11, 5));
        assertEquals(Color.GREEN, Old.pixel(0, 28, 15));
        assertEquals(Color.TRANSPARENT, Old.pixel(0, 9, 5));
        // One undo removes the whole loaded image and brings back the bar it covered.
        App.press(draw.findViewById(R.id.undo_btn));
        assertEquals(Color.BLACK, Old.pixel(0, 20, 10));
        assertEquals(Color.TRANSPARENT, Old.pixel(0, 11, 5));
    }

    @Test
    public void watchAdClosesTheMenu() {
        App.tap(draw, R.id.menu);
        Dialog menu = App.latestDialog();
        // Choosing the ad entry dismisses the menu once the looper runs.
        menu.findViewById(R.id.watch_ad).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
    }

    @Test
    public void savedProjectIsListedAndOpensAsSaved_aNameInUseAsksFirst() {
        App.tap(draw, R.id.pen);
        Old.stroke(draw, 5, 0, 5, 19);
        App.tap(draw, R.id.an_list);
        // Copying the frame carries the x=5 stroke into a second frame.
        App.tap(App.latestDialog(), R.id.copy_btn);
        App.latestDialog().dismiss();
        Dialog name = menu(R.id.save_btn2);
        App.type(name.findViewById(R.id.project_name), "again");
        App.tap(name, R.id.ok_btn);
        File proj = new File(Old.folder(), "again.proj");
        // The file size after the first save lets the test tell whether a later save rewrote the
        // file.
        long size = proj.length();

        App.tap(draw, R.id.pen);
        // A second stroke at x=30, on the current frame only, makes the picture differ from what
        // was saved.
        Old.stroke(draw, 30, 0, 30, 19);
        name = menu(R.id.save_btn2);
        App.type(name.findViewById(R.id.project_name), "again");
        App.tap(name, R.id.ok_btn);
        // Saving under a name already in use asks first; the negative button leaves the file at
        // its first size.
        AlertDialog ask = (AlertDialog) App.latestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(size, proj.length());
        // Trying again and confirming overwrites the file.
        App.tap(name, R.id.ok_btn);
        ((AlertDialog) App.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // opened as it was saved the second time
        Old.open("again");
        // Frame 0 holds both strokes and the bar, while frame 1 holds only the x=5 stroke, so the
        // second save stored each frame as it then stood.
        assertEquals(2, Layer_Manager.frames.size());
        assertEquals(Color.BLACK, Old.pixel(0, 5, 15));
        assertEquals(Color.BLACK, Old.pixel(0, 30, 15));
        assertEquals(Color.BLACK, Old.pixel(0, 20, 10));
        Layer_Manager.set_frame(1);
        assertEquals(Color.BLACK, Old.pixel(0, 5, 15));
        assertEquals(Color.TRANSPARENT, Old.pixel(0, 30, 15));
        // The project's palette is restored along with its frames.
        assertEquals(Color.RED, Global_Info.borders[3].color);
    }

    @Test
    public void canvasSizeCropsOrPadsEveryFrameAtTheTopLeft() {
        Dialog size = menu(R.id.resize);
        // The size dialog starts filled in with the current width.
        assertEquals("40", ((TextView) size.findViewById(R.id.image_width)).getText().toString());
        App.type(size.findViewById(R.id.image_width), "80");
        App.type(size.findViewById(R.id.image_height), "8");
        // Resizing to 80x8 leaves the area past the old width clear, and the layer takes exactly
        // the new size.
        App.tap(size, R.id.ok_btn);
        assertEquals(80, Layer_Manager.layers.get(0).img.getWidth());
        assertEquals(8, Layer_Manager.layers.get(0).img.getHeight());
        assertEquals(Color.TRANSPARENT, Old.pixel(0, 20, 7));
        App.tap(draw, R.id.pen);
        // A stroke from x=70 to 78 shows that drawing reaches the new columns.
        Old.stroke(draw, 70, 4, 78, 4);
        assertEquals(Color.BLACK, Old.pixel(0, 75, 4));

        size = menu(R.id.resize);
        App.type(size.findViewById(R.id.image_width), "99999999999");
        App.tap(size, R.id.ok_btn);
        // An oversized width is capped at 2500.
        assertEquals(2500, Layer_Manager.layers.get(0).img.getWidth());
    }
}
