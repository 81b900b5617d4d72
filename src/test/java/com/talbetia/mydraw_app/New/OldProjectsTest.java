/*
 * Robolectric tests of the older project list and the older drawing screen it opens. They cover a
 * project saved by the newer drawing screen, deleting a project from the list, a project whose
 * info line cannot be read, and leaving with the back key. Projects are written either by the
 * newer screen's save or by Old.project straight into the folder. They appear as rows of the list,
 * each row holding the file name and a mark that deletes it.
 */
package com.talbetia.mydraw_app.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talbetia.draw_app2.App;
import com.talbetia.draw_app2.NewDrawActivity;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The older project list, and opening and leaving the older drawing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OldProjectsTest {
    @Test
    public void projectSavedByTheNewAppIsListedAndOpensWithItsFramesLayersAndPalette() {
        // A 60x40 canvas with a line along row 10 and a second, empty frame, saved under the name
        // shared through the newer menu.
        NewDrawActivity draw = App.newCanvas(60, 40);
        App.tap(draw, R.id.pen);
        App.stroke(App.canvas(draw), 5, 10, 50, 10);
        App.tap(draw, R.id.an_list);
        App.tap(App.latestDialog(), R.id.add_layer_btn);
        App.latestDialog().dismiss();
        // Palette slot 3 is set to red before saving, so the older screen has to bring it back.
        New_Global.settings.colors[3] = Color.RED;
        App.tap(draw, R.id.menu);
        App.latestDialog().findViewById(R.id.save_btn2).performClick();
        Dialog name = App.latestDialog();
        App.type(name.findViewById(R.id.project_name), "shared");
        App.tap(name, R.id.ok_btn);

        LoadActivity list = Old.list();
        LinearLayout rows = list.findViewById(R.id.add_proj);
        // The list shows just this one project, by its file name.
        assertEquals(1, rows.getChildCount());
        assertEquals("shared.proj", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText().toString());

        App.press(rows.getChildAt(0));
        // Opening a project finishes the list.
        assertTrue(list.isFinishing());
        NewDraw opened = App.next(list, NewDraw.class).get();
        // The older screen reads both frames and the 60-pixel width.
        assertEquals(2, Layer_Manager.frames.size());
        assertEquals(60, Global_Info.create_w);
        assertEquals(Color.BLACK, Old.pixel(0, 20, 10));
        assertEquals(Color.TRANSPARENT, Old.pixel(0, 20, 20));
        assertEquals(Color.RED, Global_Info.borders[3].color);
        App.tap(opened, R.id.color_pick);
        LinearLayout palette = App.latestDialog().findViewById(R.id.color_list);
        // The red shows up as the circle at child index 2 of the colour list.
        assertEquals(Color.RED, ((Circle_Color_view) palette.getChildAt(2)).color);
    }

    @Test
    public void markDeletesTheProjectAndItsRow() throws Exception {
        Old.project("one", Old.bar(20, 20, 5));
        Old.project("two", Old.bar(20, 20, 5));
        LoadActivity list = Old.list();
        LinearLayout rows = list.findViewById(R.id.add_proj);
        assertEquals(2, rows.getChildCount());
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        String name = ((TextView) row.getChildAt(0)).getText().toString();
        // A press at (1,1) that lifts at x=-100, off the mark, must not count as a tap.
        App.send(row.getChildAt(1), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        App.send(row.getChildAt(1), MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -100, 1, 0));
        assertEquals("a finger slid off the mark keeps it", 2, rows.getChildCount());
        assertTrue(new File(Old.folder(), name).exists());
        // A real press on the mark deletes the project file and its info file and drops the row,
        // leaving the list open.
        App.press(row.getChildAt(1));
        assertEquals(1, rows.getChildCount());
        assertFalse(list.isFinishing());
        assertFalse(new File(Old.folder(), name).exists());
        assertFalse(new File(Old.folder(), "info_" + name.replace(".proj", "")).exists());
        assertEquals(1, Old.folder().list((dir, n) -> n.endsWith(".proj")).length);
    }

    @Test
    public void aBrokenProjectSaysSoAndCloses() throws Exception {
        Old.project("broken", Old.bar(20, 20, 5));
        try (FileOutputStream info = new FileOutputStream(new File(Old.folder(), "info_broken"))) {
            // The length field reads many, which is not a number, so this info line cannot be
            // read.
            info.write("255 0 true many 0\n".getBytes());
        }
        LoadActivity list = Old.list();
        App.press(((LinearLayout) list.findViewById(R.id.add_proj)).getChildAt(0));
        NewDraw draw = App.next(list, NewDraw.class).get();
        assertEquals("can't load project.", ShadowToast.getTextOfLatestToast());
        // A project that fails to load shows a toast and finishes the screen.
        assertTrue(draw.isFinishing());
    }

    @Test
    public void backAsksAndOnlyOkLeaves() throws Exception {
        Old.project("leave", Old.bar(20, 20, 5));
        NewDraw draw = Old.open("leave");
        // Back opens a question: the negative button keeps the screen open, while the positive one
        // finishes it.
        draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) App.latestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(draw.isFinishing());
        draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) App.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(draw.isFinishing());
    }
}
