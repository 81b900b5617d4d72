/*
 * Flood-fills the connected region around a touched pixel and returns only the newly filled pixels
 * as a small bitmap plus its top-left position. fillColorToSameArea reads every pixel, then
 * fillColor runs a stack-based scanline fill: fillLineLeft and fillLineRight paint a horizontal
 * run and grow the bounding rectangle r, and findSeedInNewLine pushes seeds for the rows above and
 * below. needFillPixel decides which pixels belong to the region. The filled pixels, recorded in
 * fill_pixels, are copied inside r into temp_pixel by rect_fill on the calling thread and three
 * workers, then written to the result bitmap. These steps share instance fields, so calls on one
 * instance should not overlap.
 */
package com.talbetia.draw_app2.API;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.talbetia.draw_app2.New_Global;

import java.util.Stack;

public class Fill_Image {
    /**
     * Bounding box of filled pixels in image coordinates; fillLineLeft and fillLineRight widen it,
     * and it becomes the size and offset of the result.
     */
    private Rect r=new Rect();//区域
    /**
     * Pending seed points for the scanline fill.
     */
    private Stack<Point> mStacks = new Stack<Point>();
    private int fill_color;//填充颜色
    /**
     * Row-major output for region r with row stride t_r_w; four threads write into it.
     */
    private int [] temp_pixel;//填充完毕的像素
    private int t_r_w;//填充结果宽度
    private int t_w;//图像宽度
    /**
     * Same size as the source image; holds the fill color at each filled pixel and 0 (transparent)
     * elsewhere, since a new int array starts zeroed.
     */
    private int [] fill_pixels;//填充过的像素
    public class Fill_Bitmap_Info
    {
        public Bitmap result;
        public int x,y;
    }
    /**
     * Copies rows 0 to y+round(h)-1 and columns 0 to x+round(w)-1 of the region from fill_pixels
     * (offset by r.left and r.top, stride t_w) into temp_pixel (stride t_r_w). For a 10 by 6
     * region, rect_fill(5,3,5f,3f) covers rows 0-5 and columns 0-9.
     */
    private void rect_fill(int x,int y,float w,float h)
    {
        int img_w= x+Math.round(w);
        int img_h= y+Math.round(h);
        for(int i=0;i<img_h;i++)
        {
            int p1=t_r_w*i;
            int p2=(r.top+i)*t_w;
            for(int j=0;j<img_w;j++)
            {
                temp_pixel[p1+j]=fill_pixels[r.left+j+p2];
            }
        }
    }
    /**
     * Returns null for an empty image, a touch outside it, or a touched pixel that already has the
     * fill color; otherwise a bitmap of the filled area and its offset. pixColor, the touched
     * color, is the color being replaced.
     */
    public Fill_Bitmap_Info fillColorToSameArea(Bitmap img, int touchX, int touchY, int color) {// 颜色替换函数
        int pixColor;
        int w = img.getWidth();
        int h = img.getHeight();
        if (w <= 0 || h <= 0) { // 极限情况判断
            return null;
        }
        if (touchX < 0 || touchY < 0 || touchX >= w || touchY >= h) {
            return null; // 极限情况判断
        }
        pixColor = img.getPixel(touchX, touchY); // 获取位图中指定位置的颜色值
        fill_color=color;
        // pix is changed in place by the fill; fill_pixels records only the pixels that were
        // filled.
        int[] pix = new int[w * h];
        fill_pixels=new int[w*h];
        img.getPixels(pix, 0, w, 0, 0, w, h); //获取位图中的像素信息



            // 获取 要填充区域的矩形大小，以便做旧图重绘
            if (pix[w * touchY + touchX] != fill_color) {
                // Start the bounding box as the 1x1 rectangle of the touched pixel before the fill
                // grows it.
                r.left = touchX;
                r.top = touchY;
                r.right=touchX+1;
                r.bottom=touchY+1;
                fillColor(pix, w, h, pixColor, fill_color, touchX, touchY);
                // Clamp the box to 0 and to the canvas size in New_Global.canvas_info, not to the
                // bitmap size w and h.
                if(r.left<0)
                {
                    r.left=0;
                }
                if(r.top<0)
                {
                    r.top=0;
                }
                if(r.right>New_Global.canvas_info.create_w)
                {
                    r.right=New_Global.canvas_info.create_w;
                }
                if(r.bottom>New_Global.canvas_info.create_h)
                {
                    r.bottom=New_Global.canvas_info.create_h;
                }
                mStacks.clear();
                Fill_Bitmap_Info fill_bitmap_info=new Fill_Bitmap_Info();
                fill_bitmap_info.result=Bitmap.createBitmap(r.width(),r.height(),  Bitmap.Config.ARGB_8888);
                fill_bitmap_info.x=r.left;
                fill_bitmap_info.y=r.top;
                int r_w=r.width();
                int r_h=r.height();
                // rect_fill reads these shared fields, so they must be set before the worker
                // threads start.
                temp_pixel=new int[r_w*r_h];
                t_r_w=r_w;
                t_w=w;
                // Three workers and the calling thread each call rect_fill with a different
                // quarter's corner; with odd sizes the halves differ, e.g. width 7 gives img_w/2 =
                // 3 but img_w/2f = 3.5, rounded to 4.
                Thread mTread1=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int img_w= r.width();
                        int img_h= r.height();
                        rect_fill(img_w/2,0, img_w/2f, img_h/2f);
                    }
                });
                Thread mTread2=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int img_w= r.width();
                        int img_h= r.height();
                        rect_fill(0,img_h/2,img_w/2f, img_h/2f);
                    }
                });
                Thread mTread3=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int img_w= r.width();
                        int img_h= r.height();
                        rect_fill(img_w/2,img_h/2,img_w/2f, img_h/2f);
                    }
                });
                mTread1.start();
                mTread2.start();
                mTread3.start();
                rect_fill(0,0,r_w/2f, r_h/2f);
                while (mTread1.isAlive()||mTread2.isAlive()||mTread3.isAlive());


                // The busy loop above returns only once all three workers have ended, so
                // temp_pixel is complete here.
                fill_bitmap_info.result.setPixels(temp_pixel,0,r_w,0,0,r_w,r_h);
                // Drop the large arrays so they can be collected between fills.
                temp_pixel=null;
                fill_pixels=null;
                return fill_bitmap_info;
            } else {
                // The touched pixel already has the fill color, so nothing changes.
                return null;
            }

    }

    // fill 函数
    private void fillColor(int[] pix, int w, int h, int pixColor, int fillColor, int x, int y) {
        // Each popped seed fills its row leftward including itself and rightward from x+1;
        // spanLeft and spanRight bound that run. Seed x=5 whose run reaches left to 3 (count 3)
        // and right to 7 (count 2) gives spanLeft 3 and spanRight 7, and rows y-1 and y+1 are then
        // scanned over columns 3 to 7.
        mStacks.push(new Point(x, y));
        while (!mStacks.isEmpty()) {
            Point temp = mStacks.pop();

            int fillLeftX = fillLineLeft(pix, pixColor, w, h, fillColor, temp.x, temp.y);
            int spanLeft = temp.x - fillLeftX + 1;

            int fillRightX = fillLineRight(pix, pixColor, w, h, fillColor, temp.x + 1, temp.y);
            int spanRight = temp.x + fillRightX;

            // Row checks keep the scan inside the image.
            if (temp.y - 1 >= 0)
                findSeedInNewLine(pix, pixColor, w, h, temp.y - 1, spanLeft, spanRight);
            if (temp.y + 1 < h)
                findSeedInNewLine(pix, pixColor, w, h, temp.y + 1, spanLeft, spanRight);
        }
    }

    // 把新行中的种子点入栈
    private void findSeedInNewLine(int[] pix, int pixelColor, int w, int h, int line, int left, int right) {

        // Scans the span right to left; findSeed is reset by each non-fillable pixel, so every
        // separate run of fillable pixels pushes one seed, its rightmost pixel.
        int start = left + line * w;
        int end = right + line * w;
        int findSeed = 0;
        for (int index = end; index >= start; index--) {
            if (needFillPixel(pix, pixelColor, index)) {
                if (findSeed == 0) {
                    findSeed = 1;
                    // Despite its name, row holds the column, index % w.
                    int row = index % w;

                    mStacks.push(new Point(row, line));
                }
            } else
                findSeed = 0;
        }
    }

    // 向右填充
    private int fillLineRight(int[] pix, int pixelColor, int w, int h, int fillColor, int x, int y) {
        // Fills from x rightward while pixels qualify and returns the count; the caller passes x+1
        // so the seed is not counted twice.
        int count = 0;
        while (x < w) {
            int index = y * w + x;
            if (needFillPixel(pix, pixelColor, index)) {
                pix[index] = fillColor;
                fill_pixels[index]= fillColor;
                count++;
                x++;
                r.left = Math.min(r.left, x);
                r.top = Math.min(r.top, y);
                r.right = Math.max(r.right, x+1);
                r.bottom= Math.max(r.bottom, y+1);
            } else
                break;
        }
        return count;
    }

    // 向左填充
    private int fillLineLeft(int[] pix, int pixelColor, int w, int h, int fillColor, int x, int y) {
        // Fills from x leftward including x itself and returns the count. Filled pixels take
        // fillColor in pix, so needFillPixel rejects them afterwards and no pixel is filled twice.
        int count = 0;
        while (x >= 0) {
            int index = y * w + x;
            if (needFillPixel(pix, pixelColor, index)) {
                pix[index] = fillColor;
                fill_pixels[index]= fillColor;
                count++;
                x--;
                r.left = Math.min(r.left, x);
                r.top = Math.min(r.top, y);
                r.right = Math.max(r.right, x+1);
                r.bottom= Math.max(r.bottom, y+1);
            } else
                break;
        }
        return count;
    }

    /**
     * A pixel belongs to the region if it equals the replaced color, or, when the replaced color
     * is fully transparent, if its alpha is under 100; pixels already holding the fill color never
     * do, which stops the fill revisiting them.
     */
    private boolean needFillPixel(int[] pix, int pixColor, int index) {
        if (pix[index] == pixColor)
            return true;
        else if (fill_color==pix[index] )
            return false;
        else if((0xff000000&pixColor)==0&&Color.alpha(pix[index])<100)
        {
            //被替换颜色为透明时 不透明度低于100的像素也一并填充
            return  true;
        }
        else
            return false;
    }
}
