/*
 * Image helpers for bitmaps and geometry: scaling a bitmap down to a size limit, stacking two
 * bitmaps, clearing pixels outside a circle or oval, pixelating a region, finding a bounding box,
 * rotating a point and testing whether a point lies in a polygon. The pixel methods copy the whole
 * bitmap into an int array with getPixels and edit it by index x + y * width. They then write it
 * back with setPixels, so they change the bitmap passed in. pointInPolygon works through the
 * private rayCrossesSegment, with one call per polygon edge.
 */
package com.talbetia.draw_app2.API;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Image_tool {
    /**
     * Side length in pixels of each square block that do_mosaic fills with one colour; it is read
     * on every call, so changing it affects later calls.
     */
    public static int mosaic_grid=8;

    /**
     * Returns null when either side is below limit_size. Otherwise it draws bm into a new
     * ARGB_8888 bitmap scaled so its longer side equals limit_size, keeping the aspect ratio. For
     * 1600x1200 and a limit of 800 the factor is 2 and the result is 800x600. Since both sides are
     * at least the limit, the result is never larger than bm.
     */
    public static Bitmap fit_bitmap(Bitmap bm,int limit_size){
        int bm_width=bm.getWidth();
        int bm_height=bm.getHeight();
        if(bm_width<limit_size){
            return null;
        }else if(bm_height<limit_size){
            return null;
        }else {
            // temp is the shrink factor, the longer side divided by the limit; the int casts below
            // truncate the scaled sides.
            float temp;
            if(bm_width>bm_height){
                temp=(float)bm_width/limit_size;
            }else {
                temp=(float)bm_height/limit_size;
            }
            int bm_width2=(int)(bm_width/temp);
            int bm_height2=(int)(bm_height/temp);

            Rect src=new Rect(0,0,bm_width,bm_height);
            Rect dst=new Rect(0,0,bm_width2,bm_height2);
            Bitmap bm2=Bitmap.createBitmap(bm_width2,bm_height2, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bm2);

            canvas.drawBitmap(bm,src,dst,new Paint());
            return bm2;
        }
    }

    /**
     * Bounding box of the points: r_top and r_right hold the smallest and largest x, r_left and
     * r_bottom the smallest and largest y, and the Rect is built as (minX, minY, maxX, maxY).
     * Coordinates are truncated to int, and the list must hold at least one point since get(0) is
     * read first.
     */
    public static Rect find_min_rect(ArrayList<PointF> points){
        PointF point=points.get(0);
        int r_top=(int)(point.x),r_left=(int)(point.y);
        int r_right=r_top,r_bottom=r_left;

        for(int i=1;i<points.size();i++){
            point=points.get(i);
            if(point.x<r_top){
                r_top=(int)(point.x);
            }
            if(point.x>r_right){
                r_right=(int)(point.x);
            }
            if(point.y<r_left){
                r_left=(int)(point.y);
            }
            if(point.y>r_bottom){
                r_bottom=(int)(point.y);
            }
        }
        return new Rect(r_top,r_left,r_right,r_bottom);
    }


    /**
     * Even-odd test: walks each edge from vertex j to vertex i, and j starts at the last vertex,
     * so the closing edge is included. It flips inside each time a ray from point crosses an edge.
     * Vertices whose x is exactly 0 are changed to -1 in place, so the caller's polygon list is
     * modified.
     */
    public static boolean pointInPolygon (List<PointF> polygonPointList, PointF point) {
        boolean inside = false;
        for (int i = 0, j = polygonPointList.size() - 1; i < polygonPointList.size(); j = i++) {
            PointF pointI=polygonPointList.get(i);
            PointF pointJ=polygonPointList.get(j<polygonPointList.size() ? j : 0);

            if(pointI.x==0){
                pointI.x=-1;
            }
            if(pointJ.x==0){
                pointJ.x=-1;
            }

            if (rayCrossesSegment(point, pointI, pointJ))
                inside = !inside;
        }
        return inside;
    }

    /**
     * Decides whether a horizontal ray from point towards increasing x crosses segment a-b. It
     * first orders the ends so a is the lower-y end, then checks the y range and the x range
     * before comparing slopes.
     */
    private static boolean rayCrossesSegment(PointF point, PointF a, PointF b) {
        double px = point.x,
                py = point.y,
                ax = a.x,
                ay = a.y,
                bx = b.x,
                by = b.y;
        if (ay > by) {
            ax = b.x;
            ay = b.y;
            bx = a.x;
            by = a.y;
        }
        // If any of the three x values is negative, all three are shifted by the same amount,
        // which keeps their relative order for the comparisons below.
        if(px<0 || ax<0 || bx<0){
            px+=360;
            ax+=360;
            bx+=360;
        }

        // Nudging py off an endpoint's y stops a vertex being counted twice, once for each edge
        // that shares it, when the ray passes exactly through it.
        if (py == ay || py == by) py += 0.00000001;
        // Outside the segment's y range, or right of both ends, the ray cannot cross; left of both
        // ends it always does.
        if ((py > by || py < ay) || (px > Math.max(ax, bx))) return false;
        if (px < Math.min(ax, bx)) return true;

        // Between the x extremes, the slope from a to the point is compared with the slope of a-b
        // to tell which side of the segment the point is on, and a greater or equal slope counts
        // as a crossing. A vertical line gets positive infinity as its slope.
        double red = (ax != px) ? ((py - ay) / (px - ax)) : Double.POSITIVE_INFINITY;
        double blue = (ax != bx) ? ((by - ay) / (bx - ax)) : Double.POSITIVE_INFINITY;
        return red >= blue;
    }

    /**
     * Rotates point about center in place: the point is shifted to the origin, rotated and shifted
     * back. degree goes straight to Math.cos and Math.sin, so it is taken in radians.
     */
    public static void rotate_point(double degree, PointF point,PointF center){
        float x=point.x-center.x;
        float y=point.y-center.y;

        double new_x=x*Math.cos(degree)-y*Math.sin(degree);
        double new_y=x*Math.sin(degree)+y*Math.cos(degree);

        point.x=(float)(new_x+center.x);
        point.y=(float)(new_y+center.y);
    }

    /**
     * Stacks bitmap2 under bitmap1 in a new ARGB_8888 bitmap as wide as the wider one and as tall
     * as both heights together; the area beside the narrower image stays transparent.
     */
    public static Bitmap combine_image_h(Bitmap bitmap1,Bitmap bitmap2){
        Bitmap combine_bitmap=Bitmap.createBitmap(
                bitmap1.getWidth() > bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth(),
                bitmap1.getHeight()+bitmap2.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(combine_bitmap);
        Paint paint=new Paint();
        canvas.drawBitmap(bitmap1,0,0,paint);
        canvas.drawBitmap(bitmap2,0,bitmap1.getHeight(),paint);
        return combine_bitmap;
    }

    /**
     * Keeps only the pixels inside the oval centred at (x, y) with radii radius_x and radius_y,
     * and sets every other pixel to 0, which is fully transparent in ARGB. The bitmap must be
     * mutable for setPixels.
     */
    public static void clear_bitmap_pixels_by_oval(Bitmap bitmap, float x, float y, float radius_x, float radius_y){
        int [] pixels=new int[bitmap.getWidth()*bitmap.getHeight()];
        int bm_width=bitmap.getWidth();
        int bm_height=bitmap.getHeight();
        int bm_width2=bitmap.getWidth();

        bitmap.getPixels(pixels,
                0,
                bitmap.getWidth(),
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight());

        for(int bm_x=0;bm_x<bm_width;bm_x++){
            for(int bm_y=0;bm_y<bm_height;bm_y++){
                if(!point_in_oval(bm_x,bm_y,x,y,radius_x,radius_y)){
                    pixels[bm_y*bm_width2+bm_x]=0;
                }
            }
        }

        bitmap.setPixels(pixels,
                0,
                bitmap.getWidth(),
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight());

    }

    /**
     * Circle version of clear_bitmap_pixels_by_oval: each pixel's integer coordinate is tested
     * with point_in_circle, and the pixels outside are set to 0.
     */
    public static void clear_bitmap_pixels_by_circle(Bitmap bitmap, float x, float y, float radius){
        int [] pixels=new int[bitmap.getWidth()*bitmap.getHeight()];
        int bm_width=bitmap.getWidth();
        int bm_height=bitmap.getHeight();
        int bm_width2=bitmap.getWidth();

        bitmap.getPixels(pixels,
                0,
                bitmap.getWidth(),
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight());

        for(int bm_x=0;bm_x<bm_width;bm_x++){
            for(int bm_y=0;bm_y<bm_height;bm_y++){
                if(!point_in_circle(bm_x,bm_y,x,y,radius)){
                    pixels[bm_y*bm_width2+bm_x]=0;
                }
            }
        }

        bitmap.setPixels(pixels,
                0,
                bitmap.getWidth(),
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight());

    }

    /**
     * Pixelates the mosaic_width by mosaic_height area that starts at (left, top), working in
     * place on src, which is also returned. The area is walked in mosaic_grid steps, and each
     * block takes the colour of its top-left pixel across the whole block. With a grid of 8 and a
     * width of 20 the offsets are 0, 8 and 16, so the filled area reaches 24 pixels wide unless
     * the bitmap edge stops it.
     */
    public static Bitmap do_mosaic(Bitmap src, int left, int top, int mosaic_width, int mosaic_height){
        int w_offset=0;
        int h_offset=0;
        final int block=mosaic_grid;
        int bitmap_width=src.getWidth();
        int [] pixels=new int[src.getWidth()*src.getHeight()];
        src.getPixels(pixels,
                0,
                src.getWidth(),
                0,
                0,
                src.getWidth(),
                src.getHeight());

        while (w_offset<mosaic_width){
            while(h_offset<mosaic_height){

                int left2=left+w_offset;
                int top2=top+h_offset;

                // The block's top-left pixel is read without a bounds check, so each block origin
                // (left + offset, top + offset) must lie inside src.
                int rgb_value=pixels[left2+top2*bitmap_width];
                for(int k1=0;k1<block;k1++){
                    for(int k2=0;k2<block;k2++){
                        int left3=left+k2+w_offset;
                        int top3=top+k1+h_offset;

                        // Writes are clipped to the bitmap, so a block reaching past an edge fills
                        // only its visible part.
                        if(left3<src.getWidth() && top3<src.getHeight()){
                            if(left3>=0 && top3>=0){
                                pixels[left3+top3*bitmap_width]=rgb_value;
                            }
                        }
                    }
                }
                h_offset+=block;
            }
            w_offset+=block;
            // h_offset resets so each new column of blocks starts again at top.
            h_offset=0;
        }

        src.setPixels(pixels,
                0,
                src.getWidth(),
                0,
                0,
                src.getWidth(),
                src.getHeight());
        return src;
    }

    /**
     * Inclusive test: a point exactly on the circle counts as inside; comparing squared distances
     * avoids a square root.
     */
    public static boolean point_in_circle(float point_x,float point_y,float x,float y,float radius){
        float raw_x=point_x-x;
        float raw_y=point_y-y;

        if((raw_x*raw_x)+(raw_y*raw_y)<=radius*radius){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Ellipse equation, inclusive of the boundary. A zero radius makes a term infinite or NaN, so
     * every point then tests outside.
     */
    public static boolean point_in_oval(float point_x,float point_y,float x,float y,float radius_x,float radius_y){
        float raw_x=point_x-x;
        float raw_y=point_y-y;

        if((raw_x*raw_x)/(radius_x*radius_x)+(raw_y*raw_y)/(radius_y*radius_y)<=1.0f){
            return true;
        }else {
            return false;
        }
    }
}
