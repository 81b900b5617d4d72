/*
 * Converts between dp and pixels using the display density that getDensity reads from the
 * context's resources. Each call reads the density again.
 */
package com.talbetia.draw_app2.API;

import android.content.Context;
import android.util.DisplayMetrics;

public class DP_tool {
    /**
     * Multiplies by screen density: 10 at density 2.75 gives 27.5.
     */
    public static float convertDpToPixel(float pixel , Context mContext){
        float density = getDensity(mContext);
        return pixel * density;
    }
    /**
     * Inverse of convertDpToPixel: 27.5 at density 2.75 gives 10.
     */
    public static float convertPixelToDp(float px, Context mContext){
        float density = getDensity(mContext);
        return px / density;
    }
    /**
     * Density is pixels per dp, where 1 is the 160 dpi baseline. A value of 2.75 therefore means
     * 2.75 pixels per dp.
     */
    public static float getDensity(Context context){
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        return displaymetrics.density;
    }
}
