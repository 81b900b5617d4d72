/*
 * Starts one activity under Robolectric and saves a PNG picture of its whole window. The launcher
 * intent is used unless a class name is given as a system property. The activity is brought up and
 * idled, then its decor view is drawn into a bitmap of the laid-out size and written out.
 */
package com.talbetia.draw_app2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity, drawn into
 * target/screenshots/main.png. Run with: mvn -q test -Dtest=StartApp
 * With -Dactivity=CLASS it starts that activity instead, drawn into target/screenshots/CLASS.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // This intent comes from the manifest's launcher entry for the app's own package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = System.getProperty("activity");
        // The property takes the place of the launcher. A class name that does not exist, or is
        // not an Activity, makes the next step throw and the run fail.
        if (name != null) launch = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume until it is visible, so the
        // window has been laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs posted work first, so the picture shows its results.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap matches the root view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + (name == null ? "main" : name) + ".png");
        // Creates the screenshots directory on the first run.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
