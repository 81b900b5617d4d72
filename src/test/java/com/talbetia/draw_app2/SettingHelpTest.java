package com.talbetia.draw_app2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.talbetia.draw_app2.API.Setting_help;
import com.talbetia.draw_app2.Object.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingHelpTest {
    @Test
    public void paletteIsWrittenAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Setting_help.have_setting(context));
        Settings written = new Settings();
        written.colors[1] = Color.RED;
        written.colors[6] = 0x80123456;
        Setting_help.write_setting(context, written);
        assertTrue(Setting_help.have_setting(context));

        Settings read = new Settings();
        Setting_help.read_setting(context, read);
        assertArrayEquals(written.colors, read.colors);
    }
}
