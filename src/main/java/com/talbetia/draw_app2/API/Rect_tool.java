/*
 * Hit-tests a touch point against a Rect or a RectF, with matching overloads for both types.
 * is_click_rect answers inside or not, with the edges included, and is_in_rect also tells which
 * corner zone was hit.
 */
package com.talbetia.draw_app2.API;

import android.graphics.Rect;
import android.graphics.RectF;

public class Rect_tool {
    public boolean is_click_rect(RectF rect, float x, float y){
        if(x>=rect.left && x<=rect.right){
            if(y>=rect.top && y<=rect.bottom){
                return true;
            }
        }
        return false;
    }

    public boolean is_click_rect(Rect rect, float x, float y){
        if(x>=rect.left && x<=rect.right){
            if(y>=rect.top && y<=rect.bottom){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 outside, 0 inside, or 1 to 4 for the top-left, bottom-right, bottom-left and
     * top-right zones, each 20 percent of the width and height. For a rect (0, 0, 100, 50) the
     * zones are 20 by 10, so (5, 5) gives 1, (95, 45) gives 2 and (50, 25) gives 0.
     */
    public int is_in_rect(Rect rect, float x, float y){
        int rect_id=-1;
        if(x>=rect.left && x<=rect.right) {
            if (y >= rect.top && y <= rect.bottom) {
                rect_id=0;
                //return in the big rect
            }
        }
        float limit_width=(float)rect.width()*0.2f;
        float limit_height=(float)rect.height()*0.2f;

        // Each corner test bounds x and y on both sides, so a corner hit also lies inside the
        // rect. A hit replaces the 0 set above, and the else-if chain keeps the first match in
        // this order.
        if(x>=rect.left && x<=rect.left+limit_width && y>=rect.top && y<=rect.top+limit_height){
            rect_id=1;
            //return in the left_top rect
        }else if(x<=rect.right && x>=rect.right-limit_width && y<=rect.bottom && y>=rect.bottom-limit_height){
            rect_id=2;
            //return in the right_bottom
        }else if(x>=rect.left && x<=rect.left+limit_width && y<=rect.bottom && y>=rect.bottom-limit_height){
            rect_id=3;
            //return in the left_bottom
        }else if(x<=rect.right && x>=rect.right-limit_width && y>=rect.top && y<=rect.top+limit_height){
            rect_id=4;
            //return in the right_top
        }
        return rect_id;
    }

    /**
     * Float version of the method above with the same return codes and 20 percent zones.
     */
    public int is_in_rect(RectF rect, float x, float y){
        int rect_id=-1;
        if(x>=rect.left && x<=rect.right) {
            if (y >= rect.top && y <= rect.bottom) {
                rect_id=0;
                //return in the big rect
            }
        }
        float limit_width=rect.width()*0.2f;
        float limit_height=rect.height()*0.2f;

        if(x>=rect.left && x<=rect.left+limit_width && y>=rect.top && y<=rect.top+limit_height){
            rect_id=1;
            //return in the left_top rect
        }else if(x<=rect.right && x>=rect.right-limit_width && y<=rect.bottom && y>=rect.bottom-limit_height){
            rect_id=2;
            //return in the right_bottom
        }else if(x>=rect.left && x<=rect.left+limit_width && y<=rect.bottom && y>=rect.bottom-limit_height){
            rect_id=3;
            //return in the left_bottom
        }else if(x<=rect.right && x>=rect.right-limit_width && y>=rect.top && y<=rect.top+limit_height){
            rect_id=4;
            //return in the right_top
        }
        return rect_id;
    }
}
