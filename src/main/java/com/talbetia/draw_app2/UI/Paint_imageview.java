/*
 * Turns the movable image view into a layered painting surface with animation frames, a capped
 * undo history, an optional grid overlay and five touch-driven drawing tools. Each Frame_info owns
 * its own layer list and undo list, and set_frame points the view's fields at them, so every other
 * method works on the current frame only. Touches go through PaintListener, which maps screen
 * points to bitmap coordinates, draws onto the current layer's final_bmp and records the stroke or
 * fill as an undo entry. That entry goes into both the view-wide undo_list and the layer's own
 * list. onDraw composites the visible layers, using final_bmp when present and layer_bitmap
 * otherwise, then overlays the grid.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talbetia.draw_app2.API.Fill_Image;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.Frame_info;
import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.Object.New_Undfo_info;
import com.talbetia.mydraw_app.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

public class Paint_imageview extends Move_Imageview {
    /**
     * Picks the entry of pen_paints returned by get_current_paint and the tool branch onTouch
     * runs: 0 smoothed path, 1 spray, 2 bhm_line_draw2 line, 3 eraser, 4 flood fill.
     */
    protected int pen_index;
    protected Paint pen_paints[];
    protected int shape_index;
    protected Paint shape_paint,border_paint;
    /**
     * Decoded from a resource in init_paint, shared statically with New_Layer, with a separate
     * writable copy given to draw_fun.
     */
    protected Bitmap spray_brush=null;

    public New_Global.Draw_fun draw_fun=new New_Global.Draw_fun();



    public ArrayList<Frame_info> frames = new ArrayList<Frame_info>();
    /**
     * -1 means no frame has been selected yet, so set_frame has no outgoing frame to save.
     */
    public int frame_index=-1;

    public interface Set_frame_action{
        void get_frame_index(int frame_index);
    }
    /**
     * Notified after set_frame has switched all frame-owned fields.
     */
    public Set_frame_action set_frame_action=null;

    /**
     * Saves the outgoing frame's layer_index so returning to it restores the same layer, then
     * switches to f_index. f_index must be a valid index, or frames.get throws. The size check
     * skips the save when there is no previous frame or the list has shrunk below it.
     */
    public void set_frame(int f_index){

        if(frame_index!=-1 && frame_index<frames.size()){
            Frame_info f_info=frames.get(frame_index);
            f_info.current_index=layer_index;
        }

        frame_index=f_index;
        Frame_info frame_info= frames.get(frame_index);
        // These assignments share the frame's own lists rather than copying them, so later undo
        // and layer edits change the frame directly.
        undo_list=frame_info.undo_list;
        layer_index=frame_info.current_index;
        layers=frame_info.layers;
        if(set_frame_action!=null) set_frame_action.get_frame_index(frame_index);
    }






//undo
    private final int MAX_UNDO=10;
    /**
     * Holds entries oldest first; add_undo appends at the end and undo pops from the end.
     */
    public ArrayList<New_Undfo_info> undo_list=new ArrayList<New_Undfo_info>();

    /**
     * Keeps undo_list at MAX_UNDO entries: with 10 stored, a new entry first removes entry 0 and
     * makes it permanent, and the list returns to 10 after the append. The step is removed from
     * both the view-wide list and its layer's list so the two stay consistent. The first non-null
     * field of draw_info picks how it is drawn: text, cleared pixels, pasted selection, cleared
     * rect, shape, saved pixel region, fill result, or else the generic draw_info path.
     */
    protected void add_undo(New_Undfo_info undo_info){

        if(undo_list.size()>=MAX_UNDO){
            // bake the oldest undo step into the layer bitmap
            New_Undfo_info new_undfo_info=undo_list.get(0);
            undo_list.remove(0);
            new_undfo_info.p_layer.undo_list.remove(new_undfo_info);
            // Draws onto layer_bitmap, the base beneath pending steps, so the baked step can no
            // longer be undone.
            Canvas bit_canvas=new Canvas(new_undfo_info.p_layer.layer_bitmap);


            if(new_undfo_info.draw_info.text_info!=null){
                new_undfo_info.draw_info.text_info.draw(bit_canvas,1,1,0,0);
            } else if(new_undfo_info.draw_info.clear_pixels!=null){
                // Works on the bitmap itself rather than the canvas; the pixel data is dropped
                // afterwards because the step is permanent now.
                draw_fun.clear_by_bitmap(new_undfo_info.p_layer.layer_bitmap,new_undfo_info.draw_info);
                new_undfo_info.draw_info.clear_pixels=null;
            }else if(new_undfo_info.draw_info.select_result!=null){
                draw_fun.paste(bit_canvas,new_undfo_info.draw_info,
                        new_undfo_info.p_layer.layer_bitmap.getWidth(),
                        new_undfo_info.p_layer.layer_bitmap.getHeight());
                // Large per-step bitmaps are recycled once drawn in, because nothing can refer
                // back to this step.
                new_undfo_info.draw_info.select_result.recycle();
                new_undfo_info.draw_info.select_result=null;
            } else if(new_undfo_info.draw_info.clear_rect!=null) draw_fun.clear_rect(bit_canvas,new_undfo_info.draw_info);
            else if(new_undfo_info.draw_info.draw_shape!=null) new_undfo_info.draw_info.draw_shape.draw_bitmap(bit_canvas);
            else if(new_undfo_info.draw_info.undo_result!=null) {
                    // undo_rect is both source and destination, so the saved region goes back at
                    // the same coordinates.
                    bit_canvas.drawBitmap(
                            new_undfo_info.draw_info.undo_result,new_undfo_info.draw_info.undo_rect,new_undfo_info.draw_info.undo_rect,new Paint());
                    new_undfo_info.draw_info.undo_result.recycle();
                    new_undfo_info.draw_info.undo_result=null;

            }else if(new_undfo_info.draw_info.fill_bitmap_info!=null) {
                Fill_Image.Fill_Bitmap_Info fill_info=new_undfo_info.draw_info.fill_bitmap_info;
                // The fill result covers only the filled area, so it is placed at its stored x,y
                // offset.
                bit_canvas.drawBitmap(fill_info.result,fill_info.x,fill_info.y,new Paint());
                fill_info.result.recycle();
                fill_info.result=null;
            }

            else draw_fun.draw_info(bit_canvas,new_undfo_info.draw_info);

        }

        undo_list.add(undo_info);

    }



    /**
     * Does nothing while is_busy reports true. Pops the newest entry, removes it from its layer,
     * frees its data with clear_all, and throws away that layer's final_bmp. final_bmp is rebuilt
     * by get_real_bitmap only when the layer still has pending steps or is the current layer.
     * Otherwise it stays null and onDraw falls back to layer_bitmap.
     */
    public void undo(){
        if(is_busy()) return;
        if(undo_list.size()>0) {
            int index=undo_list.size()-1;
            New_Undfo_info undfo_info= undo_list.get(index);
            undfo_info.p_layer.undo_list.remove(undfo_info);
            undo_list.remove(index);
            undfo_info.draw_info.clear_all();

            if(undfo_info.p_layer.final_bmp!=null) {
                undfo_info.p_layer.final_bmp.recycle();
                undfo_info.p_layer.final_bmp=null;

            }
            if(undfo_info.p_layer.undo_list.size()>0 ||
                    undfo_info.p_layer==get_current_layer())
                undfo_info.p_layer.final_bmp=undfo_info.p_layer.get_real_bitmap();
            invalidate();
        }

    }



    /**
     * Frees and forgets every pending step of the layer at index in both lists; the layer's
     * bitmaps are left as they are. index must be valid.
     */
    public void clear_layer_undo_list(int index){
        New_Layer layer=layers.get(index);

        for(int i=0;i<layer.undo_list.size();i++){
            New_Undfo_info undo_info=layer.undo_list.get(i);
            undo_info.draw_info.clear_all();
            undo_list.remove(undo_info);
        }
        layer.undo_list.clear();
    }


    /**
     * Frees the layer's pending steps as clear_layer_undo_list does, recycles both of its bitmaps
     * and removes it. layer_index is not changed here.
     */
    public void remove_layer(int index){
        New_Layer layer=layers.get(index);

        for(int i=0;i<layer.undo_list.size();i++){
            New_Undfo_info undo_info=layer.undo_list.get(i);
            undo_info.draw_info.clear_all();
            undo_list.remove(undo_info);
        }
        layer.undo_list.clear();

        if(layer.final_bmp!=null){
            layer.final_bmp.recycle();
            layer.final_bmp=null;
        }

        if(layer.layer_bitmap!=null){
            layer.layer_bitmap.recycle();
            layer.layer_bitmap=null;
        }

        layers.remove(index);


    }


    /**
     * Keeps a final_bmp only on the current layer or on layers with pending steps. The outgoing
     * layer's final_bmp is recycled when its list is empty, which expects final_bmp to be non-null
     * there. The incoming layer gets one from get_real_bitmap if it has none, as the touch tools
     * draw into final_bmp.
     */
    public void change_layer_index(int index){
        New_Layer layer=get_current_layer();
        if(layer.undo_list.size()==0) {
            layer.final_bmp.recycle();
            layer.final_bmp=null;
        }
        layer_index=index;
        layer=get_current_layer();
        if(layer.final_bmp==null){
            layer.final_bmp=layer.get_real_bitmap();
        }
    }





//grid
    protected Bitmap grid_bitmap=null;
    /**
     * Grid spacing in bitmap pixels, not screen pixels.
     */
    private int grid_w=32,grid_h=32;
    protected boolean show_grid=false;

    /**
     * Builds a transparent bitmap the size of the current layer with lines every grid_w columns
     * and grid_h rows. The <= bound draws the far edge when the size is a multiple: width 64 with
     * spacing 32 gives lines at 0, 32 and 64, while width 100 gives 0, 32, 64 and 96. Both
     * spacings must be positive for the loops to advance.
     */
    protected Bitmap get_draw_grid(int grid_w,int grid_h){

        New_Layer layer=get_current_layer();

        int w=layer.layer_bitmap.getWidth();
        int h=layer.layer_bitmap.getHeight();

        Bitmap result =Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(result);

        for(int i=0;i<=w;i+=grid_w){
            canvas.drawLine(i,0,i,h,border_paint);
        }

        for(int i=0;i<=h;i+=grid_h){
            canvas.drawLine(0,i,w,i,border_paint);
        }
        return result;
    }

    /**
     * Stores the new spacing and rebuilds the overlay only while the grid is shown; the old bitmap
     * is recycled either way.
     */
    public void set_grid_wh(int grid_w,int grid_h){
        this.grid_w=grid_w;
        this.grid_h=grid_h;
        if(grid_bitmap!=null) grid_bitmap.recycle();

        if(show_grid){
            grid_bitmap=get_draw_grid(this.grid_w,this.grid_h);
        }
    }

    /**
     * onDraw reads grid_bitmap whenever show_grid is true, so the overlay is rebuilt here on every
     * show.
     */
    public void show_grid(boolean show){
        show_grid=show;
        if(grid_bitmap!=null) grid_bitmap.recycle();

        if(show_grid){
            grid_bitmap=get_draw_grid(grid_w,grid_h);
        }
    }

    public int get_grid_w(){
        return grid_w;
    }

    public int get_grid_h(){
        return grid_h;
    }



//layer
    public int layer_index = 0;
    public ArrayList<New_Layer> layers = new ArrayList<New_Layer>();

    /**
     * Throws if layer_index is outside layers, for example right after removals.
     */
    public New_Layer get_current_layer() {
        return layers.get(layer_index);
    }

    /**
     * Flattens the visible layers' crop_rect region into a new bitmap of the crop's size. For crop
     * (10,10,110,60) the result is 100x50, and layer pixel (10,10) lands at (0,0). Layers are
     * drawn in list order, each with its own paint settings.
     */
    public Bitmap get_combine_image(Rect crop_rect, boolean alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        int w = crop_rect.width();
        int h = crop_rect.height();

        Rect dst_rect = new Rect(0, 0, w, h);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        if (!alpha) {
            // Without alpha the background is painted first in normal mode; the Xfermode is reset
            // because the same fillPaint is left in DST_OVER at the end.
            fillPaint.setXfermode(null);
            canvas.drawRect(dst_rect, fillPaint);
        }

        for (int i = 0; i < layers.size(); i++) {
            New_Layer layer = layers.get(i);

            if (layer.visible == false) continue;

            layer.get_layer_paint_info(paint);

            if (layer.final_bmp != null)
                canvas.drawBitmap(layer.final_bmp, crop_rect, dst_rect, paint);

            else
                canvas.drawBitmap(layer.layer_bitmap, crop_rect, dst_rect, paint);

        }

        if (alpha == false) {
            // DST_OVER paints behind what is already there, so only pixels left transparent by the
            // layers take the background. fillPaint keeps this mode after return.
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawRect(dst_rect, fillPaint);
        }

        return result;
    }



//pen and paint and shape paint
    public Paint get_current_paint(){
        // Returns the live Paint, so changes to it apply to the next strokes of that tool.
        return pen_paints[pen_index];
    }
    public Paint get_shape_paint(){ return shape_paint; }

    public int get_pen_index(){return pen_index;}
    public void set_pen_index(int index){pen_index=index;}


    public int get_shape_index(){return shape_index;}
    public void set_shape_index(int index){shape_index=index;}

    public Paint_imageview(Context context) {
        super(context);
        // Each constructor runs init_paint after super, once getResources is available for the
        // brush bitmap.
        init_paint();
    }
    public Paint_imageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_paint();
    }

    public Paint_imageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_paint();
    }

    /**
     * Sets up the shape, border and five pen paints, whose array positions must match the
     * pen_index branches in onTouch, then loads the spray brush.
     */
    private void init_paint(){

        layer_index=0;
        pen_index=0;
        shape_index=0;

//shape paint
        shape_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shape_paint.setAntiAlias(true);
        shape_paint.setDither(true);
        shape_paint.setStyle(Paint.Style.STROKE);
        shape_paint.setStrokeWidth(1);
        shape_paint.setStrokeJoin(Paint.Join.ROUND);
        shape_paint.setStrokeCap(Paint.Cap.ROUND);
        shape_paint.setColor(0xff000000);

//border paint
        border_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        border_paint.setAntiAlias(true);
        border_paint.setDither(true);
        border_paint.setStyle(Paint.Style.STROKE);
        border_paint.setStrokeWidth(1);
        border_paint.setColor(0xff000000);

//draw paint

        pen_paints=new Paint[5];

//draw paint
        pen_paints[0] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pen_paints[0].setAntiAlias(true);
        pen_paints[0].setDither(true);

        pen_paints[0].setColor(0xff000000);
        pen_paints[0].setStrokeJoin(Paint.Join.ROUND);
        pen_paints[0].setStrokeCap(Paint.Cap.ROUND);
        pen_paints[0].setStrokeWidth(10);
        pen_paints[0].setStyle(Paint.Style.STROKE);

//spray paint
        pen_paints[1] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pen_paints[1].setAntiAlias(true);
        pen_paints[1].setDither(true);

        pen_paints[1].setStrokeJoin(Paint.Join.ROUND);
        pen_paints[1].setStrokeCap(Paint.Cap.ROUND);

        pen_paints[1].setColor(0xff000000);
        pen_paints[1].setStrokeWidth(10);
        // Forcing full alpha lets the SRC_IN filter tint the brush pixels with the colour while
        // the brush's own alpha gives the spray its shape.
        int color=pen_paints[1].getColor()| 0xff000000;
        pen_paints[1].setColorFilter(
                new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN)
        );

        pen_paints[2] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pen_paints[2].setAntiAlias(true);
        pen_paints[2].setDither(true);

        pen_paints[2].setColor(0xff000000);
        pen_paints[2].setStrokeJoin(Paint.Join.ROUND);
        pen_paints[2].setStrokeCap(Paint.Cap.ROUND);
        pen_paints[2].setStrokeWidth(10);
        // FILL style, unlike pen 0's STROKE; this paint goes to bhm_line_draw2.
        pen_paints[2].setStyle(Paint.Style.FILL);

        //eraser
        pen_paints[3] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pen_paints[3].setAntiAlias(true);
        pen_paints[3].setDither(true);

        pen_paints[3].setColor(0xff000000);
        pen_paints[3].setStrokeJoin(Paint.Join.ROUND);
        pen_paints[3].setStrokeCap(Paint.Cap.ROUND);
        pen_paints[3].setStrokeWidth(10);
        pen_paints[3].setStyle(Paint.Style.FILL);

        // CLEAR turns every pixel this paint touches transparent instead of coloured.
        pen_paints[3].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

//fill
        pen_paints[4] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pen_paints[4].setAntiAlias(true);
        pen_paints[4].setDither(true);

        pen_paints[4].setColor(0xff000000);
        pen_paints[4].setStrokeWidth(1);

//spray draw
        spray_brush = BitmapFactory.decodeResource(getResources(), R.drawable.spary_brush);
        New_Layer.spray_brush=spray_brush;
        // Copied with mutable=true so draw_fun gets its own writable brush apart from the shared
        // one.
        draw_fun.spray_brush=spray_brush.copy(spray_brush.getConfig(),true);




    }


    /**
     * Only pen 0 is read; set_paint_color keeps the RGB of every pen the same, so any would do.
     */
    public int get_color(){
        return pen_paints[0].getColor();
    }

    /**
     * Replaces the RGB of every pen and the shape paint while keeping each paint's own alpha.
     * Example: input 0x80ff0000 on a paint with alpha 0x40 becomes 0x00ff0000 | 0x40000000 =
     * 0x40ff0000. The input's own alpha is discarded.
     */
    public void set_paint_color(int color){
        int alpha;
        int new_color;
        color&=0x00ffffff;

        for(int i=0;i<pen_paints.length;i++) {
            alpha=pen_paints[i].getAlpha();
            alpha<<=24;
            new_color=color | alpha;
            pen_paints[i].setColor(new_color);
        }



//shape
        alpha=shape_paint.getAlpha();
        alpha<<=24;
        new_color=color | alpha;
        shape_paint.setColor(new_color);

//spray color
        color=color| 0xff000000;
        pen_paints[1].setColorFilter(
                new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN)
        );

    }



    /**
     * Releases every frame's resources, empties the frame list, then recycles the brush copies and
     * grid overlay.
     */
    public void release_bitmap(){
        for(int i=0;i<frames.size();i++){
            frames.get(i).release_frame();
        }
        frames.clear();


        if(spray_brush!=null) spray_brush.recycle();
        if(grid_bitmap!=null)grid_bitmap.recycle();

        if(draw_fun.spray_brush!=null) draw_fun.spray_brush.recycle();

    }




    @Override
    public void set_mode(int mode){
        super.set_mode(mode);
        if(mode==1) setOnTouchListener(new PaintListener());

    }




    @Override
    protected void onDraw(Canvas canvas) {


        if(layers.size()>0){

            canvas.clipRect(dst);
            fill_white1(canvas);

            for(int i=0;i<layers.size();i++){
                New_Layer layer=layers.get(i);

                if(layer.visible==false) continue;
                layer.get_layer_paint_info(bitmap_paint);

                if(layer.final_bmp!=null){
                    canvas.drawBitmap(layer.final_bmp,src,dst,bitmap_paint);
                }else {
                    canvas.drawBitmap(layer.layer_bitmap, src, dst,bitmap_paint);
                }
            }

            //show grid
            if(show_grid) canvas.drawBitmap(grid_bitmap,src,dst,new Paint());


            fill_white2(canvas);
        }
    }


    /**
     * Draws the selection bitmap into select_rect rotated about its centre. Axis 0 is a flat
     * rotation, and 1 and 2 use a Camera tilt about X or Y. Any other axis draws nothing.
     */
    protected void paste(Canvas canvas,New_Draw_info draw_info,
                         float max_x,float max_y){


        RectF paste_rect= draw_info.select_rect;

        float cen_x=paste_rect.centerX();
        float cen_y=paste_rect.centerY();
        Rect src=new Rect(0,0,draw_info.select_result.getWidth(),
                draw_info.select_result.getHeight());

        canvas.save();


        if(draw_info.rotate_axis==0) {
            canvas.rotate(draw_info.rotate_angle, cen_x, cen_y);
            canvas.drawBitmap(draw_info.select_result, src, paste_rect, new Paint());
        }
        else if(draw_info.rotate_axis==1) {
             Camera camera=new Camera();
             Matrix matrix = new Matrix();
             // Places the camera farther away for larger canvases: max side 1000 at densityDpi 320
             // gives z = -15.625.
             float tran_z=-(Math.max(max_x,max_y)*5)/New_Layer.densityDpi;
             camera.setLocation(0,0,tran_z);
             camera.rotateX(draw_info.rotate_angle);
             camera.getMatrix(matrix);
             // Moves the rect centre to the origin before the camera matrix and back after, so the
             // tilt pivots on the selection's centre.
             matrix.preTranslate(-cen_x, -cen_y);
             matrix.postTranslate(cen_x, cen_y);
             canvas.concat(matrix);
             canvas.drawBitmap(draw_info.select_result, src, paste_rect, new Paint());
        }else if(draw_info.rotate_axis==2){
            Camera camera=new Camera();
            Matrix matrix = new Matrix();
            float tran_z=-(Math.max(max_x,max_y)*5)/New_Layer.densityDpi;
            camera.setLocation(0,0,tran_z);
            camera.rotateY(draw_info.rotate_angle);
            camera.getMatrix(matrix);
            matrix.preTranslate(-cen_x, -cen_y);
            matrix.postTranslate(cen_x, cen_y);
            canvas.concat(matrix);
            canvas.drawBitmap(draw_info.select_result, src, paste_rect, new Paint());
        }

        // Undoes the rotation so it does not carry into later draws on this canvas.
        canvas.restore();

    }

    /**
     * temp is the layer snapshot taken before a pen-0 stroke. copy_bmp is a concurrent queue
     * because the copy thread fills it while the touch handler polls it.
     */
    private class Copy_action{
        public Bitmap temp=null;
        public Queue<Bitmap> copy_bmp=new ConcurrentLinkedQueue<Bitmap>();

    }

    /**
     * mX and mY hold the last point: screen coordinates for pen 0, but bitmap coordinates for
     * tools 1 to 3. done is volatile because the copy thread reads it in its loop.
     */
    private class PaintListener implements OnTouchListener {
        private float mX, mY;
        private Copy_action copy_action=new Copy_action();
        private New_Undfo_info p_undo_info;
        private volatile boolean done=false;
        private Thread copy_thread=null;
        private boolean is_filling=false;

        private New_Undfo_info process_info;
        /**
         * Captures the finished entry and calls generate_undo_result on it. run() is called
         * directly, so this happens on the touch thread before generate_undo returns.
         * is_generate_undo is cleared even on an exception. A true result drops the entry from
         * undo_list only.
         */
        private void generate_undo(){
            process_info=p_undo_info;
            Thread generate_undo=new Thread(new Runnable() {
                @Override
                public void run() {
                    if(process_info==null) return;
                    try {
                        is_generate_undo=true;
                        if(process_info.draw_info.generate_undo_result()){
                            undo_list.remove(process_info);
                        }
                        is_generate_undo=false;

                    }catch (Exception e){
                        is_generate_undo=false;
                    }

                }
            });
            generate_undo.run();
        }



        // keeps a queue of spare copies of the layer bitmap while a stroke is drawn
        private void copy_fun(){
            // Runs on its own thread for one stroke. It keeps up to 12 writable copies of the
            // pre-stroke snapshot ready, so move events rarely wait on a full-bitmap copy. A
            // failed copy or done=false ends the loop, then temp and any unused copies are
            // recycled. done is set before the thread starts, so a stroke that ends first stops it.
            while(true){
                if(copy_action.copy_bmp.size()<12 && done==true){
                    try {
                        Bitmap b = copy_action.temp.copy(copy_action.temp.getConfig(), true);
                        if (b != null) copy_action.copy_bmp.add(b);
                    }catch (Exception e){
                        done=false;
                    }
                }

                if(done==false) break;
            }

            if(copy_action!=null && copy_action.temp!=null) {
                try {

                    copy_action.temp.recycle();
                    for (Bitmap b : copy_action.copy_bmp) {
                        if (b != null) b.recycle();
                    }
                    copy_action.copy_bmp.clear();
                }catch (Exception e){

                }
            }
        }

        /**
         * Starts a pen-0 stroke. The current layer must have a final_bmp, which is snapshotted
         * into temp before any drawing. The copy thread is built first but started only after the
         * snapshot succeeds; otherwise p_undo_info stays null and later steps do nothing.
         */
        private void paint_step1(float x, float y) {

            New_Layer layer=get_current_layer();

            copy_action=new Copy_action();


            copy_action.temp=layer.final_bmp.copy(layer.final_bmp.getConfig(),true);
            copy_thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    copy_fun();
                }
            });


            if(copy_action==null || copy_action.temp==null){
                p_undo_info=null;
                return;
            }

            done=true;
            copy_thread.start();

            float b_x=0;
            float b_y=0;

            // Scale from bitmap to screen. Example: dst 500 wide for image_w 1000 gives r_x 0.5,
            // so touch x 260 with bound_rect[0] 10 maps to bitmap x 250 / 0.5 = 500.
            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            b_x=x-bound_rect[0];
            b_y=y-bound_rect[1];

            float xx=b_x/r_x;
            float yy=b_y/r_y;

            p_undo_info=new New_Undfo_info();
            New_Draw_info draw_info=new New_Draw_info();

            draw_info.type=pen_index;
            draw_info.paint_info.set(get_current_paint());
            draw_info.draw_path=new Path();
            draw_info.pts=new ArrayList<PointF>();

            draw_info.draw_path.moveTo(xx,yy);
            draw_info.pts.add(new PointF(xx,yy));

            p_undo_info.p_layer=layer;
            p_undo_info.draw_info=draw_info;

            // The entry is registered before drawing, so add_undo may bake the oldest step into
            // layer_bitmap at this point.
            layer.undo_list.add(p_undo_info);

            add_undo(p_undo_info);
            mX = x;
            mY = y;

            if(layer.final_bmp!=null) {

                Canvas canvas = new Canvas(layer.final_bmp);
                canvas.drawPath(p_undo_info.draw_info.draw_path, get_current_paint());
            }
        }
        /**
         * Ignores moves under 4 screen pixels on both axes. Otherwise it adds a quadratic segment
         * with the previous point as control and the midpoint as end: mX 100 and x 110 end the
         * segment at 105 before mapping.
         */
        private void paint_step2(float x, float y) {
            if(p_undo_info==null) return;


            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= 4 || dy >= 4) {

                float r_x=(float)dst.width()/image_w;
                float r_y=(float)dst.height()/image_h;
                float oo_x=mX-bound_rect[0];
                float oo_y=mY-bound_rect[1];

                float d_x=(mX + x)/2-bound_rect[0];
                float d_y=(mY + y)/2-bound_rect[1];
                float xx=d_x/r_x;
                float yy=d_y/r_y;

                p_undo_info.draw_info.pts.add(new PointF(xx,yy));

                p_undo_info.draw_info.draw_path.quadTo(oo_x/r_x,oo_y/r_y,xx, yy);
                mX = x;
                mY = y;



                New_Layer layer=get_current_layer();

                // Swaps in a clean pre-stroke copy and redraws the whole path, so each part of the
                // stroke is drawn once onto untouched pixels rather than over its own earlier
                // drawing. A ready copy from the queue is used when available, else a copy is made
                // here.
                layer.final_bmp.recycle();

                if(copy_action.copy_bmp.size()>0) layer.final_bmp=copy_action.copy_bmp.poll();
                else layer.final_bmp=copy_action.temp.copy(copy_action.temp.getConfig(),true);


                if(layer.final_bmp!=null) {




                    Canvas canvas=new Canvas(layer.final_bmp);
                    canvas.drawPath(p_undo_info.draw_info.draw_path,get_current_paint());
                }
            }
        }

        /**
         * Without a started stroke it only stops the copy thread. Otherwise it ends the path with
         * a straight line to the exact lift point and redraws it once more. done=false makes the
         * copy thread exit and recycle temp and unused copies. join waits for that cleanup before
         * the next stroke replaces copy_action.
         */
        private void paint_step3(float x, float y) {
            if(p_undo_info==null){
                done = false;
                try {
                    copy_thread.join();
                }catch (Exception e){

                }
                return;
            }

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;
            float b_x=x-bound_rect[0];
            float b_y=y-bound_rect[1];

            float xx=b_x/r_x;
            float yy=b_y/r_y;

            p_undo_info.draw_info.pts.add(new PointF(xx,yy));
            p_undo_info.draw_info.draw_path.lineTo(xx, yy);

            New_Layer layer=get_current_layer();

            layer.final_bmp.recycle();

            if(copy_action.copy_bmp.size()>0) layer.final_bmp=copy_action.copy_bmp.poll();
            else layer.final_bmp=copy_action.temp.copy(copy_action.temp.getConfig(),true);

            done=false;

            if(layer.final_bmp!=null) {
                Canvas canvas = new Canvas(layer.final_bmp);
                canvas.drawPath(p_undo_info.draw_info.draw_path,get_current_paint());
            }

            generate_undo();

            try {
                copy_thread.join();
            }catch (Exception e){

            }



        }

        /**
         * Starts a spray stroke. No path or snapshot is used, and the start point is kept in
         * bitmap coordinates.
         */
        private void paint2_step1(float x, float y){

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float oo_x,oo_y;
            oo_x=x-bound_rect[0];
            oo_y=y-bound_rect[1];
            p_undo_info=new New_Undfo_info();
            New_Draw_info draw_info=new New_Draw_info();

            draw_info.type=pen_index;
            draw_info.paint_info.set(get_current_paint());
            draw_info.pts=new ArrayList<PointF>();

            New_Layer layer=get_current_layer();

            p_undo_info.p_layer=layer;
            p_undo_info.draw_info=draw_info;

            layer.undo_list.add(p_undo_info);

            add_undo(p_undo_info);

            mX=oo_x/r_x;
            mY=oo_y/r_y;

            p_undo_info.draw_info.pts.add(new PointF(mX,mY));
        }

        /**
         * Spray is drawn straight onto final_bmp, segment by segment from the last point, with no
         * redraw of earlier segments.
         */
        private void paint2_step2(float x, float y){
            if(p_undo_info==null) return;

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float oo_x,oo_y;
            oo_x=x-bound_rect[0];
            oo_y=y-bound_rect[1];



            float xx=oo_x/r_x;
            float yy=oo_y/r_y;


            New_Layer layer=get_current_layer();
            Canvas canvas = new Canvas(layer.final_bmp);

            draw_fun.bhm_line_draw_spray(canvas,mX,mY,xx,yy,get_current_paint());


            // after draw bitmap ///
            p_undo_info.draw_info.pts.add(new PointF(xx,yy));

            mX = xx;
            mY = yy;


        }
        /**
         * Spray records no end point on lift, only finishing the undo data.
         */
        private void paint2_step3(float x, float y){
            if(p_undo_info==null){

                return;
            }

            generate_undo();
        }


        /**
         * Same start as spray; the entry's type comes from pen_index, so it records which tool
         * drew it.
         */
        private void paint3_step1(float x, float y){

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float oo_x,oo_y;
            oo_x=x-bound_rect[0];
            oo_y=y-bound_rect[1];
            p_undo_info=new New_Undfo_info();
            New_Draw_info draw_info=new New_Draw_info();

            draw_info.type=pen_index;
            draw_info.paint_info.set(get_current_paint());
            draw_info.pts=new ArrayList<PointF>();

            New_Layer layer=get_current_layer();

            p_undo_info.p_layer=layer;
            p_undo_info.draw_info=draw_info;

            layer.undo_list.add(p_undo_info);

            add_undo(p_undo_info);

            mX=oo_x/r_x;
            mY=oo_y/r_y;

            p_undo_info.draw_info.pts.add(new PointF(mX,mY));
        }

        /**
         * Draws each segment with bhm_line_draw2 directly onto final_bmp, using the FILL paint of
         * pen 2.
         */
        private void paint3_step2(float x, float y){
            if(p_undo_info==null) return;

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float oo_x,oo_y;
            oo_x=x-bound_rect[0];
            oo_y=y-bound_rect[1];



            float xx=oo_x/r_x;
            float yy=oo_y/r_y;


            New_Layer layer=get_current_layer();
            Canvas canvas = new Canvas(layer.final_bmp);

            draw_fun.bhm_line_draw2(canvas,mX,mY,xx,yy,get_current_paint());

            // after draw bitmap ///
            p_undo_info.draw_info.pts.add(new PointF(xx,yy));

            mX = xx;
            mY = yy;


        }
        private void paint3_step3(float x, float y){
            if(p_undo_info==null) return;
            generate_undo();
        }



        /**
         * Eraser start; its points are recorded like other tools, and the CLEAR paint is captured
         * into paint_info.
         */
        private void paint4_step1(float x, float y){

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float oo_x,oo_y;
            oo_x=x-bound_rect[0];
            oo_y=y-bound_rect[1];
            p_undo_info=new New_Undfo_info();
            New_Draw_info draw_info=new New_Draw_info();

            draw_info.type=pen_index;
            draw_info.paint_info.set(get_current_paint());
            draw_info.pts=new ArrayList<PointF>();

            New_Layer layer=get_current_layer();

            p_undo_info.p_layer=layer;
            p_undo_info.draw_info=draw_info;

            layer.undo_list.add(p_undo_info);

            add_undo(p_undo_info);

            mX=oo_x/r_x;
            mY=oo_y/r_y;

            p_undo_info.draw_info.pts.add(new PointF(mX,mY));
        }

        /**
         * bhm_line_clear with the CLEAR paint makes pixels along the segment transparent.
         */
        private void paint4_step2(float x, float y){
            if(p_undo_info==null) return;

            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float oo_x,oo_y;
            oo_x=x-bound_rect[0];
            oo_y=y-bound_rect[1];



            float xx=oo_x/r_x;
            float yy=oo_y/r_y;


            New_Layer layer=get_current_layer();
            Canvas canvas = new Canvas(layer.final_bmp);

            draw_fun.bhm_line_clear(canvas,mX,mY,xx,yy,get_current_paint());

            // after draw bitmap ///
            p_undo_info.draw_info.pts.add(new PointF(xx,yy));

            mX = xx;
            mY = yy;


        }
        private void paint4_step3(float x, float y){
            if(p_undo_info==null) return;
            generate_undo();
        }

        /**
         * Runs only on touch down inside the image bounds and not while another fill is in
         * progress. Bitmap coordinates are truncated, so 12.7 becomes pixel 12. A null result
         * records no undo step. Otherwise the partial result bitmap is drawn at its offset and
         * kept in fill_bitmap_info so add_undo can bake it later.
         */
        private void paint5_step1(float x, float y){
            if(!is_in_bound(x,y)) return;
            if(is_filling) return;
            float r_x=(float)dst.width()/image_w;
            float r_y=(float)dst.height()/image_h;

            float b_x,b_y;
            b_x=x-bound_rect[0];
            b_y=y-bound_rect[1];

            float xx=b_x/r_x;
            float yy=b_y/r_y;


            Fill_Image fill_image=new Fill_Image();

            is_filling=true;
            New_Layer layer=get_current_layer();
            Paint paint=get_current_paint();

            Fill_Image.Fill_Bitmap_Info bmp_info=
                    fill_image.fillColorToSameArea(layer.final_bmp, (int) xx, (int) yy, paint.getColor());

            if(bmp_info!=null){

                Canvas canvas = new Canvas(layer.final_bmp);
                canvas.drawBitmap(bmp_info.result,bmp_info.x,bmp_info.y,new Paint());

                New_Undfo_info undfo_info=new New_Undfo_info();
                New_Draw_info draw_info=new New_Draw_info();

                draw_info.type=pen_index;
                draw_info.fill_bitmap_info=bmp_info;
                undfo_info.p_layer=get_current_layer();
                undfo_info.draw_info=draw_info;

                layer.undo_list.add(undfo_info);

                p_undo_info=undfo_info;
                add_undo(undfo_info);

            }
            is_filling=false;


        }

        /**
         * Busy state is checked only on ACTION_DOWN and cached in state_is_busy, so a gesture that
         * starts busy has its MOVE and UP ignored as well. doing_action stays true from down to
         * up. The fill tool acts on down only. Other actions, such as cancel, fall through to
         * invalidate and return true.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getX();
            float y = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    state_is_busy=is_busy();
                    if(state_is_busy) return false;

                    doing_action=true;
                    if (pen_index==0) {
                        paint_step1(x, y);

                    } else if(pen_index==1){
                        paint2_step1(x,y);
                    }else if(pen_index==2){
                        paint3_step1(x,y);
                    }else if(pen_index==3){
                        paint4_step1(x,y);
                    }else if(pen_index==4){
                        paint5_step1(x,y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(state_is_busy) return false;
                    if (pen_index==0) {
                        paint_step2(x, y);
                    } else if(pen_index==1){
                        paint2_step2(x,y);
                    }else if(pen_index==2){
                        paint3_step2(x,y);
                    }else if(pen_index==3){
                        paint4_step2(x,y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if(state_is_busy) return false;
                    if (pen_index==0) {
                        paint_step3(x, y);
                    } else if(pen_index==1){
                        paint2_step3(x,y);
                    }else if(pen_index==2){
                        paint3_step3(x,y);
                    }else if(pen_index==3){
                        paint4_step3(x,y);
                    }
                    doing_action=false;
                    break;
            }


            invalidate();

            return true;
        }
    }
}
