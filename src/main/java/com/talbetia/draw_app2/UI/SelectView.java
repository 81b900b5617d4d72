/*
 * Adds a selection tool to the drawing canvas. In mode 4 a Select_bound touch listener lets the
 * user drag a rectangle (select type 0) or trace a polygon (select type 1), lifts the covered
 * pixels of the current layer's final_bmp into a floating select_bitmap, records an undo entry and
 * clears that area on the layer. The selection is kept as two corner points in view coordinates,
 * which map to image pixels by subtracting bound_rect and dividing by the ratio of dst size to
 * image size. onDraw redraws the floating bitmap there with the current rotation, and touches
 * inside it move or resize it. recover_select, reached when a new selection starts or from
 * set_mode while mode 4 is active, pastes the floating bitmap back into the layer as a new undo
 * entry; load_image, select_all and undo work on the same shared undo lists.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talbetia.draw_app2.API.Image_tool;
import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.Object.New_Undfo_info;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses layers, dst, src, bound_rect, draw_fun and the undo lists from Shape_draw_view. Every
 * image-to-view conversion here multiplies by scale = dst.width()/image_w (and the height
 * likewise) and adds bound_rect as the offset; for example, image x 100 at scale 0.5 with
 * bound_rect[0] 40 lands at view x 90.
 */
public class SelectView extends Shape_draw_view {

    /**
     * The bitmap last placed by load_image, with its source rect and its destination rect in image
     * pixels, centred on the canvas.
     */
    private Bitmap load_img = null;
    private RectF load_dst;
    private Rect load_src;

    /**
     * Optional callback; set_mode invokes it with the new mode after the base mode has changed.
     */
    public set_mode_action set_mode_action=null;
    /**
     * Rotation copied into every New_Draw_info built for the floating selection, both when onDraw
     * draws it and when paste commits it.
     */
    protected int rotate_axis=0;
    protected float rotate_angle=0;
    /**
     * Floating pixels lifted from the layer; non-null means a selection is waiting to be
     * committed. The view recycles it in recover_select and in the flip methods, so an old
     * reference to it must not be drawn afterwards.
     */
    public Bitmap select_bitmap = null;
    /**
     * 0 selects by rectangle and 1 by polygon in onTouch; any other value makes touches only
     * redraw.
     */
    private int select_type = 0;

    /**
     * Thin black outline used for the selection rectangle, its corner markers and the polygon
     * path.
     */
    protected Paint select_paint;
    /**
     * Opposite corners of the selection in view coordinates, in either order; get_rectf and
     * get_rect normalise them, and null on either means there is no selection.
     */
    public PointF select_p1=null;
    public PointF select_p2=null;
    /**
     * Rect at the origin sized to the lifted bitmap, used as the destination when copying pixels
     * out of the layer.
     */
    protected Rect select_src;
    /**
     * Outline of the polygon being traced, in view coordinates; polygon_step1 and polygon_step2
     * extend it and polygon_step3 empties it.
     */
    protected Path select_pts_path = new Path();

    /**
     * When true, rectangle and polygon selections shrink to the bounding box of their
     * non-transparent pixels via min_bound.
     */
    protected boolean need_min = false;

    public interface set_mode_action {
        public void do_action(int mode);
    }

    /**
     * Each constructor calls init so that select_paint exists before the first onDraw.
     */
    public SelectView(Context context) { super(context);init();}

    public SelectView(Context context, AttributeSet attrs) { super(context,attrs); init();}

    public SelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    /**
     * Places img centred on the canvas and commits it straight into the current layer. For
     * example, a 400x300 image on a 1000x800 canvas gets offsets (300, 250) and covers 300..700 by
     * 250..550; an image larger than the canvas gets negative offsets and overhangs on both sides.
     * The undo entry holds img itself as select_result, so the caller hands the bitmap over.
     * Returns the recorded draw info.
     */
    public New_Draw_info load_image(Bitmap img) {
        New_Draw_info draw_info;
        New_Undfo_info undo_info;
        int img_w = img.getWidth();
        int img_h = img.getHeight();

        int dlt_w=(image_w-img_w)/2;
        int dlt_h=(image_h-img_h)/2;

        load_img = img;
        load_src = new Rect(0, 0, img_w, img_h);
        load_dst = new RectF(dlt_w, dlt_h, dlt_w + img_w, dlt_h + img_h);

        New_Layer cur_layer = get_current_layer();
        undo_info = new New_Undfo_info();

        draw_info = new New_Draw_info();
        draw_info.select_result = load_img;
        draw_info.rotate_angle = 0;
        draw_info.rotate_axis = 0;
        draw_info.select_rect = new RectF(load_dst);

        undo_info.p_layer = cur_layer;
        undo_info.draw_info = draw_info;

        // The entry goes into both the layer's own list and the view-wide list, and undo removes
        // it from both together.
        cur_layer.undo_list.add(undo_info);
        add_undo(undo_info);

        // Draws onto final_bmp right away, so the layer shows the image without waiting for a
        // rebuild; final_bmp must exist here.
        Canvas g = new Canvas(cur_layer.final_bmp);
        draw_fun.paste(g, draw_info, cur_layer.final_bmp.getWidth(),
                cur_layer.final_bmp.getHeight());
        return draw_info;
    }

    /**
     * Normalises the two corners into a rect whose left and top are the minima; for example, p1
     * (120, 40) and p2 (20, 90) give (20, 40, 120, 90). Returns null when either corner is unset.
     * Each call returns a new RectF, so callers may shift and scale it in place.
     */
    public RectF get_rectf()
    {
        PointF p1,p2;
        p1 = select_p1;
        p2 = select_p2;
        if(p1==null||p2==null)
            return null;

        float min_x = p1.x > p2.x ? p2.x : p1.x;
        float max_x = p1.x > p2.x ? p1.x : p2.x;

        float min_y = p1.y > p2.y ? p2.y : p1.y;
        float max_y = p1.y > p2.y ? p1.y : p2.y;

        return new RectF(min_x,min_y,max_x,max_y);
    }

    /**
     * Same as get_rectf, but casts each edge to int, which truncates: (20.7, 40.2, 120.9, 90.5)
     * becomes (20, 40, 120, 90). Used for touch hit-testing and by select_all.
     */
    public Rect get_rect()
    {
        PointF p1,p2;
        p1 = select_p1;
        p2 = select_p2;
        if(p1==null||p2==null)
            return null;

        float min_x = p1.x > p2.x ? p2.x : p1.x;
        float max_x = p1.x > p2.x ? p1.x : p2.x;

        float min_y = p1.y > p2.y ? p2.y : p1.y;
        float max_y = p1.y > p2.y ? p1.y : p2.y;

        return new Rect((int)min_x, (int)min_y,
                (int)max_x,(int)max_y);
    }

    /**
     * Pops the newest entry from the view-wide list and removes the same object from its layer's
     * list, then rebuilds that layer's final_bmp from its remaining history via get_real_bitmap.
     * Does nothing while is_busy() reports work in progress.
     */
    public void undo(){
        if(is_busy())
            return;
        if(undo_list.size()>0) {
            int cur_index = undo_list.size() - 1;
            New_Undfo_info undo = undo_list.get(cur_index);
            undo.p_layer.undo_list.remove(undo);
            undo_list.remove(cur_index);

            undo.draw_info.clear_all();

            // The old cached result is recycled because it still shows the step that was undone.
            if (undo.p_layer.final_bmp != null) {
                undo.p_layer.final_bmp.recycle();
                undo.p_layer.final_bmp = null;
            }
            // A layer with no history left that is not the current one keeps final_bmp null, so
            // onDraw falls back to its layer_bitmap; the current layer is rebuilt anyway because
            // later edits draw into its final_bmp.
            if(undo.p_layer.undo_list.size()>0
                    ||undo.p_layer==get_current_layer())
                undo.p_layer.final_bmp = undo.p_layer.get_real_bitmap();
            // Drops the shape overlay and the selection corners so nothing on screen refers to the
            // state that was just undone.
            shape_info = null;
            action_type = 2;
            select_p1 = null;
            select_p2 = null;
            invalidate();
        }
    }

    /**
     * Selects the whole visible canvas. The corners go to dst's edges, and the rect is mapped to
     * image pixels with ceil; for example, with dst left and bound_rect[0] both 40 the left edge
     * becomes 0, and dst right 540 at scale 0.5 becomes 1000. The pixels are copied into
     * select_bitmap, an undo entry with that clear_rect is recorded and the area is cleared on the
     * layer, leaving the copy floating.
     */
    public void select_all() {
        select_p1 = new PointF(dst.left, dst.top);
        select_p2 = new PointF(dst.right, dst.bottom);

        Rect temp_rect = get_rect();
        if(temp_rect==null)
            return;

        // View pixels per image pixel; dividing by these turns view distances into image
        // distances.
        float scale_w = (float)dst.width() / image_w;
        float scale_h = (float)dst.height()/ image_h;

        float rect_t = temp_rect.top,rect_l = temp_rect.left;
        float rect_r = temp_rect.right,rect_b = temp_rect.bottom;

        rect_t -= bound_rect[1];
        rect_b -= bound_rect[1];

        rect_l -= bound_rect[0];
        rect_r -= bound_rect[0];

        rect_t /= scale_h;
        rect_b /= scale_h;

        rect_l /= scale_w;
        rect_r /= scale_w;

        temp_rect.left = (int)Math.ceil(rect_l);
        temp_rect.top = (int)Math.ceil(rect_t);
        temp_rect.right=(int)Math.ceil(rect_r);
        temp_rect.bottom=(int)Math.ceil(rect_b);

        // A zero-sized dst gives an empty rect, so nothing is lifted, although the corners stay
        // set.
        if(temp_rect.width()<=0||temp_rect.height()<=0)
            return;

        select_src=new Rect(0,0,temp_rect.width(), temp_rect.height());

        New_Layer layer = get_current_layer();
        select_bitmap = Bitmap.createBitmap(select_src.width(),
                select_src.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(select_bitmap);
        // The copy is taken before the clear below, so the floating bitmap keeps the original
        // pixels.
        canvas.drawBitmap(layer.final_bmp, temp_rect, select_src, new Paint());

        New_Undfo_info undo = new New_Undfo_info();
        New_Draw_info draw_info = new New_Draw_info();
        RectF select_rect = new RectF();
        select_rect.left = temp_rect.left;
        select_rect.top = temp_rect.top;
        select_rect.bottom = temp_rect.bottom;
        select_rect.right = temp_rect.right;
        draw_info.clear_rect = select_rect;

        undo.p_layer = layer;
        undo.draw_info = draw_info;
        layer.undo_list.add(undo);
        add_undo(undo);

        Canvas g = new Canvas(layer.final_bmp);
        draw_fun.clear_rect(g, draw_info);
    }

    /**
     * Mirrors the floating bitmap top to bottom with a (1, -1) scale. createBitmap builds a new
     * bitmap, so the old one is recycled and replaced. Does nothing when no selection is floating.
     */
    public void reverse_temp_h(){
        if(select_bitmap!=null) {
            Matrix m = new Matrix();
            float m_x = 1.0f;
            float m_y = -1.0f;
            m.preScale(m_x, m_y);
            Bitmap new_bitmap = Bitmap.createBitmap(select_bitmap, 0, 0,
                    select_bitmap.getWidth(), select_bitmap.getHeight(),
                    m, false);
            select_bitmap.recycle();
            select_bitmap = new_bitmap;
        }
    }

    /**
     * Mirrors the floating bitmap left to right with a (-1, 1) scale, using the same
     * replace-and-recycle step as reverse_temp_h.
     */
    public void reverse_temp_w(){
        if(select_bitmap!=null) {
            Matrix m = new Matrix();
            float m_x = -1.0f;
            float m_y = 1.0f;
            m.preScale(m_x, m_y);
            Bitmap new_bitmap = Bitmap.createBitmap(select_bitmap, 0, 0,
                    select_bitmap.getWidth(), select_bitmap.getHeight(),
                    m, false);
            select_bitmap.recycle();
            select_bitmap = new_bitmap;
        }
    }

    private void init(){
        select_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        select_paint.setAntiAlias(true);
        select_paint.setDither(true);
        select_paint.setStyle(Paint.Style.STROKE);
        select_paint.setStrokeWidth(1);
        select_paint.setColor(Color.BLACK);
    }

    /**
     * The mode check runs before super.set_mode, so get_mode() still returns the old mode. If
     * selection mode was active, the floating bitmap is committed and the outline cleared before
     * switching; the same happens when mode 4 is set again while it is already active.
     */
    public void set_mode(int mode){
        if(get_mode()==4) {
            recover_select();
            select_p1 = null;
            select_p2 = null;
            invalidate();
        }
        super.set_mode(mode);
        // Mode 4 gets a new Select_bound listener each time, so per-gesture state such as the
        // polygon points starts empty.
        if(mode==4) {
            setOnTouchListener(new Select_bound());
        }
        if(set_mode_action!=null) {
            set_mode_action.do_action(mode);
        }
    }

    /**
     * Finds the bounding box of the pixels with non-zero alpha in new_bitmap and appends it to
     * data as bitmap-local left, top, exclusive right and exclusive bottom. It also returns that
     * box in view coordinates, placed relative to the current selection's top-left corner, so
     * select_p1 and select_p2 must be set. For example, a 10x10 bitmap with opaque pixels only in
     * columns 2 to 5 gives left 2 and right 6.
     */
    public RectF min_bound(Bitmap new_bitmap,List<Float> data){

        int new_w = new_bitmap.getWidth();
        int new_h = new_bitmap.getHeight();

        // The box starts inverted so that any opaque pixel tightens it. A fully transparent 10x10
        // bitmap leaves the data as (10, 10, 1, 1), whose negative width the callers treat as
        // nothing to select.
        float min_x = new_w;
        float max_x = 0;
        float min_y = new_h;
        float max_y = 0;

        int[] bmp_pixels = new int[new_w * new_h];
        new_bitmap.getPixels(bmp_pixels, 0, new_w, 0, 0, new_w, new_h);

        for(int j=0;j<new_h;j++) {
            for(int i=0;i<new_w;i++) {
                float alpha = Color.alpha(bmp_pixels[j * new_w + i]);
                if(alpha!=0) {
                    min_x = Math.min(min_x, i);
                    max_x = Math.max(max_x, i);
                    min_y = Math.min(min_y, j);
                    max_y = Math.max(max_y, j);
                }
            }
        }

        // The selection rect is taken to image space, offset by the box and mapped back to view
        // space, so the box sits where those pixels were lifted from.
        RectF surplus_rect = get_rectf();
        float scale_w = (float)dst.width() / image_w;
        float scale_h = (float)dst.height()/ image_h;

        surplus_rect.left -= bound_rect[0];
        surplus_rect.right -= bound_rect[0];

        surplus_rect.top -= bound_rect[1];
        surplus_rect.bottom -= bound_rect[1];

        surplus_rect.left /= scale_w;
        surplus_rect.right /= scale_w;

        surplus_rect.top/= scale_h;
        surplus_rect.bottom/= scale_h;

        float bundle_left = surplus_rect.left;
        float bundle_top = surplus_rect.top;

        surplus_rect.left = bundle_left + min_x;
        surplus_rect.top = bundle_top + min_y;
        // Adding 1 turns the last opaque index into an exclusive edge.
        surplus_rect.right = bundle_left + max_x + 1;
        surplus_rect.bottom = bundle_top + max_y + 1;

        surplus_rect.left *= scale_w;
        surplus_rect.right *= scale_w;

        surplus_rect.top *= scale_h;
        surplus_rect.bottom *= scale_h;

        surplus_rect.left += bound_rect[0];
        surplus_rect.right += bound_rect[0];

        surplus_rect.top += bound_rect[1];
        surplus_rect.bottom += bound_rect[1];

        data.add(min_x);
        data.add(min_y);
        data.add(max_x + 1);
        data.add(max_y + 1);

        return surplus_rect;
    }

    /**
     * Draws the layers bottom to top inside dst, then the grid, and in selection mode the floating
     * bitmap, its outline, its corner markers and any polygon path. Draws nothing while there are
     * no layers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (layers.size() > 0) {
            canvas.save();
            // Clipping to dst keeps the floating selection and the overlays from drawing outside
            // the canvas area.
            canvas.clipRect(dst);

            fill_white1(canvas);

            for (int i = 0; i < layers.size(); i++) {
                New_Layer layer = layers.get(i);
                if (layer.visible) {
                    // Loads the layer's own drawing settings into the shared bitmap_paint before
                    // each layer is drawn.
                    layer.get_layer_paint_info(bitmap_paint);

                    // final_bmp caches the layer with its history applied; when it is null, for
                    // example after undo emptied a non-current layer's history, the raw
                    // layer_bitmap is shown instead.
                    if (layer.final_bmp != null)
                        canvas.drawBitmap(layer.final_bmp, src, dst,
                                bitmap_paint);
                    else
                        canvas.drawBitmap(layer.layer_bitmap, src, dst,
                                bitmap_paint);

                    // The shape still being edited is drawn right above its own layer, so higher
                    // layers cover it.
                    if(i==layer_index&&shape_info!=null){
                        float scale_w = (float)dst.width() / image_w;
                        float scale_h = (float)dst.height()/ image_h;
                        shape_info.draw_bitmap(canvas, scale_w, scale_h,
                                bound_rect[0],bound_rect[1]);
                    }
                }
            }

            if (show_grid)
                canvas.drawBitmap(grid_bitmap, src, dst, new Paint());
            fill_white2(canvas);


            if (get_mode() == 4) {
                RectF surplus_rect = get_rectf();
                if (surplus_rect != null) {
                    // The floating pixels are drawn live in view coordinates with the current
                    // rotation; they become part of a layer only when paste runs.
                    if (select_bitmap != null) {
                        New_Draw_info draw_info = new New_Draw_info();
                        draw_info.select_result = select_bitmap;
                        draw_info.rotate_angle = rotate_angle;
                        draw_info.rotate_axis = rotate_axis;
                        draw_info.select_rect = new RectF(
                                surplus_rect.left, surplus_rect.top,
                                surplus_rect.right, surplus_rect.bottom);
                        paste(canvas, draw_info, dst.width(),
                                dst.height());
                    }
                    canvas.drawRect(surplus_rect, select_paint);
                    draw_scale(canvas,surplus_rect);
                }

                canvas.drawPath(select_pts_path,select_paint);
            }

            // The clip is restored before the control points are drawn, so handles near the edge
            // are not cut off by dst.
            canvas.restore();
            draw_shape_point(canvas);
        }
    }

    /**
     * Both rotation setters take effect at the next redraw and are copied into the undo entry when
     * the selection is committed.
     */
    public void set_rotate_axis(int axis)
    {
        rotate_axis = axis;
    }

    public void set_rotate_angle(float angle){
        rotate_angle = angle;
    }

    /**
     * Marks each corner with a diagonal running 10% of the width and height inward, ending in two
     * short strokes from 5% to 10% that form an arrow tip. For a 200x100 rect the top-left
     * diagonal ends at (left+20, top+10), with strokes starting at x left+10 and at y top+5. The
     * markers sit inside the 20% corner zones that is_in_rect treats as resize handles.
     */
    protected void draw_scale(Canvas canvas,RectF select_rectf){

        float rect_width = select_rectf.width();
        float rect_height = select_rectf.height();

        float scale_x = rect_width * 0.1f;
        float scale_y = rect_height * 0.1f;

        canvas.drawLine(select_rectf.left,select_rectf.top,
                select_rectf.left + scale_x,
                select_rectf.top + scale_y,select_paint);
        canvas.drawLine(select_rectf.left + rect_width * 0.05f,
                select_rectf.top + scale_y,
                select_rectf.left + scale_x,
                select_rectf.top + scale_y, select_paint);
        canvas.drawLine(select_rectf.left + scale_x,
                select_rectf.top + rect_height * 0.05f,
                select_rectf.left + scale_x,
                select_rectf.top + scale_y, select_paint);

        canvas.drawLine(select_rectf.right,
                select_rectf.bottom,select_rectf.right - scale_x,
                select_rectf.bottom - scale_y,select_paint);
        canvas.drawLine(select_rectf.right - scale_x,
                select_rectf.bottom - rect_height * 0.05f,
                select_rectf.right - scale_x,
                select_rectf.bottom - scale_y, select_paint);
        canvas.drawLine(select_rectf.right - rect_width * 0.05f,
                select_rectf.bottom - scale_y,
                select_rectf.right - scale_x,
                select_rectf.bottom - scale_y, select_paint);

        canvas.drawLine(select_rectf.left,select_rectf.bottom,
                select_rectf.left + scale_x,
                select_rectf.bottom - scale_y, select_paint);
        canvas.drawLine(select_rectf.left + rect_width * 0.05f,
                select_rectf.bottom - scale_y,
                select_rectf.left + scale_x,
                select_rectf.bottom - scale_y, select_paint);
        canvas.drawLine(select_rectf.left + scale_x,
                select_rectf.bottom - rect_height * 0.05f,
                select_rectf.left + scale_x,
                select_rectf.bottom - scale_y, select_paint);

        canvas.drawLine(select_rectf.right,select_rectf.top,
                select_rectf.right - scale_x,
                select_rectf.top + scale_y, select_paint);
        canvas.drawLine(select_rectf.right - scale_x,
                select_rectf.top + rect_height * 0.05f,
                select_rectf.right - scale_x,
                select_rectf.top + scale_y, select_paint);
        canvas.drawLine(select_rectf.right - rect_width * 0.05f,
                select_rectf.top + scale_y,
                select_rectf.right - scale_x,
                select_rectf.top + scale_y,select_paint);
    }

    /**
     * Draws a circle of radius 20 at each control point of the current shape, mapping image
     * coordinates to the view with the scale and the bound_rect offset.
     */
    protected void draw_shape_point(Canvas canvas){
        if(shape_info!=null){
            canvas.clipRect(0, 0, getWidth(), getHeight());
            float scale_w = (float)dst.width() / image_w;
            float scale_h = (float)dst.height()/ image_h;
            // shape type 3 shows three control points, the others two
            int size = 2;
            if (shape_info.type != 3)
                size = 1;
            for(int i=0;i<shape_info.p_list.size();i++) {
                PointF pf = shape_info.p_list.get(i);
                float rx = pf.x;
                float ry = pf.y;
                rx *= scale_w;
                ry *= scale_h;
                rx += bound_rect[0];
                ry += bound_rect[1];

                canvas.drawCircle(rx, ry, 20, circle_paint);
                // The loop stops after index size, so at most size + 1 points are drawn even when
                // p_list holds more.
                if(i==size)
                    break;
            }
        }
    }

    /**
     * Commits the floating bitmap into the current layer. The selection rect is mapped back to
     * image pixels (for example, view left 90 with bound_rect[0] 40 at scale 0.5 becomes 100), and
     * draw_fun.paste draws the bitmap there with the current rotation. Returns without recording
     * anything when nothing floats or the rect is empty. select_bitmap itself stays floating.
     */
    public void paste(){
        if (select_bitmap != null) {
            New_Undfo_info undo;
            New_Layer cur_layer;
            New_Draw_info draw_info;
            RectF s_rect = get_rectf();
            if (s_rect == null || s_rect.width() <= 0 || s_rect.height() <= 0)
                return;

            float scale_w = (float)dst.width() / image_w;
            float scale_h = (float)dst.height()/ image_h;

            s_rect.left -= bound_rect[0];
            s_rect.left /= scale_w;

            s_rect.right -= bound_rect[0];
            s_rect.right /= scale_w;

            s_rect.top -= bound_rect[1];
            s_rect.top /= scale_h;

            s_rect.bottom -= bound_rect[1];
            s_rect.bottom /= scale_h;

            cur_layer = get_current_layer();

            undo = new New_Undfo_info();
            draw_info = new New_Draw_info();
            // A mutable copy is stored so the undo entry keeps its pixels after recover_select
            // recycles select_bitmap.
            draw_info.select_result = select_bitmap.copy(
                    select_bitmap.getConfig(), true);
            draw_info.rotate_angle = rotate_angle;
            draw_info.rotate_axis = rotate_axis;
            draw_info.select_rect = new RectF(s_rect);

            undo.p_layer = cur_layer;
            undo.draw_info = draw_info;

            cur_layer.undo_list.add(undo);
            add_undo(undo);

            Canvas g = new Canvas(cur_layer.final_bmp);
            draw_fun.paste(g, draw_info, cur_layer.final_bmp.getWidth(),
                    cur_layer.final_bmp.getHeight());
        }
    }

    /**
     * Finishes a selection: pastes it, then releases the floating bitmap and clears both corners.
     * With no bitmap floating nothing changes, including any corners left by an empty selection.
     */
    public void recover_select(){
        if (select_bitmap != null) {
            paste();
            select_bitmap.recycle();
            select_bitmap = null;
            select_p1 = null;
            select_p2 = null;
        }
    }

    /**
     * 0 for rectangle and 1 for polygon; takes effect at the next touch-down.
     */
    public void set_select_type(int type)
    {
        select_type = type;
    }

    /**
     * True for any type other than rectangle selection.
     */
    public boolean is_non_shape() {
        return select_type != 0;
    }

    /**
     * Applies only to selections made after the call.
     */
    public void set_need_min(boolean need)
    {
        need_min = need;
    }

    /**
     * Touch handler installed in mode 4. On touch-down each gesture decides whether it starts a
     * new selection or moves or resizes the existing one, and keeps that choice in action until
     * touch-up.
     */
    private class Select_bound implements OnTouchListener {
        /**
         * Polygon vertices in image pixels, rebuilt for each traced polygon.
         */
        private ArrayList<PointF> pts = new ArrayList<>();
        /**
         * -1 draws a new selection, 0 moves it, and 1 to 4 resize it from a corner, as returned by
         * is_in_rect.
         */
        private int action = 0;
        /**
         * Previous touch point; moving and resizing apply the delta from it and then update it.
         */
        private PointF temp_p = new PointF(0, 0);

        private boolean can_move() {
            return !(select_p1 == null || select_p2 == null);
        }

        // -1: outside, 0: inside (move), 1..4: corner handles (scale)
        private int is_in_rect(Rect rect, float x, float y) {
            // The corner zones are 20% of the width and height and are tested after the interior,
            // so they take priority. In rect (0, 0, 100, 50), (10, 5) gives 1, (95, 45) gives 2,
            // (5, 45) gives 3, (95, 5) gives 4 and (50, 25) gives 0. On a very small rect the
            // zones overlap and the first matching branch wins.
            int result = -1;
            if (x >= rect.left && x <= rect.right && y >= rect.top
                    && y <= rect.bottom)
                result = 0;
            //left top
            float dlt_w0 = rect.width() * 0.2f;
            float dlt_h0 = rect.height() * 0.2f;

            if (x >= rect.left && x <= rect.left + dlt_w0 && y >= rect.top
                    && y <= rect.top + dlt_h0) {
                result = 1;
            } else if (x <= rect.right && x >= rect.right - dlt_w0
                    && y <= rect.bottom
                    && y >= rect.bottom - dlt_h0) {
                result = 2;
            } else if (x >= rect.left && x <= rect.left + dlt_w0
                    && y <= rect.bottom
                    && y >= rect.bottom - dlt_h0) {
                result = 3;
            } else if (x <= rect.right && x >= rect.right - dlt_w0
                    && y >= rect.top
                    && y <= rect.top + dlt_h0) {
                result = 4;
            }
            return result;
        }

        /**
         * Handles a touch-down outside any selection: commits the previous floating selection,
         * then starts a zero-size rect at the touch when is_in_bound accepts it. Otherwise the
         * corners keep what recover_select left; if those are null, the first move sets select_p1.
         */
        private void select_rect_1(float x, float y) {
            recover_select();
            if (is_in_bound(x, y))
            {
                select_p1 = new PointF(x, y);
                select_p2 = new PointF(x, y);
            }
        }

        /**
         * Handles dragging a new rectangle. The point is clamped to dst so the selection cannot
         * extend past the canvas, then becomes the moving corner select_p2, or select_p1 when no
         * corner was set at touch-down.
         */
        private void select_rect_2(float x, float y) {
            if (x < dst.left)
                x = dst.left;
            if (x > dst.right)
                x = dst.right;

            if (y < dst.top)
                y = dst.top;
            if (y > dst.bottom)
                y = dst.bottom;

            if (select_p1 == null)
                select_p1 = new PointF(x, y);
            else
                select_p2 = new PointF(x, y);

        }

        /**
         * Handles touch-up of a new rectangle. After the same clamping it lifts the covered pixels
         * off the current layer into select_bitmap, records an undo entry with the cleared rect
         * and clears that rect on the layer. It then snaps the corners to the whole-pixel rect in
         * view coordinates.
         */
        private void select_rect_3(float x, float y) {
            if (x < dst.left)
                x = dst.left;
            if (x > dst.right)
                x = dst.right;

            if (y < dst.top)
                y = dst.top;
            if (y > dst.bottom)
                y = dst.bottom;

            if (select_p1 == null)
                select_p1 = new PointF(x, y);
            else
                select_p2 = new PointF(x, y);

            float scale_w, scale_h;
            RectF select_rect = get_rectf();
            // Null when only one corner exists, for example after a tap outside the bound with no
            // drag.
            if (select_rect == null)
                return;

            scale_w = (float)dst.width() / image_w;
            scale_h = (float)dst.height()/ image_h;

            select_rect.left -= bound_rect[0];
            select_rect.left /= scale_w;

            select_rect.right -= bound_rect[0];
            select_rect.right /= scale_w;

            select_rect.top -= bound_rect[1];
            select_rect.top /= scale_h;

            select_rect.bottom -= bound_rect[1];
            select_rect.bottom /= scale_h;

            // A plain tap leaves a zero-size rect and stops here with no bitmap and no undo entry,
            // although the corners stay set.
            if (select_rect.width() <= 0 || select_rect.height() <= 0)
                return;

            Rect read_select_rect = new Rect();
            // roundOut floors left and top and ceils right and bottom, so 10.3 to 20.6 becomes 10
            // to 21 and partly covered pixels are included.
            select_rect.roundOut(read_select_rect);

            select_src = new Rect(0, 0,
                    read_select_rect.width(),
                    read_select_rect.height());
            New_Layer layer = get_current_layer();
            select_bitmap = Bitmap.createBitmap(select_src.width(),
                    select_src.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(select_bitmap);
            canvas.drawBitmap(layer.final_bmp, read_select_rect,
                    select_src, new Paint());

            boolean need_pass = true;

            // For trimming, data holds the opaque box relative to the lifted bitmap, so adding
            // read_select_rect's origin gives layer pixels; origin 10 with data left 2 and right 6
            // gives 12 to 16. The pixels are then copied again from the layer for that smaller
            // rect.
            if(need_min) {
                List<Float> data = new ArrayList<>();
                RectF nm_rect = min_bound(select_bitmap, data);

                // When the trimmed rect is not empty, these corners are replaced at the end by the
                // corners of the trimmed integer rect.
                select_p1.x = nm_rect.left;
                select_p1.y = nm_rect.top;

                select_p2.x = nm_rect.right;
                select_p2.y = nm_rect.bottom;

                float temp_l = data.get(0);
                float temp_t = data.get(1);
                float temp_r = data.get(2);
                float temp_b = data.get(3);

                float src_l = read_select_rect.left;
                float src_t = read_select_rect.top;

                read_select_rect.left = (int)(src_l + temp_l);
                read_select_rect.top = (int)(src_t + temp_t);

                read_select_rect.right = (int)(src_l + temp_r);
                read_select_rect.bottom = (int)(src_t + temp_b);

                select_src = new Rect(0, 0,
                        read_select_rect.width(),
                        read_select_rect.height());

                select_bitmap.recycle();

                // A fully transparent selection trims to an empty rect, so no bitmap floats and
                // nothing is cleared.
                if(select_src.width() > 0 && select_src.height() > 0) {
                    select_bitmap = Bitmap.createBitmap(select_src.width(),
                            select_src.height(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(select_bitmap);
                    canvas.drawBitmap(layer.final_bmp, read_select_rect,
                            select_src, new Paint());
                }else {
                    select_bitmap = null;
                    need_pass = false;
                }
            }

            if(!need_pass)
                return;

            New_Undfo_info undo = new New_Undfo_info();
            New_Draw_info draw_info = new New_Draw_info();
            // Kept in image pixels here and turned back into view coordinates below, after the
            // undo step is recorded.
            RectF src_rect = new RectF(read_select_rect);

            draw_info.clear_rect = new RectF(read_select_rect);

            undo.p_layer = layer;
            undo.draw_info = draw_info;
            layer.undo_list.add(undo);
            add_undo(undo);

            // The clear runs after the copy above, so the lifted pixels survive while the layer
            // shows a hole.
            Canvas g = new Canvas(layer.final_bmp);
            draw_fun.clear_rect(g, draw_info);

            src_rect.left *= scale_w;
            src_rect.left += bound_rect[0];

            src_rect.right *= scale_w;
            src_rect.right += bound_rect[0];

            src_rect.top *= scale_h;
            src_rect.top += bound_rect[1];

            src_rect.bottom *= scale_h;
            src_rect.bottom += bound_rect[1];

            // The corners now follow whole image pixels, so the outline matches the lifted bitmap.
            select_p1 = new PointF(src_rect.left, src_rect.top);
            select_p2 = new PointF(src_rect.right, src_rect.bottom);
        }

        /**
         * Shifts both corners by the movement since the last event; temp_p (100, 100) and a touch
         * at (110, 95) move them by (10, -5). Nothing is clamped, so a selection can be dragged
         * partly past dst.
         */
        private void move_rect(float x, float y) {
            if (!can_move())
                return;

            float pl_x = x - temp_p.x;
            float pl_y = y - temp_p.y;

            select_p1.x += pl_x;
            select_p1.y += pl_y;

            select_p2.x += pl_x;
            select_p2.y += pl_y;

            temp_p.x = x;
            temp_p.y = y;
        }

        /**
         * Resizes by moving only the corner that currently holds the dragged side, because
         * select_p1 and select_p2 may be in either order. For handle 1 with p1 (100, 100) and p2
         * (50, 150), a drag of -10 in x moves p2.x to 40, since p2 holds the left edge. Dragging
         * past the opposite side flips the rect, which get_rectf normalises; the floating bitmap
         * is stretched to the new rect when drawn.
         */
        private void scale(float x, float y) {
            if (!can_move())
                return;
            float pl_x = x - temp_p.x;
            float pl_y = y - temp_p.y;
            switch (action) {
                // Top-left: moves whichever corner holds the smaller x and whichever holds the
                // smaller y.
                case 1:
                    if (select_p1.x < select_p2.x)
                        select_p1.x += pl_x;
                    else
                        select_p2.x += pl_x;
                    if (select_p1.y < select_p2.y)
                        select_p1.y += pl_y;
                    else
                        select_p2.y += pl_y;
                    temp_p.x = x;
                    temp_p.y = y;
                    break;
                // Bottom-right: moves the corners holding the larger x and the larger y.
                case 2:
                    if (select_p1.x < select_p2.x)
                        select_p2.x += pl_x;
                    else
                        select_p1.x += pl_x;
                    if (select_p1.y < select_p2.y)
                        select_p2.y += pl_y;
                    else
                        select_p1.y += pl_y;
                    temp_p.x = x;
                    temp_p.y = y;
                    break;
                // Bottom-left: moves the corners holding the smaller x and the larger y.
                case 3:
                    if (select_p1.x < select_p2.x)
                        select_p1.x += pl_x;
                    else
                        select_p2.x += pl_x;
                    if (select_p1.y < select_p2.y)
                        select_p2.y += pl_y;
                    else
                        select_p1.y += pl_y;
                    temp_p.x = x;
                    temp_p.y = y;
                    break;
                // Top-right: moves the corners holding the larger x and the smaller y.
                case 4:
                    if (select_p1.x < select_p2.x)
                        select_p2.x += pl_x;
                    else
                        select_p1.x += pl_x;
                    if (select_p1.y < select_p2.y)
                        select_p1.y += pl_y;
                    else
                        select_p2.y += pl_y;
                    temp_p.x = x;
                    temp_p.y = y;
                    break;
            }
        }

        /**
         * Starts a polygon. Commits any floating selection and clears the corners so no rectangle
         * outline shows while tracing. The first vertex is stored in image pixels, while the path
         * keeps view coordinates.
         */
        private void polygon_step1(float x, float y) {
            recover_select();

            float  scale_w = (float)dst.width() / image_w;
            float  scale_h = (float)dst.height()/ image_h;

            float new_x = x - bound_rect[0];
            float new_y = y - bound_rect[1];

            select_p1 = null;
            select_p2 = null;

            pts.clear();
            pts.add(new PointF(new_x / scale_w, new_y / scale_h));

            select_pts_path.moveTo(x, y);
        }

        /**
         * Adds one vertex per move event, so the polygon has as many vertices as events received.
         */
        private void polygon_step2(float x, float y) {

            float scale_w = (float)dst.width() / image_w;
            float scale_h = (float)dst.height()/ image_h;

            float new_x = x - bound_rect[0];
            float new_y = y - bound_rect[1];

            pts.add(new PointF(new_x / scale_w, new_y / scale_h));
            select_pts_path.lineTo(x, y);
        }

        /**
         * Closes the polygon at the release point and lifts the pixels inside it from the current
         * layer. It records an undo entry that carries the lifted pixels and their source rect for
         * draw_fun.clear_by_bitmap.
         */
        private void polygon_step3(float x, float y) {

            select_pts_path.lineTo(x, y);
            // The path is emptied right away, so the traced outline disappears once the lifted
            // bitmap takes over.
            select_pts_path.reset();

            float scale_w = (float)dst.width() / image_w;
            float scale_h = (float)dst.height()/ image_h;

            float new_x = x - bound_rect[0];
            float new_y = y - bound_rect[1];

            pts.add(new PointF(new_x / scale_w,
                    new_y / scale_h));
            New_Layer layer = get_current_layer();

            int new_w = layer.final_bmp.getWidth();
            int new_h = layer.final_bmp.getHeight();

            // Bounding box of the vertices, clamped to the layer bitmap so that the copy below
            // stays within its pixels.
            Rect select_rect = Image_tool.find_min_rect(pts);

            if (select_rect.left < 0)
                select_rect.left = 0;

            if (select_rect.right > new_w)
                select_rect.right = new_w;

            if (select_rect.top < 0)
                select_rect.top = 0;

            if (select_rect.bottom > new_h)
                select_rect.bottom = new_h;

            // The corners are set in view coordinates before the size check, so a degenerate
            // polygon still leaves them set but lifts nothing.
            select_p1 = new PointF(select_rect.left, select_rect.top);
            select_p2 = new PointF(select_rect.right, select_rect.bottom);

            select_p1.x *= scale_w;
            select_p1.x += bound_rect[0];

            select_p1.y *= scale_h;
            select_p1.y += bound_rect[1];

            select_p2.x *= scale_w;
            select_p2.x += bound_rect[0];

            select_p2.y *= scale_h;
            select_p2.y += bound_rect[1];

            if (select_rect.width() <= 0 || select_rect.height() <= 0)
                return;
            select_src = new Rect(0, 0,
                    select_rect.width(),
                    select_rect.height());
            select_bitmap = Bitmap.createBitmap(select_src.width(),
                    select_src.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(select_bitmap);
            canvas.drawBitmap(layer.final_bmp, select_rect, select_src,
                    new Paint());

            int bmp_w = select_bitmap.getWidth();
            int bmp_h = select_bitmap.getHeight();

            int[] bmp_pixels = new int[bmp_w * bmp_h];
            select_bitmap.getPixels(bmp_pixels, 0, bmp_w, 0, 0, bmp_w, bmp_h);

            int index = 0;

            // keep only the pixels inside the drawn polygon
            for (int i = 0; i < bmp_h; i++) {
                for (int j = 0; j < bmp_w; j++) {
                    // index and i * bmp_w + j address the same pixel. Transparent pixels are
                    // skipped because setting them to 0 would change nothing.
                    int pixel = bmp_pixels[index];
                    if (pixel != Color.TRANSPARENT) {
                        PointF new_p = new PointF(select_rect.left + j,
                                select_rect.top + i);
                        // Points are tested in layer pixel coordinates, the same space as pts, by
                        // adding the rect origin to the position in the bitmap.
                        if (!Image_tool.pointInPolygon(pts, new_p))
                            bmp_pixels[i * bmp_w + j] = 0;
                    }
                    index++;
                }
            }

            select_bitmap.setPixels(bmp_pixels, 0, bmp_w, 0, 0, bmp_w, bmp_h);

            New_Undfo_info undo = new New_Undfo_info();
            New_Draw_info draw_info2 = new New_Draw_info();
            // The masked array is stored, so the entry describes only the pixels inside the
            // polygon.
            draw_info2.clear_pixels = bmp_pixels;
            draw_info2.clear_bitmap_src_rect = select_rect;

            undo.p_layer = layer;
            undo.draw_info = draw_info2;

            boolean need_pass = true;

            // Trimming here crops from select_bitmap itself using the bitmap-local new_rect,
            // because copying from the layer again would bring back the pixels masked out above.
            // select_rect is moved into layer pixels, and clear_pixels is refreshed to match the
            // cropped bitmap.
            if(need_min) {
                List<Float> data = new ArrayList<>();
                RectF nm_rect = min_bound(select_bitmap, data);
                // Unlike the rectangle path, these trimmed view corners stay as the final ones.
                select_p1.x = nm_rect.left;
                select_p1.y = nm_rect.top;

                select_p2.x = nm_rect.right;
                select_p2.y = nm_rect.bottom;

                float temp_l = data.get(0);
                float temp_t = data.get(1);
                float temp_r = data.get(2);
                float temp_b = data.get(3);

                float src_l = select_rect.left;
                float src_t = select_rect.top;

                select_rect.left = (int)(src_l + temp_l);
                select_rect.top = (int)(src_t + temp_t);

                select_rect.right = (int)(src_l + temp_r);
                select_rect.bottom = (int)(src_t + temp_b);

                select_src = new Rect(0, 0,
                        select_rect.width(),
                        select_rect.height());

                if(select_src.width() > 0 && select_src.height() > 0) {
                    Bitmap new_bmp = Bitmap.createBitmap(select_src.width(),
                            select_src.height(), Bitmap.Config.ARGB_8888);
                    Rect new_rect = new Rect((int)temp_l,
                            (int)temp_t,(int)temp_r, (int)temp_b);
                    Canvas g = new Canvas(new_bmp);
                    Paint paint = new Paint();
                    g.drawBitmap(select_bitmap, new_rect, select_src,
                            paint);
                    select_bitmap.recycle();
                    select_bitmap = new_bmp;

                    int w = select_bitmap.getWidth();
                    int h = select_bitmap.getHeight();

                    int[] pixels = new int[w * h];
                    select_bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    draw_info2.clear_pixels = pixels;
                    // This reassigns the same Rect object, which was already shifted in place
                    // above.
                    draw_info2.clear_bitmap_src_rect = select_rect;
                }else
                    need_pass = false;
            }

            // A fully transparent polygon records no undo entry and leaves the layer unchanged.
            if(!need_pass)
                return;

            layer.undo_list.add(undo);
            add_undo(undo);
            draw_fun.clear_by_bitmap(layer.final_bmp, draw_info2);
        }

        /**
         * Dispatches each event by select_type and by the action fixed at touch-down. doing_action
         * stays raised for the whole gesture, and every event triggers a redraw and is consumed by
         * returning true.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // ACTION_MASK drops the pointer index, so secondary-pointer events fall outside these
            // cases and only cause a redraw.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    doing_action = true;
                    // Defaults to starting a new selection; only a hit on the existing rect
                    // changes this.
                    action = -1;

                    if (select_type == 0) {

                        // The hit test uses the truncated int rect of the current selection.
                        Rect select_rect = get_rect();
                        if (select_rect != null)
                            action = is_in_rect(select_rect, x, y);
                        // A hit stores the touch as the reference point for move or resize deltas.
                        if (action == -1)
                            select_rect_1(x, y);
                        else if (action >= 0)
                            temp_p = new PointF(x, y);
                    } else if (select_type == 1) {
                        Rect temp_select_rect = get_rect();
                        if (temp_select_rect != null)
                            action = is_in_rect(temp_select_rect, x, y);
                        if (action == -1)
                            polygon_step1(x, y);
                        else if (action >= 0)
                            temp_p = new PointF(x, y);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (select_type == 0) {
                        if (action == -1)
                            select_rect_2(x, y);
                        else if (action == 0)
                            move_rect(x, y);
                        else if (action >= 1 && action <= 4)
                            scale(x, y);
                    } else if (select_type == 1) {
                        if (action == -1)
                            polygon_step2(x, y);
                        else if (action == 0)
                            move_rect(x, y);
                        else if (action >= 1 && action <= 4)
                            scale(x, y);
                    }
                    break;
                // Touch-up replays the final position, so the last movement is applied before the
                // gesture ends.
                case MotionEvent.ACTION_UP:
                    if (select_type == 0) {
                        if (action == -1)
                            select_rect_3(x, y);
                        else if (action == 0)
                            move_rect(x, y);
                        else if (action >= 1 && action <= 4)
                            scale(x, y);
                    } else if (select_type == 1) {
                        if (action == -1)
                            polygon_step3(x, y);
                        else if (action == 0)
                            move_rect(x, y);
                        else if (action >= 1 && action <= 4)
                            scale(x, y);
                    }

                    doing_action = false;
                    break;
            }
            invalidate();
            return true;
        }
    }
}
