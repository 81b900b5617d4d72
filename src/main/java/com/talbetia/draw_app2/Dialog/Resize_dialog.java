/*
 * Resizes the current selection on the drawing canvas by choosing a zoom percentage, or a custom
 * size, from a spinner. Each choice turns the selection's width and height into target sizes and
 * passes them to resize(), which centres a new selection rectangle of that size on the canvas and
 * rebuilds the current layer's final bitmap. The custom entry opens Create_canvas_dialog in resize
 * mode and calls resize() back from its callback. Callers must set imageview and draw_info before
 * showing the dialog, since the spinner listener and resize() use them.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class Resize_dialog {
    private Context mContext;
    private Dialog mDialog;
    private Spinner spinner;

    /**
     * Supplies the current layer and is redrawn after each resize; it must be set before a spinner
     * selection is handled.
     */
    public SelectView imageview;
    /**
     * Holds select_result, whose size is the base for every percentage, and receives the new
     * select_rect.
     */
    public New_Draw_info draw_info;

    /**
     * Centres the rectangle on the canvas, not on the old selection. On a 1000 by 800 canvas, a
     * 500 by 400 size gives hs 250 and vs 200, so the rect is (250, 200, 750, 600); a size larger
     * than the canvas gives negative offsets.
     */
    public void resize(int width,int height){

        // Integer division drops half a pixel when the difference is odd, e.g. (1000 - 333) / 2 =
        // 333.
        int hs = (New_Global.canvas_info.create_w-width)/2;
        int vs = (New_Global.canvas_info.create_h-height)/2;

        draw_info.select_rect = new RectF(hs,vs,hs+width,vs+height);
        New_Layer layer =imageview.get_current_layer();

        // The old bitmap is recycled to free its pixels, and the field is reassigned right after
        // so the recycled bitmap is not kept in use.
        if(layer.final_bmp!=null){
            layer.final_bmp.recycle();
        }

        layer.final_bmp = layer.get_real_bitmap();
        imageview.invalidate();
    }


    public Resize_dialog(Context context){
        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.resize_layout);

        // A transparent background with no dimming, docked at the top, keeps the canvas under the
        // dialog visible while sizes are tried.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0f);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);

        spinner = mDialog.findViewById(R.id.resize_spinner);

        // Spinner positions match the switch cases below; position 11 opens the custom size dialog
        // instead of scaling.
        String[] mArr = {"5%",
                "10%",
                "25%",
                "50%",
                "75%",
                "100%",
                "200%",
                "300%",
                "400%",
                "800%",
                "1600%",
                "User Define",
        };

        ArrayAdapter spadapt = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item,mArr);
        spinner.setAdapter(spadapt);
        // Starts at 100% (position 5), so the first selection event resizes to the selection's own
        // size.
        spinner.setSelection(5);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                float select_x = draw_info.select_result.getWidth();
                float select_y = draw_info.select_result.getHeight();
                // Blocks cancelling only while the switch runs; in case 11 the size dialog opens
                // without blocking, so cancelling is allowed again before its callback fires.
                mDialog.setCancelable(false);
                // each factor is the square root of the listed percentage, so the area scales by it
                switch (i){
                    case 0:
                        // The double product is narrowed to float and then truncated, e.g. a width
                        // of 200 at 50% gives 200 * 0.7071 = 141.42, so 141.
                        resize((int) (float) (select_x * 0.223606797749979),(int) (float) (select_y * 0.223606797749979));
                        break;
                    case 1:
                        resize((int) (float) (select_x * 0.3162277660168379),(int) (float) (select_y * 0.3162277660168379));
                        break;

                    case 2:
                        resize((int) (float) (select_x * 0.5),(int) (float) (select_y * 0.5));
                        break;
                    case 3:
                        resize((int) (float) (select_x * 0.7071067811865475),(int) (float) (select_y * 0.7071067811865475));
                        break;
                    case 4:
                        resize((int) (float) (select_x * 0.8660254037844386),(int) (float) (select_y * 0.8660254037844386));
                        break;
                    case 5:
                        resize((int) (select_x *1),(int)(select_y * 1));
                        break;
                    case 6:
                        resize((int) (float) (select_x * 1.414213562373095),(int) (float) (select_y * 1.414213562373095));
                        break;
                    case 7:
                        resize((int) (float) (select_x * 1.732050807568877),(int) (float) (select_y * 1.732050807568877));
                        break;
                    case 8:
                        resize((int) (select_x * 2),(int)(select_y * 2));
                        break;
                    case 9:
                        resize((int) (float) (select_x * 2.82842712474619),(int) (float) (select_y * 2.82842712474619));
                        break;
                    case 10:
                        resize((int) (select_x * 4),(int)(select_y * 4));
                        break;
                    case 11:
                        // Seeded with the current selection size, so the custom dialog starts from
                        // the unscaled values.
                        Create_canvas_dialog canvas_dialog = new Create_canvas_dialog(mContext);
                        canvas_dialog.set_width((int)select_x);
                        canvas_dialog.set_height((int)select_y);
                        canvas_dialog.set_resize_mode();
                        canvas_dialog.get_action = new Create_canvas_dialog.ActionListener() {
                            @Override
                            public void get_create(int width, int height) {
                                resize(width,height);
                            }
                        };
                        canvas_dialog.show();
                        break;
                }
                mDialog.setCancelable(true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

    }

    public void show(){
        mDialog.show();
    }
}
