/*
 * Lets the user type the selection's position and size in image pixels and writes the result back
 * as the selection corners in Global_Info. The constructor converts the current selection from
 * view coordinates to image pixels to fill the four fields. update_number() does the inverse and
 * runs on focus change, on the keyboard's done action and on OK. Both conversions use
 * Draw_Manager's scale and its bound_rect origin. The is_ok flag decides on dismiss whether the
 * corners captured at construction are restored.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.New.Draw_Manager;
import com.talbetia.mydraw_app.R;

public class Location_Dialog {
    private Context mContext;
    private Dialog mDialog;
    private EditText edit_width,edit_height,edit_x,edit_y;
    private Button btn;
    /**
     * Selection corners in view coordinates, copied once in the constructor for restoring on
     * cancel; both stay null when there was no selection.
     */
    private PointF temp_p1, temp_p2;
    /**
     * Set only by the OK button; never reset, so after one OK later dismissals do not restore.
     */
    private boolean is_ok = false;
    public Location_Dialog(Context context)
    {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.location_layout);

        mDialog.getWindow().setDimAmount((float) 0.0);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        mDialog.getWindow().setAttributes(params);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling restores the points captured when this dialog was constructed, not
                // when it was last shown. Without a selection there are none to restore.
                if(is_ok == false && temp_p1 != null){
                    Global_Info.p1 = new PointF(temp_p1.x, temp_p1.y);
                    Global_Info.p2 = new PointF(temp_p2.x, temp_p2.y);
                    Global_Info.p_view1.invalidate();
                }
            }
        });

        edit_width = mDialog.findViewById(R.id.select_w);
        edit_height = mDialog.findViewById(R.id.select_h);
        edit_x = mDialog.findViewById(R.id.location_x);
        edit_y = mDialog.findViewById(R.id.location_y);

        // Fires on both gaining and losing focus, so moving between fields applies the values
        // right away.
        edit_x.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                update_number();
            }
        });
        edit_y.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                update_number();
            }
        });
        edit_width.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                update_number();
            }
        });
        edit_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                    update_number();
            }
        });

        edit_x.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false leaves the editor's default done handling in place after the
                // update.
                if(i == EditorInfo.IME_ACTION_DONE){
                    update_number();
                }
                return false;
            }
        });
        edit_y.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE){
                    update_number();
                }
                return false;
            }
        });
        edit_width.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE){
                    update_number();
                }
                return false;
            }
        });
        edit_height.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE){
                    update_number();
                }
                return false;
            }
        });

        btn = mDialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // perform update number;
                is_ok = true;
                update_number();
                Global_Info.p_view1.invalidate();
                mDialog.dismiss();
            }
        });

        RectF rectf = Global_Info.get_rectf();
        if(rectf != null) {
            // Copies, so the backup stays independent of the shared point objects.
            temp_p1 = new PointF(Global_Info.p1.x, Global_Info.p1.y);
            temp_p2 = new PointF(Global_Info.p2.x, Global_Info.p2.y);

            float pts[] = {rectf.left, rectf.top, rectf.right, rectf.bottom};
            // get_scale() runs before scale_x and scale_y are read, so the conversion uses its
            // result.
            Draw_Manager.get_scale();
            float img_w = Draw_Manager.scale_x;
            float img_h = Draw_Manager.scale_y;

            pts[0] -= Draw_Manager.bound_rect[0];
            pts[1] -= Draw_Manager.bound_rect[1];
            pts[2] -= Draw_Manager.bound_rect[0];
            pts[3] -= Draw_Manager.bound_rect[1];

            // View to image: subtract the bound_rect origin, multiply by the scale and round.
            // Example: left 150 with origin 100 and scale_x 2 gives (150-100)*2 = 100.
            float left = (float) Math.round(pts[0] * img_w);
            float top = (float) Math.round(pts[1] * img_h);
            float right = (float) Math.round(pts[2] * img_w);
            float bottom = (float) Math.round(pts[3] * img_h);

            rectf.left = left;rectf.top=top;rectf.right=right;rectf.bottom=bottom;
            int x = (int) rectf.left;
            int y = (int) rectf.top;
            // Width and height come from the rounded edges, so x plus width equals the rounded
            // right edge.
            int img_w1 = (int) rectf.width();
            int img_h1 = (int) rectf.height();

            edit_width.setText("" + img_w1);
            edit_height.setText("" + img_h1);
            edit_x.setText("" + x);
            edit_y.setText("" + y);
        }
    }
    /**
     * Parses the four fields as image-pixel values and stores the matching view-coordinate corners
     * in Global_Info.p1 and p2.
     */
    private void update_number(){
        String strX = "" + edit_x.getText();
        String strY = "" + edit_y.getText();
        String strW = "" + edit_width.getText();
        String strH = "" + edit_height.getText();
        // An empty field or a lone minus sign becomes 0 for position, and empty or 0 becomes 1 for
        // size; the value is written back so the field shows what is used.
        if(strX.equals("") || strX.equals("-")){

            edit_x.setText("0");
            strX = "0";
        }
        if(strY.equals("") || strY.equals("-")){
            edit_y.setText("0");
            strY = "0";
        }
        if(strW.equals("") || strW.equals("0")){
            edit_width.setText("1");
            strW = "1";
        }
        if(strH.equals("") || strH.equals("0")){
            edit_height.setText("1");
            strH = "1";
        }
        float startX = Float.parseFloat(strX);
        float startY = Float.parseFloat(strY);
        float w = Float.parseFloat(strW);
        float h = Float.parseFloat(strH);

        // The corners are first set in image pixels so that get_rectf() builds its rectangle from
        // them before conversion.
        Global_Info.p1 = new PointF(startX, startY);
        Global_Info.p2 = new PointF(startX+w, startY+h);
        //get rectf according to scale value

        RectF rectf = Global_Info.get_rectf();
        float pts[] = {rectf.left, rectf.top, rectf.right, rectf.bottom};
        Draw_Manager.get_scale();
        float img_w = Draw_Manager.scale_x;
        float img_h = Draw_Manager.scale_y;

        // Image to view, the inverse of the constructor: divide by the scale, then add the
        // bound_rect origin. Example: x 100 and width 50 with scale_x 2 and origin 100 give left
        // 100/2+100 = 150 and right 150/2+100 = 175.
        pts[0] /= img_w;
        pts[1] /= img_h;
        pts[2] /= img_w;
        pts[3] /= img_h;

        pts[0] += Draw_Manager.bound_rect[0];
        pts[1] += Draw_Manager.bound_rect[1];
        pts[2] += Draw_Manager.bound_rect[0];
        pts[3] += Draw_Manager.bound_rect[1];
        rectf.left = pts[0];
        rectf.top = pts[1];
        rectf.right = pts[2];
        rectf.bottom = pts[3];

        // These view-coordinate corners replace the image-pixel ones set above.
        Global_Info.p1 = new PointF(pts[0], pts[1]);
        Global_Info.p2 = new PointF(pts[2], pts[3]);

        Global_Info.p_view1.invalidate();
    }
    public void show(){
        // Nothing is recomputed here; the fields show the values last filled or typed.
        mDialog.show();
    }
}
