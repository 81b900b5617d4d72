/*
 * Lets the user type the selection rectangle's position and size in image pixel units and applies
 * them to the shared static SelectView, in a dialog pinned to the top of the screen with no
 * dimming. The constructor snapshots the current selection corners. It then converts the
 * view-space rectangle to image units (subtract the bound offset, divide by scale, round) to fill
 * the four fields. Focus changes, the keyboard Done action and the OK button all run
 * update_number, which converts the typed values back and redraws. Dismissing the dialog without
 * pressing OK puts the snapshot back.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class Location_Dialog {
    public static SelectView imageview;
    private Dialog mDialog;
    private Context mContext;
    private EditText edit_width,edit_height,edit_y,edit_x;
    private Button btn;

    /**
     * Copies of the selection corners taken in the constructor; onDismiss writes them back when OK
     * was not pressed.
     */
    private PointF temp_p1,temp_p2;//紀錄

    /**
     * Set only by the OK button, so any other way of closing counts as a cancel.
     */
    private boolean is_ok=false;


    public Location_Dialog(Context context){
        this.mContext=context;
        this.mDialog=new Dialog(mContext);
        mDialog.setContentView(R.layout.location_layout);
        mDialog.getWindow().setDimAmount(0);
        Window window=mDialog.getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();

        layoutParams.gravity= Gravity.TOP;
        window.setAttributes(layoutParams);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel path: fresh PointF objects are built from the snapshot, so the view and
                // the snapshot never share one point instance.
                if(!is_ok) {
                    imageview.select_p1 = new PointF(temp_p1.x, temp_p1.y);
                    imageview.select_p2 = new PointF(temp_p2.x, temp_p2.y);
                    imageview.invalidate();
                }
            }
        });




        edit_width=mDialog.findViewById(R.id.select_w);
        edit_height=mDialog.findViewById(R.id.select_h);
        edit_x=mDialog.findViewById(R.id.location_x);
        edit_y=mDialog.findViewById(R.id.location_y);



        // Fires on both gaining and losing focus, so moving from one field to another commits the
        // typed values at once.
        View.OnFocusChangeListener on_focus=new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                        update_number();
            }
        };
        edit_x.setOnFocusChangeListener(on_focus);
        edit_y.setOnFocusChangeListener(on_focus);
        edit_width.setOnFocusChangeListener(on_focus);
        edit_height.setOnFocusChangeListener(on_focus);

        TextView.OnEditorActionListener on_text_settle=new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits; returning false leaves the default editor handling
                // in place.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                       update_number();
                       v.clearFocus();
                }
                return false;
            }
        };
        edit_x.setOnEditorActionListener(on_text_settle);
        edit_y.setOnEditorActionListener(on_text_settle);
        edit_width.setOnEditorActionListener(on_text_settle);
        edit_height.setOnEditorActionListener(on_text_settle);

        btn=mDialog.findViewById(R.id.ok_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag has to be set before dismiss(), because dismiss() runs onDismiss, which
                // tests it.
                is_ok=true;
                    update_number();
                    imageview.invalidate();
                 mDialog.dismiss();
            }
        });


        if(imageview!=null) {

            // Snapshot is taken only when a view is attached.
            temp_p1=new PointF(imageview.select_p1.x,imageview.select_p1.y);
            temp_p2=new PointF(imageview.select_p2.x,imageview.select_p2.y);





            RectF rect=imageview.get_rectf();
            float scale_x=imageview.get_scale_x();
            float scale_y=imageview.get_scale_y();
            int[] d=imageview.get_bound_rect();
            // View to image units: a rect left of 250 with d[0] of 50 and scale_x of 2 gives
            // (250-50)/2 = 100, shown as x.
            rect.left=rect.left-d[0];
            rect.top=rect.top-d[1];
            rect.right=rect.right-d[0];
            rect.bottom=rect.bottom-d[1];
            rect.left=Math.round(rect.left/scale_x);
            rect.top=Math.round(rect.top/scale_y);
            rect.right=Math.round(rect.right/scale_x);
            rect.bottom=Math.round(rect.bottom/scale_y);
            int x=(int)rect.left;
            int y=(int)rect.top;

            int w=(int)rect.width();
            int h=(int)rect.height();


            edit_width.setText(""+w);
            edit_height.setText(""+h);
            edit_x.setText(""+x);
            edit_y.setText(""+y);


        }




    }

    /**
     * Reads all four fields, repairs empty or unparsable-looking entries, and moves the selection
     * to match, mapping from image units back to view coordinates.
     */
    private void update_number(){

        String str_x=""+edit_x.getText();
        String str_y=""+edit_y.getText();
        String str_w=""+edit_width.getText();
        String str_h=""+edit_height.getText();


        // A lone "-" would make parseFloat throw, so it and an empty x or y become 0; width and
        // height fall back to 1, so the rectangle is never left empty.
        if(str_x.equals("")||str_x.equals("-")){
            edit_x.setText("0");
            str_x="0";
        }
        if(str_y.equals("")||str_y.equals("-")){
            edit_y.setText("0");
            str_y="0";
        }
        if(str_w.equals("")||str_w.equals("0")){
            edit_width.setText("1");
            str_w="1";
        }
        if(str_h.equals("")||str_h.equals("0")){
            edit_height.setText("1");
            str_h="1";
        }
        float x,y,w,h;
        x=Float.parseFloat(str_x);
        y=Float.parseFloat(str_y);
        w=Float.parseFloat(str_w);
        h=Float.parseFloat(str_h);

        // The second corner is the origin plus the size, e.g. x 10 and w 30 give p2.x 40.
        imageview.select_p1=new PointF(x,y);
        imageview.select_p2=new PointF(x+w,y+h);

        RectF rect=imageview.get_rectf();
        float scale_x=imageview.get_scale_x();
        float scale_y=imageview.get_scale_y();
        int[] d=imageview.get_bound_rect();
        // Inverse of the constructor's mapping, scale first and then offset: image x 100 with
        // scale 2 and d[0] 50 gives 100*2+50 = 250.
        rect.left=rect.left*scale_x;
        rect.top=rect.top*scale_y;
        rect.right=rect.right*scale_x;
        rect.bottom=rect.bottom*scale_y;
        rect.left=rect.left+d[0];
        rect.top=rect.top+d[1];
        rect.right=rect.right+d[0];
        rect.bottom=rect.bottom+d[1];
        imageview.select_p1=new PointF(rect.left,rect.top);
        imageview.select_p2=new PointF(rect.right,rect.bottom);

        imageview.invalidate();


    }



    public void show(){
        mDialog.show();
    }

}
