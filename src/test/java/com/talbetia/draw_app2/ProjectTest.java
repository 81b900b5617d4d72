/*
 * Drives the drawing screen's menu entries: saving a project, then listing, opening and deleting
 * it from the project list; overwriting or keeping an existing name; writing an image to the media
 * store; loading a gallery image into the layer; and changing the canvas size. The helpers open a
 * menu entry and return whichever dialog is newest, idling the main looper so posted work is done
 * before the checks. Projects are checked in the app's external Drawer_folder directory as
 * name.proj next to an info_name file.
 */
package com.talbetia.draw_app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The canvas menu's entries, and the saved-project list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ProjectTest {
    /**
     * Taps the menu button and clicks an entry in the menu dialog. After the looper idles, the
     * newest dialog is the one that entry opened, not the menu.
     */
    private static Dialog menu(NewDrawActivity draw, int entry) {
        App.tap(draw, R.id.menu);
        App.latestDialog().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        return App.latestDialog();
    }

    /**
     * Types the name into the save-project dialog and presses OK. Idling afterwards lets the save,
     * its toast or an overwrite question appear before the caller checks them.
     */
    private static void saveProject(NewDrawActivity draw, String name) {
        Dialog dialog = menu(draw, R.id.save_btn2);
        App.type(dialog.findViewById(R.id.project_name), name);
        dialog.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static File folder() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir("Drawer_folder");
    }

    /**
     * Each call starts a fresh start screen and project list, so the rows reflect the files as
     * they are now.
     */
    private static LoadActivity projects() {
        MainActivity main = App.startMain();
        App.press(main.findViewById(R.id.project_select));
        return App.next(main, LoadActivity.class).get();
    }

    @Test
    public void savedProjectIsListedOpenedAsItWasAndDeleted() {
        // Builds a project whose parts can each be checked after reloading. Frame 0 gets a
        // horizontal stroke on the bottom layer and a vertical stroke on a half-opaque,
        // blend-mode-4 top layer. Frame 1 gets a diagonal stroke on a hidden layer. Palette slot 3
        // is set to red.
        NewDrawActivity draw = App.newCanvas(60, 40);
        TextinputView canvas = App.canvas(draw);
        App.tap(draw, R.id.pen);
        App.stroke(canvas, 5, 10, 50, 10);
        // a second layer, half opaque, multiplying
        App.tap(draw, R.id.layer_setting_btn);
        Dialog layers = App.latestDialog();
        App.tap(layers, R.id.add_layer_btn);
        ((LinearLayout) layers.findViewById(R.id.add_view)).getChildAt(0).performClick();
        App.done(layers.findViewById(R.id.alpha_edit), "128");
        App.select(layers.findViewById(R.id.blend_spinner), 4);
        layers.dismiss();
        App.stroke(canvas, 30, 2, 30, 38);
        // a second frame, its layer hidden
        App.tap(draw, R.id.an_list);
        Dialog frames = App.latestDialog();
        App.tap(frames, R.id.add_layer_btn);
        ((LinearLayout) frames.findViewById(R.id.frames_views)).getChildAt(0).performClick();
        frames.dismiss();
        assertEquals(1, canvas.frame_index);
        // The line from (5, 5) to (50, 35) rises 2 for every 3 across, so at x 29 it is at y 5 +
        // 24 * 2 / 3 = 21, the pixel checked after reload.
        App.stroke(canvas, 5, 5, 50, 35);
        App.tap(draw, R.id.layer_setting_btn);
        LinearLayout rows = App.latestDialog().findViewById(R.id.add_view);
        // The eye button on the new frame's only layer hides it.
        rows.getChildAt(0).findViewById(R.id.eye_btn).performClick();
        App.latestDialog().dismiss();
        // The palette is set directly so the check can see that saving stores it and loading
        // restores it.
        New_Global.settings.colors[3] = Color.RED;

        saveProject(draw, "two_frames");
        assertTrue(new File(folder(), "two_frames.proj").exists());
        assertTrue(new File(folder(), "info_two_frames").exists());

        LoadActivity list = projects();
        LinearLayout rowsOfList = list.findViewById(R.id.add_proj);
        assertEquals(1, rowsOfList.getChildCount());
        LinearLayout row = (LinearLayout) rowsOfList.getChildAt(0);
        assertEquals("two_frames.proj", ((TextView) row.getChildAt(0)).getText().toString());
        // Pressing a row finishes the list and opens the drawing screen with that project.
        App.press(row);
        assertTrue(list.isFinishing());
        NewDrawActivity opened = App.next(list, NewDrawActivity.class).get();
        TextinputView loaded = App.canvas(opened);

        assertEquals(2, loaded.frames.size());
        assertEquals(2, loaded.frames.get(0).layers.size());
        New_Layer bottom = loaded.frames.get(0).layers.get(0), top = loaded.frames.get(0).layers.get(1);
        // The bottom layer's stroke runs along y 10, and the top layer's runs down x 30.
        assertEquals(Color.BLACK, bottom.layer_bitmap.getPixel(20, 10));
        assertEquals(Color.TRANSPARENT, bottom.layer_bitmap.getPixel(20, 30));
        assertEquals(Color.BLACK, top.layer_bitmap.getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, top.layer_bitmap.getPixel(10, 30));
        assertEquals(128, top.layer_alpha);
        assertEquals(4, top.blend_mode);
        assertTrue(top.visible);
        New_Layer hidden = loaded.frames.get(1).layers.get(0);
        assertFalse(hidden.visible);
        assertEquals(Color.BLACK, hidden.layer_bitmap.getPixel(29, 21));
        // Loading restores the canvas size and palette globally, and palette circle 3 is redrawn
        // in red.
        assertEquals(60, New_Global.canvas_info.create_w);
        assertEquals(Color.RED, New_Global.settings.colors[3]);
        LinearLayout palette = opened.findViewById(R.id.color_list);
        assertEquals(Color.RED, ((Circle_Color_view) palette.getChildAt(3)).color);

        // delete: a finger slid off the mark keeps the project
        list = projects();
        row = (LinearLayout) ((LinearLayout) list.findViewById(R.id.add_proj)).getChildAt(0);
        App.send(row.getChildAt(1), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        App.send(row.getChildAt(1), MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -100, 1, 0));
        assertEquals(1, ((LinearLayout) list.findViewById(R.id.add_proj)).getChildCount());
        assertTrue(new File(folder(), "two_frames.proj").exists());
        App.press(row.getChildAt(1));
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.add_proj)).getChildCount());
        assertFalse(new File(folder(), "two_frames.proj").exists());
        assertFalse(new File(folder(), "info_two_frames").exists());
    }

    @Test
    public void anExistingNameIsOverwrittenOnlyOnYes_andBadNamesAreNotListed() throws Exception {
        // A name containing a slash makes the save fail with a toast, and the save dialog stays
        // open.
        NewDrawActivity draw = App.newCanvas(30, 20);
        saveProject(draw, "no/such");
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertTrue(App.latestDialog().isShowing());
        App.latestDialog().dismiss();
        saveProject(draw, "pic");
        // The size of the first save is the baseline. The stroke added next makes a later save
        // larger.
        long size = new File(folder(), "pic.proj").length();
        App.tap(draw, R.id.pen);
        App.stroke(App.canvas(draw), 2, 10, 28, 10);

        saveProject(draw, "pic");
        AlertDialog ask = (AlertDialog) App.latestDialog();
        // Saving under an existing name asks the over_write question. No leaves the file's length
        // unchanged, and Yes rewrites it larger.
        assertEquals(draw.getString(R.string.over_write), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(size, new File(folder(), "pic.proj").length());

        saveProject(draw, "pic");
        ((AlertDialog) App.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(folder(), "pic.proj").length() > size);

        // A project file with a space in its name, put straight into the folder, does not add a
        // row, so the list still has one.
        assertTrue(new File(folder(), "my pic.proj").createNewFile());
        assertEquals(1, ((LinearLayout) projects().findViewById(R.id.add_proj)).getChildCount());
    }

    @Test
    public void saveImageWritesTheVisibleLayersAsPngOrJpg() throws Exception {
        NewDrawActivity draw = App.newCanvas(30, 20);
        App.tap(draw, R.id.pen);
        App.stroke(App.canvas(draw), 2, 10, 28, 10);
        ShadowContentResolver resolver = shadowOf(draw.getContentResolver());

        // With an empty name nothing is written, so decoding the empty capture gives null.
        Bitmap png = saveImage(draw, resolver, "", 0, false);
        assertNull(png);
        // Type 0 with a transparent background gives a PNG whose pixels off the stroke stay
        // transparent.
        png = saveImage(draw, resolver, "line", 0, true);
        assertEquals(30, png.getWidth());
        assertEquals(Color.BLACK, png.getPixel(15, 10));
        assertEquals(Color.TRANSPARENT, png.getPixel(15, 2));
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("line", row.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));

        // Type 1 with an opaque background gives a JPEG. It is checked with tolerances because
        // compression shifts colours slightly: white where the canvas is clear, and a red channel
        // under 20 on the black stroke.
        Bitmap jpg = saveImage(draw, resolver, "line", 1, false);
        assertEquals(Color.WHITE, jpg.getPixel(15, 2), 0x030303);
        assertTrue(Color.red(jpg.getPixel(15, 10)) < 20);
        assertEquals("image/jpeg", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    /** Menu, Save image, the name, type and background set, OK; returns what was written. */
    private static Bitmap saveImage(NewDrawActivity draw, ShadowContentResolver resolver, String name, int type, boolean transparent) {
        // The next insert is given the id one past the inserts so far. The output stream is
        // registered at that row's media URI, so the bytes the save writes are captured here. Type
        // 0 or 1 selects PNG or JPEG, per the MIME types checked.
        int id = resolver.getInsertStatements().size() + 1;
        resolver.setNextDatabaseIdForInserts(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), out);
        Dialog dialog = menu(draw, R.id.save_btn);
        App.type(dialog.findViewById(R.id.file_name), name);
        App.select(dialog.findViewById(R.id.type_spinner), type);
        ((CheckBox) dialog.findViewById(R.id.trasparent)).setChecked(transparent);
        // Idled before OK so the checkbox change has taken effect when the save reads it.
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void loadedImageGoesIntoTheLayerResizedAndUndoable() {
        NewDrawActivity draw = App.newCanvas(100, 60);
        TextinputView canvas = App.canvas(draw);
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        menu(draw, R.id.load_btn);
        App.pick(draw, App.gallery("content://pictures/2", image));
        assertEquals(Color.GREEN, canvas.layers.get(0).final_bmp.getPixel(41, 26));
        assertEquals(Color.TRANSPARENT, canvas.layers.get(0).final_bmp.getPixel(35, 26));

        // Doubling each side gives 40x20 about the same centre (50, 30), covering x 30..69 and y
        // 20..39, so (31, 21) is green and (29, 21) is clear.
        App.select(App.latestDialog().findViewById(R.id.resize_spinner), 8); // 400% of the area
        assertEquals(Color.GREEN, canvas.layers.get(0).final_bmp.getPixel(31, 21));
        assertEquals(Color.TRANSPARENT, canvas.layers.get(0).final_bmp.getPixel(29, 21));

        // Undo removes the pasted image, leaving the centre clear.
        App.press(draw.findViewById(R.id.undo_btn));
        assertEquals(Color.TRANSPARENT, canvas.layers.get(0).final_bmp.getPixel(50, 30));
    }

    @Test
    public void canvasSizeCropsOrPadsEveryFrameAtTheTopLeft() {
        NewDrawActivity draw = App.newCanvas(40, 40);
        TextinputView canvas = App.canvas(draw);
        App.tap(draw, R.id.pen);
        App.stroke(canvas, 2, 30, 38, 30);
        Dialog size = menu(draw, R.id.resize);
        assertEquals("40", ((TextView) size.findViewById(R.id.image_width)).getText().toString());
        App.type(size.findViewById(R.id.image_width), "80");
        App.type(size.findViewById(R.id.image_height), "20");
        size.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        Bitmap layer = canvas.layers.get(0).layer_bitmap;
        assertEquals(80, layer.getWidth());
        assertEquals(20, layer.getHeight());
        assertEquals(canvas.getWidth(), canvas.get_bound_rect()[2]);
        assertEquals(canvas.getWidth() / 4, canvas.get_bound_rect()[3], 1);
        assertEquals(Color.TRANSPARENT, canvas.layers.get(0).get_real_bitmap().getPixel(20, 19));
    }
}
