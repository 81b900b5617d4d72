/*
 * Fills the area at (x, y) of the given size with a checkerboard of 8-pixel white and grey
 * squares, drawing one column at a time from top to bottom.
 */
package com.talbetia.draw_app2.API;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Paint_tool {
    public static void draw_alpha_background(Canvas canvas,int x,int y,int width,int height){
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);

        int background_1=0xFFFFFFFF;
        int background_2=0xFF888888;
        int paint_color=background_1;
        int bg_grid=8;
        int coord_x=x+width;
        int coord_y=y+height;

        paint.setColor(paint_color);
        while (x<coord_x){
            int i=0;
            int grid_y=y;
            while (grid_y<coord_y){
                if((i%2)==0){
                    paint.setColor(background_1);
                }else {
                    paint.setColor(background_2);
                }
                canvas.drawRect(x,grid_y,x+bg_grid,grid_y+bg_grid,paint);
                i++;
                grid_y=grid_y+bg_grid;
            }

            x=x+bg_grid;

            // Swapping the two colours after each column shifts the pattern by one square, so
            // neighbouring columns alternate. Squares are always 8 pixels, so with a width of 20
            // the last column ends at x + 24 and can spill past the area.
            int temp=background_1;
            background_1=background_2;
            background_2=temp;
        }
    }
}
