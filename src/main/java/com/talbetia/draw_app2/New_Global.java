/*
 * Keeps app-wide state in static fields and provides drawing and ad helpers. Draw_fun replays a
 * New_Draw_info record on a Canvas: draw_info builds a Paint from its paint_info and either draws
 * a path or walks consecutive points, stamping spray images or overlapping circles along each
 * segment, while paste, clear_rect and clear_by_bitmap place a selected bitmap with rotation or
 * clear pixels. load_reward loads one rewarded ad into mRewardedAd and clears it again once it is
 * dismissed or fails to show. Fill_Image reads canvas_info for its size limits and paste reads
 * densityDpi, so both must be set before those calls.
 */
package com.talbetia.draw_app2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbetia.draw_app2.Object.Canvas_info;
import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.Object.Screen_Info;
import com.talbetia.draw_app2.Object.Settings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class New_Global {
    public static int enter_mode=0;//进入模式
    public static String project_name="";//工程名字
    /**
     * Null until an ad loads, and reset to null after it is dismissed or fails to show, which lets
     * load_reward load another.
     */
    public static RewardedAd mRewardedAd;
    /**
     * Set false when a load starts and true when it succeeds; a failed load leaves it false.
     */
    public static boolean is_load;
    /**
     * Divides the camera distance in paste.
     */
    public static float densityDpi;
    public static Screen_Info screen_info;//屏幕信息
    public static Settings settings;//设置信息
    public static Canvas_info canvas_info;//画布信息
    public static class Draw_fun
    {
        /**
         * Stamp image for the spray brush; must be set before draw_info handles a type 1 record,
         * since drawSplat reads its size.
         */
        public Bitmap spray_brush;
        //利用bitmap清除图层
        public void clear_by_bitmap(Bitmap src,New_Draw_info info)
        {
            // Reads the clear_bitmap_src_rect area of src into pix, row-major with stride rect_w,
            // so clear_pixels must have at least rect_w*rect_h entries in the same layout.
            Rect src_rect= info.clear_bitmap_src_rect;
            int rect_w=src_rect.width();
            int rect_h=src_rect.height();
            int [] clear_pix= info.clear_pixels;
            int [] pix=new int[rect_w*rect_h];
            src.getPixels(pix,0,rect_w,src_rect.left,src_rect.top,rect_w,rect_h);
            for(int i=0;i<rect_w*rect_h;i++)
            {
                // Any nonzero mask entry makes the matching pixel fully transparent; zero entries
                // keep the pixel.
                if(clear_pix[i]!=0)
                {
                    pix[i]=0;
                }
            }

            src.setPixels(pix,0,rect_w,src_rect.left,src_rect.top,rect_w,rect_h);

        }
        //粘贴
        public void paste(Canvas canvas, New_Draw_info info, float w, float h) {
            // The selection's center is the pivot for every rotation mode.
            RectF paste_rect = info.select_rect;
            float x=paste_rect.centerX();
            float y=paste_rect.centerY();
            // Z is five times the larger view side, e.g. 1080 by 1920 gives 9600; divided by
            // densityDpi it sets how far the camera sits, so perspective depends on view size and
            // density.
            float Z = Math.max(w, h) * 5;
            // The whole selected bitmap is scaled into select_rect.
            Rect paste_src_rect=new Rect(0,0,info.select_result.getWidth(),info.select_result.getHeight());
            // Save and restore keep the rotation from affecting later drawing on this canvas. An
            // rotate_axis other than 0, 1 or 2 draws nothing.
            canvas.save();
            if (info.rotate_axis == 0) {
                canvas.rotate(info.rotate_angle, x, y);
                canvas.drawBitmap(info.select_result, paste_src_rect, paste_rect, new Paint());
            } else if (info.rotate_axis == 1) {
                //沿x轴旋转
                Camera camera=new Camera();
                Matrix matrix=new Matrix();
                camera.setLocation(0,0,-Z/densityDpi);
                camera.rotateX(info.rotate_angle);
                camera.getMatrix(matrix);
                // Moving the pivot to the origin before the camera matrix and back after it makes
                // the 3D turn happen about the selection's center.
                matrix.preTranslate(-x,-y);
                matrix.postTranslate(x,y);
                canvas.concat(matrix);
                canvas.drawBitmap(info.select_result, paste_src_rect, paste_rect, new Paint());
            } else if (info.rotate_axis == 2) {
                //沿y轴旋转
                Camera camera=new Camera();
                Matrix matrix=new Matrix();
                camera.setLocation(0,0,-Z/densityDpi);
                camera.rotateY(info.rotate_angle);
                camera.getMatrix(matrix);
                matrix.preTranslate(-x,-y);
                matrix.postTranslate(x,y);
                canvas.concat(matrix);
                canvas.drawBitmap(info.select_result, paste_src_rect, paste_rect, new Paint());
            }
            canvas.restore();
        }
        //精准清除矩形区域
        public void clear_rect(Canvas canvas, New_Draw_info info) {
            if (info.clear_rect == null) {
                return;
            }
            // CLEAR mode makes every pixel under the rectangle transparent whatever the paint
            // color.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(info.clear_rect, paint);
        }
        public void draw_info(Canvas canvas, New_Draw_info info) {
            // Each call builds a fresh Paint from paint_info. type 0 draws draw_path; types 1 to 3
            // walk pts pairwise, so fewer than two points draw nothing; any other type draws
            // nothing.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setAntiAlias(true);//抗锯齿开
            paint.setDither(true);//防抖动
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(info.paint_info.color);
            paint.setStrokeWidth(info.paint_info.stroke_width);
            paint.setColorFilter(info.paint_info.filter);
            paint.setXfermode(info.paint_info.xfermode);
            paint.setStyle(info.paint_info.style);
            paint.setMaskFilter(info.paint_info.mask);
            if (info.type == 0) {
                canvas.drawPath(info.draw_path, paint);
            } else if (info.type == 1) {
                for (int i = 0; i < info.pts.size() - 1; i++) {
                    PointF p1 = info.pts.get(i);
                    PointF p2 = info.pts.get(i + 1);
                    bhm_line_draw_spray(canvas, p1.x, p1.y, p2.x, p2.y, paint);
                }
            }else if(info.type == 2)
            {
                for (int i = 0; i < info.pts.size() - 1; i++) {
                    PointF p1 = info.pts.get(i);
                    PointF p2 = info.pts.get(i + 1);
                    bhm_line_draw2(canvas, p1.x, p1.y, p2.x, p2.y, paint);
                }
            }else if(info.type == 3)
            {
                for (int i = 0; i < info.pts.size() - 1; i++) {
                    PointF p1 = info.pts.get(i);
                    PointF p2 = info.pts.get(i + 1);
                    bhm_line_clear(canvas, p1.x, p1.y, p2.x, p2.y, paint);
                }
            }
        }
        private void drawSplat(Canvas canvas, float x, float y, Paint paint) {
            // Scales the brush so its width matches the stroke width and centers it on (x, y); a
            // 100 px brush with stroke 20 gives scale 0.2 and an offset of 10 px.
            float scale=paint.getStrokeWidth()/spray_brush.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(x - (int)(spray_brush.getWidth()/2*scale), y - (int)(spray_brush.getHeight()/2*scale));
            canvas.drawBitmap(spray_brush, matrix, paint);
        }
        public void bhm_line_draw_spray(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
            double dx = x1 - x0;
            double dy = y1 - y0;
            double len= Math.sqrt(dx*dx+dy*dy);
            // Stamps are spaced a twentieth of the stroke width apart and each gets about a tenth
            // of the paint alpha, so overlaps build up: stroke 40 and alpha 255 give step 2, alpha
            // 12.75 and stamp alpha 25.
            float fill_step=paint.getStrokeWidth()/20.0f*1;//步长
            float alpha=(1.0f*paint.getAlpha()/paint.getStrokeWidth())*2;
            Paint paint1=new Paint(paint);
            paint1.setAlpha((int)(alpha*fill_step));
            float x = x0;
            float y = y0;
            // 为防止出现断裂
            float step_x=(float)(dx/len)*fill_step;
            float step_y=(float)(dy/len)*fill_step;
            drawSplat(canvas, x, y, paint1);
            // With a positive stroke width, stamps land at 0, step, 2*step and so on up to len, so
            // coincident points draw only the starting stamp.
            for(float s=fill_step;s<=len;s+=fill_step)
            {
                x+=step_x;
                y+=step_y;
                drawSplat(canvas, x, y, paint1);
            }
        }
        public void bhm_line_draw2(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
            double dx = x1 - x0;
            double dy = y1 - y0;
            double len= Math.sqrt(dx*dx+dy*dy);
            // Circles of the stroke radius are spaced radius/20 apart, each with about a twentieth
            // of the paint alpha: stroke 40 and alpha 255 give radius 20, step 1 and stamp alpha
            // 12.
            float radius=paint.getStrokeWidth()/2.0f;//半径
            float fill_step=radius/20.0f*1;//步长
            float alpha=(1.0f*paint.getAlpha()/radius);
            Paint paint1=new Paint(paint);
            paint1.setAlpha((int)(alpha*fill_step));
            float x = x0;
            float y = y0;
            // 为防止出现断裂
            float step_x=(float)(dx/len)*fill_step;
            float step_y=(float)(dy/len)*fill_step;
            canvas.drawCircle(x,y,radius,paint1);
            for(float s=fill_step;s<=len;s+=fill_step)
            {
                x+=step_x;
                y+=step_y;
                canvas.drawCircle(x,y,radius,paint1);
            }
        }
        public void bhm_line_clear(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
            double dx = x1 - x0;
            double dy = y1 - y0;
            double len= Math.sqrt(dx*dx+dy*dy);
            // Unlike the other two walkers, this draws with the given paint unchanged, so its
            // effect comes from paint_info's xfermode.
            float step_x=(float)(dx/len);
            float step_y=(float)(dy/len);
            float radius=paint.getStrokeWidth()/2.0f;//半径
            // A zero stroke width is treated as radius 1 so the step stays positive and the loop
            // ends.
            if(radius==0)
            {
                radius=1;
            }
            // Circles half a radius apart overlap heavily and leave no gaps along the segment;
            // radius 10 gives one circle every 5 px.
            float fill_step=radius/2.0f;
            step_x*=fill_step;
            step_y*=fill_step;
            float x = x0;
            float y = y0;
            canvas.drawCircle(x,y,radius,paint);
            for(float s=fill_step;s<=len;s+=fill_step)
            {
                x+=step_x;
                y+=step_y;
                canvas.drawCircle(x,y,radius,paint);
            }
        }

    }
    public static void load_reward(Context context) {
            // Returns at once while a loaded ad is still held.
            if (mRewardedAd != null) {
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            is_load=false;
        RewardedAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Failure leaves is_load false and no ad, so a later call can try again.
                    mRewardedAd = null;
                }
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    is_load=true;
                    // The callbacks below clear mRewardedAd after dismissal or a failed show,
                    // which is what lets the next load_reward call start a new load.
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the ad reference to null so you don't show the ad a second time.
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                }
            });
        }

}
