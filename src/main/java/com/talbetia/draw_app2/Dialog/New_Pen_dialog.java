/*
 * Edits the pens of paint_imageview: five icons pick a pen, and width and alpha each have a seek
 * bar and a text field kept in step. Every edit goes both to the pen's real Paint from
 * paint_imageview and to new_stroke_view's select_paint, a copy used for the preview.
 * paint_imageview must be set before show. show copies the view's scale and selects the current
 * pen, which fills every control from that pen's paint. Choosing a pen stores its index first, so
 * select_pen reads the newly chosen paint.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.draw_app2.UI.New_Stroke_View;
import com.talbetia.draw_app2.UI.Paint_imageview;
import com.talbetia.mydraw_app.R;

public class New_Pen_dialog
{
    private Dialog mDialog;
    private Context mContext;
    private New_Stroke_View new_stroke_view;
    /**
     * Icon position equals pen index, so five icons means pen indexes 0 to 4.
     */
    protected ImageView[] pens_icon;
    public Paint_imageview paint_imageview;
    private SeekBar stroke_seek;
    private SeekBar alpha_seek;
    private EditText stroke_edit;
    private EditText alpha_edit;
    public New_Pen_dialog(Context c)
    {
        mContext = c;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.new_pen_layout);

        new_stroke_view = mDialog.findViewById(R.id.stroke_view);
        pens_icon = new ImageView[5];
        pens_icon[0] = mDialog.findViewById(R.id.pen1);
        pens_icon[1] = mDialog.findViewById(R.id.pen2);
        pens_icon[2] = mDialog.findViewById(R.id.pen3);
        pens_icon[3] = mDialog.findViewById(R.id.pen4);
        pens_icon[4] = mDialog.findViewById(R.id.pen5);
        for(int i = 0; i < pens_icon.length; i++)
        {
            pens_icon[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Finds which icon was clicked by comparing views. If none matches, pen 0 is
                    // chosen.
                    int choice = 0;
                    for(int i = 0; i < pens_icon.length; i++)
                    {
                        if(pens_icon[i] == v)
                        {
                            choice = i;
                            break;
                        }
                    }
                    // The index is stored first because select_pen reads get_pen_index and
                    // get_current_paint.
                    set_pen_index(choice);
                    select_pen(choice);
                }
            });
        }

        stroke_edit = mDialog.findViewById(R.id.stroke_width_edit);
        stroke_edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String txt = "" + stroke_edit.getText();
                    // Text that String_tool.isNumeric rejects changes nothing, and the field only
                    // loses focus.
                    if(String_tool.isNumeric(txt))
                    {
                        int tmp = Integer.parseInt(txt);
                        // Width is held between 1 and max+1, because seek progress 0 stands for
                        // width 1. If the max were 99, typing 150 gives width 100 and progress 99,
                        // and typing 0 gives width 1 and progress 0.
                        if(tmp == 0)
                            tmp = 1;
                        if(tmp > stroke_seek.getMax() + 1)
                            tmp = stroke_seek.getMax() + 1;

                        stroke_edit.setText("" + tmp);
                        stroke_seek.setProgress(tmp - 1);
                        new_stroke_view.select_paint.setStrokeWidth((float) tmp);
                        // The preview copy and the real pen paint are set to the same width, so
                        // they stay equal.
                        get_current_paint().setStrokeWidth((float) tmp);
                        new_stroke_view.invalidate();
                    }
                    stroke_edit.clearFocus();
                }
                // Returning false leaves the editor action unconsumed, so the default handling for
                // the action still runs.
                return false;
            }
        });

        alpha_edit = mDialog.findViewById(R.id.alpha_edit);
        alpha_edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String txt = "" + alpha_edit.getText();
                    if(String_tool.isNumeric(txt))
                    {
                        int tmp = Integer.parseInt(txt);
                        // Alpha is capped at 255. Unlike width, alpha is used as the seek progress
                        // with no offset.
                        if(tmp > 255)
                            tmp = 255;
                        alpha_edit.setText(""+tmp);
                        alpha_seek.setProgress(tmp);
                        new_stroke_view.select_paint.setAlpha(tmp);
                        set_alpha(tmp);
                        new_stroke_view.invalidate();
                    }
                    alpha_edit.clearFocus();
                }
                return false;
            }
        });

        // The seek bars are looked up after the text listeners are attached, but those listeners
        // only read them when they fire, after the constructor has finished.
        stroke_seek = mDialog.findViewById(R.id.stroke_seek);
        stroke_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user are applied. The setProgress calls in select_pen and in
                // the text listeners therefore do not feed back into the paints or text fields.
                if(fromUser)
                {
                    Paint p = get_current_paint();
                    p.setStrokeWidth((float)(progress + 1));
                    new_stroke_view.select_paint.setStrokeWidth((float)(progress + 1));
                    // The width is read back from the preview paint and cut to an int for the text
                    // field. For example, progress 4 gives width 5 and the text "5".
                    int tmp = (int)new_stroke_view.select_paint.getStrokeWidth();
                    stroke_edit.setText(""+tmp);
                    new_stroke_view.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });

        alpha_seek = mDialog.findViewById(R.id.alpha_seek);
        alpha_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if(fromUser)
                {
                    set_alpha(progress);
                    new_stroke_view.select_paint.setAlpha(progress);
                    alpha_edit.setText("" + progress);
                    new_stroke_view.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });

    }

    /**
     * Gives every icon a transparent background and only icon n a grey one. It then refills the
     * preview and all four controls from the current pen's paint. n must be 0 to 4.
     */
    public void select_pen(int n)
    {
        for(int i = 0; i < pens_icon.length; i++)
        {
            pens_icon[i].setBackgroundColor(Color.TRANSPARENT);
        }
        pens_icon[n].setBackgroundColor(Color.argb(255,152,152,152));

        new_stroke_view.pen_index = get_pen_index();
        // The preview gets its own Paint copied from the pen's, so the preview and the real pen
        // are separate objects that the listeners update in parallel.
        new_stroke_view.select_paint = new Paint(get_current_paint());
        new_stroke_view.invalidate();

        int progress_alpha = new_stroke_view.select_paint.getAlpha();
        int progress_stroke = (int)new_stroke_view.select_paint.getStrokeWidth();

        stroke_edit.setText("" + progress_stroke);
        alpha_edit.setText("" + progress_alpha);
        // Progress is width minus 1, the same offset the width text field and seek bar use. For
        // example, width 1 gives progress 0.
        stroke_seek.setProgress(progress_stroke - 1);
        alpha_seek.setProgress(progress_alpha);
        new_stroke_view.invalidate();
    }



    protected Paint get_current_paint()
    {
        // Delegates to paint_imageview, which must be set before any pen control is used.
        return paint_imageview.get_current_paint();
    }

    protected void set_alpha(int alpha)
    {
        get_current_paint().setAlpha(alpha);
    }

    protected int get_pen_index()
    {
        return paint_imageview.get_pen_index();
    }

    protected void set_pen_index(int index)
    {
        paint_imageview.set_pen_index(index);
    }

    protected float get_scale_x()
    {
        return paint_imageview.get_scale_x();
    }

    public void show()
    {
        // The scale is copied before select_pen, so the preview's redraws in select_pen use the
        // view's current scale.
        new_stroke_view.scale = get_scale_x();
        select_pen(get_pen_index());
        mDialog.show();
    }
}
