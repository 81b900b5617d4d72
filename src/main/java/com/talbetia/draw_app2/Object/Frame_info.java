/*
 * Holds one frame of a layered drawing: an ordered list of layers, a cached composite in
 * final_result, and a frame-wide undo list whose entries also sit in the layers' own undo lists.
 * Whole-frame edits (resize and the two flips) first fold every layer's pending strokes into its
 * base bitmap through clear_layer_undo_list, then replace each base bitmap and rebuild the current
 * layer's final_bmp. get_combine_image blends the visible layers bottom to top, and copy
 * duplicates a frame with its strokes already baked in. release_frame recycles every bitmap and
 * leaves the frame with no layers.
 */
package com.talbetia.draw_app2.Object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class Frame_info {
    /**
     * copy duplicates it and release_frame recycles it; the other methods here leave it untouched.
     */
    public Bitmap final_result=null;
    public int play_ms;
    public ArrayList<New_Layer> layers;
    /**
     * Index into layers used by get_current_layer; it must stay within the bounds of layers.
     */
    public int current_index;
    /**
     * Shares entries with each layer's undo_list; clear_layer_undo_list removes a layer's entries
     * from both lists.
     */
    public ArrayList<New_Undfo_info> undo_list;

    public Frame_info(){
        play_ms=100;
        current_index=0;
        undo_list=new ArrayList<>();
        layers=new ArrayList<>();
    }

    /**
     * Undo entries are cleared first so that strokes held only in final_bmp survive. Each base
     * bitmap is then drawn at the top-left of a new transparent dst_w by dst_h bitmap: a 100x100
     * layer resized to 50x80 keeps its top-left 50x80 region, while a larger size pads the right
     * and bottom with transparency.
     */
    public void resize(int dst_w,int dst_h){
        for(int i=0;i<layers.size();i++){
            clear_layer_undo_list(i);
        }

        Paint p = new Paint();
        for(int i=0;i<layers.size();i++){
            New_Layer layer=layers.get(i);
            Bitmap bmp_dst= Bitmap.createBitmap( dst_w , dst_h, Bitmap.Config.ARGB_8888 );
            Canvas c=new Canvas(bmp_dst);
            c.drawBitmap(layer.layer_bitmap,0,0,p);
            // The old bitmap is recycled only after it has been drawn into the new one.
            layer.layer_bitmap.recycle();
            layer.layer_bitmap=bmp_dst;
        }

    }

    /**
     * The copy has no undo entries: each layer takes final_bmp when present, since it already
     * holds the replayed strokes, else its base bitmap. current_index stays 0, so layer 0 gets a
     * final_bmp that, with an empty undo list, is a plain copy of its base. Needs at least one
     * layer and a non-null final_result.
     */
    public Frame_info copy(){
        Frame_info info=new Frame_info();
        info.play_ms=play_ms;

        for(int i=0;i<layers.size();i++){
            New_Layer p_layer=layers.get(i);
            New_Layer layer=new New_Layer();
            layer.layer_alpha=p_layer.layer_alpha;
            layer.visible=p_layer.visible;
            layer.blend_mode=p_layer.blend_mode;
            if(p_layer.final_bmp!=null){
                layer.layer_bitmap = p_layer.final_bmp.copy(p_layer.final_bmp.getConfig(), true);
            }else {
                layer.layer_bitmap = p_layer.layer_bitmap.copy(p_layer.layer_bitmap.getConfig(), true);
            }


            info.layers.add(layer);

        }

        New_Layer current_layer = info.get_current_layer();
        current_layer.final_bmp = current_layer.get_real_bitmap();

        info.final_result = final_result.copy(final_result.getConfig(),true);



        return info;
    }

    /**
     * A -1 Y scale flips each layer top to bottom. Undo entries are folded in first so the flipped
     * bitmap includes strokes that were only in final_bmp.
     */
    public void reverse_h(){
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);

        // 建立新的 bitmap，其內容是對原 bitmap 以 matrix 做矩陣旋轉
        Bitmap bm;

        for(int i=0;i<layers.size();i++){

            clear_layer_undo_list(i);

            New_Layer layer=layers.get(i);
            Bitmap source = layer.layer_bitmap;

            bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);

            layer.layer_bitmap.recycle();
            layer.layer_bitmap=bm;

        }

        // With the undo list now empty, get_real_bitmap returns a plain copy of the flipped base,
        // restoring the current layer's final_bmp.
        New_Layer current_layer = get_current_layer();
        current_layer.final_bmp = current_layer.get_real_bitmap();
    }

    /**
     * A -1 X scale mirrors left to right; otherwise the steps match reverse_h.
     */
    public void reverse_w(){
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);

        // 建立新的 bitmap，其內容是對原 bitmap 以 matrix 做矩陣旋轉
        Bitmap bm;

        for(int i=0;i<layers.size();i++){

            clear_layer_undo_list(i);

            New_Layer layer=layers.get(i);
            Bitmap source = layer.layer_bitmap;

            bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);

            layer.layer_bitmap.recycle();
            layer.layer_bitmap=bm;

        }

        New_Layer current_layer = get_current_layer();
        current_layer.final_bmp = current_layer.get_real_bitmap();
    }

    public New_Layer get_current_layer(){
        return layers.get(current_index);
    }


    /**
     * Needs at least one layer; the first layer's size sets the output size and every layer is
     * drawn through that same rectangle. Layers are drawn in list order, so index 0 ends up at the
     * bottom. final_bmp is preferred because it includes the replayed undo strokes.
     */
    public Bitmap get_combine_image(){
        Paint layer_p=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);


        New_Layer first_layer = layers.get(0);

        int w = first_layer.layer_bitmap.getWidth();
        int h = first_layer.layer_bitmap.getHeight();

        Rect src_rect=new Rect(0,0,w,h);
        Bitmap combine_bitmap= Bitmap.createBitmap(w,h ,Bitmap.Config.ARGB_8888);
        Canvas combine_c=new Canvas(combine_bitmap);

        for(int i=0;i<layers.size();i++){
            New_Layer layer=layers.get(i);

            if(layer.visible==false){
                continue;
            }

            // The single paint is reset for each layer, since each call sets the alpha and, for
            // codes 0 to 6, the xfermode.
            layer.get_layer_paint_info(layer_p);

            if(layer.final_bmp!=null){
                combine_c.drawBitmap(layer.final_bmp,src_rect,src_rect,layer_p);
            }else {
                combine_c.drawBitmap(layer.layer_bitmap,src_rect,src_rect,layer_p);
            }


        }

        return combine_bitmap;
    }

    /**
     * Drops every undo entry of the layer, freeing its draw data and removing it from the frame's
     * undo_list too. If a final_bmp exists it already contains those strokes, so it becomes the
     * base bitmap; afterwards the layer has no pending work and final_bmp is null.
     */
    private void clear_layer_undo_list(int index){
        New_Layer layer = layers.get(index);

        for (int j = 0; j < layer.undo_list.size(); j++) {
            New_Undfo_info undo_info = layer.undo_list.get(j);
            undo_info.draw_info.clear_all();
            undo_list.remove(undo_info);
        }
        layer.undo_list.clear();

        if(layer.final_bmp!=null){
            layer.layer_bitmap.recycle();
            layer.layer_bitmap=layer.final_bmp;
            layer.final_bmp=null;
        }
    }

    /**
     * Frees the composite, the draw data of every frame undo entry and both bitmaps of each layer,
     * then empties layers, so get_current_layer fails until layers are added again.
     */
    public void release_frame(){
        if(final_result!=null){
            final_result.recycle();
            final_result=null;
        }


        for(int i=0;i<undo_list.size();i++){
            New_Undfo_info undo_info = undo_list.get(i);
            undo_info.draw_info.clear_all();
        }
        undo_list.clear();

        for(int i=0;i<layers.size();i++){
            New_Layer layer = layers.get(i);

            if(layer.final_bmp!=null){
                layer.final_bmp.recycle();
                layer.final_bmp=null;
            }

            if(layer.layer_bitmap!=null){
                layer.layer_bitmap.recycle();
                layer.layer_bitmap=null;
            }


        }

        layers.clear();

    }
}
