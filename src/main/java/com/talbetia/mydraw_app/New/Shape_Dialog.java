/*
 * Builds the shape tool panel, whose controls write straight into shared Global_Info state. A fill
 * box and a dash box change shape_paint's style and path effect, each shape icon sets
 * Global_Info.shape_type and moves a grey highlight, and a seek bar sets the stroke width and
 * redraws the Shape_View preview. Every control is first set to mirror the current paint and shape
 * type, so reopening the panel shows the previous choices. The text icon instead opens the
 * TextInput created at the end of the constructor and closes the panel; that TextInput is also
 * published as Global_Info.p_textinput.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Shape_Dialog {
    private Context mContext;
    private Dialog mDialog;
    private SeekBar width_bar;
    private TextView width;
    private Shape_View size_view;
    /**
     * select is the icon currently highlighted. The click handlers clear its background before
     * moving the highlight, so it must be set before any click; the switch at the end of the
     * constructor does this when shape_type matches one of its codes.
     */
    private ImageView line,rect,circle,curve,text,trangle,cursor,corner,heart,talk,select;
    /**
     * Created in the constructor and shown by the text icon; it is null only until construction
     * finishes.
     */
    public TextInput m_input = null;
    public Shape_Dialog(Context ctx){
        mContext = ctx;
        mDialog = new Dialog(mContext,R.style.MyDialog);
        mDialog.setContentView(R.layout.shape_layout);
        size_view = mDialog.findViewById(R.id.stroke_size_view);
        line = mDialog.findViewById(R.id.line);
        CheckBox cb = mDialog.findViewById(R.id.fill);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    Global_Info.shape_paint.setStyle(Paint.Style.FILL);
                else
                    Global_Info.shape_paint.setStyle(Paint.Style.STROKE);
            }
        });
        // Mirrors the current style. Because the listener is already attached, checking the box
        // also runs it and sets FILL again, which leaves the paint unchanged.
        if(Global_Info.shape_paint.getStyle() == Paint.Style.FILL)
            cb.setChecked(true);

        CheckBox dash = mDialog.findViewById(R.id.dash);
        dash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Dash pattern of 20 units drawn and 10 skipped, starting at phase 0.
                    PathEffect path = new DashPathEffect(new float[]{20,10},0);
                    Global_Info.shape_paint.setPathEffect(path);
                }else{
                    Global_Info.shape_paint.setPathEffect(null);
                }
            }
        });
        // Any existing path effect counts as dashed. Checking the box fires the listener, which
        // replaces that effect with the standard 20/10 dash.
        if(Global_Info.shape_paint.getPathEffect() != null)
            dash.setChecked(true);
        // Each shape icon follows the same pattern: drop the old highlight, store its shape code,
        // then make the tapped view the grey selection.
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 0;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        rect = mDialog.findViewById(R.id.rect);
        rect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 1;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        circle = mDialog.findViewById(R.id.circle);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 2;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        curve = mDialog.findViewById(R.id.curve);
        curve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 3;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        // The text icon uses code -1, shows the text input and closes this panel in the same tap.
        text = mDialog.findViewById(R.id.text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_input.show();
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = -1;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
                mDialog.dismiss();
            }
        });
        trangle = mDialog.findViewById(R.id.trangle);
        trangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 4;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        cursor = mDialog.findViewById(R.id.cursor);
        cursor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 5;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        corner = mDialog.findViewById(R.id.corner);
        corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 6;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        heart = mDialog.findViewById(R.id.heart);
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 7;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        talk = mDialog.findViewById(R.id.talk);
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setBackgroundColor(Color.TRANSPARENT);
                Global_Info.shape_type = 8;
                select = (ImageView)v;
                select.setBackgroundColor(Color.argb(255,152,152,152));
            }
        });
        width = mDialog.findViewById(R.id.width_text);
        // A stroke width of 0 is shown as 1, matching the bar's lowest value; other widths show as
        // a float, such as 5.0.
        if(Global_Info.shape_paint.getStrokeWidth() == 0)
            width.setText("1");
        else
            width.setText(Global_Info.shape_paint.getStrokeWidth() + "");
        width_bar = mDialog.findViewById(R.id.stroke_width);
        // The bar counts from 0 for a width of 1, so width 5 sets progress 4. A width of 0 asks
        // for -1, which the seek bar clamps to 0.
        width_bar.setProgress((int)(Global_Info.shape_paint.getStrokeWidth() - 1));
        // Attached after setProgress, so the initial value does not trigger it and the text keeps
        // its float form until the bar moves.
        width_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 9 sets width 10 and text 10, then the preview view redraws with the new
                // paint.
                Global_Info.shape_paint.setStrokeWidth(progress + 1);
                width.setText(((progress + 1) + ""));
                size_view.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Highlights the icon for the stored shape code and seeds select. Codes other than -1 and
        // 0 to 8 leave select null.
        switch (Global_Info.shape_type){
            case 0:
                select = line;
                line.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 1:
                select = rect;
                rect.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 2:
                select = circle;
                circle.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 3:
                select = curve;
                curve.setBackgroundColor(Color.argb(255,152,152,152));break;
            case -1:
                select = text;
                text.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 4:
                select = trangle;
                trangle.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 5:
                select = cursor;
                cursor.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 6:
                select = corner;
                corner.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 7:
                select = heart;
                heart.setBackgroundColor(Color.argb(255,152,152,152));break;
            case 8:
                select = talk;
                talk.setBackgroundColor(Color.argb(255,152,152,152));break;
        }
        // Created last so the text icon's handler finds it when tapped after construction.
        m_input = new TextInput(mContext);
        Global_Info.p_textinput = m_input;
    }
    public void show(){
        mDialog.show();
    }

}
