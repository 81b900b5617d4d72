/*
 * Fills the selection bitmap of a shared SelectView with a linear or sweep gradient built from up
 * to eight picked colors, redrawing it live as the user changes settings. show() first snapshots
 * the selection into temp, then draws. Every direction, size, color or fill change calls
 * draw_color(), which paints straight into imageview.select_bitmap. On dismissal the snapshot is
 * either put back (cancel) or recycled (OK button), so the static imageview must hold a bitmap
 * before show() runs.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class new_gradient_dialog {
    private Context mContext;
    private Dialog mDialog;
    private Spinner spinner, size_spinner;
    public static SelectView imageview;
    private Bitmap temp;
    private CheckBox fill_check;
    private Circle_Color_view border1, border2, border3, border4, border5, border6, border7, border8;
    private Button btn;
    /**
     * ok records whether dismissal came from the OK button; show() resets it so each opening
     * starts as a cancel.
     */
    private boolean ok = false, is_fill = false;
    public static ColorPick_dialog colorPick_dialog;
    /**
     * Holds the circle being edited, shared between the outer click listener and the picker's OK
     * listener it installs.
     */
    private Circle_Color_view temp_color_view;


    public new_gradient_dialog(Context Context) {
        mContext = Context;
        mDialog = new Dialog(mContext);

        mDialog.setContentView(R.layout.gradient_layout);

        // No dimming, so the selection stays fully visible behind the dialog while the gradient
        // previews on it.
        mDialog.getWindow().setDimAmount(0);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel path: the snapshot becomes the selection again and the gradient-painted
                // bitmap is recycled. OK path: the gradient stays and only the snapshot is freed.
                if (ok == false) {
                    Bitmap a = imageview.select_bitmap;
                    imageview.select_bitmap = temp;
                    if (a != null) a.recycle();


                    imageview.invalidate();
                } else {
                    temp.recycle();

                    imageview.invalidate();
                }


            }
        });
        btn = mDialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok = true;
                mDialog.dismiss();

            }
        });


        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Pins the dialog to the top of the screen.
        params.gravity = Gravity.TOP;

        window.setAttributes(params);
        spinner = mDialog.findViewById(R.id.dir_spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                draw_color();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        View.OnClickListener color_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                temp_color_view = ((Circle_Color_view) v);
                int c=temp_color_view.color;
                colorPick_dialog.show(c);
                // The picker's OK button is rebound on every tap, so the chosen color goes into
                // whichever circle was tapped last and the preview is redrawn.
                colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int c = colorPick_dialog.getColor();
                        temp_color_view.color = c;
                        temp_color_view.invalidate();

                        colorPick_dialog.dismiss();
                        draw_color();
                    }
                });


            }
        };


        border1 = mDialog.findViewById(R.id.color1);
        border1.setOnClickListener(color_click);


        border2 = mDialog.findViewById(R.id.color2);
        border2.setOnClickListener(color_click);


        border2 = mDialog.findViewById(R.id.color2);
        border2.setOnClickListener(color_click);


        border3 = mDialog.findViewById(R.id.color3);
        border3.setOnClickListener(color_click);


        border4 = mDialog.findViewById(R.id.color4);
        border4.setOnClickListener(color_click);


        border5 = mDialog.findViewById(R.id.color5);
        border5.setOnClickListener(color_click);


        border6 = mDialog.findViewById(R.id.color6);
        border6.setOnClickListener(color_click);


        border7 = mDialog.findViewById(R.id.color7);
        border7.setOnClickListener(color_click);


        border8 = mDialog.findViewById(R.id.color8);
        border8.setOnClickListener(color_click);


        fill_check = mDialog.findViewById(R.id.fill_check);
        fill_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_fill = isChecked;
                draw_color();
                imageview.invalidate();

            }
        });


        size_spinner = mDialog.findViewById(R.id.size_spinner);


        size_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                draw_color();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    public void draw_color() {

        // Spinner position plus two gives the color count, taken in order from the first circles;
        // position 1 uses border1 to border3.
        int size = size_spinner.getSelectedItemPosition() + 2;

        int[] colors = new int[size];


        int tempcolors[] = new int[8];
        tempcolors[0] = border1.color;
        tempcolors[1] = border2.color;
        tempcolors[2] = border3.color;
        tempcolors[3] = border4.color;
        tempcolors[4] = border5.color;
        tempcolors[5] = border6.color;
        tempcolors[6] = border7.color;
        tempcolors[7] = border8.color;

        for (int i = 0; i < size; i++) colors[i] = tempcolors[i];


        Paint paint = new Paint();

        int dir = spinner.getSelectedItemPosition();

        int x1 = imageview.select_bitmap.getWidth();
        int y1 = imageview.select_bitmap.getHeight();

        int tmp, tmp2, tmp3, tmp4;
        tmp = tmp2 = tmp3 = tmp4 = 0;


        // tmp4, tmp2, tmp3 and tmp become the x0, y0, x1 and y1 of the linear gradient. For a
        // 200x100 bitmap: 0 runs top to bottom (0,0)-(0,100), 1 bottom to top, 2 left to right
        // (0,0)-(200,0), 3 right to left, 4 (200,100)-(0,0), 5 (0,100)-(200,0), 7 (200,0)-(0,100),
        // and 6 (0,0)-(200,100).
        if (dir == 0) {
            tmp = y1;
        } else if (dir == 1) {
            tmp2 = y1;
        } else if (dir == 2) {
            tmp3 = x1;
        } else if (dir == 3) {
            tmp4 = x1;
        } else if (dir == 4) {

            tmp2 = y1;
            tmp4 = x1;
        } else if (dir == 5) {

            tmp2 = y1;
            tmp3 = x1;
        } else if (dir == 7) {
            tmp4 = x1;
            tmp = y1;
        } else {
            // direction 6 and any other position
            tmp3 = x1;
            tmp = y1;
        }


        // Positions 0 to 7 paint the whole bitmap with a clamped linear gradient; a null positions
        // array spreads the colors evenly along the line.
        if (dir < 8) {


            Shader.TileMode tile_mode = Shader.TileMode.CLAMP;


            LinearGradient lg = new LinearGradient(tmp4, tmp2, tmp3, tmp, colors, null, tile_mode);


            paint.setShader(lg);
            Canvas canvas = new Canvas(imageview.select_bitmap);
            canvas.drawRect(new Rect(0, 0, x1, y1), paint);
        } else if (dir == 8) {

            // Sweep mode clears the bitmap, then draws a circle centered on the bitmap with radius
            // half the shorter side, leaving the corners transparent; a 200x100 bitmap gets center
            // (100,50) and radius 50, using integer division.
            SweepGradient gradient = new SweepGradient(x1 / 2, y1 / 2, colors, null);


            Canvas c = new Canvas(imageview.select_bitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            paint.setShader(gradient);
            if (x1 < y1) {
                c.drawCircle(x1 / 2, y1 / 2, x1 / 2, paint);


            } else {
                c.drawCircle(x1 / 2, y1 / 2, y1 / 2, paint);
            }

        }


        // Fill mode uses the snapshot's alpha as a mask. A pixel with any alpha becomes the
        // gradient color at full opacity; a pixel with zero alpha keeps the color bits but gets
        // zero alpha. With gradient pixel 0x803366AA and snapshot alpha 0x40 the result is
        // 0xFF3366AA; with snapshot alpha 0 it is 0x003366AA.
        if (is_fill) {
            int[] bitmap_arr = new int[x1 * y1];
            int[] bitmap_arr2 = new int[x1 * y1];

            imageview.select_bitmap.getPixels(bitmap_arr, 0, x1, 0, 0, x1, y1);
            // temp is a copy of the selection made in show(), so it has the same width and height
            // and both arrays line up pixel for pixel.
            temp.getPixels(bitmap_arr2, 0, x1, 0, 0, x1, y1);

            // keep the gradient color, make it opaque where the original selection had any alpha
            for (int i = 0; i < bitmap_arr.length; i++) {

                int a = bitmap_arr[i] & 0xff000000;

                // Subtracting exactly the alpha bits clears the top byte, the same as masking with
                // 0x00ffffff.
                bitmap_arr[i] = bitmap_arr[i] - a;


                int b = bitmap_arr2[i] & 0xff000000;

                bitmap_arr2[i] = b;
                // Any nonzero alpha, however faint, is raised to fully opaque.
                if (bitmap_arr2[i] != 0) bitmap_arr2[i] = 0xff000000;

                bitmap_arr[i] = bitmap_arr[i] | bitmap_arr2[i];


            }

            imageview.select_bitmap.setPixels(bitmap_arr, 0, x1, 0, 0, x1, y1);

        }
        imageview.invalidate();


    }


    /**
     * Must be called after imageview.select_bitmap is set; each call takes a fresh snapshot for
     * the cancel path.
     */
    public void show() {
        ok = false;
        // The mutable copy keeps the original pixels both for restoring on cancel and as the fill
        // mask, so it has to exist before draw_color() reads it.
        temp = imageview.select_bitmap.copy(imageview.select_bitmap.getConfig(), true);
        draw_color();
        mDialog.show();


    }


}
