package com.talbetia.mydraw_app.New;

import android.content.Context;

import com.talbetia.draw_app2.Object.Settings;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.mydraw_app.Global_Info;

/**
 * The older screen's palette, kept in draw_app2's setting file, so both versions share it.
 */
public class Setting_help {
    /** Puts the saved palette into Global_Info.borders[1..6]. */
    public static void read_setting(Context context) {
        Settings settings = new Settings();
        com.talbetia.draw_app2.API.Setting_help.read_setting(context, settings);
        for (int i = 1; i <= 6; i++) {
            Global_Info.borders[i].color = settings.colors[i];
            Global_Info.borders[i].invalidate();
        }
    }

    /** Saves the colours of borders[1..6]. */
    public static void write_setting(Context context, Circle_Color_view[] borders) {
        Settings settings = new Settings();
        for (int i = 1; i <= 6; i++) {
            settings.colors[i] = borders[i].color;
        }
        com.talbetia.draw_app2.API.Setting_help.write_setting(context, settings);
    }
}
