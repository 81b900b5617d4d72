/*
 * Represents one layer: a base bitmap plus an ordered undo list of drawing entries not yet merged
 * into it. get_real_bitmap rebuilds the visible pixels by copying the base and replaying each
 * entry, and Frame_info keeps that result in final_bmp. get_layer_paint_info turns the layer's
 * alpha and blend code into paint settings for compositing, and two static helpers convert bitmaps
 * to and from PNG bytes.
 */
package com.talbetia.draw_app2.Object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.talbetia.draw_app2.API.Fill_Image;
import com.talbetia.draw_app2.New_Global;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class New_Layer {
    public Bitmap layer_bitmap;
    public ArrayList<New_Undfo_info> undo_list;
    public static float densityDpi;
    /**
     * Cached replay of undo_list over layer_bitmap; when set, Frame_info composites and copies it
     * instead of the base.
     */
    public Bitmap final_bmp=null;
    /**
     * 0 to 255, applied as the paint alpha when compositing.
     */
    public int layer_alpha=255;

    public boolean visible = true;

    /**
     * Codes 0 to 6 map to the modes in get_layer_paint_info.
     */
    public int blend_mode=0;



    /**
     * Shared by all layers and handed to each Draw_fun before replay.
     */
    public static Bitmap spray_brush=null;

    public New_Layer(){
        undo_list=new ArrayList<>();
        layer_alpha=255;

    }

    /**
     * Codes outside 0 to 6 set only the alpha and leave the paint's previous xfermode in place.
     */
    public void get_layer_paint_info(Paint paint){
        paint.setAlpha(layer_alpha);

        switch (blend_mode){
            case 0: // normal
                paint.setXfermode(null);
                break;
            case 1: // add
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                break;
            case 2: // darken
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                break;
            case 3: // lighten
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;
            case 4: // multiply
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                break;
            case 5: // screen
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                break;
            case 6: // xor
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                break;
        }
    }

    /**
     * Works on a mutable copy, so layer_bitmap is left unchanged and the caller owns the result.
     * Entries replay in list order, each by the first matching field in the order text,
     * clear_pixels, select_result, clear_rect, shape, undo_result, fill, with a plain draw as the
     * fallback.
     */
    public Bitmap get_real_bitmap(){
        New_Global.Draw_fun fun=new New_Global.Draw_fun();
        fun.spray_brush= spray_brush;
        Paint p =new Paint();

        Bitmap current_bitmap = layer_bitmap.copy(layer_bitmap.getConfig(), true);
        Canvas c = new Canvas(current_bitmap);
        for (int j = 0; j < undo_list.size(); j++) {
            New_Undfo_info undo_info = undo_list.get(j);

            if(undo_info.draw_info.text_info!=null)
            {
                undo_info.draw_info.text_info.draw(c,1,1,0,0);
                continue;
            }

            if(undo_info.draw_info.clear_pixels!=null){
                // Clearing works on the bitmap itself rather than through the canvas.
                fun.clear_by_bitmap(current_bitmap,undo_info.draw_info);
                continue;
            }

            if(undo_info.draw_info.select_result!=null){
                fun.paste(c,undo_info.draw_info,current_bitmap.getWidth(),current_bitmap.getHeight());
                continue;
            }

            if(undo_info.draw_info.clear_rect!=null){
                fun.clear_rect(c,undo_info.draw_info);
                continue;
            }

            if( undo_info.draw_info.draw_shape != null){
                undo_info.draw_info.draw_shape.draw_bitmap(c);
                continue;
            }

            if(undo_info.draw_info.undo_result!=null){
                // Using the same rectangle as source and destination copies only the prerendered
                // stroke area out of the canvas-size undo_result.
                c.drawBitmap(undo_info.draw_info.undo_result,undo_info.draw_info.undo_rect,undo_info.draw_info.undo_rect,p);
                continue;
            }

            if(undo_info.draw_info.fill_bitmap_info!=null){
                Fill_Image.Fill_Bitmap_Info fill_bitmap_info = undo_info.draw_info.fill_bitmap_info;
                // Fill results are placed at their recorded x,y offset.
                c.drawBitmap(fill_bitmap_info.result,fill_bitmap_info.x,fill_bitmap_info.y,p);
                continue;
            }



            fun.draw_info(c, undo_info.draw_info);
        }


        return current_bitmap;
    }







    /**
     * PNG is lossless, so the quality value of 100 does not change the output.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
        return stream.toByteArray();
    }
    /**
     * inMutable lets the decoded bitmap back a Canvas; BitmapFactory returns null when the data
     * cannot be decoded.
     */
    public static Bitmap getBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(data, 0, data.length,options);

    }



}
