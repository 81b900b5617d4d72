/*
 * Holds a snapshot of the display's pixel size and density, filled by get_info. The fields stay
 * zero until get_info is called.
 */
package com.talbetia.draw_app2.Object;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels and its density.
 */
public class Screen_Info {
    public int width;
    public int height;
    public float density;

    /**
     * Copies the current metrics once, so a later rotation is not reflected until this is called
     * again.
     */
    public void get_info(Activity activity){
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }
}
