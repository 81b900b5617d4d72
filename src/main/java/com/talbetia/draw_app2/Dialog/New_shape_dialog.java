/*
 * Lets the user pick a shape, a stroke width and fill or stroke style for paint_imageview's shape
 * paint. Every control writes straight into that paint, and also updates stroke_view's
 * select_paint, whose redraw gives a live preview. The seek bar and the width field mirror each
 * other: progress p stands for width p + 1. show() copies the current shape index, paint, width
 * and scale into the controls before opening the dialog.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.draw_app2.UI.New_Stroke_View;
import com.talbetia.draw_app2.UI.Paint_imageview;
import com.talbetia.mydraw_app.R;

import java.util.ArrayList;

public class New_shape_dialog {
    private Context mContext;
    private Dialog mDialog;
    private EditText stroke_edit;
    private CheckBox fill_ch;

    /**
     * Must be assigned before show() or any control is touched, since every listener and show()
     * read its shape paint without a null check.
     */
    public Paint_imageview paint_imageview;
    private CheckBox dash_ch;

    /**
     * Shape buttons in click-index order: all of layout1's children first, then layout2's, so a
     * list position is the shape index passed to paint_imageview.
     */
    private ArrayList<ImageView> shape_list = new ArrayList<>();
    private New_Stroke_View stroke_view;
    private SeekBar stroke_seek;

    public New_shape_dialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.new_shape_layout);

        stroke_view = mDialog.findViewById(R.id.stroke_view);
        stroke_view.pen_index = 99999;
        stroke_view.invalidate(); //draw preview at new_stroke_view

        stroke_edit = mDialog.findViewById(R.id.stroke_width_edit);
        // Acts only on the Done action; other editor actions fall through and return false.
        stroke_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String text = stroke_edit.getText() + "";
                    if (String_tool.isNumeric(text)) {
                        int stroke_width = Integer.parseInt(text);

                        // Clamps the typed width into the seek bar's range of 1 to getMax() + 1.
                        // With a max of 49, typing 0 gives 1 and typing 80 gives 50 at progress
                        // 49.
                        if (stroke_width == 0) {
                            stroke_width = 1;
                        }
                        if (stroke_width > stroke_seek.getMax() + 1) {
                            stroke_width = stroke_seek.getMax() + 1;
                        }
                        // Writes the clamped value back so the field, seek bar and both paints
                        // agree; setProgress may also fire onProgressChanged, which sets the same
                        // width again.
                        stroke_edit.setText(stroke_width + "");
                        stroke_seek.setProgress(stroke_width - 1);
                        stroke_view.select_paint.setStrokeWidth(stroke_width);
                        paint_imageview.get_shape_paint().setStrokeWidth(stroke_width);
                        stroke_view.invalidate();   //draw preview

                    }
                    // Clears focus whether or not the text was numeric, so non-numeric input is
                    // left as typed with no width change.
                    stroke_edit.clearFocus();
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs.
                return false;
            }

        });


        fill_ch = mDialog.findViewById(R.id.fill);
        fill_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the real shape paint changes style; the preview paint keeps its old style
                // until show() copies the paint again.
                Paint paint = paint_imageview.get_shape_paint();
                if (b) {
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                }
            }
        });

        stroke_seek = mDialog.findViewById(R.id.stroke_width);
        stroke_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress starts at 0, so it is shifted by one so that the width is never 0.
                int stroke_width = i + 1;
                Paint paint = paint_imageview.get_shape_paint();
                paint.setStrokeWidth(stroke_width);
                stroke_view.select_paint.setStrokeWidth(stroke_width);
                // Keeps the text field in step while dragging; this runs for programmatic
                // setProgress calls too, not only for touch.
                stroke_edit.setText(stroke_width + "");
                stroke_view.invalidate();   //draw preview
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Runs after all listeners are set, so the shape buttons are wired once the dialog's views
        // exist.
        load_shape();
    }

    private void load_shape() {
        LinearLayout layout1 = mDialog.findViewById(R.id.layout1);
        LinearLayout layout2 = mDialog.findViewById(R.id.layout2);

        int child_size = layout1.getChildCount();

        // Each child is cast to ImageView, so both layouts must contain only ImageViews or this
        // throws ClassCastException.
        for (int i = 0; i < child_size; i++) {
            ImageView temp = (ImageView) layout1.getChildAt(i);
            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is looked up at click time from shape_list, e.g. with four buttons
                    // in layout1 the first button of layout2 gives index 4.
                    int index = shape_list.indexOf(view);
                    paint_imageview.set_shape_index(index);
                    select_item(index);
                }
            });
            shape_list.add(temp);
        }

        child_size = layout2.getChildCount();
        for (int i = 0; i < child_size; i++) {
            ImageView temp = (ImageView) layout2.getChildAt(i);
            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = shape_list.indexOf(view);
                    paint_imageview.set_shape_index(index);
                    select_item(index);
                }
            });
            shape_list.add(temp);
        }
    }

    /**
     * Highlights the button at position i and clears the rest; an index outside the list, such as
     * -1, leaves every button transparent.
     */
    private void select_item(int i) {
        for (int x = 0; x < shape_list.size(); x++) {
            ImageView temp = shape_list.get(x);
            if (x == i) {
                temp.setBackgroundColor(Color.argb(255, 152, 152, 152));
            } else {
                temp.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void show() {
        select_item(paint_imageview.get_shape_index());

        // A copy, so drawing the preview cannot change the shape paint; the listeners set width on
        // both paints separately.
        stroke_view.select_paint = new Paint(paint_imageview.get_shape_paint());

        // The float width is truncated, e.g. 3.7 shows as 3, and setProgress(2) may then push 3
        // back into the shape paint through the seek bar listener.
        int stroke_width = (int) stroke_view.select_paint.getStrokeWidth();
        stroke_edit.setText(stroke_width + "");
        stroke_seek.setProgress(stroke_width - 1);
        // Gives the preview the image view's horizontal scale, so the stroke preview draws at the
        // same zoom.
        stroke_view.scale = paint_imageview.get_scale_x();
        stroke_view.invalidate();
        if (paint_imageview.get_shape_paint().getStyle() == Paint.Style.FILL) {
            fill_ch.setChecked(true);
        }


        mDialog.show();
    }
}
