/*
 * Shows a dialog with width and height fields and an OK button, and reports the entered size to
 * get_action when both fields pass String_tool.isNumeric. Each value is capped from above at max_w
 * and max_h (2500 by default, changeable with set_max_w and set_max_h) before the callback. If
 * either field fails the check, the dialog stays open and no callback fires.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.mydraw_app.R;

public class Create_canvas_dialog {

    /**
     * Receives the capped width and height once OK is pressed with valid input; it is called
     * before the dialog is dismissed.
     */
    public interface ActionListener {
        void get_create(int w, int h);
    }

    /**
     * Optional; when null, OK with valid input still closes the dialog but reports nothing.
     */
    public ActionListener get_action = null;
    private Dialog mDialog;

    private EditText w_input;
    private EditText h_input;

    /**
     * Upper caps only; no lower bound is applied in this class.
     */
    private int max_w = 2500;
    private int max_h = 2500;

    public Button btn;

    public Create_canvas_dialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.input_layout);

        w_input = mDialog.findViewById(R.id.image_width);
        h_input = mDialog.findViewById(R.id.image_height);

        btn = mDialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sw = w_input.getText().toString();
                String sh = h_input.getText().toString();

                // Example with the default caps: entering 3000 and 1200 gives w = 2500 and h =
                // 1200, so get_create(2500, 1200) is called.
                if (String_tool.isNumeric(sw) && String_tool.isNumeric(sh)) {
                    int w = Integer.parseInt(sw);
                    int h = Integer.parseInt(sh);

                    if (w > max_w) {
                        w = max_w;
                    }

                    if (h > max_h) {
                        h = max_h;
                    }

                    if (null != get_action) {
                        get_action.get_create(w, h);
                    }

                    mDialog.dismiss();
                }

            }
        });
    }

    /**
     * Prefills the width field; this is what OK will parse unless the user edits it.
     */
    public void set_width(int w) {
        w_input.setText(""+w);
    }

    public void set_height(int h) {
        h_input.setText(""+h);
    }

    public void set_max_w(int w) {
        max_w = w;
    }

    public void set_max_h(int h) {
        max_h = h;
    }

    /**
     * Replaces the OK listener installed by the constructor with a new one; the replacement reads,
     * caps and reports the fields the same way, so get_action still receives the result.
     */
    public void set_resize_mode() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sw = w_input.getText().toString();
                String sh = h_input.getText().toString();

                if (String_tool.isNumeric(sw) && String_tool.isNumeric(sh)) {
                    int w = Integer.parseInt(sw);
                    int h = Integer.parseInt(sh);

                    if (w > max_w) {
                        w = max_w;
                    }

                    if (h > max_h) {
                        h = max_h;
                    }

                    if (null != get_action) {
                        get_action.get_create(w, h);
                    }

                    mDialog.dismiss();
                }

            }
        });
    }

    public void show() {
        mDialog.show();
    }

}
