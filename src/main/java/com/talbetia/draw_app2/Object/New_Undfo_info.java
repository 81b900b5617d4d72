/*
 * Links one recorded drawing operation, draw_info, with a layer reference.
 */
package com.talbetia.draw_app2.Object;

public class New_Undfo_info {
    public New_Layer p_layer;
    public New_Draw_info draw_info;
    public New_Undfo_info(){

    }
}
