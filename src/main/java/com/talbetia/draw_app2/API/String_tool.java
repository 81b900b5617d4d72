/*
 * Small string helpers: formatting a duration, checking for an all-digit string, and a
 * character-by-character compare used when reading the settings file.
 */
package com.talbetia.draw_app2.API;

import java.util.concurrent.TimeUnit;

public class String_tool {
    /**
     * Formats as hh:mm:ss by subtracting the whole hours from the minutes and the whole minutes
     * from the seconds. Hours do not wrap, so 3,723,000 ms gives 01:02:03 and 90,000,000 ms gives
     * 25:00:00.
     */
    public static String convert_time_text(long milliseconds){
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)-
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)-
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * True only for a non-empty string whose every char passes Character.isDigit, which also
     * accepts digits from other scripts; signs and decimal points fail.
     */
    public static boolean isNumeric(String s) {
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return s.length() != 0;
    }

    /**
     * Orders by char code the way String.compareTo does: it returns the difference at the first
     * differing char, otherwise the length difference. So "Colors" against "Color" gives 1, and
     * equal strings give 0.
     */
    public static int stringCompare(String str1, String str2){
        int l1 = str1.length();
        int l2 = str2.length();
        int lmin = Math.min(l1, l2);

        for (int i = 0; i < lmin; i++) {
            int str1_ch = str1.charAt(i);
            int str2_ch = str2.charAt(i);

            if (str1_ch != str2_ch) {
                return str1_ch - str2_ch;
            }
        }

        // Edge case for strings like -
        // String 1="Geeks" and String 2="Geeksforgeeks"
        if (l1 != l2) {
            return l1 - l2;
        }

        // If none of the above conditions is true,
        // it implies both the strings are equal
        else {
            return 0;
        }
    }
}
