/*
 * Returns the current local time as a string in yyyy_MM_dd_HH_mm_ss form, building a new formatter
 * on each call.
 */
package com.talbetia.draw_app2.API;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Get_time {
    public  static String get_current_time()
    {
        //获取当前时间
        Date date= Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        return  simpleDateFormat.format(date);
    }
}
