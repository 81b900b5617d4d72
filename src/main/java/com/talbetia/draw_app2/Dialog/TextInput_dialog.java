/*
 * Builds a text-styling panel that floats at the top of the window, and keeps the text being
 * placed on a TextinputView in step with its controls. Each control handler writes its value into
 * this object's public fields or into the two Paints, p for fill and strokePaint for the border.
 * It then calls update_current_info, which copies the whole state into imageview.current_text_info
 * and redraws the view. The handlers use imageview and colorPick_dialog without null checks, so
 * both must be assigned before the controls are used. show() starts a fresh text, sets the size
 * slider's range once, and hooks dragging on the view back into the position fields.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.talbetia.draw_app2.API.DP_tool;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.draw_app2.UI.shader_btn;
import com.talbetia.mydraw_app.R;

/**
 * Holds the styling state between sessions: show() replaces the text record, but fields such as
 * the paints, angles and flags keep their last values.
 */
public class TextInput_dialog {






    /**
     * One picker serves the shadow, border and fill colours. Each opening button installs its own
     * ok_btn listener, so the button that opened it last decides which colour the OK press writes.
     */
    public ColorPick_dialog colorPick_dialog;


    /**
     * Gets a back-reference to this dialog in the constructor. It is invalidated whenever the fill
     * colour or the gradient mode changes, so it redraws with the current style.
     */
    public shader_btn text_btn;

    private EditText start_edit;
    private EditText sweep_edit;

    private CheckBox gradient_ch;
    private CheckBox border_ch;
    private CheckBox shadow_ch;
    private CheckBox rotate_ch;

    private EditText x_edit;
    private EditText y_edit;

    private SeekBar shadow_blur_seek;

    public boolean shadow=false;
    /**
     * Starts black and is shown on shadow_color_btn; it changes only through the picker's OK
     * handler.
     */
    public int shadow_color=Color.BLACK;
    /**
     * Offsets are copied into Text_Info exactly as typed, with no dp-to-pixel conversion.
     */
    public int shadow_x=0;
    public int shadow_y=0;
    public LinearLayout shadow_layout;
    public LinearLayout rotate_layout;
    private Button shadow_color_btn;
    private EditText shadow_dx;
    private EditText shadow_dy;
    public boolean text_rotate=false;
    public int start_angle=0;
    /**
     * The default sweep of 359 rather than 360 is passed through unchanged to
     * Text_Info.sweep_angle.
     */
    public int sweep_angle=359;
    public boolean text_gradient=false;
    /**
     * Has ten slots, but update_current_info copies only the first gradient_color_size of them. So
     * gradient_color_size must stay between 0 and 10.
     */
    public int[] gradient_colors;
    public int gradient_color_size=5;
    public int text_gradient_dir=0;
    public boolean have_border=false;
    private Spinner spinner;
    /**
     * p is the fill paint and strokePaint is the outline paint. update_current_info stores copies
     * made with new Paint(...), so later edits here do not alter a text that has already been
     * committed.
     */
    public Paint p=new Paint();
    private SeekBar text_seek;
    private Button border_color_btn;
    private EditText border_edit;
    public Paint strokePaint=new Paint();
    private Context mContext;
    private Dialog mDialog;
    private EditText editText;
    public TextinputView imageview;
    public Text_Color_dialog color_dialog;
    /**
     * Ensures show() computes the slider maximum from the layer bitmap only the first time this
     * instance is shown.
     */
    private boolean max_init=false;

    public TextInput_dialog(Context context)
    {
        mContext=context;
        mDialog=new Dialog(mContext);
        mDialog.setContentView(R.layout.textinput);
        View decor=mDialog.getWindow().getDecorView();

        // A transparent decor and a dim amount of 0 leave the canvas behind fully visible while
        // the panel is open.
        decor.setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0);

        Window window = mDialog.getWindow();


        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind. This is how
        // dragging on imageview still works while the panel is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        window.setAttributes(layoutParams);


        // 12dp is the base of the size slider's 12 + progress mapping, so slider position 0
        // matches this starting size.
        p.setTextSize(DP_tool.convertDpToPixel(12,mContext));
        p.setColor(Color.RED);
        p.setTextAlign(Paint.Align.LEFT);

        strokePaint.setStyle (Paint.Style.STROKE);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        // A width of 2 is also the minimum that border_edit enforces.
        strokePaint.setStrokeWidth(2);

        strokePaint.setTextSize(DP_tool.convertDpToPixel(12,mContext));
        strokePaint.setColor(Color.BLACK);

        // The static back-reference is set before color_dialog is built. Because it is static,
        // creating a second TextInput_dialog repoints it to the newer instance.
        Text_Color_dialog.dialog=this;
        color_dialog =new Text_Color_dialog(mContext);

        start_edit=mDialog.findViewById(R.id.start_edit);
        start_edit.setTextColor(Color.WHITE);

        // On Done, the typed start angle is normalised and committed. Empty input or a lone "-"
        // becomes 0, and "007" is written back as "7". clearFocus runs for every editor action,
        // and returning false leaves the action unconsumed.
        start_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ start_edit.getText();


                    int len=answer.length();

                    if(len==0)
                    {

                        answer="0";
                    }


                    int x=0;
                    if(answer.compareTo("-")!=0)
                        x=Integer.parseInt(answer);
                    else
                        x=Integer.parseInt("0");
                    start_edit.setText(""+x);
                    start_angle=x;
                    update_current_info();
                }
                start_edit.clearFocus();
                return false;
            }
        });


        sweep_edit=mDialog.findViewById(R.id.sweep_edit);
        sweep_edit.setTextColor(Color.WHITE);

        // Same commit rule as start_edit, applied to sweep_angle. For example, clearing the field
        // and pressing Done stores 0.
        sweep_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ sweep_edit.getText();


                    int len=answer.length();

                    if(len==0)
                    {

                        answer="0";
                    }


                    int x=0;
                    if(answer.compareTo("-")!=0)
                        x=Integer.parseInt(answer);
                    else
                        x=Integer.parseInt("0");
                    sweep_edit.setText(""+x);
                    sweep_angle=x;


                    update_current_info();





                }
                sweep_edit.clearFocus();
                return false;
            }
        });



        rotate_ch=mDialog.findViewById(R.id.rotate_check);
        // update_current_info runs before the mode switch, so the view already holds is_rotate
        // when set_text_action_mode is called. Mode 1 goes with rotation on and mode 0 with
        // rotation off, and the angle fields are shown only while rotating.
        rotate_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {





                text_rotate=isChecked;
                update_current_info();

                if(text_rotate)
                {

                    imageview.set_text_action_mode(1);
                    rotate_layout.setVisibility(View.VISIBLE);
                }
                else {
                    imageview.set_text_action_mode(0);

                    rotate_layout.setVisibility(View.GONE);





                }

            }
        });



        shadow_blur_seek=mDialog.findViewById(R.id.shadow_blur);

        // update_current_info reads the blur straight from this seek bar's progress, so this
        // listener only needs to trigger a refresh.
        shadow_blur_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                update_current_info();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        shadow_color_btn=mDialog.findViewById(R.id.shadow_color);

        shadow_color_btn.setBackgroundColor(shadow_color);


        // Opens the shared picker at the current shadow colour. Only its OK handler stores the new
        // colour, recolours this button and refreshes the text.
        shadow_color_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPick_dialog.show(shadow_color);


                colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        int color=colorPick_dialog.getColor();


                        shadow_color_btn.setBackgroundColor(color);
                        shadow_color=color;

                        colorPick_dialog.dismiss();
                        update_current_info();

                    }
                });



            }
        });

        shadow_dx=mDialog.findViewById(R.id.dx_edit);
        shadow_dx.setTextColor(Color.WHITE);

        // Done commits a horizontal shadow offset using the empty-or-dash rule.
        shadow_dx.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ shadow_dx.getText();


                    int len=answer.length();

                    // An empty offset or a lone "-" commits 0. The value is stored in shadow_x
                    // unscaled.
                    if(len==0||answer.compareTo("-")==0)
                    {

                        answer="0";
                    }


                    int x=Integer.parseInt(answer);
                    shadow_dx.setText(""+x);

                    shadow_x=x;




                    update_current_info();

                }
                shadow_dx.clearFocus();
                return false;
            }
        });

        shadow_dy=mDialog.findViewById(R.id.dy_edit);
        shadow_dy.setTextColor(Color.WHITE);

        // Mirrors shadow_dx for the vertical offset.
        shadow_dy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ shadow_dy.getText();


                    int len=answer.length();

                    // An empty offset or a lone "-" commits 0 before it is stored in shadow_y.
                    if(len==0||answer.compareTo("-")==0)
                    {

                        answer="0";
                    }


                    int y=Integer.parseInt(answer);

                    shadow_dy.setText(""+y);
                    shadow_y=y;



                    update_current_info();

                }
                shadow_dy.clearFocus();
                return false;
            }
        });

        // The labels' order must match the switch cases below, because the list position selects
        // the typeface.
        String[] fonts={"DEFAULT","DEFAULT_BOLD","SERIF","ITALIC","BOLD_ITALIC"};
        spinner=mDialog.findViewById(R.id.font_type);
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,fonts);
        spinner.setAdapter(arrayAdapter);
        spinner.setBackgroundColor(Color.BLACK);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);

                // Both paints get the same typeface so the outline lines up with the filled
                // glyphs. For example, position 3 gives the default family in italic.
                switch (position)
                {
                    case 0:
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

                update_current_info();





            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Five preset colours fill slots 0–4, which matches the default gradient_color_size of 5.
        // The remaining slots start black.
        gradient_colors=new int[10];

        gradient_colors[0]= Color.parseColor("#F97C3C");
        gradient_colors[1]= Color.parseColor("#FDB54E");
        gradient_colors[2]= Color.parseColor("#64B678");
        gradient_colors[3]= Color.parseColor("#478AEA");
        gradient_colors[4]= Color.parseColor("#8446CC");

        for(int i=5;i<10;i++)
        {
            gradient_colors[i]=Color.BLACK;
        }



        shadow_layout=mDialog.findViewById(R.id.shadow_layout);


        // shadow and text_rotate are false at this point, so both option panels start hidden. The
        // checks keep each layout's visibility tied to its flag.
        if(shadow) {

            shadow_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            shadow_layout.setVisibility(View.GONE);
        }

        rotate_layout=mDialog.findViewById(R.id.rotate_layout);

        if(text_rotate)
        {
            rotate_layout.setVisibility(View.VISIBLE);


        }
        else {
            rotate_layout.setVisibility(View.GONE);

        }


        gradient_ch=mDialog.findViewById(R.id.text_color_type);
        // Besides setting text_gradient, this flag decides whether tapping text_btn opens the
        // single-colour picker or color_dialog.
        gradient_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    text_gradient=true;

                } else {

                    text_gradient=false;

                }

                text_btn.invalidate();

                update_current_info();
            }
        });

        border_ch=mDialog.findViewById(R.id.draw_border);
        // Only have_border changes here. The outline's colour and width live in strokePaint and
        // are set by their own controls.
        border_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    have_border=true;

                } else {

                    have_border=false;

                }

                update_current_info();
            }
        });

        shadow_ch=mDialog.findViewById(R.id.shadow);
        // Toggles the flag and then shows or hides the shadow options so the panel matches it.
        shadow_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    shadow=true;

                } else {

                    shadow=false;

                }

                update_current_info();

                if(shadow)
                {

                    shadow_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    shadow_layout.setVisibility(View.GONE);
                }


            }
        });

        text_seek=mDialog.findViewById(R.id.seek);
        // Set before the listener is attached, so it changes no text size. The 12dp starting size
        // is progress 0 under the listener's 12 + p mapping.
        text_seek.setProgress((int)DP_tool.convertPixelToDp(p.getTextSize(),mContext)-12);
        // A cap of 100 gives sizes from 12 to 112dp. show() may raise this cap once per instance.
        text_seek.setMax(100);
        text_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // For example, progress 20 gives 32dp converted to pixels. The stroke paint copies
                // the size so the outline matches the fill.
                p.setTextSize(DP_tool.convertDpToPixel(12+progress,mContext));

                strokePaint.setTextSize(p.getTextSize());

                update_current_info();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

       // Pushes the current text onto the undo list, then starts a blank Text_Info at the same
       // position and rotation handles. The handles are fresh PointF copies, so the new text
       // shares no point objects with the saved one. The refresh then fills in the remaining style
       // from the current controls.
       final Button new_t=mDialog.findViewById(R.id.new_text);
        new_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageview.add_current_text_info_undo();

                float cx=imageview.current_text_info.x;
                float cy=imageview.current_text_info.y;
                PointF p1=new PointF(imageview.current_text_info.rotate_p1.x,imageview.current_text_info.rotate_p1.y);
                PointF p2=new PointF(imageview.current_text_info.rotate_p2.x,imageview.current_text_info.rotate_p2.y);

                imageview.current_text_info=new TextinputView.Text_Info();

                imageview.current_text_info.x=cx;
                imageview.current_text_info.y=cy;
                imageview.current_text_info.rotate_p1=p1;
                imageview.current_text_info.rotate_p2=p2;





                update_current_info();

            }
        });

        x_edit=mDialog.findViewById(R.id.x_edit);
        x_edit.setTextColor(Color.WHITE);

        // Done commits a typed x position directly into the text being edited.
        x_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ x_edit.getText();


                    int len=answer.length();

                    // Typed coordinates go straight into current_text_info, with empty or a lone
                    // "-" meaning 0.
                    if(len==0||answer.compareTo("-")==0)
                    {

                        answer="0";
                    }


                    int x=Integer.parseInt(answer);
                    x_edit.setText(""+x);

                    imageview.current_text_info.x=x;




                    update_current_info();

                }
                x_edit.clearFocus();
                return false;
            }
        });

        y_edit=mDialog.findViewById(R.id.y_edit);
        y_edit.setTextColor(Color.WHITE);

        // Mirrors x_edit for the vertical position.
        y_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ y_edit.getText();


                    int len=answer.length();

                    if(len==0||answer.compareTo("-")==0)
                    {

                        answer="0";
                    }


                    int y=Integer.parseInt(answer);
                    y_edit.setText(""+y);
                    imageview.current_text_info.y=y;



                    update_current_info();

                }
                y_edit.clearFocus();
                return false;
            }
        });


        border_color_btn=mDialog.findViewById(R.id.border_color);

        // The button shows the border colour, which starts as the black set on strokePaint above.
        border_color_btn.setBackgroundColor(strokePaint.getColor());

        border_color_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int color=strokePaint.getColor();
                // The picker opens at the current border colour. Its OK handler writes the chosen
                // colour into strokePaint and onto this button.
                colorPick_dialog.show(color);

                colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        int color=colorPick_dialog.getColor();
                        border_color_btn.setBackgroundColor(color);

                        strokePaint.setColor(color);

                        colorPick_dialog.dismiss();

                        update_current_info();







                    }
                });

            }
        });

        border_edit=mDialog.findViewById(R.id.border);
        border_edit.setTextColor(Color.WHITE);

        border_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String answer=""+ border_edit.getText();


                    int len=answer.length();

                    // An empty field commits the minimum width of 2, and widths below 2 are raised
                    // to it. For example, "0" or "-3" becomes 2.
                    if(len==0)
                    {

                        answer="2";
                    }


                    int width=Integer.parseInt(answer);

                    if(width<2)
                    {
                        border_edit.setText("2");

                        width=2;
                    }
                    border_edit.setText(""+width);
                    strokePaint.setStrokeWidth(width);

                    update_current_info();

                }
                border_edit.clearFocus();
                return false;
            }
        });

        editText=mDialog.findViewById(R.id.text_input);

        editText.setTextColor(Color.WHITE);


        // Every keystroke re-splits the text and redraws it, so the view follows typing live.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                update_current_info();



            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        text_btn=(shader_btn) mDialog.findViewById(R.id.text_color);
        text_btn.dialog=this;
        text_btn.invalidate();

        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In solid mode this edits p's colour through the shared picker. In gradient mode
                // it opens color_dialog instead.
                if(!text_gradient) {
                    int color = p.getColor();
                    colorPick_dialog.show(color);

                    colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int color = colorPick_dialog.getColor();

                            p.setColor(color);

                            colorPick_dialog.dismiss();

                            text_btn.invalidate();




                            update_current_info();

                        }
                    });
                }
                else
                {
                    color_dialog.show();

                }

            }
        });








    }

    /**
     * Copies the whole panel state into imageview.current_text_info and redraws. The text is split
     * on newlines into lines: "Hi\nthere" gives {"Hi","there"}, trailing empty lines are dropped
     * by String.split, and empty text gives a single empty line. The colours array is rebuilt with
     * gradient_color_size entries taken from gradient_colors.
     */
    public void update_current_info()
    {
        String text=""+ editText.getText();
        String[] splits=text.split("\n");

        imageview.current_text_info.text_gradient=text_gradient;
        imageview.current_text_info.texts=splits;
        imageview.current_text_info.paint1=new Paint(p);
        imageview.current_text_info.paint2=new Paint(strokePaint);
        imageview.current_text_info.have_border=have_border;

        imageview.current_text_info.start_angle=start_angle;
        imageview.current_text_info.sweep_angle=sweep_angle;
        imageview.current_text_info.shadow_x=shadow_x;
        imageview.current_text_info.shadow_y=shadow_y;
        // Blur is read live from the seek bar rather than kept in a field.
        imageview.current_text_info.blur=shadow_blur_seek.getProgress();
        imageview.current_text_info.shadow_color=shadow_color;
        imageview.current_text_info.is_rotate=text_rotate;
        imageview.current_text_info.is_shadow=shadow;
        imageview.current_text_info.colors=new int[gradient_color_size];
        imageview.current_text_info.text_gradient_dir=text_gradient_dir;

        for(int i=0;i<gradient_color_size;i++) {

            imageview.current_text_info.colors[i] = gradient_colors[i];
        }


        imageview.invalidate();
    }

    /**
     * Closes the panel but leaves imageview.current_text_info and all style fields as they are.
     */
    public void hide()
    {
        mDialog.dismiss();
    }

    /**
     * Reopens the panel without replacing current_text_info or resetting the position fields, so
     * editing continues on the same text.
     */
    public void show_no_create()
    {
        mDialog.show();
    }

    /**
     * Starts a new text at a quarter of the canvas width and half its height, with rotation
     * handles at 25% and 75% of each dimension. For a 1000×800 canvas that is (250,400), with
     * handles at (250,200) and (750,600). Style fields keep their previous values.
     */
    public void show()
    {



        int screen_width=New_Global.canvas_info.create_w;
        int screen_height=New_Global.canvas_info.create_h;


        imageview.current_text_info=new TextinputView.Text_Info();

        imageview.current_text_info.x=New_Global.canvas_info.create_w/4;

        imageview.current_text_info.y=New_Global.canvas_info.create_h/2;

        imageview.current_text_info.rotate_p1=new PointF(screen_width*0.25f,screen_height*0.25f);
        imageview.current_text_info.rotate_p2=new PointF(screen_width*0.75f,screen_height*0.75f);

        int current_x=(int)imageview.current_text_info.x;

        int current_y=(int)imageview.current_text_info.y;


        x_edit.setText(""+current_x);
        y_edit.setText(""+current_y);

        // Scales the size cap to the first layer's bitmap: the larger of width/512 and height/512,
        // times 100, with a floor of 100. A 2048×1024 bitmap gives 400, allowing sizes up to
        // 412dp. A 300×300 bitmap gives 58, which is raised to 100.
        if(!max_init)
        {


            float w_scale=imageview.layers.get(0).layer_bitmap.getWidth()/512.0f;

            float h_scale=imageview.layers.get(0).layer_bitmap.getHeight()/512.0f;

            int set_max=100;


            if(w_scale>h_scale)
            {
                set_max=(int)(100*w_scale);
            }
            else
            {
                set_max=(int)(100*h_scale);

            }

            if(set_max<100)
            {
                set_max=100;
            }


            text_seek.setMax(set_max);
            max_init=true;
        }


        // A tap that hits no text closes the panel. Dragging writes the truncated coordinates into
        // the x and y fields; setText raises no editor action, so this does not go through the
        // Done handlers.
        imageview.move_event=new TextinputView.Move_event()
        {

            @Override
            public void no_click() {
                mDialog.dismiss();
            }

            @Override
            public void move(float cur_x, float cur_y) {
                x_edit.setText(""+(int)cur_x);
                y_edit.setText(""+(int)cur_y);
            }
        };

        // Pushes the current styles into the new text before the panel appears, so the view draws
        // it right away.
        update_current_info();



        mDialog.show();

    }


}
