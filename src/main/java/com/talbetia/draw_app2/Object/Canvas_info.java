/*
 * Holds the canvas size in pixels and formats it as "(w,h)".
 */
package com.talbetia.draw_app2.Object;

public class Canvas_info {
    public int create_w;
    public int create_h;

    public String get_string(){
        return "(" + create_w + "," + create_h +")";
    }
}
