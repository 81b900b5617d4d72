/*
 * Records one drawing operation: its paint settings, stroke points and whichever result form it
 * uses, such as a shape, path, text, pasted selection, fill, cleared region or prerendered bitmap.
 * New_Layer.get_real_bitmap replays an entry by checking which of these fields is set.
 * generate_undo_result can prerender a stroke into undo_result so that replay only copies one
 * rectangle.
 */
package com.talbetia.draw_app2.Object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbetia.draw_app2.API.Fill_Image;
import com.talbetia.draw_app2.API.Image_tool;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.UI.TextinputView;

import java.util.ArrayList;

public class New_Draw_info {
    public Paint_Info paint_info;
    /**
     * Value 3 makes generate_undo_result skip prerendering.
     */
    public int type;
    public int[] clear_pixels;

    public Bitmap select_result=null;
    public Rect clear_bitmap_src_rect;
    public Shape draw_shape;

    public RectF select_rect=null;
    public Path draw_path;

    public int rotate_axis=0;
    public float rotate_angle=0;

    public TextinputView.Text_Info text_info=null;

    public Fill_Image.Fill_Bitmap_Info fill_bitmap_info;

    /**
     * A canvas-size bitmap from generate_undo_result; only undo_rect is drawn back during replay.
     */
    public Bitmap undo_result = null;
    public Rect undo_rect;

    public RectF clear_rect = null;

    /**
     * Stroke points whose bounding box sets undo_rect.
     */
    public ArrayList<PointF> pts;



    public New_Draw_info(){
        paint_info=new Paint_Info();

    }



    /**
     * Recycles the bitmaps this entry owns and drops clear_pixels; fill_bitmap_info stays set with
     * a null result, so call this only for an entry that will not be replayed.
     */
    public void clear_all() {
        if (select_result != null) {
            select_result.recycle();
            select_result = null;
        }


        if (undo_result != null) {
            undo_result.recycle();
            undo_result = null;
        }

        if (fill_bitmap_info != null) {
            fill_bitmap_info.result.recycle();
            fill_bitmap_info.result = null;
        }

        if (clear_pixels != null) {
            clear_pixels=null;
        }
    }


    //回傳是否有中斷 true 有中斷
    //清除的size設定 要看橡皮擦的size
    public boolean generate_undo_result(){
        // The clip covers the whole canvas described by New_Global.canvas_info.
        Rect rClip=new Rect(0,0, New_Global.canvas_info.create_w,New_Global.canvas_info.create_h);

        // Half the stroke width pads the points' bounding box so the stroke's edge stays inside
        // it; the int casts truncate toward zero, e.g. width 11 and min x 3 give 3 - 5.5 = -2.5,
        // cast to -2, then clamped to 0 below.
        float soup=paint_info.stroke_width/2f;

        Rect walkList = Image_tool.find_min_rect(pts);
        walkList.left = (int) (walkList.left-soup);
        walkList.top = (int)(walkList.top-soup);
        walkList.right = (int)(walkList.right+soup);
        walkList.bottom = (int) (walkList.bottom+soup);


        //檢查裁切邊界
        {
            // Each edge is clamped into 0 to the canvas size; a stroke lying wholly off one side
            // collapses to zero width or height and takes the return-true path.
            if (walkList.left < 0) {
                walkList.left = rClip.left;
            } else if (walkList.left > rClip.right) {
                walkList.left = rClip.right;
            }

            if (walkList.right < 0) {
                walkList.right = rClip.left;
            } else if (walkList.right > rClip.right) {
                walkList.right = rClip.right;
            }

            if (walkList.top < 0) {
                walkList.top = rClip.top;
            } else if (walkList.top > rClip.bottom) {
                walkList.top = rClip.bottom;
            }

            if (walkList.bottom < 0) {
                walkList.bottom = rClip.top;
            } else if (walkList.bottom > rClip.bottom) {
                walkList.bottom = rClip.bottom;
            }
        }

        if (walkList.width() > 0 && walkList.height() > 0) {

            // Type 3 reports no interruption without building undo_result.
            switch (type){
                case 3:
                    return false;

            }

            New_Global.Draw_fun fun=new New_Global.Draw_fun();
            fun.spray_brush= New_Layer.spray_brush;
            // The bitmap spans the whole canvas so draw_info can use canvas coordinates unchanged;
            // undo_rect marks the part that replay copies.
            Bitmap r_bitmap= Bitmap.createBitmap(rClip.right, rClip.bottom, Bitmap.Config.ARGB_8888);
            Canvas c=new Canvas(r_bitmap);


            fun.draw_info(c,this);
            undo_result =r_bitmap;
            undo_rect=walkList;


        }else {
            return true;
        }
        return false;
    }



}
