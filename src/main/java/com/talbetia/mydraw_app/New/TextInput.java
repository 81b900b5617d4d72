/*
 * Runs a floating text tool: a top-anchored dialog whose controls edit the text, font, size,
 * border, shadow, gradient fill and optional arc layout of text previewed on the drawing layer
 * canvas `Draw_Manager.c`. Almost every control writes its value into `Global_Info` or a `Paint`
 * and then calls `update()`, which clears that canvas, optionally redraws the current image under
 * the text, draws the text, and records a padded bounding box in `Global_Info.current_info.rect`.
 * A text edit is started by `create_text()`, which opens a new undo entry, and is committed by a
 * final `update()` without the backdrop, followed by `cut_min()`, which crops the entry's bitmap
 * to that box. `show()` and the dialog's new-text button run this commit-then-start sequence, so
 * `m_view` must be set before either is used.
 */
package com.talbetia.mydraw_app.New;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbetia.draw_app2.UI.shader_btn;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

/**
 * Owns the dialog and the two paints; `p` fills the glyphs and `strokePaint` outlines the same
 * glyphs when borders are enabled.
 */
public class TextInput {

    private Context mContext;
    private Dialog mDialog;
    public New_Draw_Imageview m_view;
    public Paint p = new Paint();
    public Paint strokePaint = new Paint();
    /**
     * `text_x`/`text_y` is the left end of the first line's baseline in canvas pixels, starting at
     * the middle width and upper third; `text_width` and `text_height` are measured by `update()`
     * and feed the hit test and undo box.
     */
    public int text_x = Global_Info.create_w / 2,text_y = Global_Info.create_h / 3,text_width = 0,text_height = 0;
    /**
     * Ink height of the last line drawn by `update()`, used to reach from the first baseline up to
     * the glyph tops.
     */
    private int line_height = 0;
    /**
     * When false, `update()` leaves out the current image so the canvas holds only the text, which
     * is how a commit renders.
     */
    public boolean is_draw_current = true;
    private EditText editText,stoke;
    private EditText dx,dy,x_edit,y_edit,start,sweep;
    private SeekBar seek2;
    private SeekBar seek;
    public Button border_btn,shadow_btn;
    public shader_btn text_btn;
    public Text_Color_dialog color_dialog;
    private LinearLayout shadow_layout,rotate_layout;
    /**
     * Canvas area divided by 512×512, floored at 1; scales the undo-box padding and the size
     * slider's maximum.
     */
    private float rate;
    private Spinner spinner;

    /**
     * Builds the dialog, wires every control to `update()` and reads initial state from
     * `Global_Info`; `Global_Info.p_new_draw` must already hold its color picker.
     */
    public TextInput(Context c){
        mContext = c;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.textinput);
        // The transparent decor background and zero dim amount keep the canvas behind fully
        // visible while the dialog is open.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        final Window dialogWindow = mDialog.getWindow();
        dialogWindow.setDimAmount(0);

        shadow_layout = mDialog.findViewById(R.id.shadow_layout);
        // The shadow and rotate option panels start shown or hidden to match the saved flags, and
        // their checkboxes toggle them later.
        if (Global_Info.shadow) shadow_layout.setVisibility(View.VISIBLE);
        else shadow_layout.setVisibility(View.GONE);

        rotate_layout = mDialog.findViewById(R.id.rotate_layout);
        if (Global_Info.text_rotate) rotate_layout.setVisibility(View.VISIBLE);
        else rotate_layout.setVisibility(View.GONE);

        CheckBox text_c = mDialog.findViewById(R.id.text_color_type);
        text_c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between solid and gradient fill repaints the color button and the
                // preview.
                Global_Info.text_gradient = isChecked;
                text_btn.invalidate();
                update();
            }
        });

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP;

        // `FLAG_NOT_TOUCH_MODAL` passes touches outside the dialog to the windows behind it, so
        // the canvas can still be touched while the dialog is up.
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // 不变暗
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setAttributes(lp);

        Button btn_ok = mDialog.findViewById(R.id.new_text);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Commits the text in progress, if any, the same way `show()` does, then starts a
                // fresh one; unlike `show()`, `is_doing` stays true because `create_text()` sets
                // it again right away.
                if (Global_Info.shape_type == -1){
                    if (Global_Info.is_doing == true){
                        is_draw_current = false;
                        update();
                        is_draw_current = true;
                        cut_min();
                        m_view.draw_bottom_up();
                    }
                }

                create_text();
            }
        });

        stoke = mDialog.findViewById(R.id.border);
        stoke.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty input becomes "1", and any width of 1 or less becomes 2, so the
                    // outline width is at least 2; the cleaned value is written back into the
                    // field.
                    String stoke_str = "" + stoke.getText();
                    if (stoke_str.length() == 0) stoke_str = "1";
                    int stroke_size = Integer.parseInt(stoke_str);
                    if (stroke_size <= 1) stroke_size = 2;
                    strokePaint.setStrokeWidth(stroke_size);
                    stoke.setText("" + stroke_size);
                }
                // The preview is redrawn on every editor action, not only on Done; returning false
                // leaves the action unconsumed so the default IME handling still runs.
                update();
                return false;
            }
        });

        editText = mDialog.findViewById(R.id.text_input);

        // Font size is `12 + Global_Info.text_size` in dp turned into pixels, e.g. size 10 at
        // density 2 gives 44 px; both paints share size and left alignment so the outline lands
        // exactly on the fill.
        p.setTextSize(convertDpToPixel(12 + Global_Info.text_size,mContext));
        p.setColor(Global_Info.text_color);
        p.setTextAlign(Paint.Align.LEFT);

        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setStrokeWidth(2);
        strokePaint.setTextSize(convertDpToPixel(12 + Global_Info.text_size,mContext));
        strokePaint.setColor(Global_Info.border_color);

        // Labels line up with the `switch` positions in the selection listener below, 0 through 4.
        String[] mItems = new String[5];
        mItems[0] = "DEFAULT";
        mItems[1] = "DEFAULT_BOLD";
        mItems[2] = "SERIF";
        mItems[3] = "ITALIC";
        mItems[4] = "BOLD_ITALIC";

        spinner = mDialog.findViewById(R.id.font_type);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mItems);
        spinner.setAdapter(adapter);
        spinner.setBackgroundColor(Color.BLACK);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the item view shown in the closed spinner; it is made white to stand
                // out on the black background set above.
                TextView tv = (TextView) parent.getChildAt(0);
                tv.setTextColor(Color.WHITE);
                switch (position) {
                    case 0:
                        // Each case sets the same typeface on both paints, otherwise the border
                        // would trace different glyph shapes than the fill.
                        p.setTypeface(Typeface.DEFAULT);
                        strokePaint.setTypeface(Typeface.DEFAULT);
                        break;
                    case 1:
                        p.setTypeface(Typeface.DEFAULT_BOLD);
                        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 2:
                        p.setTypeface(Typeface.SERIF);
                        strokePaint.setTypeface(Typeface.SERIF);
                        break;
                    case 3:
                        p.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                        strokePaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                        break;
                    case 4:
                        p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                        strokePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                        break;
                }
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dx = mDialog.findViewById(R.id.dx_edit);
        dx.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty text or a lone "-" becomes 0 and the parsed value is written back, so
                    // `update()`, which reads this field directly, sees a clean offset.
                    String sx = "" + dx.getText();
                    int len = sx.length();
                    if (len == 0) sx = "0";
                    if (sx.compareTo("-") == 0) sx = "0";
                    int h = Integer.parseInt(sx);
                    dx.setText("" + h);
                }
                update();
                return false;
            }
        });

        dy = mDialog.findViewById(R.id.dy_edit);
        dy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String sx = "" + dy.getText();
                    int len = sx.length();
                    if (len == 0) sx = "0";
                    if (sx.compareTo("-") == 0) sx = "0";
                    int h = Integer.parseInt(sx);
                    dy.setText("" + h);
                }
                update();
                return false;
            }
        });

        x_edit = mDialog.findViewById(R.id.x_edit);
        x_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String sx = "" + x_edit.getText();
                    int len = sx.length();
                    if (len == 0) sx = "0";
                    if (sx.compareTo("-") == 0) sx = "0";
                    int h = Integer.parseInt(sx);
                    x_edit.setText("" + h);
                    // The typed X becomes the new left end of the first baseline.
                    text_x = h;
                }
                update();
                return false;
            }
        });

        y_edit = mDialog.findViewById(R.id.y_edit);
        y_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String sx = "" + y_edit.getText();
                    int len = sx.length();
                    if (len == 0) sx = "0";
                    if (sx.compareTo("-") == 0) sx = "0";
                    int h = Integer.parseInt(sx);
                    y_edit.setText("" + h);
                    // The typed Y becomes the new first baseline.
                    text_y = h;
                }
                update();
                return false;
            }
        });

        // The position fields start from the initial `text_x`/`text_y`.
        x_edit.setText("" + text_x);
        y_edit.setText("" + text_y);

        start = mDialog.findViewById(R.id.start_edit);
        start.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String sx = "" + start.getText();
                    int len = sx.length();
                    if (len == 0) sx = "0";
                    if (sx.compareTo("-") == 0) sx = "0";
                    int h = Integer.parseInt(sx);
                    // Unlike the offset fields, the arc start and sweep fields redraw only on
                    // Done.
                    start.setText("" + h);
                    update();
                }

                return false;
            }
        });

        sweep = mDialog.findViewById(R.id.sweep_edit);
        sweep.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String sx = "" + sweep.getText();
                    int len = sx.length();
                    if (len == 0) sx = "0";
                    if (sx.compareTo("-") == 0) sx = "0";
                    int h = Integer.parseInt(sx);
                    sweep.setText("" + h);
                    update();
                }

                return false;
            }
        });

        // The blur slider has no state of its own here; `update()` reads its progress as the
        // shadow blur radius.
        seek2 = mDialog.findViewById(R.id.shadow_blur);
        seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                update();
                return;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                return;
            }
        });

        CheckBox draw_border = mDialog.findViewById(R.id.draw_border);
        draw_border.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The border flag lives in `Global_Info`, so `update()` picks it up on the next
                // draw.
                Global_Info.draw_border = isChecked;
                update();
            }
        });
        draw_border.setChecked(Global_Info.draw_border);

        CheckBox shadow = mDialog.findViewById(R.id.shadow);
        shadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global_Info.shadow = isChecked;
                if (Global_Info.shadow) shadow_layout.setVisibility(View.VISIBLE);
                else shadow_layout.setVisibility(View.GONE);
                update();
            }
        });

        if (Global_Info.shadow) shadow.setChecked(true);

        CheckBox rotate = mDialog.findViewById(R.id.rotate_check);
        rotate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on arc layout switches `update()` from line-by-line drawing to text on
                // an arc, and shows the start/sweep panel.
                Global_Info.text_rotate = isChecked;
                if (Global_Info.text_rotate) rotate_layout.setVisibility(View.VISIBLE);
                else rotate_layout.setVisibility(View.GONE);
                update();
            }
        });

        if (Global_Info.text_rotate) rotate.setChecked(true);

        seek = mDialog.findViewById(R.id.seek);
        seek.setProgress(Global_Info.text_size);
        // With `rate` R above 1 the maximum becomes `40 + (R-1)*30`, e.g. a 1024×1024 canvas gives
        // R = 4 and a maximum of 130; canvases of 512×512 or smaller keep 40 and R = 1.
        int max_seek = 40;
        rate = (float) (Global_Info.create_w * Global_Info.create_h) / (512 * 512);
        if (rate > 1) {
            max_seek = 40 + (int) ((rate - 1) * 30);
        } else rate = (float) 1;
        seek.setMax(max_seek);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the new size to both paints, `12 + progress` dp converted to pixels.
                p.setTextSize(convertDpToPixel(12 + progress,mContext));
                strokePaint.setTextSize(convertDpToPixel(12 + progress,mContext));
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                return;
            }
        });

        editText.setTextColor(Color.WHITE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke redraws the preview.
                update();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shares the picker held by `p_new_draw` and gives it this instance as `p_input`.
        Global_Info.mColorPickerDialog = Global_Info.p_new_draw.mColorPickerDialog;
        Global_Info.mColorPickerDialog.p_input = this;

        border_btn = mDialog.findViewById(R.id.border_color);
        border_btn.setBackgroundColor(Global_Info.border_color);
        border_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 1, 2 and 3 tell the shared picker which color is being edited: border,
                // shadow or solid text; each is preset with the current value before showing.
                Global_Info.mColorPickerDialog.action_type = 1;
                Global_Info.mColorPickerDialog.set_color(Global_Info.border_color);
                Global_Info.mColorPickerDialog.show();
            }
        });

        shadow_btn = mDialog.findViewById(R.id.shadow_color);
        shadow_btn.setBackgroundColor(Global_Info.shadow_color);
        shadow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global_Info.mColorPickerDialog.action_type = 2;
                Global_Info.mColorPickerDialog.set_color(Global_Info.shadow_color);
                Global_Info.mColorPickerDialog.show();
            }
        });

        text_btn = (shader_btn) mDialog.findViewById(R.id.text_color);
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global_Info.text_gradient) {
                    Global_Info.mColorPickerDialog.action_type = 3;
                    Global_Info.mColorPickerDialog.set_color(Global_Info.text_color);
                    Global_Info.mColorPickerDialog.show();
                } else {
                    // The gradient color dialog is created on first use and reused after that,
                    // with a back reference to this instance.
                    if (color_dialog == null) {
                        color_dialog = new Text_Color_dialog(mContext);
                        color_dialog.input = TextInput.this;
                    }
                    color_dialog.show();
                }
            }
        });
    }

    /**
     * Multiplies by the display density, e.g. 12 dp at density 2.0 gives 24 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * getDensity(context);
    }

    /**
     * Inverse of `convertDpToPixel`: divides pixels by the display density.
     */
    public static float convertPixelToDp(float px, Context context) {

        return px / getDensity(context);
    }

    public static float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Turns a text bounds box into gradient end points for `Global_Info.text_gradient_dir`: the
     * start point goes in left/top and the end point in right/bottom, so the result may have left
     * > right or top > bottom.
     */
    private Rect dir_bound(Rect rect){
        int type = Global_Info.text_gradient_dir;
        int x1 = rect.left,y1 = rect.top,x2 = rect.right,y2 = rect.bottom;
        // Directions 0–3 run top to bottom, bottom to top, left to right and right to left; 4–7
        // run the diagonals bottom-right to top-left, bottom-left to top-right, top-left to
        // bottom-right and top-right to bottom-left; any other value keeps the box corners, the
        // same as 6.
        if (type == 0){ x1 = rect.left;y1 = rect.top;x2 = rect.left;y2 = rect.bottom; }
        else if (type == 1){ x1 = rect.left;y1 = rect.bottom;x2 = rect.left;y2 = rect.top; }
        else if (type == 2){ x1 = rect.left;y1 = rect.top;x2 = rect.right;y2 = rect.top; }
        else if (type == 3){ x1 = rect.right;y1 = rect.top;x2 = rect.left;y2 = rect.top; }
        else if (type == 4){ x1 = rect.right;y1 = rect.bottom; x2 = rect.left;y2 = rect.top; }
        else if (type == 5){ x1 = rect.left;y1 = rect.bottom; x2 = rect.right;y2 = rect.top; }
        else if (type == 6){ x1 = rect.left;y1 = rect.top; x2 = rect.right;y2 = rect.bottom; }
        else if (type == 7){ x1 = rect.right;y1 = rect.top; x2 = rect.left;y2 = rect.bottom; }

        return new Rect(x1,y1,x2,y2);
    }

    /**
     * Redraws the whole text preview from the current control state and recomputes the undo box;
     * each call replaces the previous preview rather than adding to it.
     */
    public void update() {

        // Colors are re-read on every redraw so a choice made in a color picker applies on the
        // next call.
        p.setColor(Global_Info.text_color);
        strokePaint.setColor(Global_Info.border_color);

        int px = 0,py = 0;
        // The shadow takes its blur from the slider and its X/Y offsets from the dx/dy fields;
        // `px` and `py` stay 0 when shadows are off, so the later box widening is skipped.
        if (Global_Info.shadow) {
            int d = seek2.getProgress();
            String sx = "" + dx.getText();
            // A lone "-" still being typed counts as 0, as in the fields' own done handlers.
            if (sx.length() != 0 && sx.compareTo("-") != 0) px = Integer.parseInt(sx);
            String sy = "" + dy.getText();
            if (sy.length() != 0 && sy.compareTo("-") != 0) py = Integer.parseInt(sy);
            p.setShadowLayer(d, px, py, Global_Info.shadow_color);
        } else {
            p.clearShadowLayer();
        }


        Layer_Manager.Undo_Info undo_info = Global_Info.current_info;
        // Clears the shared layer canvas before drawing, which is what removes the previous
        // preview.
        Draw_Manager.c.drawColor(0, PorterDuff.Mode.CLEAR);

        if (is_draw_current) {
            Draw_Manager.c.drawBitmap(m_view.current, 0, 0, Layer.pp);
        }

        // Each newline starts a separate line drawn below the previous one.
        String[] lines = editText.getText().toString().split("\n");

        int y = text_y;
        text_height = 0;text_width = 0;line_height = 0;
        Rect rect = new Rect();

        if (!Global_Info.text_rotate) {
            for (int i = 0; i < lines.length; i++) {
                // Bounds are relative to the baseline origin, so `rect.top` is usually negative;
                // the gradient below is offset by `text_x` and the line's baseline `y`.
                p.getTextBounds(lines[i], 0,lines[i].length(), rect);

                if (Global_Info.text_gradient) {
                    int size = Global_Info.gradient_color_size;
                    int[] colors = new int[size];
                    if (Global_Info.text_gradient) {
                        for (int j = 0;j < Global_Info.gradient_color_size;j++) {
                            colors[j] = Global_Info.gradient_colors[j];
                        }
                    }

                    rect = dir_bound(rect);

                    // The gradient spans just this line's ink box, so every line gets the full
                    // color run along the chosen direction.
                    LinearGradient linearGradient = new LinearGradient(text_x + rect.left, rect.top + y
                            , text_x + rect.right, rect.bottom + y, colors
                            , null, Shader.TileMode.CLAMP);
                    p.setShader(linearGradient);
                }
                else
                {
                    p.setShader(null);
                }

                if (!Global_Info.text_rotate) {
                    Rect stroke_rect = new Rect();
                    // The border is drawn before the fill so the fill covers the inner half of the
                    // stroke.
                    if (Global_Info.draw_border) Draw_Manager.c.drawText(lines[i], text_x, y, strokePaint);
                    Draw_Manager.c.drawText(lines[i], text_x, y, p);
                    // Measures with the stroke paint and advances the baseline by that line's ink
                    // height, so lines with taller glyphs get more space; `text_width` keeps the
                    // widest line and `line_height` ends as the last line's height.
                    strokePaint.getTextBounds(lines[i], 0,lines[i].length(), stroke_rect);
                    if (stroke_rect.width() > text_width) text_width = stroke_rect.width();
                    line_height = stroke_rect.height();
                    y += stroke_rect.height();
                    text_height += stroke_rect.height();
                }
            }
        }
        else{
            // In arc mode all lines are joined into one string, each followed by a space, and
            // drawn along a single arc.
            String temp = "";
            for (int i = 0; i < lines.length; i++) {
                temp = temp + lines[i]; temp = temp + " ";
            }

            p.getTextBounds(temp, 0,temp.length(), rect);

            Path path = new Path();
            RectF rectf = Global_Info.get_rectf();
            // The arc's oval comes from `Global_Info.get_rectf()` mapped by `m_view.convert_rect`.
            RectF ff = m_view.convert_rect(rectf);
            String s = ""+start.getText(),s2 = "" + sweep.getText();
            // An empty start becomes 0 and an empty sweep becomes 359, written back to the fields;
            // a lone "-" counts as 0 but is left in place.
            if (s.isEmpty()) { s = "0"; start.setText("0"); }
            if (s2.isEmpty()) { s2 = "359"; sweep.setText("359"); }
            int start_point = s.equals("-") ? 0 : Integer.parseInt(s),sweep_angle = s2.equals("-") ? 0 : Integer.parseInt(s2);

            if (Global_Info.text_gradient) {
                int size = Global_Info.gradient_color_size;
                int[] colors = new int[size];
                if (Global_Info.text_gradient) {
                    for (int j = 0;j < Global_Info.gradient_color_size;j++) {
                        colors[j] = Global_Info.gradient_colors[j];
                    }
                }

                // The radial gradient is centered on the oval, with a radius equal to the mean of
                // its width and height, e.g. a 300×100 oval gives 200.
                float centerx = ff.left;
                float centery = ff.top;
                float radius = (ff.width() + ff.height()) / 2;
                centerx += ff.width() / 2;
                centery += ff.height() / 2;

                // Each color gets a band as wide as the text height as a fraction of the radius,
                // starting at 0.48; e.g. 3 colors, text height 40 and radius 200 give a ≈ 0.067
                // and stops 0.48, 0.547, 0.613 for a non-negative sweep, or 0.347, 0.413, 0.48
                // otherwise; both orders increase.
                float a = (float)rect.height() / radius / size;
                float[] stops = new float[size];

                // a negative sweep runs the stops inward from the arc
                if (sweep_angle >= 0) {
                    for (int i = 0; i < size; i++) {
                        stops[i] = (float) i * a + (float) 0.48;
                    }
                } else {
                    int j = 0;
                    for (int i = size - 1; i >= 0; i--) {
                        stops[j] = (float) 0.48 - (float) i * a;
                        j++;
                    }
                }

                RadialGradient linearGradient = new RadialGradient(centerx, centery
                        , radius, colors
                        , stops, Shader.TileMode.CLAMP);

                p.setShader(linearGradient);
            }
            else
            {
                p.setShader(null);
            }

            // `arcTo` starts a new contour at the arc's start angle, with angles in degrees
            // measured clockwise from the positive X axis.
            path.arcTo(ff,start_point,sweep_angle);
            if (Global_Info.draw_border) Draw_Manager.c.drawTextOnPath(temp, path, 0,0, strokePaint);
            Draw_Manager.c.drawTextOnPath(temp, path, 0,0, p);
        }

        // The box is stored as left, top, right, bottom in canvas pixels and is allocated on first
        // use.
        if (undo_info.rect == null) undo_info.rect = new float[4];

        if (!Global_Info.text_rotate) {
            undo_info.rect[0] = (float) text_x - 30 * rate;
            undo_info.rect[1] = (float) this.text_y - line_height - 30 * rate;
            undo_info.rect[2] = (float) text_x + text_width + 30 * rate;
            undo_info.rect[3] = undo_info.rect[1] + text_height + line_height / 8 + 50 * rate;
        }
        else
        {
            RectF rectf = Global_Info.get_rectf();
            RectF ff = m_view.convert_rect(rectf);
            float  r = 0;
            // Arc mode cannot measure the glyphs, so it grows the oval by its longer side plus
            // `30*rate` in every direction.
            if (ff.width() > ff.height()) r = ff.width();
            else r = ff.height();
            undo_info.rect[0] = ff.left - r - 30 * rate;
            undo_info.rect[1] = ff.top - r - 30 * rate;
            undo_info.rect[2] = ff.right + r + 30 * rate;
            undo_info.rect[3] = ff.bottom + r + 30 * rate;
        }

        if (Global_Info.shadow) {
            // A positive shadow offset widens the right or bottom edge; zero or a negative offset
            // moves the left or top edge outward by its size.
            if (px > 0) undo_info.rect[2] += px;
            else undo_info.rect[0] += px;

            if (py > 0) undo_info.rect[3] += py;
            else undo_info.rect[1] += py;
        }

        // Only left/top are clamped at 0 and right/bottom at the canvas size, so the box stays
        // inside the canvas.
        if (undo_info.rect[0] < 0) undo_info.rect[0] = 0;
        if (undo_info.rect[1] < 0) undo_info.rect[1] = 0;
        if (undo_info.rect[2] > Global_Info.create_w) undo_info.rect[2] = Global_Info.create_w;
        if (undo_info.rect[3] > Global_Info.create_h) undo_info.rect[3] = Global_Info.create_h;

        m_view.invalidate();
    }

    /**
     * Hit test for line mode using the same box as the undo rect but without padding: from one
     * line height above the first baseline down by `text_height` plus an eighth of a line.
     */
    public boolean is_touch_text(float x,float y){
        int a = text_x, a1 = text_x + text_width;
        int b = text_y - line_height, b1 = b + text_height + line_height/8;
        if (x >= a && x<= a1 && y >= b && y <= b1){
            return true;
        }
        return false;
    }

    /**
     * Hit test for arc mode: any point inside the arc's mapped oval counts, edges included.
     */
    public boolean is_touch_circle_text(float x,float y){
        RectF rectf = Global_Info.get_rectf();
        RectF ff = m_view.convert_rect(rectf);
        if (x >= ff.left && x <= ff.right && y >= ff.top && y <= ff.bottom){
            return true;
        }

        return false;
    }

    /**
     * Returns the same unpadded box `is_touch_text` tests, as floats.
     */
    public RectF get_touch_bound(){
        int a1 = text_x + text_width;
        int b = text_y - line_height, b1 = b + text_height + line_height/8;

        return new RectF(text_x,b,a1,b1);
    }

    /**
     * Crops the current undo entry's bitmap to the box computed by `update()`, recording its
     * offset in `x`/`y`; call it right after an `update()` so the box matches what was drawn.
     */
    public void cut_min(){
        Layer_Manager.Undo_Info undo_info = Global_Info.current_info;

        Layer_Manager.Undo_Info get_info = undo_info;
        if (get_info.rect != null) {
            Rect a = get_info.get_rect();
            int w = a.width();
            int h = a.height();

            // An empty box leaves the entry and its `rect` unchanged.
            if (w > 0 && h > 0) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(bitmap);

                c.drawBitmap(get_info.img, a, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), Layer.pp);

                // The full-size bitmap is recycled once its region has been copied, so it must not
                // be used after this.
                get_info.img.recycle();

                get_info.img = bitmap;

                get_info.x = a.left;
                get_info.y = a.top;

                // Clearing `rect` marks the entry as cropped, so a second call does nothing.
                get_info.rect = null;
            }
        }
    }

    /**
     * Writes `text_x`/`text_y` back into the position fields after they are changed outside the
     * dialog.
     */
    public void update_pos(){
        x_edit.setText("" + text_x);
        y_edit.setText("" + text_y);
    }

    public void dimss(){
        mDialog.dismiss();
    }

    /**
     * Starts a new text edit: marks it in progress for the commit checks, opens a new undo entry
     * whose canvas becomes the drawing target, and copies the current image into it as the preview
     * backdrop.
     */
    private void create_text(){
        m_view.is_over = true;
        Global_Info.is_doing = true;

        Draw_Manager.c = Layer_Manager.next_undo();
        Draw_Manager.c.drawBitmap(m_view.current, 0, 0, Layer.pp);
        // Clearing the text and resetting the position means the next edit starts blank at the
        // middle width and upper third.
        editText.setText("");
        text_x = Global_Info.create_w / 2;
        text_y = Global_Info.create_h / 3;

        x_edit.setText("" + text_x);
        y_edit.setText("" + text_y);

        return;
    }

    /**
     * Before showing, commits any pending shape and any pending text, resets the shape control
     * points, rescales the size slider and starts a new text edit.
     */
    public void show(){
        if (Global_Info.current_shape != null) {

            // A pending shape is rendered onto the cleared layer canvas at the current scale,
            // cropped by its own `cut_min()`, then dropped so it is committed only once.
            Global_Info.current_shape.release();
            Draw_Manager.c.drawColor(0, PorterDuff.Mode.CLEAR);
            Draw_Manager.get_scale();
            Global_Info.current_shape.render_on_layer(Draw_Manager.scale_x, Draw_Manager.scale_y,Draw_Manager.bound_rect);
            Global_Info.current_shape.cut_min();
            Global_Info.current_shape = null;

            m_view.draw_bottom_up();
        }

        if (Global_Info.shape_type == -1){
            if (Global_Info.is_doing == true){
                // Final render without the backdrop so only the text reaches the undo bitmap, then
                // crop it and clear the in-progress flags.
                is_draw_current = false;
                update();
                is_draw_current = true;
                cut_min();
                m_view.draw_bottom_up();
                Global_Info.is_doing = false;
                m_view.is_over = false;
            }
        }

        // Control points go to the lower-left and upper-right quarter points using integer
        // division, e.g. 800×600 gives (200, 450) and (600, 150).
        Global_Info.p1 = new PointF(Global_Info.create_w / 4, Global_Info.create_h * 3/ 4);
        Global_Info.p2 = new PointF(Global_Info.create_w * 3/ 4, Global_Info.create_h/ 4);
        m_view.update_point();

        int max_seek = 40;
        // Repeats the constructor's `rate` and slider-maximum formula so both follow
        // `create_w`/`create_h` at the time the dialog opens.
        rate = (float) (Global_Info.create_w * Global_Info.create_h) / (512 * 512);
        if (rate > 1) {
            max_seek = 40 + (int) ((rate - 1) * 30);
        } else rate = (float) 1;
        seek.setMax(max_seek);

        // The new edit is started before the dialog appears, so typing draws into a fresh undo
        // entry.
        create_text();
        mDialog.show();
    }
}
