/*
 * Turns touches on a view into brush strokes on a canvas and records each stroke for undo. All
 * state is static and shared: init must run before any touch, because mPaint and clean stay null
 * until then, and get_scale must run once bound_w and bound_h are set. On each down, TouchListener
 * asks Layer_Manager for the stroke's canvas and maps view coordinates into canvas pixels through
 * bound_rect and the scale factors. It then stamps circles or the spray bitmap along a stepped
 * line and grows a dirty rectangle in Global_Info.current_info. On up, it replays the recorded
 * points into a bitmap cut to that rectangle, which replaces the undo image.
 */
package com.talbetia.mydraw_app.New;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.talbetia.mydraw_app.Global_Info;

import java.util.ArrayList;

public class Draw_Manager {

    public static ColorFilter filter;
    public static Bitmap spray_brush;

    /**
     * Stamps spray_brush centred on (x, y), sized so its width is twice mPaint's stroke width,
     * which matches the diameter of the circles the other pens draw with that width as radius.
     */
    public static void drawSplat(Canvas canvas, float x, float y) {


        // With stroke width 10 and a 100 px brush, scale is 20 / 100 = 0.2, so the stamp is 20 px
        // wide.
        float scale = mPaint.getStrokeWidth() * 2/ (float)spray_brush.getWidth();



        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);
        // Half the brush size uses integer division and is truncated after scaling, so with the
        // numbers above the offset is (int)(0.2 * 50) = 10 and the stamp spans x - 10 to x + 10.
        matrix.postTranslate(x-(int)(scale*(spray_brush.getWidth()/2)), y-(int)(scale*(spray_brush.getHeight()/2)));

        // The shared paint takes the filter and mPaint's current alpha, so any alpha a caller sets
        // on mPaint just before a stamp shows in that stamp.
        paint.setColorFilter(filter);
        paint.setAlpha(mPaint.getAlpha());
        canvas.drawBitmap(spray_brush, matrix, paint);

    }


    /**
     * View-space box of the canvas as [left, top, width, height]; is_in_bound tests against it and
     * touch points are shifted by its left and top.
     */
    public static int[] bound_rect;
    public static float bound_w, bound_h; //캔버스 중심 사각형 원본 너비 높이
    /**
     * Canvas pixels per view pixel on each axis, set by get_scale.
     */
    public static float scale_x;
    public static float scale_y;

    /**
     * Target of every stroke draw. touch_start sets it to the undo canvas, and touch_up points it
     * at the clip bitmap while replaying.
     */
    public static Canvas c;

    /**
     * Pen paint. Its stroke width serves as the circle radius, and a quarter of it is the stamping
     * step.
     */
    public static Paint mPaint; //TODO 하나로 합치기 구분하여서 쓰도록 -> 구분을 정한다면
    /**
     * Eraser paint. During a live stroke it carries CLEAR, and during replay it has no transfer
     * mode, so it paints its white colour into the clip.
     */
    public static Paint clean;

    public static Paint white_paint = new Paint();
    public static Paint default_pen = new Paint();

    /**
     * Scratch paint used only by drawSplat.
     */
    public static Paint paint = new Paint();

    public static class TouchListener implements View.OnTouchListener {

        /**
         * Set from a down until the next up or cancel, so a second down in between is refused.
         */
        private boolean is_process = false;
        /**
         * Dirty area as left, top, right, bottom in canvas pixels.
         */
        private float[] rect = new float[4];
        /**
         * True once any point of the stroke falls inside bound_rect. Strokes that never do are
         * dropped at up.
         */
        private boolean is_bound = false;
        Picture pic = new Picture();


        /**
         * Minimum move, in canvas pixels after scaling, before a new segment is recorded and
         * drawn.
         */
        private static final float TOUCH_TOLERANCE = 4;

        /**
         * Last drawn point in canvas pixels; the next segment starts here.
         */
        private float mX, mY;

        /**
         * Full-opacity pen. It walks from one point to the other along the longer axis and stamps
         * a circle every skip pixels.
         */
        private void bhm_line_draw0(float x0, float y0, float x, float y){

            // Alpha is reloaded from the global each call, undoing the lowered alpha the other
            // pens leave or restore.
            mPaint.setAlpha(Global_Info.pen_alpha);

            // The cast binds before the division, so width 10 gives 2; any width under 4 gives 0,
            // which becomes 1 so the loop still advances.
            int skip = (int)mPaint.getStrokeWidth()/4;
            if(skip <= 0) skip = 1;

            // Steep lines swap axes so the loop always steps along the longer side, and the draw
            // flips them back.
            boolean steep = Math.abs(y - y0) > Math.abs(x - x0);

            if(steep){
                float t;
                t = x0;
                x0 = y0;
                y0 = t;
                t = x;
                x = y;
                y = t;
            }
            // Orders the ends so the loop runs upward from x to x0.
            if(!(x0 > x)){
                float t;
                t = x0;
                x0 = x;
                x = t;
                t = y0;
                y0 = y;
                y = t;
            }

            // Worked case from (0,0) to (10,4) with skip 2: err 10, ystep 4, errorVal 5, yp +2,
            // giving stamps at (0,0), (2,0), (4,2), (6,2), (8,4) and (10,4).
            float err = x0 - x;
            float ystep = Math.abs(y0-y);
            float errorVal = err/2;
            int yp = (y<y0) ? skip : -1 * skip;
            float yk = y;
            // When both ends are the same point, the loop runs once and stamps a single dot.
            for(int xk = (int)x; xk<=x0; xk+=skip){
                if(steep)
                    c.drawCircle(yk,(float)xk,mPaint.getStrokeWidth(),mPaint);
                else
                    c.drawCircle((float)xk,yk,mPaint.getStrokeWidth(),mPaint);
                errorVal-=ystep;
                if(errorVal < (double)0){
                    yk+=yp;
                    errorVal+=err;
                }
            }
        }

        private void bhm_line_draw1(float x0, float y0, float x, float y){

            // Quarter of the global alpha, so 200 becomes 50. The same walk follows, and alpha is
            // put back after it.
            mPaint.setAlpha(Global_Info.pen_alpha/4);

            int skip = (int)mPaint.getStrokeWidth()/4;
            if(skip <= 0) skip = 1;

            boolean steep = Math.abs(y - y0) > Math.abs(x - x0);

            if(steep){
                float t;
                t = x0;
                x0 = y0;
                y0 = t;
                t = x;
                x = y;
                y = t;
            }
            if(!(x0 > x)){
                float t;
                t = x0;
                x0 = x;
                x = t;
                t = y0;
                y0 = y;
                y = t;
            }

            float err = x0 - x;
            float ystep = Math.abs(y0-y);
            float errorVal = err/2;
            int yp = (y<y0) ? skip : -1 * skip;
            float yk = y;
            for(int xk = (int)x; xk<=x0; xk+=skip){
                if(steep)
                    c.drawCircle(yk,(float)xk,mPaint.getStrokeWidth(),mPaint);
                else
                    c.drawCircle((float)xk,yk,mPaint.getStrokeWidth(),mPaint);
                errorVal-=ystep;
                if(errorVal < (double)0){
                    yk+=yp;
                    errorVal+=err;
                }
            }
            mPaint.setAlpha(Global_Info.pen_alpha);

        }

        private void bhm_line_draw2(float x0, float y0, float x, float y){

            // Spray pen: same walk, but each step stamps the brush bitmap at half alpha.
            int skip = (int)mPaint.getStrokeWidth()/4;
            if(skip <= 0) skip = 1;


            // The restore below uses the global value, not whatever alpha mPaint had before.
            int old_alpha = Global_Info.pen_alpha;
            mPaint.setAlpha((int)(0.5F*old_alpha));



            boolean steep = Math.abs(y - y0) > Math.abs(x - x0);

            if(steep){
                float t;
                t = x0;
                x0 = y0;
                y0 = t;
                t = x;
                x = y;
                y = t;
            }
            if(!(x0 > x)){
                float t;
                t = x0;
                x0 = x;
                x = t;
                t = y0;
                y0 = y;
                y = t;
            }

            float err = x0 - x;
            float ystep = Math.abs(y0-y);
            float errorVal = err/2;
            int yp = (y<y0) ? skip : -1 * skip;
            float yk = y;
            for(int xk = (int)x; xk<=x0; xk+=skip){
                // drawSplat reads mPaint's alpha, so the halved value reaches each stamp.
                if(steep) drawSplat(c,yk,(float)xk);

                else drawSplat(c,(float)xk,yk);

                errorVal-=ystep;
                if(errorVal < (double)0){
                    yk+=yp;
                    errorVal+=err;
                }
            }
            mPaint.setAlpha(old_alpha);
        }

        private void bhm_line_clean(float x0, float y0, float x, float y){

            // The eraser steps by half the pen width, still read from mPaint, while the radius
            // comes from clean's own width.
            int skip = (int)mPaint.getStrokeWidth()/2;
            if(skip <= 0) skip = 1;

            boolean steep = Math.abs(y - y0) > Math.abs(x - x0);

            if(steep){
                float t;
                t = x0;
                x0 = y0;
                y0 = t;
                t = x;
                x = y;
                y = t;
            }
            if(!(x0 > x)){
                float t;
                t = x0;
                x0 = x;
                x = t;
                t = y0;
                y0 = y;
                y = t;
            }

            float err = x0 - x;
            float ystep = Math.abs(y0-y);
            float errorVal = err/2;
            int yp = (y<y0) ? skip : -1 * skip;
            float yk = y;
            for(int xk = (int)x; xk<=x0; xk+=skip){


                if(steep)
                    c.drawCircle(yk,(float)xk,clean.getStrokeWidth(),clean);
                else
                    c.drawCircle((float)xk,yk,clean.getStrokeWidth(),clean);


                errorVal-=ystep;
                if(errorVal < (double)0){
                    yk+=yp;
                    errorVal+=err;
                }
            }
        }


        /**
         * Edges count as inside.
         */
        private boolean is_in_bound(float x, float y){
            if(x>=bound_rect[0] && x<=bound_rect[0]+bound_rect[2] &&
                y>=bound_rect[1] && y<=bound_rect[1]+bound_rect[3])
                return true;
            else
                return false;
        }

        private void touch_start(float x, float y) {
            // Each stroke starts out of bounds until a point proves otherwise.
            is_bound = false;
            Global_Info.is_doing = true;
            if(is_in_bound(x, y)) is_bound = true;

            // A null canvas aborts the stroke; onTouch then skips moves and the up because c is
            // null.
            c = Layer_Manager.next_undo();
            if(c == null) return;
            Global_Info.p_view1.draw_current_undo();

            // View to canvas pixels. With left 100 and scale_x 2, x 150 becomes 100.
            x-=(float)bound_rect[0];
            y-=(float)bound_rect[1];
            x*=scale_x; y*=scale_y;

            rect[0] = x;
            rect[1] = y;

            rect[2] = x;
            rect[3] = y;

            // Pads the box by stroke width plus 5 so round caps stay inside it.
            rect[0]-=mPaint.getStrokeWidth()+5;
            rect[1]-=mPaint.getStrokeWidth()+5;
            rect[2]+=mPaint.getStrokeWidth()+5;
            rect[3]+=mPaint.getStrokeWidth()+5;

            // Clamps the box to the canvas created at create_w by create_h.
            if(rect[0] < 0) rect[0] = 0;
            if(rect[1] < 0) rect[1] = 0;
            if(rect[2] > Global_Info.create_w) rect[2] = Global_Info.create_w;
            if(rect[3] > Global_Info.create_h) rect[3] = Global_Info.create_h;

            // Requires a non-null current_info, since unlike touch_move there is no check here. It
            // gets its own copy of the box.
            Layer_Manager.Undo_Info info = Global_Info.current_info;
            info.rect = new float[4];
            info.rect[0] = rect[0];
            info.rect[1] = rect[1];
            info.rect[2] = rect[2];
            info.rect[3] = rect[3];


            // Points are recorded in canvas pixels for the replay in touch_up.
            Global_Info.p_view1.temp_list.add(new PointF(x,y));
            // CLEAR makes eraser circles punch transparent holes while drawing live.
            clean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


            // Any pen_type other than 0 to 3 draws nothing but is still recorded.
            switch(Global_Info.pen_type){
                case 0:
                    // 기본 펜
                    bhm_line_draw0(x,y,x,y);

                    break;
                case 1:
                    // fill
                    bhm_line_draw2(x,y,x,y);

                    break;
                case 2:
                    // 아크릴
                    bhm_line_draw1(x,y,x,y);

                    break;
                case 3:
                    //지우개
                    bhm_line_clean(x,y,x,y);

                    break;
            }

            // Later moves measure from this point.
            mX = x;
            mY = y;
        }

        private void touch_move(float x, float y) {

            if(c == null) return;
            // Sets is_bound true if this point is inside bound_rect, even when the stroke began
            // outside.
            if(is_in_bound(x, y)) is_bound = true;
            x-=(float)bound_rect[0];
            y-=(float)bound_rect[1];
            x*=scale_x; y*=scale_y;
            // Grows the box to take in the new point.
            if(x<rect[0]) rect[0] = x;
            if(y<rect[1]) rect[1] = y;
            if(x>rect[2]) rect[2] = x;
            if(y>rect[3]) rect[3] = y;

            // Padding is applied again on every move, and the clamps below keep the box on the
            // canvas.
            rect[0]-=mPaint.getStrokeWidth()+5;
            rect[1]-=mPaint.getStrokeWidth()+5;
            rect[2]+=mPaint.getStrokeWidth()+5;
            rect[3]+=mPaint.getStrokeWidth()+5;


            if(rect[0] < 0) rect[0] = 0;
            if(rect[1] < 0) rect[1] = 0;
            if(rect[2] > Global_Info.create_w) rect[2] = Global_Info.create_w;
            if(rect[3] > Global_Info.create_h) rect[3] = Global_Info.create_h;

            Layer_Manager.Undo_Info info = Global_Info.current_info;

            if(info != null && info.rect != null){
                info.rect[0] = rect[0];
                info.rect[1] = rect[1];
                info.rect[2] = rect[2];
                info.rect[3] = rect[3];
            }

            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            // Moves under 4 pixels on both axes are neither drawn nor recorded, so the next
            // segment still starts from the last drawn point.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                Global_Info.p_view1.temp_list.add(new PointF(x,y));

                switch(Global_Info.pen_type){
                    case 0:
                        bhm_line_draw0(mX,mY,x,y);

                        break;
                    case 1:
                        bhm_line_draw2(mX,mY,x,y);

                        break;
                    case 2:
                        bhm_line_draw1(mX,mY,x,y);

                        break;
                    case 3:
                        bhm_line_clean(mX,mY,x,y);

                        break;
                }

                mX = x;
                mY = y;

            }
        }

        // Redraws the recorded stroke relative to the bounding rect's origin
        private void old_process(){

            // The clip bitmap's origin is the box's top-left, so every recorded point is shifted
            // by it. The shift changes the points in temp_list itself.
            int osx = (int)rect[0];
            int osy = (int)rect[1];

            ArrayList<PointF> list = Global_Info.p_view1.temp_list;

            // Needs at least one point; touch_up checks this. The first point is drawn as a lone
            // dot, as touch_start does.
            PointF p = list.get(0);
            p.x-=osx;
            p.y-=osy;


            switch(Global_Info.pen_type){
                case 0:
                    bhm_line_draw0(p.x,p.y,p.x,p.y);

                    break;
                case 1:
                    bhm_line_draw2(p.x,p.y,p.x,p.y);

                    break;
                case 2:
                    bhm_line_draw1(p.x,p.y,p.x,p.y);

                    break;
                case 3:
                    bhm_line_clean(p.x,p.y,p.x,p.y);

                    break;
            }

            // Each later point is joined to the one before it, redrawing the same segments that
            // touch_move drew.
            for(int i=1; i<list.size(); i++){

                PointF cur = list.get(i);

                cur.x-=osx;
                cur.y-=osy;

                switch(Global_Info.pen_type){
                    case 0:
                        bhm_line_draw0(p.x,p.y,cur.x,cur.y);

                        break;
                    case 1:
                        bhm_line_draw2(p.x,p.y,cur.x,cur.y);

                        break;
                    case 2:
                        bhm_line_draw1(p.x,p.y,cur.x,cur.y);

                        break;
                    case 3:
                        bhm_line_clean(p.x,p.y,cur.x,cur.y);

                        break;
                }

                p = cur;

            }
        }
        /**
         * Ends the stroke. It drops the undo entry if the stroke never entered bound_rect;
         * otherwise it swaps the entry's full image for a clip of the dirty box.
         */
        private void touch_up() {

            Global_Info.p_view1.is_over = false;

            Layer_Manager.Undo_Info info = Global_Info.current_info;

            if(info != null){

                Rect r = info.get_rect();
                if(r != null){


                    int w = r.width();
                    int h = r.height();



                    // The out-of-bounds case removes the entry from the undo stack and frees its
                    // bitmap.
                    if(is_bound == false){
                        Layer_Manager.undo_stack.remove(info);
                        info.img.recycle();
                    }

                    else if(w>0 && h>0){
                        // An empty box or a missing or freed image leaves the entry as it is.
                        if(info.img!=null && !info.img.isRecycled()){

                            // Holds only the w by h dirty area instead of a full canvas copy.
                            Bitmap clip = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(clip);


                            if(Global_Info.p_view1.temp_list.size()>0){
                                // Redirecting the shared canvas makes the bhm_ methods draw into
                                // the clip, and clearing CLEAR lets the eraser leave white marks
                                // there.
                                Draw_Manager.c = c;
                                clean.setXfermode(null);
                                old_process();
                            }

                            // The old image is freed only after the clip has taken its place in
                            // info.
                            Bitmap temp = info.img;
                            info.img = clip;
                            temp.recycle();

                            // Canvas position where the clip belongs.
                            info.x = (int)rect[0];
                            info.y = (int)rect[1];

                        }
                    }
                }
            }

            // Resets state for the next stroke whatever path was taken above.
            clean.setXfermode(null);
            Global_Info.p_view1.temp_list.clear();

            if(info!=null){
                // The box is used only while a stroke is live.
                info.rect = null;
                info.pixels2 = null;

                Global_Info.is_doing = false;

                if(is_bound){
                    Global_Info.p_view1.draw_current_info();
                }
            }





        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x, y;

            x = event.getX();
            y = event.getY();

            // The mask strips the pointer index. Pointer down and up match no case and are
            // ignored; a cancel ends the stroke as an up does.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    // Returning false refuses a new down while a stroke is still open.
                    if(is_process) return false;
                    is_process = true;
                    touch_start(x, y);
                    if(!Global_Info.is_drawing) view.invalidate();


                    break;
                case MotionEvent.ACTION_MOVE:
                    if(c!=null){
                        touch_move(x, y);
                        if(!Global_Info.is_drawing) view.invalidate();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(c!=null){

                        touch_up();

                        if(!Global_Info.is_drawing) view.invalidate();
                    }

                    // Cleared even when the stroke was aborted, so the next down is accepted.
                    is_process = false;

                    break;
            }
            // Every event is reported as handled, even those no case matches.
            return true;
        }

    }
    /**
     * With create_w 1000 and bound_w 500, scale_x is 2. Zero bounds give infinite scales.
     */
    public static void get_scale(){

        scale_x = Global_Info.create_w/bound_w;
        scale_y = Global_Info.create_h/bound_h;

    }

    /**
     * Builds the pen and eraser paints with a width of 10, round joins and caps, and antialiasing.
     * mPaint starts opaque black.
     */
    public static void init(){

        white_paint.setColor(Color.WHITE);


        mPaint = new Paint();
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.argb(255,0,0,0));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);




        clean = new Paint();
        clean.setAntiAlias(true);
        clean.setDither(true);
        clean.setColor(Color.WHITE);
        clean.setStyle(Paint.Style.FILL);
        clean.setStrokeJoin(Paint.Join.ROUND);
        clean.setStrokeCap(Paint.Cap.ROUND);
        clean.setStrokeWidth(10);





    }
}
