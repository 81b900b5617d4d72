/*
 * Adds text placement to a drawing view whose layers, scale and selection come from SelectView. In
 * mode 5 a touch listener maps each screen touch into image pixel coordinates by subtracting the
 * bound_rect offset and dividing by the dst-to-image scale. In text_mode 0 it drags the current
 * text's anchor; in text_mode 1 it moves or resizes the rectangle that bounds arc text. onDraw
 * does the opposite mapping to paint layers, the pending text and the selection overlay onto the
 * screen. add_current_text_info_undo renders the text at scale 1 into the current layer's
 * final_bmp and records it for undo.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talbetia.draw_app2.API.Rect_tool;
import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.Object.New_Undfo_info;

public class TextinputView extends SelectView{
    /**
     * Reused on every frame in select mode to pass the selected bitmap, rotation and area to
     * paste, so onDraw creates no new info object.
     */
    private New_Draw_info draw_info = new New_Draw_info();
    public TextinputView.Text_Info current_text_info;

    /**
     * Only 0 and 1 change anything; for any other value, touches still toggle doing_action and
     * invalidate but edit nothing.
     */
    private int text_mode = 0;//0移动，1调节

    public void set_text_action_mode(int mode)
    {
        this.text_mode = mode;
    }
    /**
     * Commits current_text_info to the current layer, so it must be non-null and the layer must
     * have a mutable final_bmp. The undo record holds the same Text_Info object, not a copy.
     */
    public void add_current_text_info_undo()
    {
        // Cleared before the bake below so that the oval, rectangle and corner marks of arc text
        // are not burned into the layer.
        current_text_info.show_rotate_bound = false;
        New_Undfo_info undfo_info = new New_Undfo_info();
        // This local shadows the draw_info field, so each undo entry gets its own info object.
        New_Draw_info draw_info = new New_Draw_info();
        New_Layer p_layer = get_current_layer();
        undfo_info.p_layer = p_layer;
        undfo_info.draw_info = draw_info;
        undfo_info.draw_info.text_info = current_text_info;
        p_layer.undo_list.add(undfo_info);
        add_undo(undfo_info);
        // Scale 1 and offset 0 draw the text in image pixel coordinates, which is the space that
        // final_bmp uses.
        Canvas temp_canvas = new Canvas(p_layer.final_bmp);
        undfo_info.draw_info.text_info.draw(temp_canvas, 1, 1,0,0);
    }
    public TextinputView(Context context) {
        super(context);
    }

    public TextinputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextinputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void set_mode(int mode)
    {
        super.set_mode(mode);
        // 5 is the text mode
        if(mode != 5)
            invalidate();
        else{
            // Installs a fresh listener each time mode 5 is entered, so the drag state in
            // TextListener starts over.
            setOnTouchListener(new TextListener());
        }
    }
    /**
     * Optional callback; null is allowed and every call site checks it.
     */
    public Move_event move_event = null;
    /**
     * Holds the drag state for a single gesture: DOWN selects what is being dragged, and MOVE/UP
     * apply deltas from the last point, all in image coordinates.
     */
    private class TextListener implements OnTouchListener
    {
        private RectF text_bound = new RectF(0,0,0,0);
        private Rect_tool rect_tool = new Rect_tool();
        private boolean can_move = false;
        /**
         * -1 means the last DOWN hit nothing. It is overwritten on each DOWN in text_mode 1, and
         * otherwise keeps its old value.
         */
        private int action_state = -1;
        private void move_step1(float x,float y)
        {
            // Screen-to-image mapping: with dst 500 px wide for image_w 1000, scale_x is 0.5, so a
            // touch at x=300 with bound_rect[0]=50 maps to (300-50)/0.5 = 500.
            float scale_x = (float) (dst.width())/image_w;
            float scale_y = (float) (dst.height())/image_h;
            float dst_x = x-bound_rect[0];//左右像素
            float dst_y = y-bound_rect[1];//上下像素
            dst_x = dst_x/scale_x;//缩放并移动后的干净像素坐标
            dst_y = dst_y/scale_y;
            x = dst_x;
            y = dst_y;
            // Reset on each DOWN so that a miss cannot keep dragging from the previous gesture.
            can_move = false;
            if(current_text_info!=null)
            {
                // The bound is recomputed from the current anchor and paint size, so a hit test
                // uses where the text is now.
                text_bound = current_text_info.update_bound();
            }

            // Seeds the previous point so that the first MOVE yields a delta relative to the DOWN
            // position.
            mx = x;
            my = y;
            if(rect_tool.is_click_rect(text_bound,x,y))
            {
                can_move = true;
            }else{
                if(move_event!=null)
                {
                    move_event.no_click();
                }
            }
        }
        /**
         * Last touch point in image coordinates, shared by move_step1 and move_step2.
         */
        private float mx,my;
        private void move_step2(float x,float y)
        {
            float scale_x = (float) (dst.width())/image_w;
            float scale_y = (float) (dst.height())/image_h;

            float dst_x = x-bound_rect[0];//左右像素
            float dst_y = y-bound_rect[1];//上下像素
            dst_x = dst_x/scale_x;//缩放并移动后的干净像素坐标
            dst_y = dst_y/scale_y;
            x = dst_x;
            y = dst_y;
            // Incremental delta: each MOVE shifts the anchor only by the distance since the
            // previous event, so the offset between finger and text is kept.
            float dx = x-mx;
            float dy = y-my;
            if(can_move)
            {
                current_text_info.x+=dx;
                current_text_info.y+=dy;
                if(move_event!=null)
                {
                    move_event.move(current_text_info.x, current_text_info.y);
                }
            }
            // Updated even when nothing moves, so the deltas stay relative to the latest event.
            mx = x;
            my = y;
        }
        /**
         * Last point in image coordinates for arc-rectangle edits. It is replaced on a DOWN hit
         * and advanced by move_rect and by scale cases 1-4.
         */
        private PointF temp_p =new PointF(0,0);
        private void rotate_step1(float x,float y)
        {
            if(current_text_info ==null)
                return;
            float scale_x = (float) (dst.width())/image_w;
            float scale_y = (float) (dst.height())/image_h;
            float dst_x = x-bound_rect[0];//左右像素
            float dst_y = y-bound_rect[1];//上下像素
            dst_x = dst_x/scale_x;//缩放并移动后的干净像素坐标
            dst_y = dst_y/scale_y;
            x = dst_x;
            y = dst_y;

            RectF rect = current_text_info.get_rectf();
            // Sign of a hit decides the branch below: a value of 0 or more starts an edit, a
            // negative value reports no_click and leaves later MOVE/UP events idle.
            action_state = rect_tool.is_in_rect(rect,x,y);
            if(action_state>=0)
            {
                temp_p = new PointF(x,y);
            }else{
                if(move_event!=null)
                {
                    move_event.no_click();
                }
            }

        }
        private void rotate_step2(float x,float y)
        {
            if(current_text_info ==null)
                return;
            float scale_x = (float) (dst.width())/image_w;
            float scale_y = (float) (dst.height())/image_h;

            float dst_x = x-bound_rect[0];//左右像素
            float dst_y = y-bound_rect[1];//上下像素
            dst_x = dst_x/scale_x;//缩放并移动后的干净像素坐标
            dst_y = dst_y/scale_y;
            x = dst_x;
            y = dst_y;
            //调节
            switch(action_state) {
                case 0:
                {
                    move_rect(x,y);
                }
                break;
                case 1:case 2:case 3:case 4:
            {
                scale(x,y);
            }
            break;
            default:break;
        }
        }
        /**
         * Moves one corner of the arc rectangle by the delta since temp_p. p1 and p2 may be in any
         * order, so each case first compares them to find which one holds the wanted side. Case 1
         * moves the smaller x and smaller y (top-left on a y-down canvas), case 2 the larger x and
         * y, case 3 smaller x with larger y, case 4 larger x with smaller y. Example, case 1 with
         * p1=(100,50) and p2=(20,200): p2.x changes because 20 is the left edge, and p1.y changes
         * because 50 is the top edge.
         */
        private void scale(float x,float y)//不移动。
        {

            PointF p1=current_text_info.rotate_p1;
            PointF p2 = current_text_info.rotate_p2;


            float dx = x-temp_p.x;
            float dy = y-temp_p.y;
            switch(action_state)
            {
                case 1:
                {
                    if(p1.x<p2.x)
                    {
                        p1.x+=dx;
                    }else{
                        p2.x+=dx;
                    }
                    if(p1.y<p2.y)
                    {
                        p1.y+=dy;
                    }else{
                        p2.y+=dy;
                    }

                    temp_p.x = x;
                    temp_p.y = y;
                }
                break;
                case 2:
                    {
                        if(p1.x<p2.x)
                        {
                            p2.x+=dx;
                        }else{
                            p1.x+=dx;
                        }
                        if(p1.y<p2.y)
                        {
                            p2.y+=dy;
                        }else{
                            p1.y+=dy;
                        }

                        temp_p.x = x;
                        temp_p.y = y;
                }
                break;
                case 3:
                {
                    if(p1.x<p2.x)
                    {
                        p1.x+=dx;
                    }else{
                        p2.x+=dx;
                    }
                    if(p1.y<p2.y)
                    {
                        p2.y+=dy;
                    }else{
                        p1.y+=dy;
                    }
                    temp_p.x = x;
                    temp_p.y = y;
                }
                break;
                case 4:
                {
                    if(p1.x<p2.x)
                    {
                        p2.x+=dx;
                    }else{
                        p1.x+=dx;
                    }
                    if(p1.y<p2.y)
                    {
                        p1.y+=dy;
                    }else{
                        p2.y+=dy;
                    }
                    temp_p.x = x;
                    temp_p.y = y;
                }
                break;
                default:break;
            }
        }
        /**
         * Shifts both points by the same delta, so the rectangle's size is kept and only its
         * position changes.
         */
        private void move_rect(float x,float y)
        {
            float dx = x-temp_p.x;
            float dy = y-temp_p.y;
            current_text_info.rotate_p1.x+=dx;
            current_text_info.rotate_p1.y+=dy;
            current_text_info.rotate_p2.x+=dx;
            current_text_info.rotate_p2.y+=dy;
            temp_p.x = x;
            temp_p.y = y;
        }
        /**
         * Same dispatch as rotate_step2, so the UP position's final delta is applied as well.
         * action_state is not cleared here; the next DOWN replaces it.
         */
        private void rotate_step3(float x,float y)
        {
            if(current_text_info ==null)
                return;
            float scale_x = (float) (dst.width())/image_w;
            float scale_y = (float) (dst.height())/image_h;

            float dst_x = x-bound_rect[0];//左右像素
            float dst_y = y-bound_rect[1];//上下像素
            dst_x = dst_x/scale_x;//缩放并移动后的干净像素坐标
            dst_y = dst_y/scale_y;
            x = dst_x;
            y = dst_y;

            switch(action_state) {
                case 0:
                {
                    move_rect(x,y);
                }
                break;
                case 1:case 2:case 3:case 4:
                {
                    scale(x,y);
                }
                break;
                default:break;
            }

        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Masking drops the pointer-index bits. Secondary-pointer events then match no case
            // and edit nothing.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // doing_action is a superclass flag that is true from DOWN until UP.
                    doing_action = true;
                    if(text_mode == 0)
                    {
                        move_step1(x, y);

                    }else if(text_mode ==1)
                    {
                        rotate_step1(x,y);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                        if(text_mode == 0) {
                            move_step2(x, y);
                        }else if(text_mode ==1)
                        {
                            rotate_step3(x,y);
                        }
                    doing_action = false;
                        break;
                case MotionEvent.ACTION_MOVE:
                        if(text_mode==0) {
                            move_step2(x, y);
                        }else if(text_mode ==1)
                        {
                            rotate_step2(x,y);
                        }
                    break;

            }
            // 刷新
            invalidate();
            // Returning true consumes DOWN, which the framework needs before it sends the MOVE and
            // UP events of the gesture.
            return true;
        }

    }




    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn while there are no layers, not even the grid or selection.
        int layer_size =layers.size();
        if(layer_size>0) {
            canvas.save();
            // save and clipRect keep layers, overlays and the grid inside the image's screen
            // rectangle until the restore below.
            canvas.clipRect(dst);
            fill_white1(canvas);

            // Layers are drawn in list order, so a higher index covers a lower one.
            for (int i = 0; i < layers.size(); i++) {
                New_Layer item =layers.get(i);
                if(item.visible)
                {
                    {
                        item.get_layer_paint_info(bitmap_paint);
                        // Prefers the baked final_bmp and falls back to layer_bitmap only when
                        // none exists.
                        if(item.final_bmp!=null)
                        {
                            canvas.drawBitmap(item.final_bmp, src, dst, bitmap_paint);
                        }else {
                            canvas.drawBitmap(item.layer_bitmap, src, dst, bitmap_paint);
                        }
                    }
                    // Pending shape and text are drawn right after the current layer, so layers
                    // above it cover them, as they will once baked.
                    if(i==layer_index)
                    {
                        {
                                if(shape_info!=null) {
                                    float scale_x = (float) (dst.width()) / image_w;
                                    float scale_y = (float) (dst.height()) / image_h;
                                    shape_info.draw_bitmap(canvas, scale_x, scale_y, bound_rect[0], bound_rect[1]);

                                }
                            // 5 is the text mode
                            if(current_mode == 5)
                            {
                                if(current_text_info!=null)
                                {
                                    // Same scale and bound_rect offset as the touch mapping, used
                                    // in reverse to place image coordinates on screen.
                                    float scale_x = (float) (dst.width()) / image_w;
                                    float scale_y = (float) (dst.height()) / image_h;
                                    current_text_info.draw(canvas,scale_x, scale_y, bound_rect[0], bound_rect[1]);
                                }
                            }
                        }

                    }
                }

            }
            // Grid is drawn above every layer and the pending text, and below the selection
            // overlay.
            if (show_grid) {
                canvas.drawBitmap(grid_bitmap, src, dst, new Paint());
            }
            fill_white2(canvas);
            // 4 is the select mode
            if (get_mode() == 4) {

                RectF select_area = get_rectf();

                if (select_area != null) {
                    //paste select bitmap
                    if (select_bitmap != null) {
                        //draw bitmap
                        draw_info.select_result = select_bitmap;
                        draw_info.rotate_angle = rotate_angle;
                        draw_info.rotate_axis = rotate_axis;
                        // A copy, so paste cannot change the selection area.
                        draw_info.select_rect = new RectF(select_area.left,select_area.top,select_area.right,select_area.bottom);
                        try {
                            paste(canvas, draw_info, dst.width(), dst.height());
                        } catch (Exception ex) {
                            if (select_bitmap != null) {
                                select_bitmap.recycle();
                                select_bitmap = null;
                            }
                            select_p1 = null;
                            select_p2 = null;
                        }
                    }

                    canvas.drawRect(select_area, select_paint);
                    draw_scale(canvas, select_area);
                }
                canvas.drawPath(select_pts_path, select_paint);
            }

            canvas.restore();
            // Drawn after restore, so shape points are not clipped to dst.
            draw_shape_point(canvas);
        }
    }



    /**
     * A text item in image pixel coordinates. It is drawn either as stacked lines with the first
     * baseline at (x,y), or, when is_rotate is set, along an arc of the oval inscribed in
     * rotate_p1/rotate_p2. texts, paint1, paint2 and, for gradients, colors must be set by the
     * caller before update_bound or draw.
     */
    public static class Text_Info{
        public String[] texts;
        public Paint  paint1;
        public Paint  paint2;
        public float x,y;
        public Text_Info()
        {

            // Thin black stroke, used only for the guides of arc text.
            select_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            select_paint.setAntiAlias(true);
            select_paint.setDither(true);
            select_paint.setStyle(Paint.Style.STROKE);
            select_paint.setStrokeWidth(1);
            select_paint.setColor(0xff000000);
        }
        public boolean is_rotate;//是否是圈字模式
        /**
         * Opposite corners of the arc rectangle in image coordinates; either may be the top-left.
         */
        public PointF rotate_p1,rotate_p2;
        /**
         * Degrees passed to Path.arcTo; the sign of sweep_angle also orders the radial gradient
         * stops.
         */
        public int start_angle,sweep_angle;


        public boolean show_rotate_bound = true;


        private Paint select_paint;

        // corner marks of the rotate bound
        private void draw_scale(Canvas canvas, RectF rect)
        {
            // Each corner gets a diagonal tick running 10% of the size inward and two 5%-long
            // strokes meeting at its inner end. For a 200x100 rect: tick length 20x10, short
            // strokes 10 and 5.
            float x = rect.width()*0.1f, y = rect.height()*0.1f;
            float half_x = rect.width()*0.05f, half_y = rect.height()*0.05f;
            canvas.drawLine(rect.left, rect.top, rect.left + x, rect.top + y, select_paint);
            canvas.drawLine(rect.left + half_x, rect.top + y, rect.left + x, rect.top + y, select_paint);
            canvas.drawLine(rect.left + x, rect.top + half_y, rect.left + x, rect.top + y, select_paint);

            canvas.drawLine(rect.right, rect.bottom, rect.right - x, rect.bottom - y, select_paint);
            canvas.drawLine(rect.right - x, rect.bottom - half_y, rect.right - x, rect.bottom - y, select_paint);
            canvas.drawLine(rect.right - half_x, rect.bottom - y, rect.right - x, rect.bottom - y, select_paint);

            canvas.drawLine(rect.left, rect.bottom, rect.left + x, rect.bottom - y, select_paint);
            canvas.drawLine(rect.left + half_x, rect.bottom - y, rect.left + x, rect.bottom - y, select_paint);
            canvas.drawLine(rect.left + x, rect.bottom - half_y, rect.left + x, rect.bottom - y, select_paint);

            canvas.drawLine(rect.right, rect.top, rect.right - x, rect.top + y, select_paint);
            canvas.drawLine(rect.right - x, rect.top + half_y, rect.right - x, rect.top + y, select_paint);
            canvas.drawLine(rect.right - half_x, rect.top + y, rect.right - x, rect.top + y, select_paint);
        }

        public RectF get_rectf()
        {
            // Normalizes the two points so that left <= right and top <= bottom, whatever order
            // they are in. It returns a new RectF on every call, so callers can change it freely,
            // and null when either point is unset.
            if (rotate_p1 != null && rotate_p2 != null) {
                float left = rotate_p1.x>rotate_p2.x?rotate_p2.x:rotate_p1.x;
                float right = rotate_p1.x>rotate_p2.x?rotate_p1.x:rotate_p2.x;
                float top= rotate_p1.y>rotate_p2.y?rotate_p2.y:rotate_p1.y;
                float bottom= rotate_p1.y>rotate_p2.y?rotate_p1.y:rotate_p2.y;
                return new RectF(left,top,right,bottom);
            }
            return null;
        }

        public RectF update_bound()
        {
            Rect temp_rect = new Rect();
            int width = 0,height = 0;
            int line_h = 0;
            for(int i=0;i<texts.length;i++)
            {
                paint1.getTextBounds(texts[i],0,texts[i].length(),temp_rect);
                if(temp_rect.width()>width)
                {
                    width = temp_rect.width();
                }
                height+=temp_rect.height();
                line_h = temp_rect.height();
            }
            return new RectF(x,y-line_h,x+width,y+height-line_h);
        }

        public boolean is_shadow = false;
        public int shadow_x,shadow_y,shadow_color,blur;
        public boolean text_gradient = false;
        public int text_gradient_dir = 0;
        public boolean have_border;//是否有描边
        public int colors[];

        /**
         * Packs the gradient's start point into left/top and its end point into right/bottom of an
         * unnormalized Rect, relative to one line's text bounds. 0 runs top to bottom, 1 bottom to
         * top, 2 left to right, 3 right to left, 4 bottom-right to top-left, 5 bottom-left to
         * top-right, 6 top-left to bottom-right, 7 top-right to bottom-left.
         */
        Rect dir_bound(Rect rect)
        {
            int new_left=rect.left,new_top=rect.top,new_right=rect.right,new_bottom=rect.bottom;
            switch (text_gradient_dir)
            {
                case 0:
                {
                    new_left = rect.left;
                    new_top = rect.top;
                    new_right = rect.left;
                    new_bottom = rect.bottom;
                }
                break;
                case 1:
                {
                    new_left = rect.left;
                    new_top = rect.bottom;
                    new_right = rect.left;
                    new_bottom = rect.top;
                }
                break;
                case 2:
                {
                    new_left = rect.left;
                    new_top = rect.top;
                    new_right = rect.right;
                    new_bottom = rect.top;
                }
                break;
                case 3:
                {
                    new_left = rect.right;
                    new_top = rect.top;
                    new_right = rect.left;
                    new_bottom = rect.top;
                }
                break;
                case 4:
                {
                    new_left = rect.right;
                    new_top = rect.bottom;
                    new_right = rect.left;
                    new_bottom = rect.top;
                }
                break;
                case 5:
                {
                    new_left = rect.left;
                    new_top = rect.bottom;
                    new_right = rect.right;
                    new_bottom = rect.top;
                }
                break;
                case 6:
                {
                    new_left = rect.left;
                    new_top = rect.top;
                    new_right = rect.right;
                    new_bottom = rect.bottom;
                }
                break;
                case 7:
                {
                    new_left = rect.right;
                    new_top = rect.top;
                    new_right = rect.left;
                    new_bottom = rect.bottom;
                }
                break;
                default:break;
            }
            // For codes outside 0-7 the rect passes through unchanged, which gives the same
            // diagonal as code 6.
            return new Rect(new_left,new_top,new_right,new_bottom);
        }

        /**
         * Draws with positions scaled by scaleX/scaleY and shifted by bound_x/bound_y; scale 1
         * with offset 0 draws into image space. Paint sizes are scaled for the call and restored
         * afterwards, so repeated draws at different zooms do not add up. paint2's text size is
         * always left equal to paint1's.
         */
        public void draw(Canvas canvas,float scaleX,float scaleY,int bound_x,int bound_y)
        {

            if (is_rotate == false) {
                float canvas_x = x;
                float canvas_y = y;
                canvas_x = (canvas_x * scaleX) + bound_x;
                canvas_y = (canvas_y * scaleY) + bound_y;
                float temp_y = canvas_y;//保存当前高度
                Rect textbounds = new Rect();
                float paint1_text_size = paint1.getTextSize();
                // Text size follows scaleX only; a non-uniform scale does not stretch glyphs
                // vertically.
                paint1.setTextSize(paint1_text_size*scaleX);
                paint2.setTextSize(paint1_text_size*scaleX);

                float paint2_text_size = paint2.getStrokeWidth();
                paint2.setStrokeWidth(paint2_text_size*scaleX);

                if(is_shadow)
                {
                    // Shadow offsets are scaled, but the blur radius is passed unscaled.
                    float real_shadow_x = (float)(shadow_x)*scaleX,real_shadow_y = (float)(shadow_y) * scaleY;
                    paint1.setShadowLayer(blur,real_shadow_x,real_shadow_y,shadow_color);
                }else{
                    paint1.clearShadowLayer();
                }


                for (int i = 0; i < texts.length; i++) {

                    paint1.getTextBounds(texts[i], 0, texts[i].length(), textbounds);
                    // The line's own glyph height, taken before the gradient remap below replaces
                    // textbounds.
                    float line_height = textbounds.height();
                    if(text_gradient)
                    {
                        textbounds = dir_bound(textbounds);
                        // Text bounds are relative to the baseline origin, so adding canvas_x and
                        // temp_y places the gradient over the drawn line.
                        LinearGradient lg = new LinearGradient(canvas_x + textbounds.left, temp_y + textbounds.top, canvas_x + textbounds.right, temp_y + textbounds.bottom, colors, null, Shader.TileMode.CLAMP);
                        paint1.setShader(lg);

                    }else{
                        paint1.setShader(null);
                    }
                    // The border paint is drawn first, so the fill covers the inner half of its
                    // stroke.
                    if(have_border)
                        canvas.drawText(texts[i], canvas_x, temp_y, paint2);
                    canvas.drawText(texts[i], canvas_x, temp_y, paint1);
                    // Lines advance by glyph height alone, with no added leading, which matches
                    // the height sum in update_bound.
                    temp_y += line_height;
                }

                paint1.setTextSize(paint1_text_size);
                paint2.setTextSize(paint1_text_size);
                paint2.setStrokeWidth(paint2_text_size);

            } else {
                // Rectangle mapped from image to screen coordinates on the same terms as the
                // anchor in the other branch.
                RectF temp_rect = get_rectf();
                temp_rect.left *= scaleX;
                temp_rect.left += bound_x;
                temp_rect.right *= scaleX;
                temp_rect.right += bound_x;
                temp_rect.top *= scaleY;
                temp_rect.top += bound_y;
                temp_rect.bottom *= scaleY;
                temp_rect.bottom += bound_y;
                if(show_rotate_bound)
                {
                    canvas.drawOval(temp_rect,select_paint);
                    canvas.drawRect(temp_rect,select_paint);
                    draw_scale(canvas, temp_rect);
                }

                // Lines are joined with a trailing space after each one: ["AB","CD"] becomes "AB
                // CD ".
                String text = "";
                for(int i=0;i<texts.length;i++)
                {
                    text+=texts[i];
                    text+=" ";
                }

                float old_paint_size = paint1.getTextSize();
                paint1.setTextSize(old_paint_size*scaleX);
                paint2.setTextSize(old_paint_size*scaleX);

                float old_paint_size2 = paint2.getStrokeWidth();
                paint2.setStrokeWidth(old_paint_size2*scaleX);

                if(is_shadow)
                {
                    float real_shadow_x = (float)(shadow_x)*scaleX,real_shadow_y = (float)(shadow_y) * scaleY;
                    paint1.setShadowLayer(blur,real_shadow_x,real_shadow_y,shadow_color);
                }else{
                    paint1.clearShadowLayer();
                }



                if(text_gradient)
                {
                    Rect textbounds = new Rect();
                    paint1.getTextBounds(text, 0, text.length(), textbounds);

                    // The radius is the average of width and height, so the oval lies at about
                    // half the gradient radius, which is why the stops start near 0.48.
                    float cx =temp_rect.left+temp_rect.width()/2,cy = temp_rect.top+temp_rect.height()/2f;
                    float radius = (temp_rect.width()+temp_rect.height())/2;
                    // Text height as a fraction of the radius; the color stops are spread over
                    // this band. Example: 200x200 rect, 30 px text, 3 colors give radius 200,
                    // offset 0.15 and step 0.05.
                    float offset = (textbounds.height())/radius;

                    float step = offset/colors.length;
                    float [] positions = new float[colors.length];

                    // A non-negative sweep puts stops outward from 0.48, giving 0.48, 0.53, 0.58
                    // in the example. Otherwise they run inward, giving 0.38, 0.43, 0.48, and are
                    // filled in increasing order as RadialGradient expects.
                    if(sweep_angle>=0)
                    {
                        for(int i=0;i<positions.length;i++)
                        {
                            positions[i] = 0.48f+step*i;
                        }
                    }else{
                        int index=0;
                        for(int i=positions.length-1;i>=0;i--)
                        {
                            positions[index] = 0.48f - step*i;
                            index++;
                        }
                    }
                    RadialGradient rg = new RadialGradient(cx, cy, radius,colors,positions,Shader.TileMode.CLAMP);
                    paint1.setShader(rg);

                }else{
                    paint1.setShader(null);
                }

                Path path = new Path();
                // On an empty path arcTo starts at the arc's first point, and zero offsets put the
                // baseline on the oval itself.
                path.arcTo(temp_rect,start_angle,sweep_angle);
                if(have_border)
                    canvas.drawTextOnPath(text,path,0,0,paint2);
                canvas.drawTextOnPath(text,path,0,0,paint1);

                paint1.setTextSize(old_paint_size);
                paint2.setTextSize(old_paint_size);
                paint2.setStrokeWidth(old_paint_size2);
            }
        }
    }

    /**
     * Listener for text edits: no_click when a DOWN misses the text or the arc rectangle, and move
     * with the new anchor in image coordinates after each drag step.
     */
    public static interface Move_event {
        public void no_click();
        public void move(float x,float y);
    }

}
