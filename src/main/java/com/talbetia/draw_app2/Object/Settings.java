/*
 * Holds seven color slots, all starting as opaque black.
 */
package com.talbetia.draw_app2.Object;

import android.graphics.Color;

public class Settings {
    public int[] colors;
    public Settings(){
        colors=new int[7];
        for(int i=0;i<colors.length;i++)
        {
            colors[i]= Color.BLACK;
        }
    }

}
