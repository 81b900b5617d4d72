/*
 * Previews a gradient on the current selection bitmap while the user edits its colours and
 * direction, then keeps or rolls back the result when the dialog closes. show() takes a full copy
 * of Global_Info.temp_select_bmp into temp, and draw_color() then repaints the shared bitmap in
 * place. Every spinner, check box and fill change goes back through draw_color(). On dismiss the
 * ok flag picks which bitmap survives: on cancel the copy is put back and the painted bitmap
 * recycled, and on OK the copy is recycled.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.mydraw_app.R;

public class Gradient_dialog {
    private Context mContext;
    private Dialog mDialog;
    private Spinner spinner,size_spinner;
    public Circle_Color_view border1,border2,border3,border4,border5,border6,border7,border8;
    private Button btn;
    private CheckBox fill_check;
    /**
     * Untouched copy of the selection bitmap taken in show(); it is the alpha source in fill mode
     * and is restored on cancel.
     */
    private Bitmap temp;
    /**
     * Set only by the OK button and reset by show(), so any other way of closing the dialog counts
     * as a cancel.
     */
    private boolean ok = false;
    /**
     * Number of gradient colours, always the size spinner's position plus two.
     */
    private int current_size = 0;

    public Gradient_dialog(Context context)
    {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.gradient_layout);

        // Zero dim and top gravity keep the canvas under the dialog visible while the preview is
        // redrawn.
        mDialog.getWindow().setDimAmount((float) 0.0);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        mDialog.getWindow().setAttributes(params);

        spinner = mDialog.findViewById(R.id.dir_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                draw_color();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // On cancel the shared slot is pointed back at the backup before the painted
                // bitmap is recycled.
                if(ok == false){
                    // cancelled: restore the original bitmap
                    Bitmap temp_temp = Global_Info.temp_select_bmp;
                    Global_Info.temp_select_bmp = temp;
                    if(temp_temp != null){
                        temp_temp.recycle();
                    }
                    Global_Info.p_view1.invalidate();
                }else{
                    // On OK the painted bitmap stays in Global_Info and only the backup is
                    // released.
                    temp.recycle();
                    Global_Info.p_view1.invalidate();
                }
            }
        });

        border1 = mDialog.findViewById(R.id.color1);
        border1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each swatch sets its own action_type code (4 and 5, then 16 to 21) and loads the
                // shared picker with its current colour before showing it.
                Global_Info.mColorPickerDialog.action_type = 4;
                Global_Info.mColorPickerDialog.set_color(border1.color);
                Global_Info.mColorPickerDialog.show();

            }
        });
        border2 = mDialog.findViewById(R.id.color2);
        border2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 5;
                Global_Info.mColorPickerDialog.set_color(border2.color);
                Global_Info.mColorPickerDialog.show();

            }
        });


        border2 = mDialog.findViewById(R.id.color2);
        border2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 5;
                Global_Info.mColorPickerDialog.set_color(border2.color);
                Global_Info.mColorPickerDialog.show();

            }
        });

        border3 = mDialog.findViewById(R.id.color3);
        border3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 16;
                Global_Info.mColorPickerDialog.set_color(border3.color);
                Global_Info.mColorPickerDialog.show();

            }
        });

        border4 = mDialog.findViewById(R.id.color4);
        border4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 17;
                Global_Info.mColorPickerDialog.set_color(border4.color);
                Global_Info.mColorPickerDialog.show();

            }
        });

        border5 = mDialog.findViewById(R.id.color5);
        border5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 18;
                Global_Info.mColorPickerDialog.set_color(border5.color);
                Global_Info.mColorPickerDialog.show();

            }
        });

        border6 = mDialog.findViewById(R.id.color6);
        border6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 19;
                Global_Info.mColorPickerDialog.set_color(border6.color);
                Global_Info.mColorPickerDialog.show();

            }
        });

        border7 = mDialog.findViewById(R.id.color7);
        border7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 20;
                Global_Info.mColorPickerDialog.set_color(border7.color);
                Global_Info.mColorPickerDialog.show();

            }
        });

        border8 = mDialog.findViewById(R.id.color8);
        border8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global_Info.mColorPickerDialog.action_type = 21;
                Global_Info.mColorPickerDialog.set_color(border8.color);
                Global_Info.mColorPickerDialog.show();

            }
        });
        btn = mDialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss() so the dismiss listener sees a confirmed close and keeps
                // the painted bitmap.
                ok = true;
                mDialog.dismiss();
            }
        });

        size_spinner = mDialog.findViewById(R.id.size_spinner);
        size_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 gives two colours, position 1 gives three, and so on; the preview is
                // redrawn right away.
                current_size = size_spinner.getSelectedItemPosition()+2;
                draw_color();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Read once here as well, so current_size is valid before the spinner's first selection
        // callback.
        current_size = size_spinner.getSelectedItemPosition()+2;
        fill_check = mDialog.findViewById(R.id.fill_check);
        // The check box starts from the shared fill flag and writes back to it, so the choice
        // carries over to later uses of the dialog.
        fill_check.setChecked(Global_Info.gradient_fill);
        fill_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Global_Info.gradient_fill = b;
                draw_color();
                Global_Info.p_view1.invalidate();
            }
        });

    }

    /**
     * Repaints Global_Info.temp_select_bmp in place with a gradient built from the first
     * current_size swatch colours and the chosen direction. In fill mode it then takes its alpha
     * from the backup's visible area.
     */
    public void draw_color(){
        int size = current_size;
        int[] colors = new int[size];
        // Swatch colours in order; only the first size of them are copied, so with size 3 the
        // gradient uses swatches 1 to 3.
        int[] colors_temp = {border1.color,border2.color,border3.color,border4.color,border5.color,border6.color,border7.color,border8.color};
        for(int i = 0;i < colors.length;i++){
            colors[i]= colors_temp[i];
        }

        Paint paint = new Paint();
        //select spinner dialog
        int pos = spinner.getSelectedItemPosition();
        int img_width = Global_Info.temp_select_bmp.getWidth();
        int img_height = Global_Info.temp_select_bmp.getHeight();
        int x1=0,y1=0,x2=0,y2=0;
        // Positions 0 to 7 choose linear endpoints: 0 top to bottom, 1 bottom to top, 2 left to
        // right, 3 right to left, 4 bottom-right to top-left, 5 bottom-left to top-right, 6
        // top-left to bottom-right, 7 top-right to bottom-left. For a 200 by 100 bitmap, position
        // 5 runs from (0,100) to (200,0).
        switch(pos){

            case 0:
                x1 = 0; y1 = 0; x2 = 0; y2 = img_height;
                break;
            case 1:
                x1 = 0; y1 = img_height; x2= 0;y2=0;
                break;
            case 2:
                x1 = 0; y1 = 0; x2 = img_width; y2= 0;
                break;
            case 3:
                x1 = img_width; y1 = 0; x2= 0; y2=0;
                break;
            case 4:
                x1 = img_width; y1 = img_height; x2 = 0; y2= 0;
                break;
            case 5:
                x1 = 0; y1 = img_height; x2 = img_width; y2= 0;
                break;
            case 6:
            default:
                x1 = 0; y1 = 0; x2 = img_width; y2= img_height;
                break;
            case 7:
                x1 = img_width; y1 = 0; x2 = 0; y2= img_height;
                break;
        }
        if(pos < 8){ //linear
            // Null positions spread the colours evenly along the line, and CLAMP holds the end
            // colours beyond the endpoints; the rectangle covers the whole bitmap.
            paint.setShader(new LinearGradient(x1,y1,x2,y2,colors,null,Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(Global_Info.temp_select_bmp);
            Rect r = new Rect(0,0,img_width,img_height);
            canvas.drawRect(r,paint);
        }else if(pos == 8){

            // Position 8 sweeps the colours around the bitmap centre; the bitmap is cleared first
            // so only the circle remains.
            int x = img_width/2;
            int y = img_height/2;

            SweepGradient gradient = new SweepGradient(x,y,colors,null);
            Canvas canvas = new Canvas(Global_Info.temp_select_bmp);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setShader(gradient);
            // The radius is half the shorter side, so a 200 by 100 bitmap gets a circle of radius
            // 50 centred at (100,50).
            if(img_width < img_height)
                canvas.drawCircle(x,y,x,paint);
            else
                canvas.drawCircle(x,y,y,paint);
        }


        if(Global_Info.gradient_fill){
            // keep the gradient colours, take an opaque alpha wherever the original pixel was visible
            int p_count = img_width* img_height;
            int[] t_pixels = new int[p_count];
            int t_pixels2[] = new int[p_count];
            Global_Info.temp_select_bmp.getPixels(t_pixels,0,img_width,0,0,img_width,img_height);
            // Relies on temp from show(); the backup matches this bitmap's size because it was
            // copied from it.
            temp.getPixels(t_pixels2,0,img_width,0,0,img_width,img_height);
            for(int i = 0;i < p_count;i++){

                // Example: a painted 0xff336699 over an original alpha of 0x40 gives 0xff336699,
                // while an original alpha of 0 gives 0x00336699, so transparent pixels stay
                // transparent.
                t_pixels[i] &= 0x00ffffff;
                t_pixels2[i] &= 0xff000000;
                if(t_pixels2[i] != 0) t_pixels2[i] = 0xff000000;
                t_pixels[i] |= t_pixels2[i];

            }
            Global_Info.temp_select_bmp.setPixels(t_pixels,0,img_width,0,0,img_width,img_height);
        }
        Global_Info.p_view1.invalidate();

    }
    public void show() {
        // Cleared on every show so a previous OK does not carry over to this session.
        ok = false;
        Bitmap temp_temp1 = Global_Info.temp_select_bmp;
        // A mutable copy in the same config, taken before the first draw_color() paints over the
        // shared bitmap.
        temp = temp_temp1.copy(temp_temp1.getConfig(),true);
        draw_color();
        mDialog.show();
    }
}
