/*
 * Lets the user cut the selected image region of a SelectView to one of five shapes, preview each
 * choice live, and keep or undo it when the dialog closes. The constructor copies the view's
 * select_bitmap into temp. Each shape button highlights itself and calls update, which clears
 * select_bitmap and repaints it with temp's pixels inside the chosen outline. On dismiss, the ok
 * flag decides whether temp replaces the edited bitmap or is recycled. The static imageview must
 * be assigned before construction, and show must be called to display the dialog.
 */
package com.talbetia.draw_app2.Dialog;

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

import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class Image_Shape_dialog
{
    private Context mContext;
    private Dialog mDialog;
    private Button ok_Button;

    /**
     * Shared with the caller through a static field. The constructor, update and the dismiss
     * listener all read or replace its select_bitmap, so it must be set and hold a non-null bitmap
     * before a dialog is built.
     */
    public static SelectView imageview;

    private ImageView select;// 目前選取的形狀
    private ImageView circle;
    private ImageView trangle;
    private ImageView cursor;
    private ImageView corner;
    private ImageView heart;

    /**
     * Untouched copy of the original selection pixels. Every update draws from it, and on cancel
     * it becomes the view's bitmap again.
     */
    private Bitmap temp;
    /**
     * Set only by the OK button, so any other dismissal leaves it false and restores the original.
     */
    private Boolean ok = false;

    public Image_Shape_dialog(Context context)
    {
        // The mutable copy is taken before anything is shown. Shapes can then be reapplied from
        // the original pixels, and a cancel can restore them.
        temp = imageview.select_bitmap.copy(imageview.select_bitmap.getConfig(), true);

        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.image_shape);
        // A transparent window background, no dimming and top gravity keep the image underneath
        // visible while each shape is previewed.
        mDialog.getWindow()
                .getDecorView()
                .setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow()
                .setDimAmount(0.0f);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);

        circle = mDialog.findViewById(R.id.circle);
        circle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //取消選取
                select.setBackgroundColor(Color.alpha(0));
                //選取
                select = circle;
                // Color.alpha(0) above yields 0, a fully transparent background. Only one view
                // stays gray because the previous select is cleared first.
                select.setBackgroundColor(Color.argb(255, 152, 152, 152));

                // Index 0 selects the oval branch in update. The other buttons pass 1 to 4 in the
                // same way.
                update(0);
            }
        });

        trangle = mDialog.findViewById(R.id.trangle);
        trangle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //取消選取
                select.setBackgroundColor(Color.alpha(0));
                //選取
                select = trangle;
                select.setBackgroundColor(Color.argb(255, 152, 152, 152));
                //更新
                update(1);
            }
        });

        cursor = mDialog.findViewById(R.id.cursor);
        cursor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //取消選取
                select.setBackgroundColor(Color.alpha(0));
                //選取
                select = cursor;
                select.setBackgroundColor(Color.argb(255, 152, 152, 152));
                //更新
                update(2);
            }
        });

        corner = mDialog.findViewById(R.id.corner);
        corner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //取消選取
                select.setBackgroundColor(Color.alpha(0));
                //選取
                select = corner;
                select.setBackgroundColor(Color.argb(255, 152, 152, 152));
                //更新
                update(3);
            }
        });

        heart = mDialog.findViewById(R.id.heart);
        heart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //取消選取
                select.setBackgroundColor(Color.alpha(0));
                //選取
                select = heart;
                select.setBackgroundColor(Color.argb(255, 152, 152, 152));
                //更新
                update(4);
            }
        });

        // Starts as circle so the first click has a view to un-highlight. Its background is not
        // set here, and no shape is applied until a button is clicked.
        select = circle;

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                //無異動回復選取
                if (ok == false)
                {
                    // The edited bitmap is recycled and replaced by the snapshot, which undoes
                    // every preview.
                    if (imageview.select_bitmap != null)
                    {
                        imageview.select_bitmap.recycle();
                    }
                    imageview.select_bitmap = temp;
                    imageview.invalidate();
                }
                //有異動抹除資料
                else
                {
                    // The shaped bitmap stays on the view, so only the snapshot is freed.
                    temp.recycle();
                    imageview.invalidate();
                }
            }
        });

        ok_Button = mDialog.findViewById(R.id.ok_btn);

        ok_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ok must be set before dismiss, because dismiss runs the listener that reads it.
                ok = true;
                mDialog.dismiss();
            }
        });
    }

    /**
     * Repaints select_bitmap as temp cut to shape s: 0 oval, 1 triangle, 2 arrow, 3 rounded
     * rectangle, 4 heart. Any other value leaves the bitmap cleared. The shape is sized to the
     * bitmap's own width and height.
     */
    private void update(int s)
    {

        //選取區域素材
        BitmapShader shader = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // With no local matrix the shader maps temp at the canvas origin unscaled, so each filled
        // pixel takes temp's pixel at the same position. CLAMP only repeats edge pixels beyond
        // temp's size.
        Paint paint = new Paint();
        paint.setShader(shader);

        // Canvas requires select_bitmap to be mutable.
        Canvas canvas = new Canvas(imageview.select_bitmap);
        // Clearing first makes everything outside the new shape transparent. Without it, pixels of
        // the earlier shape or the original would remain.
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);

        int w = imageview.select_bitmap.getWidth();
        int h = imageview.select_bitmap.getHeight();

        //圓型
        if (s == 0)
        {
            RectF rect = new RectF();
            rect.left = 0;
            rect.top = 0;
            rect.bottom = h;
            rect.right = w;
            // Example: w = 100, h = 80 gives an ellipse touching all four edges.
            canvas.drawOval(rect, paint);

        }
        //三角形
        else if (s == 1)
        {
            PointF topLeft = new PointF(0, 0);
            PointF rightBottom = new PointF(w, h);

            float left;
            float right;
            float top;
            float bottom;

            // With topLeft at (0,0) and w, h not negative, these tests give left = 0, right = w,
            // top = h and bottom = 0, so top holds the larger y. The same tests repeat in the
            // later branches.
            if (topLeft.x <= rightBottom.x)
            {
                left = topLeft.x;
            }
            else
            {
                left = rightBottom.x;
            }
            if (topLeft.x > rightBottom.x)
            {
                right = topLeft.x;
            }
            else
            {
                right = rightBottom.x;
            }

            if (topLeft.y >= rightBottom.y)
            {
                top = topLeft.y;
            }
            else
            {
                top = rightBottom.y;
            }
            if (topLeft.y < rightBottom.y)
            {
                bottom = topLeft.y;
            }
            else
            {
                bottom = rightBottom.y;
            }

            // The apex uses bottom (y = 0) and the base uses top (y = h). Example: w = 100, h = 80
            // gives (50,0), (0,80), (100,80), an upward triangle spanning the whole bitmap.
            float a1_x = (left + right) / 2;
            float a1_y = bottom;
            float a2_x = left;
            float a2_y = top;
            float a3_x = right;
            float a3_y = top;

            Path path = new Path();

            path.moveTo(a1_x, a1_y);
            path.lineTo(a2_x, a2_y);
            path.lineTo(a3_x, a3_y);
            path.lineTo(a1_x, a1_y);
            path.close();
            canvas.drawPath(path, paint);

        }
        //游標
        else if (s == 2)
        {
            PointF topLeft = new PointF(0, 0);
            PointF rightBottom = new PointF(w, h);

            float left;
            float right;
            float top;
            float bottom;

            if (topLeft.x <= rightBottom.x)
            {
                left = topLeft.x;
            }
            else
            {
                left = rightBottom.x;
            }
            if (topLeft.x > rightBottom.x)
            {
                right = topLeft.x;
            }
            else
            {
                right = rightBottom.x;
            }

            if (topLeft.y >= rightBottom.y)
            {
                top = topLeft.y;
            }
            else
            {
                top = rightBottom.y;
            }
            if (topLeft.y < rightBottom.y)
            {
                bottom = topLeft.y;
            }
            else
            {
                bottom = rightBottom.y;
            }

            // Seven points form a right-pointing arrow. Since bottom - top = -h, a1_y = 3h/4 and
            // a2_y = h/4. Example with w = 100, h = 80: (0,60), (0,20), (50,20), (50,0), (100,40),
            // (50,80), (50,60). The shaft sits on the left half, and the head's tip touches the
            // middle of the right edge.
            float a1_x = left;
            float a1_y = top + (bottom - top) / 4;
            float a2_x = left;
            float a2_y = top + 3 * (bottom - top) / 4;
            float a3_x = (left + right) / 2;
            float a3_y = a2_y;
            float a4_x = a3_x;
            float a4_y = bottom;
            float a5_x = right;
            float a5_y = (top + bottom) / 2;
            float a6_x = a3_x;
            float a6_y = top;
            float a7_x = a3_x;
            float a7_y = a1_y;

            Path path = new Path();

            path.moveTo(a1_x, a1_y);
            path.lineTo(a2_x, a2_y);
            path.lineTo(a3_x, a3_y);
            path.lineTo(a4_x, a4_y);
            path.lineTo(a5_x, a5_y);
            path.lineTo(a6_x, a6_y);
            path.lineTo(a7_x, a7_y);
            path.close();
            canvas.drawPath(path, paint);

        }
        //圓角矩形
        else if (s == 3)
        {
            PointF topLeft = new PointF(0, 0);
            PointF rightBottom = new PointF(w, h);

            float left;
            float right;
            float top;
            float bottom;

            if (topLeft.x <= rightBottom.x)
            {
                left = topLeft.x;
            }
            else
            {
                left = rightBottom.x;
            }
            if (topLeft.x > rightBottom.x)
            {
                right = topLeft.x;
            }
            else
            {
                right = rightBottom.x;
            }

            if (topLeft.y >= rightBottom.y)
            {
                top = topLeft.y;
            }
            else
            {
                top = rightBottom.y;
            }
            if (topLeft.y < rightBottom.y)
            {
                bottom = topLeft.y;
            }
            else
            {
                bottom = rightBottom.y;
            }

            RectF rect = new RectF();

            rect.left = left;
            rect.bottom = bottom;
            rect.top = top;
            rect.right = right;

            float max;

            // Because top = h and bottom = 0, rect.height() is -h here, so the width is always
            // chosen. That gives r = 0.2 * w, e.g. 20 for w = 100.
            if (rect.width() >= rect.height())
            {
                max = rect.width();
            }
            else
            {
                max = rect.height();
            }

            float r = max * 0.2f;

            // The same radius is given as x and y for all four corners.
            float[] outside_R = new float[]{r, r, r, r, r, r, r, r};

            Path path = new Path();

            path.addRoundRect(rect, outside_R, Path.Direction.CW);
            canvas.drawPath(path, paint);

        }
        //心形
        else if (s == 4)
        {
            PointF topLeft = new PointF(0, 0);
            PointF rightBottom = new PointF(w, h);

            float left;
            float right;
            float top;
            float bottom;

            if (topLeft.x <= rightBottom.x)
            {
                left = topLeft.x;
            }
            else
            {
                left = rightBottom.x;
            }
            if (topLeft.x > rightBottom.x)
            {
                right = topLeft.x;
            }
            else
            {
                right = rightBottom.x;
            }

            if (topLeft.y >= rightBottom.y)
            {
                top = topLeft.y;
            }
            else
            {
                top = rightBottom.y;
            }
            if (topLeft.y < rightBottom.y)
            {
                bottom = topLeft.y;
            }
            else
            {
                bottom = rightBottom.y;
            }

            RectF rect = new RectF();

            rect.left = left;
            rect.bottom = bottom;
            rect.top = top;
            rect.right = right;

            // heart_y is h and heart_Height is -h, so adding fractions of the height moves up from
            // the bottom edge and the curves are built upside down. Width and height are cast to
            // int, so terms like heart_Width / 14 use integer division, truncating toward zero.
            float heart_x = rect.left;
            float heart_y = rect.top;
            int heart_Width = (int) rect.width();
            int heart_Height = (int) rect.height();

            Path path = new Path();

            // Four cubic curves trace one lobe down to the tip and the other back to the start.
            // Example with w = 100, h = 80: the start is (50, 80 + (-80)/5) = (50, 64), and the
            // tip is (50, 0).
            path.moveTo(heart_x + heart_Width / 2, heart_y + heart_Height / 5);
            // 右半边
            path.cubicTo(heart_x + 5 * heart_Width / 14, heart_y, heart_x, heart_y + heart_Height / 15, heart_x + heart_Width / 28, heart_y + 2 * heart_Height / 5);
            path.cubicTo(heart_x + heart_Width / 14, heart_y + 2 * heart_Height / 3, heart_x + 3 * heart_Width / 7, heart_y + 5 * heart_Height / 6, heart_x + heart_Width / 2, heart_y + heart_Height);
            // 左半边
            path.cubicTo(heart_x + 4 * heart_Width / 7, heart_y + 5 * heart_Height / 6, heart_x + 13 * heart_Width / 14, heart_y + 2 * heart_Height / 3, heart_x + 27 * heart_Width / 28, heart_y + 2 * heart_Height / 5);
            path.cubicTo(heart_x + heart_Width, heart_y + heart_Height / 15, heart_x + 9 * heart_Width / 14, heart_y, heart_x + heart_Width / 2, heart_y + heart_Height / 5);

            Matrix mMatrix = new Matrix();
            RectF mRectF = new RectF();
            path.computeBounds(mRectF, true);
            // Rotating 180 degrees about the center of the path's exact bounds turns the heart
            // upright with its tip at the bottom. The rotation maps those bounds onto themselves,
            // so the heart stays inside the bitmap.
            mMatrix.postRotate(180, mRectF.centerX(), mRectF.centerY());
            path.transform(mMatrix);

            canvas.drawPath(path, paint);

        }

        // Redraws the view to show the preview. The choice is kept or undone only when the dialog
        // closes.
        imageview.invalidate();
    }

    public void show()
    {
        // Any later dismissal, by OK or otherwise, triggers the restore-or-keep step set in the
        // constructor.
        mDialog.show();
    }


}
