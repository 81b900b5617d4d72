/*
 * Lets the user crop the current selection bitmap to one of five shapes and either keep the result
 * or restore the original. When the object is created it keeps a private copy of
 * Global_Info.temp_select_bmp. Each shape button redraws Global_Info.temp_select_bmp in place by
 * painting that copy through the chosen outline, and records a shape code in
 * Global_Info.shape_type. On dismissal the copy is either thrown away (OK pressed) or written back
 * over the edited bitmap (any other way of closing), and Global_Info.p_view1 is redrawn.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Image_Shape_dialog {
    private Context mContext;
    private Dialog mDialog;
    /**
     * Set only by the OK button; the dismiss listener reads it to choose between keeping the
     * cropped bitmap and restoring the copy.
     */
    private Boolean ok = false;
    /**
     * Runs as a field initializer, before the constructor body, so Global_Info.temp_select_bmp
     * must already be non-null when the dialog is built. The mutable copy is the pixel source for
     * every shape redraw and the bitmap put back on cancel.
     */
    private Bitmap temp = Global_Info.temp_select_bmp.copy(Global_Info.temp_select_bmp.getConfig() , true );
    private ImageView circle;
    private ImageView trangle;
    private ImageView cursor;
    private ImageView corner;
    private ImageView heart;
    /**
     * The button currently highlighted; each click clears its background before moving the
     * highlight.
     */
    private ImageView select;

    public Image_Shape_dialog(final Context c) {
        mContext = c;
        mDialog = new Dialog(mContext,R.style.MyDialog);
        mDialog.setContentView(R.layout.image_shape);
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);//dialog 的背景色
        mDialog.getWindow().setDimAmount(0f);//遮罩
        Window mWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Anchors the dialog to the top of the screen, and the zero dim amount above leaves the
        // canvas behind it fully visible.
        lp.gravity = Gravity.TOP;
        mWindow.setAttributes(lp);

        circle = mDialog.findViewById(R.id.circle);
        // Every shape button follows the same order: clear the old highlight, store the shape
        // code, move the highlight to itself with a grey background, then redraw. The codes stored
        // here are 2, 4, 5, 6 and 7, while update() receives 0 to 4.
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(0);
                Global_Info.shape_type = 2;
                select = circle;
                select.setBackgroundColor(Color.argb(255,152,152,152));
                update(0);
            }
        });
        trangle = mDialog.findViewById(R.id.trangle);
        trangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(0);
                Global_Info.shape_type = 4;
                select = trangle;
                select.setBackgroundColor(Color.argb(255,152,152,152));
                update(1);
            }
        });
        cursor = mDialog.findViewById(R.id.cursor);
        cursor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(0);
                Global_Info.shape_type = 5;
                select = cursor;
                select.setBackgroundColor(Color.argb(255,152,152,152));
                update(2);
            }
        });
        corner = mDialog.findViewById(R.id.corner);
        corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(0);
                Global_Info.shape_type = 6;
                select = corner;
                select.setBackgroundColor(Color.argb(255,152,152,152));
                update(3);
            }
        });
        heart = mDialog.findViewById(R.id.heart);
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(0);
                Global_Info.shape_type = 7;
                select = heart;
                select.setBackgroundColor(Color.argb(255,152,152,152));
                update(4);
            }
        });

        // Set after all listeners are attached and before any click can run, so the first click
        // clears the circle's highlight instead of dereferencing null.
        select = circle;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel path: the cropped bitmap is recycled and the untouched copy becomes
                // Global_Info.temp_select_bmp again, so no shape change survives.
                if ( ok == false ) {
                    if (Global_Info.temp_select_bmp != null) {
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp = temp;
                    }
                    else {
                        Global_Info.temp_select_bmp = temp;
                    }

                    Global_Info.p_view1.invalidate();
                }
                else {
                    // Accept path: the cropped bitmap stays in Global_Info.temp_select_bmp and the
                    // backup copy is released.
                    temp.recycle();
                    Global_Info.p_view1.invalidate();
                }

            }
        });

        Button ok_btn = mDialog.findViewById(R.id.ok_btn);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so the dismiss listener sees the accepted state.
                ok = true;
                mDialog.dismiss();
            }
        });

    }

    /**
     * Redraws Global_Info.temp_select_bmp as the backup copy masked by outline 0 (oval), 1
     * (triangle), 2 (arrow), 3 (rounded rectangle) or 4 (heart). Any other value only clears the
     * bitmap.
     */
    private void update(int type) {
        // The shader and the target bitmap have the same size and share the origin, so every pixel
        // the shape covers takes the copy's pixel at the same coordinate. CLAMP only matters at
        // the edges.
        BitmapShader shader = new BitmapShader(temp,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);

        Canvas c = new Canvas(Global_Info.temp_select_bmp);
        // Clearing to transparent first removes the previous shape, so switching from a large
        // outline to a smaller one leaves nothing outside the new outline.
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        int width = Global_Info.temp_select_bmp.getWidth();
        int height = Global_Info.temp_select_bmp.getHeight();
        // The oval is inscribed in the full bitmap, touching the middle of each edge.
        if ( type == 0 ) {
            RectF oval1 = new RectF();
            oval1.left = 0;
            oval1.top = 0;
            oval1.bottom = height;
            oval1.right = width;
            c.drawOval(oval1, paint);
        }
        else if ( type == 1 ) {
            // 三角形
            // 第一，我们先确定三角形的第一个位置，这个位置在何边并不重要，关键是画笔的点一定要按照顺时针或者逆时针顺序来画。
            // 等腰三角形，先确定底边两个坐标，然后在确定高。
            // 并按照顺时针来连接边

            PointF point_start = new PointF(0,0);
            // The start and end points span the whole bitmap, so the min/max picks below give left
            // 0, top 0, right width and bottom height.
            PointF point_end = new PointF(width,height);

            float left = point_start.x <= point_end.x ? point_start.x : point_end.x;
            float right = point_start.x > point_end.x ? point_start.x : point_end.x;
            float bottom = point_start.y >= point_end.y ? point_start.y : point_end.y;
            float top = point_start.y < point_end.y ? point_start.y : point_end.y;

            // The apex is at the top centre and the base runs along the bottom edge. For 100x80
            // the corners are (50,0), (0,80) and (100,80).
            float middleX = (left+right)/2;
            Path path = new Path();
            path.moveTo(middleX, top);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(middleX,top);
            path.close();

            c.drawPath(path, paint);
        }
        else if ( type == 2 ) {
            //光标
            PointF point_start = new PointF(0,0);
            PointF point_end = new PointF(width,height);

            float left = point_start.x <= point_end.x ? point_start.x : point_end.x;
            float right = point_start.x > point_end.x ? point_start.x : point_end.x;
            float bottom = point_start.y >= point_end.y ? point_start.y : point_end.y;
            float top = point_start.y < point_end.y ? point_start.y : point_end.y;

            // middle is negative (minus the height), so tpv lands three quarters down and btv one
            // quarter down. For height 80, tpv is 60 and btv is 20.
            float middle = top-bottom;

            float tpv = middle/4+bottom;
            float btv = 3*middle/4+bottom;

            float midleft = (left+right)/2;
            float midtop = (top+bottom)/2;

            // Traces a right-pointing arrow. For 100x80: a shaft from x 0 to 50 between y 20 and
            // 60, then a head from x 50 to the tip at (100,40) spanning the full height.
            Path path = new Path();
            path.moveTo(left, tpv);
            path.lineTo(left, btv);
            path.lineTo(midleft, btv);
            path.lineTo(midleft,top);
            path.lineTo(right,midtop);
            path.lineTo(midleft,bottom);
            path.lineTo(midleft,tpv);
            path.close();

            c.drawPath(path, paint);
        }
        else if ( type == 3 ) {
            PointF point_start = new PointF(0,0);
            PointF point_end = new PointF(width,height);

            float left = point_start.x <= point_end.x ? point_start.x : point_end.x;
            float right = point_start.x > point_end.x ? point_start.x : point_end.x;
            float bottom = point_start.y >= point_end.y ? point_start.y : point_end.y;
            float top = point_start.y < point_end.y ? point_start.y : point_end.y;

            RectF oval1 = new RectF();
            oval1.left = left;
            oval1.bottom = bottom;
            oval1.top = top;
            oval1.right = right;

            float wi = oval1.width();
            if ( oval1.width() < oval1.height() ) {
                wi = oval1.height();
            }

            // The radius is 20% of the longer side, the same for every corner. A 100x80 bitmap
            // gets corners of radius 20.
            float radius = wi*0.2f;

            // Eight values give an x and a y radius for each of the four corners, so the corners
            // are circular arcs.
            float[] r = new float[]{radius,radius,radius,radius,radius,radius,radius,radius};

            Path path = new Path();
            path.addRoundRect(oval1, r, Path.Direction.CW);
            c.drawPath(path, paint);
        }
        else if ( type == 4 ) {
            PointF point_start = new PointF(0,0);
            PointF point_end = new PointF(width,height);

            float left = point_start.x <= point_end.x ? point_start.x : point_end.x;
            float right = point_start.x > point_end.x ? point_start.x : point_end.x;
            float bottom = point_start.y >= point_end.y ? point_start.y : point_end.y;
            float top = point_start.y < point_end.y ? point_start.y : point_end.y;

            // top and bottom are assigned the other way round, so rect.top holds the bitmap height
            // and rect.height() is negative. Offsets such as h/5 therefore move upward from the
            // bottom edge.
            RectF rect = new RectF();
            rect.left = left;
            rect.bottom = top;
            rect.top = bottom;
            rect.right = right;

            // w and h are ints, so every fraction below uses integer division, truncating toward
            // zero. For a height of 80, h is -80 and h*2/5 is -32.
            int w = (int)rect.width();
            int h = (int)rect.height();

            //第一步画出一个爱心观心太大，用控制点拉成需要的大小调用旋转矩阵旋转一个角度
            Path path = new Path();
            // The heart is built upside down. It starts at the notch near the bottom (y 64 for
            // height 80) and the first two curves run to the point at y 0.
            path.moveTo(rect.left + w / 2, rect.top + h/5);

            path.cubicTo(rect.left + w * 5 / 14, rect.top,
                    rect.left, rect.top + h / 15,
                    rect.left + w/28, rect.top + h * 2 / 5);
            path.cubicTo(rect.left + w/14, rect.top + h * 2 / 3, //开始控制点,第一个是相对右侧的X，第二个是相对上面的Y
                    rect.left + w * 3 / 7, rect.top + h * 5 / 6, //结束控制点
                    rect.left + w / 2, rect.top + h);//结束坐标
            path.cubicTo(rect.left + w * 4 / 7, rect.top + h * 5/6,
                    rect.left + w * 13 / 14, rect.top + h * 2 / 3,
                    rect.left + w * 27 /28, rect.top + h * 2/5);
            path.cubicTo(rect.left + w, rect.top + h/15,
                    rect.left + w * 9 / 14, rect.top ,
                    rect.left + w / 2, rect.top + h/5);

            Matrix matrix2 = new Matrix();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // Rotating 180 degrees about the path's own bounds centre turns the heart upright,
            // lobes at the top and point at the bottom, inside the same bounds.
            matrix2.postRotate(180f, bounds.centerX(), bounds.centerY());
            path.transform(matrix2);
            c.drawPath(path, paint);

        }

        // The selection is shown on this view, so it must redraw after each shape change.
        Global_Info.p_view1.invalidate();

    }

    public void show() {
        mDialog.show();
    }

}
