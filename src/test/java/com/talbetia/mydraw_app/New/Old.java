package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.talbetia.draw_app2.App;
import com.talbetia.mydraw_app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/** Drives the older screens as a user does, after Android has started them. */
public class Old {
    public static File folder() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir("Drawer_folder");
    }

    /** A project as the writers leave it: each layer's PNG and its info line, then the palette line. */
    public static void project(String name, Bitmap... layers) throws Exception {
        StringBuilder info = new StringBuilder();
        try (FileOutputStream proj = new FileOutputStream(new File(folder(), name + ".proj"))) {
            for (Bitmap layer : layers) {
                byte[] png = Layer.getBytes(layer);
                proj.write(png);
                info.append("255 0 true ").append(png.length).append(" 0\n");
            }
        }
        info.append("C 0 -16777216 -65536 0 0 0 \n");
        try (FileOutputStream out = new FileOutputStream(new File(folder(), "info_" + name))) {
            out.write(info.toString().getBytes());
        }
    }

    /** A white w x h layer with a black bar across row y. */
    public static Bitmap bar(int w, int h, int y) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int x = 0; x < w; x++) b.setPixel(x, y, Color.BLACK);
        return b;
    }

    public static LoadActivity list() {
        LoadActivity list = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The older list, then a tap on the project's row. */
    public static NewDraw open(String name) {
        LoadActivity list = list();
        LinearLayout rows = list.findViewById(R.id.add_proj);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            if (((android.widget.TextView) row.getChildAt(0)).getText().toString().equals(name + ".proj")) {
                App.press(row);
                NewDraw draw = App.next(list, NewDraw.class).get();
                App.screen(draw); // the first frame places the canvas
                return draw;
            }
        }
        return null;
    }

    public static New_Draw_Imageview canvas(NewDraw draw) {
        return draw.findViewById(R.id.canvas);
    }

    /** The view point of bitmap pixel (bx, by). */
    public static float[] at(float bx, float by) {
        return new float[]{Draw_Manager.bound_rect[0] + (bx + 0.5f) / Draw_Manager.scale_x,
                Draw_Manager.bound_rect[1] + (by + 0.5f) / Draw_Manager.scale_y};
    }

    /** A drag on the canvas through bitmap pixels (bx0, by0) to (bx1, by1), in eight steps. */
    public static void stroke(NewDraw draw, float bx0, float by0, float bx1, float by1) {
        float[] points = new float[18];
        for (int i = 0; i <= 8; i++) {
            float[] p = at(bx0 + (bx1 - bx0) * i / 8, by0 + (by1 - by0) * i / 8);
            points[2 * i] = p[0];
            points[2 * i + 1] = p[1];
        }
        App.drag(canvas(draw), points);
    }

    public static void tapAt(NewDraw draw, float bx, float by) {
        float[] p = at(bx, by);
        App.drag(canvas(draw), p[0], p[1]);
    }

    /** What layer i of the current frame shows, its undo steps applied. */
    public static int pixel(int layer, int x, int y) {
        Layer.index = layer;
        Bitmap b = Layer_Manager.layers.get(layer).get_real_bitmap();
        int c = b.getPixel(x, y);
        b.recycle();
        return c;
    }

    /** Every pixel that layer i of the current frame shows. */
    public static int[] pixels(int layer) {
        Layer.index = layer;
        Bitmap b = Layer_Manager.layers.get(layer).get_real_bitmap();
        int[] all = new int[b.getWidth() * b.getHeight()];
        b.getPixels(all, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        b.recycle();
        return all;
    }

    /** Taps a colour button, types the colour into the colour dialog and confirms it. */
    public static void pick(Dialog from, int button, int r, int g, int b) {
        App.tap(from, button);
        App.rgb(App.latestDialog(), r, g, b);
        App.tap(App.latestDialog(), R.id.ok_button);
    }

    /** The select tool's action button, then the popup's item. */
    public static void action(NewDraw draw, int item) {
        App.tap(draw, R.id.action_btn);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }
}
