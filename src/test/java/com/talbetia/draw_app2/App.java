package com.talbetia.draw_app2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user does: taps, typing and touches on the real activities and dialogs. */
public class App {
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The activity that the last startActivity asked for, started with that intent. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) return null;
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Start screen, New canvas, the size typed into the dialog, OK. */
    public static NewDrawActivity newCanvas(int w, int h) {
        MainActivity main = startMain();
        main.findViewById(R.id.create_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.image_width), "" + w);
        type(dialog.findViewById(R.id.image_height), "" + h);
        dialog.findViewById(R.id.ok_btn).performClick();
        return next(main, NewDrawActivity.class).get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Closes a dialog without its OK, as a tap outside does. */
    public static void close(Dialog dialog) {
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a spinner's item; the spinner reports it on its next layout, as on a device. */
    public static void select(View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The select tool's Actions button, then the popup's item. */
    public static void action(Activity activity, int item) {
        tap(activity, R.id.select_action_btn);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    public static TextinputView canvas(Activity activity) {
        return activity.findViewById(R.id.canvas);
    }

    /** A one-finger drag through the given view points (x0, y0, x1, y1, ...). */
    public static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            send(view, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        int last = points.length - 2;
        send(view, MotionEvent.obtain(t, t + points.length * 10 + 10, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers on a horizontal line about (cx, cy), from distance d0 apart to d1 apart. */
    public static void pinch(View view, float cx, float cy, float d0, float d1) {
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - d0 / 2, cy, 0));
        send(view, two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d0));
        send(view, two(t, MotionEvent.ACTION_MOVE, cx, cy, d1));
        send(view, two(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d1));
        send(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx - d1 / 2, cy, 0));
        ShadowLooper.idleMainLooper();
    }

    private static MotionEvent two(long t, int action, float cx, float cy, float d) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -d : d) / 2;
            coords[i].y = cy;
        }
        return MotionEvent.obtain(t, t + 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The view point of bitmap pixel (bx, by). */
    public static float[] at(TextinputView canvas, float bx, float by) {
        int[] bound = canvas.get_bound_rect();
        return new float[]{bound[0] + (bx + 0.5f) * canvas.get_scale_x(), bound[1] + (by + 0.5f) * canvas.get_scale_y()};
    }

    /** A drag on the canvas through bitmap pixels (bx0, by0) to (bx1, by1), in eight steps. */
    public static void stroke(TextinputView canvas, float bx0, float by0, float bx1, float by1) {
        float[] points = new float[18];
        for (int i = 0; i <= 8; i++) {
            float[] p = at(canvas, bx0 + (bx1 - bx0) * i / 8, by0 + (by1 - by0) * i / 8);
            points[2 * i] = p[0];
            points[2 * i + 1] = p[1];
        }
        drag(canvas, points);
    }

    public static void tapAt(TextinputView canvas, float bx, float by) {
        float[] p = at(canvas, bx, by);
        drag(canvas, p[0], p[1]);
    }

    /** Types into a field and presses the keyboard's Done. */
    public static void done(View field, String text) {
        type(field, text);
        ((EditText) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    /** Types a colour into the colour dialog's R, G and B fields. */
    public static void rgb(Dialog colour, int r, int g, int b) {
        done(colour.findViewById(R.id.R_text_edit), "" + r);
        done(colour.findViewById(R.id.G_text_edit), "" + g);
        done(colour.findViewById(R.id.B_text_edit), "" + b);
    }

    /** Serves a PNG of the bitmap at the uri, as a gallery would. */
    public static Uri gallery(String uri, Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri result = Uri.parse(uri);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(result, () -> new ByteArrayInputStream(png.toByteArray()));
        return result;
    }

    /** Answers the activity's last image pick with the uri, or cancels it when uri is null. */
    public static void pick(Activity activity, Uri uri) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    /** A press and release on a view whose touch listener acts. */
    public static void press(View view) {
        send(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    public static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The whole window as the user sees it. */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void save(Bitmap bitmap, String name) throws Exception {
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
