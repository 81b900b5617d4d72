/*
 * Asks for a grid size in two fields. When OK is pressed and both pass String_tool.isNumeric, each
 * value is capped at the limits given to the last show() call, passed to get_action, and the
 * dialog closes; invalid input leaves it open. show() prefills the fields and sets the caps each
 * time it opens the dialog.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.mydraw_app.R;

public class Grid_dialog {

    public interface ActionListener {
        void get_create(int w, int h);
    }

    public ActionListener get_action = null;
    private Dialog mDialog;

    private Activity p_act;

    private EditText w_input;
    private EditText h_input;

    /**
     * These defaults apply only until show() replaces them.
     */
    private int max_w = 32;
    private int max_h = 32;

    public Grid_dialog(Context context) {

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        p_act = (Activity) context;
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.grid_layout);

        w_input = mDialog.findViewById(R.id.grid_width);
        h_input = mDialog.findViewById(R.id.grid_height);

        Button btn = mDialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sw = w_input.getText().toString();
                String sh = h_input.getText().toString();

                if (String_tool.isNumeric(sw) && String_tool.isNumeric(sh)) {
                    int w = Integer.parseInt(sw);
                    int h = Integer.parseInt(sh);

                    // Example: after show(8, 8, 16, 16), entering 40 and 12 reports get_create(16,
                    // 12).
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

    public void show(int num_w, int num_h, int m_w, int m_h) {
        w_input.setText(""+num_w);
        h_input.setText(""+num_h);

        max_w = m_w;
        max_h = m_h;

        mDialog.show();
    }

}
