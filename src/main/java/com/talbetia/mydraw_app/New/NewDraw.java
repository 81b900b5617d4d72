/*
 * Runs the drawing screen. It builds the toolbar, frame arrows, colour swatches and selection
 * tools around the canvas view, then fills the canvas from a blank bitmap, a picked image or a
 * saved project. Most shared state sits in static fields of Global_Info, Layer_Manager and
 * Draw_Manager, which init sets up and which the dialogs opened here read and write. Most tool
 * buttons take the same steps in order: pause playback, commit any pending shape or text into the
 * current layer, dismiss text input, restore the temporary selection, then set Global_Info.state
 * and the view's action type and highlight themselves. onCreate must run init before load, since
 * every loading path needs the canvas view, the swatch array and the colour picker to exist.
 */
package com.talbetia.mydraw_app.New;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.draw_app2.UI.Color_border_list;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.New.Dialog.Frames_dialog;
import com.talbetia.mydraw_app.New.Dialog.Gradient_dialog;
import com.talbetia.mydraw_app.New.Dialog.Location_Dialog;
import com.talbetia.mydraw_app.New.Dialog.Mosaic_Seek_dialog;
import com.talbetia.mydraw_app.New.Dialog.New_Setting_Dialog;
import com.talbetia.mydraw_app.New.Dialog.Tone_dialog;
import com.talbetia.mydraw_app.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NewDraw extends AppCompatActivity {
    /**
     * The canvas view. The same instance is published as Global_Info.p_view1 and handed to the
     * menu, settings, frames and shape dialogs, so they all work on one view.
     */
    private New_Draw_Imageview m_view;
    public ColorPickerDialog mColorPickerDialog;
    /**
     * Undo button that handles raw touch events itself, so it can darken while pressed and run the
     * undo on release.
     */
    private Move_Image_btn undo;
    ImageButton fill_btn;
    ImageButton pen_btn;
    ImageButton select_btn;
    ImageButton menu_btn;
    ImageButton move_btn;
    ImageButton eraser_btn;
    ImageButton color_pick_btn;
    ImageButton shape_btn;
    ImageButton image_color_pick_btn;
    ImageButton setting_btn;
    ImageButton brush_btn;
    /**
     * Rotation controls: the axis spinner, the angle field and the angle bar. Only the select
     * button shows them. The menu button and the other mode buttons hide them again.
     */
    public LinearLayout roate_info;
    ImageButton frame_btn;

    /**
     * Public so the frames dialog can write the same label. It shows the 0-based frame index, for
     * example "Frame 0" for the first frame.
     */
    public TextView frame_text;
    private Button frame_left,frame_right;
    private Frames_dialog frame_dialog;
    private TextView toast_view;
    private CheckBox shape_check,min_bound;
    private Color_border_list color_list;
    PopupMenu popupMenu;
    private SeekBar seekBar;
    private EditText editText;
    /**
     * Created on the first tap of the shape button and reused afterwards, so later taps show the
     * same dialog object with the same canvas link.
     */
    private Shape_Dialog action_shape_dialog = null;
    private LinearLayout lin_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the title feature to be requested before setContentView, so these two
        // window calls must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_draw);
        // init runs before load because each loading path draws into m_view, and load_project
        // writes swatch colours through Global_Info.borders. init sets up both.
        init();
        load();
        // Published so other classes can reach this activity through Global_Info, for example to
        // call set_draw_mode or set_eraser_mode.
        Global_Info.p_new_draw = this;
    }
    /**
     * Bakes the shape being edited, if any, into the layer and drops the reference, so the next
     * shape starts from nothing. With no current shape it does nothing, so calling it twice is
     * harmless.
     */
    public void process_current_shape(){
        if(Global_Info.current_shape!=null){
            Global_Info.current_shape.release();
            Global_Info.current_shape.clear();
            // get_scale is called before Draw_Manager's static scale_x, scale_y and bound_rect are
            // passed to render_on_layer. Reading them first would pass whatever those fields held
            // before this call.
            Draw_Manager.get_scale();
            Global_Info.current_shape.render_on_layer(Draw_Manager.scale_x,Draw_Manager.scale_y,Draw_Manager.bound_rect);
            Global_Info.current_shape.cut_min();
            Global_Info.current_shape = null;
        }
    }
    /**
     * Switches to pen mode from code rather than from a button tap. If work is pending (is_doing),
     * the pending shape is committed first. A pending text box (shape_type -1) is rendered into
     * the layer by calling update while is_draw_current is briefly false, and cut_min follows.
     * draw_bottom_up then runs, as it does after every layer or frame change in this file, before
     * the redraw. Unlike the pen button, this leaves the rotation panel, the temporary selection
     * and pen_type as they are.
     */
    public void set_draw_mode(){// must be call ui thread
        if(Global_Info.is_doing) {
            Global_Info.is_doing = false;
            m_view.is_over = false;
            process_current_shape();
            if(Global_Info.shape_type==-1){
                Global_Info.p_textinput.is_draw_current = false;
                Global_Info.p_textinput.update();// draw onto layer
                Global_Info.p_textinput.is_draw_current = true;
                Global_Info.p_textinput.cut_min();
            }
            m_view.draw_bottom_up();
        }
        // Pen and eraser both use state 1 with the same view action type.
        Global_Info.state = 1;
        m_view.set_action_type(Global_Info.state);
        m_view.invalidate();
        // The active tool gets an opaque grey (152,152,152) background. Colour 0 makes a
        // background fully transparent, which removes the highlight.
        fill_btn.setBackgroundColor(0);
        select_btn.setBackgroundColor(0);
        move_btn.setBackgroundColor(0);
        pen_btn.setBackgroundColor(Color.argb(255,152,152,152));
        image_color_pick_btn.setBackgroundColor(0);
        eraser_btn.setBackgroundColor(0);
        shape_btn.setBackgroundColor(0);
    }
    /**
     * Same commit and state 1 as set_draw_mode; only the highlighted button differs. It does not
     * set pen_type to 3 the way the eraser button handler does.
     */
    public void set_eraser_mode(){// must be call ui thread
        if(Global_Info.is_doing){
            process_current_shape();
            Global_Info.is_doing = false;
            m_view.is_over = false;
            if(Global_Info.shape_type==-1){
                Global_Info.p_textinput.is_draw_current = false;
                Global_Info.p_textinput.update();// draw onto layer
                Global_Info.p_textinput.is_draw_current = true;
                Global_Info.p_textinput.cut_min();
            }
            m_view.draw_bottom_up();
        }
        Global_Info.state = 1;
        m_view.set_action_type(Global_Info.state);
        m_view.invalidate();
        fill_btn.setBackgroundColor(0);
        select_btn.setBackgroundColor(0);
        move_btn.setBackgroundColor(0);
        eraser_btn.setBackgroundColor(Color.argb(255,152,152,152));
        image_color_pick_btn.setBackgroundColor(0);
        pen_btn.setBackgroundColor(0);

        shape_btn.setBackgroundColor(0);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {// avoid key hold
            // Both dialog buttons share one listener. Only the positive button finishes the
            // activity, so cancelling keeps the drawing open. Returning true consumes the back
            // key, so the screen never closes without this confirmation.
            DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            break;
                    }
                }
            };
            String exit = getResources().getString(R.string.exit);
            String ok = getResources().getString(R.string.dialog_positive);
            String cancel = getResources().getString(R.string.dialog_negative);
            new AlertDialog.Builder(this).setMessage(exit).setPositiveButton(ok, o).setNegativeButton(cancel, o).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Fades the colour toast from opaque to transparent over 300 ms. Only after the fade ends is
     * it set to GONE, so the fade is seen before the view leaves the layout.
     */
    public void hid_color_toast(){
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);////0	1	透明度動畫效果
        anim.setDuration(300);			        //設置動畫的播放時長
        anim.setFillAfter(true);                //動畫結束後控件停留在動畫結束的位置上
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                toast_view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        toast_view.startAnimation(anim);
    }

    /**
     * Shows a swatch of the given colour. The view is made visible and painted before it fades in
     * over 300 ms. When the fade-in ends, a 1200 ms timer calls hid_color_toast, so the toast
     * lasts about 1.8 s in all (300 + 1200 + 300).
     */
    public void show_color_toast(final int color){
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);////0	1	透明度動畫效果
        anim.setDuration(300);			        //設置動畫的播放時長
        anim.setFillAfter(true);                //動畫結束後控件停留在動畫結束的位置上
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // onTick is empty, so the 1 ms tick interval has no effect; only onFinish matters.
                new CountDownTimer(1200, 1) {
                    public void onTick(long millisUntilFinished) {        }
                    public void onFinish() {
                        hid_color_toast();
                }
                }.start();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        toast_view.setVisibility(View.VISIBLE);
        toast_view.setBackgroundColor(color);
        toast_view.startAnimation(anim);
    }
    /**
     * Clears the highlight on all seven tool buttons. Global_Info.state and the view's action type
     * are not changed, so the mode itself stays as it was.
     */
    public void reset_menu(){
        fill_btn.setBackgroundColor(0);
        select_btn.setBackgroundColor(0);
        move_btn.setBackgroundColor(0);
        pen_btn.setBackgroundColor(0);
        image_color_pick_btn.setBackgroundColor(0);
        eraser_btn.setBackgroundColor(0);
        shape_btn.setBackgroundColor(0);
    }
    private Gradient_dialog gradient_dialog = null;
    /**
     * Swatch views used at indexes 1 to 6. Slot 0 is never assigned here, which matches the
     * 1-based loop over a "C" line in load_project.
     */
    private Circle_Color_view []borders = new Circle_Color_view[7];

    private void init(){
        
        // Several listeners below refer to m_view and to buttons that are assigned later in init.
        // That works because the callbacks can only fire after init has returned.
        frame_text = findViewById(R.id.frame_text);
        frame_left = findViewById(R.id.frame_left_btn);
        frame_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frame stepping is ignored while the animation plays. The left arrow stops at
                // frame 0 and the right arrow at the last frame, so neither wraps around.
                if(m_view.is_playing){
                    return;
                }
                if(Layer_Manager.frame_index>0) {
                    Layer_Manager.set_frame(Layer_Manager.frame_index - 1);
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                    frame_text.setText("Frame " + Layer_Manager.frame_index);
                }
            }
        });
        frame_right = findViewById(R.id.frame_right_btn);
        frame_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_view.is_playing){
                    return;
                }
                // Example: with 3 frames and index 2, next_index is 3, which is not below the
                // size, so nothing changes.
                int next_index= Layer_Manager.frame_index+1;
                if(next_index<Layer_Manager.frames.size()) {
                    Layer_Manager.set_frame(next_index);
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                    frame_text.setText("Frame " + Layer_Manager.frame_index);
                }
            }
        });

        toast_view = findViewById(R.id.toast_textview);
        color_list = findViewById(R.id.color_list2);
        shape_check = findViewById(R.id.shape_select_type);
        // The check box only copies its state into Global_Info.non_shape; nothing else is updated
        // here.
        shape_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global_Info.non_shape = isChecked;
            }
        });
        min_bound = findViewById(R.id.min_bound_select);
        // Same for is_minbound: the flag is only stored in Global_Info for other code to read.
        min_bound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global_Info.is_minbound = isChecked;
            }
        });
        //action menu
        Button action_menu = findViewById(R.id.action_btn);
        // The popup is built and inflated once, anchored to the action button. Each click only
        // shows it again.
        popupMenu = new PopupMenu(this,action_menu);
        popupMenu.getMenuInflater().inflate(R.menu.action_menu_old,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Most items work on Global_Info.temp_select_bmp and do nothing when there is no
                // selection bitmap. The two reverse items and select all run unconditionally.
                switch (item.getItemId()){
                    case R.id.hsv:
                        if(Global_Info.temp_select_bmp!=null){
                            Hsv_dialog hsv_dialog = new Hsv_dialog(NewDraw.this);
                            hsv_dialog.show();
                        }
                        break;
                    case R.id.relief:
                        if(Global_Info.temp_select_bmp!=null){
                            Bitmap temp = Global_Info.temp_select_bmp;
                            // The relief result is stored in the shared field before the old
                            // bitmap is recycled, so the field never points at a recycled bitmap.
                            Global_Info.temp_select_bmp = Global_Info.convert_relief(Global_Info.temp_select_bmp);
                            temp.recycle();
                            m_view.invalidate();
                        }
                        break;
                    case R.id.tone:
                        if(Global_Info.temp_select_bmp!=null){
                            Tone_dialog tone_dialog = new Tone_dialog(NewDraw.this);
                            tone_dialog.show();
                        }
                        break;
                    case R.id.gradient:
                        if(Global_Info.temp_select_bmp!=null){
                            // The gradient dialog is cached, and it is linked to the colour picker
                            // as p_grad_dialog on every open. Picker confirms of types 4, 5 and 16
                            // to 21 write into that dialog's swatches.
                            if(gradient_dialog ==null){
                                gradient_dialog = new Gradient_dialog(NewDraw.this);
                            }
                            Global_Info.mColorPickerDialog.p_grad_dialog = gradient_dialog;
                            gradient_dialog.show();
                        }
                        break;
                    case R.id.blur:
                        if(Global_Info.temp_select_bmp!=null){
                            Mosaic_Seek_dialog seek_dialog = new Mosaic_Seek_dialog(NewDraw.this);
                            // Blur and mosaic open the same dialog class. The blur item passes
                            // type 1 and the mosaic item passes type 0.
                            seek_dialog.set_type(1);
                            seek_dialog.show();
                        }
                        break;

                    case R.id.mosaic:
                        if(Global_Info.temp_select_bmp!=null){
                            Mosaic_Seek_dialog seek_dialog = new Mosaic_Seek_dialog(NewDraw.this);
                            seek_dialog.set_type(0);
                            seek_dialog.show();
                        }
                        break;
                    case R.id.reverse_h:
                        m_view.reverse_temp_h();
                        m_view.invalidate();
                        break;
                    case R.id.reverse_w:
                        m_view.reverse_temp_w();
                        m_view.invalidate();
                        break;
                    case R.id.select_all:
                        // recover_temp_select runs before select_all, the same step each mode
                        // button takes before changing mode.
                        m_view.recover_temp_select();
                        m_view.select_all();
                        break;
                    case R.id.shape:
                        if(Global_Info.temp_select_bmp!=null){
                            Image_Shape_dialog shape_dialog = new Image_Shape_dialog(NewDraw.this);
                            shape_dialog.show();
                        }
                        break;
                    case R.id.location:
                        if(Global_Info.temp_select_bmp!=null){
                            Location_Dialog location_dialog = new Location_Dialog(NewDraw.this);
                            location_dialog.show();
                        }
                        break;

                }
                return true;
            }
        });
        action_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        Button paste = findViewById(R.id.paste);
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paste goes straight to the view; pending shape or text is not committed first.
                m_view.paste();
            }
        });
        roate_info = findViewById(R.id.roate_info);
        roate_info.setVisibility(View.GONE);
        Spinner spinner = findViewById(R.id.rotate_spinner);//rotate mode
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself, narrowed to a byte, becomes the rotation axis code.
                // The view is redrawn right away so the new axis shows.
                Global_Info.rotate_axis = (byte)position;
                m_view.invalidate();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editText = findViewById(R.id.number_input);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action applies the angle. Empty text becomes "0". Text that is not
                // an integer leaves angle at 0, because the parse exception is swallowed. Values
                // over 360 are clamped and written back. Example: "450" becomes 360 and the field
                // shows "360"; "abc" gives 0 but the field keeps "abc".
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String string = ""+editText.getText();
                    if(string.length()==0){
                        string = "0";
                        editText.setText(string);
                    }
                    int angle=0;
                    try {
                        angle = Integer.parseInt(string);
                    }catch (Exception e){}
                    if(angle>360){
                        angle = 360;
                        editText.setText("360");
                    }
                    Global_Info.temp_angle = angle;
                    // Setting the bar keeps the two controls in step. When the value changes, the
                    // bar's own listener also writes temp_angle and the text again. Returning
                    // false leaves the default Done handling to the framework.
                    seekBar.setProgress(angle);
                    m_view.invalidate();
                    return false;
                }
                return false;
            }
        });
        seekBar =  findViewById(R.id.angle_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging the bar stores the angle and mirrors it into the text field, so after
                // each change both controls show the same number.
                Global_Info.temp_angle = progress;
                editText.setText(""+progress);
                m_view.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each swatch sets the pen colour, including the swatch's alpha, and flashes the colour
        // toast. A PorterDuffColorFilter keeps the colour it was built with, so the SRC_IN filter
        // is rebuilt after every colour change. The handlers for swatches 2 to 6 differ from this
        // one only in the index.
        borders[1] = findViewById(R.id.color1);
        borders[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw_Manager.mPaint.setColor(borders[1].color);  //set color to paint
                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                show_color_toast(borders[1].color);
            }
        });
        borders[2] = findViewById(R.id.color2);
        borders[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw_Manager.mPaint.setColor(borders[2].color);  //set color to paint
                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                show_color_toast(borders[2].color);
            }
        });
        borders[3] = findViewById(R.id.color3);
        borders[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw_Manager.mPaint.setColor(borders[3].color);  //set color to paint

                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                show_color_toast(borders[3].color);
            }
        });
        borders[4] = findViewById(R.id.color4);
        borders[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw_Manager.mPaint.setColor(borders[4].color);  //set color to paint
                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                show_color_toast(borders[4].color);
            }
        });

        borders[5] = findViewById(R.id.color5);
        borders[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw_Manager.mPaint.setColor(borders[5].color);  //set color to paint
                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                show_color_toast(borders[5].color);
            }
        });
        borders[6] = findViewById(R.id.color6);
        borders[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw_Manager.mPaint.setColor(borders[6].color);  //set color to paint
                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                show_color_toast(borders[6].color);
            }
        });
        // Published before Setting_help.read_setting is called. load_project and the picker's save
        // button also reach these swatches through Global_Info.borders.
        Global_Info.borders = borders;
        Setting_help.read_setting(this);
        lin_layout = findViewById(R.id.lin);
        // Touches on the surrounding layout are shifted into the canvas view's coordinates by
        // subtracting its left and top, then dispatched to it, so touches beside the canvas still
        // reach it. Example: a touch at (120, 300), with the view at left 20 and top 100, arrives
        // as (100, 200). Returning true consumes the event here.
        lin_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                float x = event.getX();
                float y = event.getY();
                event.setLocation(x-m_view.getLeft(),y-m_view.getTop());
                m_view.dispatchTouchEvent(event);
                return true;
            }
        });
        undo =  findViewById(R.id.undo_btn);
        undo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton img = (ImageButton)v;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN://按下
                        // While the animation plays, all three actions return early, so there is
                        // neither the darkening nor the undo.
                        if(m_view.is_playing) {
                            return true;
                        }
                        // The pressed look is a 0x77000000 filter composited SRC_ATOP over the
                        // background. It is cleared on release or cancel.
                        img.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        img.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(m_view.is_playing) {
                            return true;
                        }
                        // Pending text and shape are committed before Layer_Manager.undo runs, so
                        // the undo works on layers that already contain them.
                        if(Global_Info.shape_type==-1&&Global_Info.is_doing ) {
                            Global_Info.p_textinput.is_draw_current = false;
                            Global_Info.p_textinput.update();// draw onto layer
                            Global_Info.p_textinput.is_draw_current = true;
                            Global_Info.p_textinput.cut_min();
                        }
                        if(Global_Info.p_textinput!=null){
                            Global_Info.p_textinput.dimss();
                        }
                        // The selection points p1 and p2 survive an undo only in select mode
                        // (state 4); in every other mode they are cleared.
                        if(Global_Info.state!=4) {//select
                            Global_Info.p1 = null;
                            Global_Info.p2 = null;
                        }
                        Global_Info.is_doing=false;
                        m_view.is_over = false;
                        process_current_shape();
                        Layer_Manager.undo();
                        m_view.draw_bottom_up();
                        m_view.invalidate();
                        // falls through to clear the pressed filter
                    case MotionEvent.ACTION_CANCEL:
                        if(m_view.is_playing) {
                            return true;
                        }
                        img.getBackground().clearColorFilter();
                        img.invalidate();
                }
                return true;
            }
        });

        // The static managers are set up after the listeners but before the canvas view is looked
        // up. The colour filter is rebuilt after Draw_Manager.init, so it takes the paint colour
        // that init leaves.
        Global_Info.init();
        Layer_Manager.init();
        Draw_Manager.init();
        // This decoded brush bitmap is recycled in onDestroy.
        Draw_Manager.spray_brush = BitmapFactory.decodeResource(getResources(),R.drawable.spary_brush);
        Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
        m_view = findViewById(R.id.canvas);
        m_view.set_action_type(Global_Info.state);
        m_view.enable_hard_speed(true);
        // The same view that dialogs reach through Global_Info.p_view1. load_bitmap assigns it
        // again only if it is still null.
        Global_Info.p_view1 = m_view;

        frame_btn = findViewById(R.id.an_list);
        frame_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits pending work and restores the selection before opening the frames
                // dialog. The dialog is created once and given the canvas view and the frame
                // label, so it works on the same view and label as the arrow buttons.
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                m_view.recover_temp_select();
                if (frame_dialog==null){
                    frame_dialog = new Frames_dialog(NewDraw.this);
                    frame_dialog.m_view = m_view;
                    frame_dialog.frame_text = frame_text;
                }
                frame_dialog.show();
            }
        });
        menu_btn = findViewById(R.id.menu);
        menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu dialog is built fresh on every tap, unlike the cached frames and
                // settings dialogs. It receives this activity and the canvas view.
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                m_view.recover_temp_select();
                Menu_dialog menu_dialog = new Menu_dialog(NewDraw.this);
                menu_dialog.p_act = NewDraw.this;
                menu_dialog.m_view = findViewById(R.id.canvas);
                menu_dialog.show();
            }
        });


        move_btn = findViewById(R.id.move_scale);
        // The move button starts highlighted. Each mode handler below then sets exactly one
        // highlight.
        move_btn.setBackgroundColor(Color.argb(255,152,152,152));

        move_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                m_view.recover_temp_select();
                // State 0 is move mode. Here Global_Info.state and the view's action type hold the
                // same number, as for states 1, 2 and 4. Fill and shape use different numbers for
                // the two.
                Global_Info.state = 0;
                m_view.set_action_type(Global_Info.state);
                fill_btn.setBackgroundColor(0);
                select_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(Color.argb(255,152,152,152));
                pen_btn.setBackgroundColor(0);
                image_color_pick_btn.setBackgroundColor(0);
                eraser_btn.setBackgroundColor(0);
                shape_btn.setBackgroundColor(0);
                m_view.invalidate();
            }
        });
        pen_btn = findViewById(R.id.pen);
        pen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();

                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                // If the eraser is active (pen_type 3), the pen type the eraser saved in
                // previous_pen is restored; any other pen type stays.
                if(Global_Info.pen_type==3){
                    Global_Info.pen_type = Global_Info.previous_pen;
                }
                m_view.recover_temp_select();
                Global_Info.state = 1;
                m_view.set_action_type(Global_Info.state);
                m_view.invalidate();
                fill_btn.setBackgroundColor(0);
                select_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(0);
                pen_btn.setBackgroundColor(Color.argb(255,152,152,152));
                image_color_pick_btn.setBackgroundColor(0);
                eraser_btn.setBackgroundColor(0);
                shape_btn.setBackgroundColor(0);
                m_view.invalidate();
            }
        });
        color_pick_btn = findViewById(R.id.color_pick);
        // Created once with alpha editing off. supportAlpha and mOnColorPickerListener are field
        // initialisers, so both already exist when onCreate calls init.
        mColorPickerDialog = new ColorPickerDialog(this, Draw_Manager.mPaint.getColor(), supportAlpha, mOnColorPickerListener);
        // The picker's save button writes the current swatches through Setting_help.write_setting.
        mColorPickerDialog.save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting_help.write_setting(NewDraw.this,Global_Info.borders);
            }
        });
        mColorPickerDialog.update_color_info();
        color_pick_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                // action_type 0 sends the confirmed colour to the pen, and set_color seeds the
                // picker with the current pen colour. onColorConfirm also resets action_type to 0
                // after every confirm.
                mColorPickerDialog.action_type = 0;
                mColorPickerDialog.set_color(Draw_Manager.mPaint.getColor());
                mColorPickerDialog.show();
            }
        });
        // Published so code that reaches the picker through Global_Info, such as the gradient menu
        // item and onColorConfirm, uses this same instance.
        Global_Info.mColorPickerDialog = mColorPickerDialog;
        image_color_pick_btn = findViewById(R.id.pick_image_color);
        image_color_pick_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                m_view.recover_temp_select();
                // The image colour pick button uses state 2 with view action type 2, after hiding
                // the rotation panel and restoring the selection.
                Global_Info.state = 2;
                m_view.invalidate();
                fill_btn.setBackgroundColor(0);
                select_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(0);
                pen_btn.setBackgroundColor(0);
                eraser_btn.setBackgroundColor(0);
                image_color_pick_btn.setBackgroundColor(Color.argb(255,152,152,152));
                shape_btn.setBackgroundColor(0);
                m_view.set_action_type(Global_Info.state);
                m_view.invalidate();
            }
        });

        setting_btn = findViewById(R.id.pen_setting_btn);//pen_setting
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                // The settings button also cancels shape drawing: it clears is_draw_shape and
                // resets Layer_Manager.Shape.action_state to 0. Unlike the mode buttons, it does
                // not restore the temporary selection.
                Global_Info.is_draw_shape = false;
                Layer_Manager.Shape.action_state = 0;
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                // Created once and reused. border_list is assigned again before each show, so it
                // refers to this screen's colour list view.
                if(setting_dialog==null){
                    setting_dialog =  new New_Setting_Dialog(NewDraw.this);
                    setting_dialog.m_view = findViewById(R.id.canvas);
                }
                setting_dialog.border_list = color_list;
                setting_dialog.show();
                m_view.invalidate();
            }
        });
        brush_btn = findViewById(R.id.brush_btn);
        brush_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other tool buttons, the brush button commits no pending shape or
                // text. It dismisses text input, calls recover_temp_select2 and get_scale, then
                // opens a new pen dialog that can reach this activity through act.
                m_view.pause();
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                m_view.recover_temp_select2();
                m_view.get_scale();
                Pen_Dialog pen_dialog = new Pen_Dialog(NewDraw.this);
                pen_dialog.act = NewDraw.this;
                pen_dialog.show();
            }
        });
        eraser_btn = findViewById(R.id.eraser);
        eraser_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                m_view.recover_temp_select();
                // previous_pen is saved only when the pen type is not already 3, so a second
                // eraser tap cannot overwrite the saved pen with 3. Example: pen_type 1; eraser
                // tap saves previous_pen 1 and sets 3; another eraser tap keeps previous_pen 1;
                // the pen button then restores 1.
                if(Global_Info.pen_type!=3){
                    Global_Info.previous_pen = Global_Info.pen_type;
                }
                Global_Info.pen_type = 3;
                Global_Info.state = 1;
                m_view.set_action_type(Global_Info.state);
                fill_btn.setBackgroundColor(0);
                select_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(0);
                pen_btn.setBackgroundColor(0);
                image_color_pick_btn.setBackgroundColor(0);
                eraser_btn.setBackgroundColor(Color.argb(255,152,152,152));
                shape_btn.setBackgroundColor(0);
                m_view.invalidate();
            }
        });
        // Select is the only mode that shows the rotation panel. State 4 is also the state in
        // which undo keeps p1 and p2.
        select_btn = findViewById(R.id.select_btn);
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    m_view.is_over = false;
                    Global_Info.is_doing = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.VISIBLE);
                m_view.recover_temp_select();
                Global_Info.state = 4;
                m_view.set_action_type(4);
                fill_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(0);
                pen_btn.setBackgroundColor(0);
                image_color_pick_btn.setBackgroundColor(0);
                eraser_btn.setBackgroundColor(0);
                select_btn.setBackgroundColor(Color.argb(255,152,152,152));
                shape_btn.setBackgroundColor(0);
                m_view.invalidate();
            }
        });
        fill_btn = findViewById(R.id.fill_btn);
        fill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    m_view.is_over = false;
                    Global_Info.is_doing = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                m_view.recover_temp_select();
                // Fill stores state 5 in Global_Info but gives the view action type 3.
                Global_Info.state = 5;
                fill_btn.setBackgroundColor(Color.argb(255,152,152,152));
                select_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(0);
                pen_btn.setBackgroundColor(0);
                image_color_pick_btn.setBackgroundColor(0);
                m_view.set_action_type(3);
                eraser_btn.setBackgroundColor(0);
                shape_btn.setBackgroundColor(0);
                m_view.invalidate();
            }
        });
        shape_btn = findViewById(R.id.shape);
        shape_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_view.pause();
                if(Global_Info.is_doing) {
                    process_current_shape();
                    Global_Info.is_doing = false;
                    m_view.is_over = false;
                    if(Global_Info.shape_type==-1){
                        Global_Info.p_textinput.is_draw_current = false;
                        Global_Info.p_textinput.update();// draw onto layer
                        Global_Info.p_textinput.is_draw_current = true;
                        Global_Info.p_textinput.cut_min();
                    }
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
                if(Global_Info.p_textinput!=null){
                    Global_Info.p_textinput.dimss();
                }
                roate_info.setVisibility(View.GONE);
                m_view.recover_temp_select();
                // The shape button stores state 6 but gives the view action type 5.
                Global_Info.state = 6;
                m_view.invalidate();
                fill_btn.setBackgroundColor(0);
                select_btn.setBackgroundColor(0);
                move_btn.setBackgroundColor(0);
                pen_btn.setBackgroundColor(0);
                eraser_btn.setBackgroundColor(0);
                image_color_pick_btn.setBackgroundColor(0);
                shape_btn.setBackgroundColor(Color.argb(255,152,152,152));
                m_view.set_action_type(5);
                if(action_shape_dialog==null){
                    action_shape_dialog = new Shape_Dialog(NewDraw.this);
                    action_shape_dialog.m_input.m_view = findViewById(R.id.canvas);
                }
                action_shape_dialog.show();
                m_view.get_scale();
                // The shape paint copies the pen colour, then forces alpha to 255, so a
                // translucent pen still gives opaque shapes. Example: pen 0x80FF0000 gives shape
                // paint 0xFFFF0000.
                Global_Info.shape_paint.setColor(Draw_Manager.mPaint.getColor());
                Global_Info.shape_paint.setAlpha(255);
            }
        });
    }
    private New_Setting_Dialog setting_dialog = null;
    private boolean supportAlpha = false;
    /**
     * Receives the picker's results; only onColorConfirm acts on them.
     */
    private OnColorPickerListener mOnColorPickerListener = new OnColorPickerListener() {
        @Override
        public void onColorChange(ColorPickerDialog dialog, int color) {

        }
        @Override
        public void onColorCancel(ColorPickerDialog dialog) {
        }
        // dialog.action_type names where the confirmed colour goes. 0 is the pen. 1 to 3 are
        // p_input's border, shadow and text colours. 4, 5 and 16 to 21 are the gradient dialog's
        // border1 to border8. 6 to 15 are Global_Info.gradient_colors[0] to [9], each with its
        // matching button. Example: action_type 9 writes gradient_colors[3] and color_btns[3]. Any
        // value outside 0 to 21 changes nothing.
        @Override
        public void onColorConfirm(ColorPickerDialog dialog, int newColor) {
            //pen_setting
            if(dialog.action_type==0) {
                // The pen keeps its own alpha. Example: alpha 128 and a confirmed 0xFF00FF00 leave
                // the paint at 0x8000FF00, and the filter is rebuilt from that colour.
                int alpha = Draw_Manager.mPaint.getAlpha();
                Draw_Manager.mPaint.setColor(newColor);  //set color to paint
                Draw_Manager.mPaint.setAlpha(alpha);
                Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
            }else if(dialog.action_type==1){//border_color
                // The stored global colour and the matching p_input button are both updated, then
                // p_input.update is called so the change shows.
                Global_Info.mColorPickerDialog.p_input.border_btn.setBackgroundColor(newColor);
                Global_Info.border_color = newColor;
                Global_Info.mColorPickerDialog.p_input.update();
            }else if(dialog.action_type==2){
                Global_Info.shadow_color = newColor;
                Global_Info.mColorPickerDialog.p_input.shadow_btn.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
            }else if(dialog.action_type==3){
                Global_Info.text_color = newColor;
                Global_Info.mColorPickerDialog.p_input.text_btn.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
            }else if(dialog.action_type==4){//gradient
                // The gradient dialog's swatch keeps the colour in its color field and on its
                // background; draw_color then repaints the dialog.
                Global_Info.mColorPickerDialog.p_grad_dialog.border1.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border1.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }else if(dialog.action_type==5){
                Global_Info.mColorPickerDialog.p_grad_dialog.border2.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border2.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }else if(dialog.action_type==6){
                Global_Info.gradient_colors[0] = newColor;
                // Index 0 of gradient_colors and of color_btns pairs with action_type 6. The same
                // offset of 6 holds up to action_type 15 and index 9.
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[0].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }else if(dialog.action_type==7){
                Global_Info.gradient_colors[1] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[1].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==8){
                Global_Info.gradient_colors[2] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[2].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==9){
                Global_Info.gradient_colors[3] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[3].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==10){
                Global_Info.gradient_colors[4] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[4].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==11){
                Global_Info.gradient_colors[5] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[5].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==12){
                Global_Info.gradient_colors[6] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[6].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==13){
                Global_Info.gradient_colors[7] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[7].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==14){
                Global_Info.gradient_colors[8] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[8].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==15){
                Global_Info.gradient_colors[9] = newColor;
                Global_Info.mColorPickerDialog.p_input.color_dialog.color_btns[9].setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_input.update();
                Global_Info.mColorPickerDialog.p_input.text_btn.invalidate();
            }
            else if(dialog.action_type==16){
                Global_Info.mColorPickerDialog.p_grad_dialog.border3.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border3.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }else if(dialog.action_type==17){
                Global_Info.mColorPickerDialog.p_grad_dialog.border4.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border4.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }
            else if(dialog.action_type==18){
                Global_Info.mColorPickerDialog.p_grad_dialog.border5.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border5.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }
            else if(dialog.action_type==19){
                Global_Info.mColorPickerDialog.p_grad_dialog.border6.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border6.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }
            else if(dialog.action_type==20){
                Global_Info.mColorPickerDialog.p_grad_dialog.border7.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border7.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }
            else if(dialog.action_type==21){
                Global_Info.mColorPickerDialog.p_grad_dialog.border8.color = newColor;
                Global_Info.mColorPickerDialog.p_grad_dialog.border8.setBackgroundColor(newColor);
                Global_Info.mColorPickerDialog.p_grad_dialog.draw_color();
            }
            
            // Since action_type goes back to 0 after every confirm, pen is the default target. Any
            // other target must be set on the dialog before each show.
            dialog.action_type=0;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int or = getResources().getConfiguration().orientation;
        if(or==Configuration.ORIENTATION_LANDSCAPE){

        }else{
            
        }
    }

    /**
     * Loads a saved project from two files in the Drawer_folder directory. The text info file is
     * named "info_" plus the project name without ".proj". The project file holds the layer image
     * bytes back to back. The info lines are all parsed first, then the project bytes are split in
     * info order. Without an info file nothing is loaded, and only the picker's colour info is
     * refreshed.
     */
    private void load_project(String name){
        String info_path = "info_"+name.replace(".proj","");
        String or_file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        File file;
        // API 24 to 28 use a Drawer_folder under the public DCIM directory; load asks for write
        // permission on this same version range. Other versions use the app's own external files
        // directory.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            file = new File(or_file+"/Drawer_folder");
        }else{
            file = getExternalFilesDir("Drawer_folder");
        }

        // The directory is created if it is missing. A missing directory still means no info file,
        // so nothing is loaded.
        if(!file.exists()){
            file.mkdir();
        }
        File info_path_file = new File(file,info_path);
        if(info_path_file.exists()){
            ArrayList<Load_Info> load_infos = new ArrayList<>();
            try (FileInputStream is = new FileInputStream(info_path_file)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line= reader.readLine();
                while(line!=null){
                    Log.d("TTT",line);
                    // Each line is split on runs of whitespace. A "C" line carries six swatch
                    // colours as signed decimal ints in fields 1 to 6. Any other line describes
                    // one layer: alpha, blend mode, visibility, byte length, and an optional frame
                    // index.
                    String []split = line.split("\\s+");
                    if(split[0].equals("C")){
                        for(int i=1;i<=6;i++){
                            Global_Info.colors[i] = Integer.parseInt(split[i]);
                            Global_Info.borders[i].color =  Global_Info.colors[i];
                            Global_Info.borders[i].setBackgroundColor(Global_Info.colors[i]);
                        }
                        line= reader.readLine();
                        continue;
                    }
                    Load_Info info = new Load_Info();
                    // Example: "255 0 true 5000 1" gives an opaque, visible layer with blend mode
                    // 0, stored in 5000 bytes, in frame 1. Any word other than "true" makes the
                    // layer hidden, and a line with only four fields puts the layer in frame 0.
                    info.alpha=Integer.parseInt(split[0]);
                    info.blend_mode=Integer.parseInt(split[1]);
                    if(split[2].equals("true")){
                        info.visible=true;
                    }else{
                        info.visible=false;
                    }

                    info.length = Integer.parseInt(split[3]);
                    if (split.length>4) {
                        info.frame_index = Integer.parseInt(split[4]);
                    }else{
                        info.frame_index = 0;
                    }
                    load_infos.add(info);
                    line= reader.readLine();
                }

                is.close();
                reader.close();
            }catch (Exception e){
                // A parse or read failure in the info file shows a toast, closes the screen and
                // returns before the project file is opened.
                Log.e("TTT",e.getMessage());
                Toast.makeText(this,"can't load project.",Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            File or_project = new File(file,name);
            // The project file is read in info order, and each layer takes the next info.length
            // bytes of the stream. Reordering or dropping an info line therefore shifts every
            // later layer. Example: lengths 5000 and 4200 take bytes 0 to 4999 and 5000 to 9199.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(or_project))) {
                for(int i=0;i<load_infos.size();i++){
                    Load_Info info = load_infos.get(i);
                    byte []nb = new byte[info.length];
                    bis.read(nb,0,info.length);
                    Layer layer = new Layer();
                    // Layer.getBitmap turns the raw bytes into the layer image; alpha, blend mode
                    // and visibility come from the info line.
                    layer.img = Layer.getBitmap(nb);
                    layer.alpha = info.alpha;
                    layer.blend_mode = info.blend_mode;
                    layer.visible = info.visible;
                    // A frame is appended only when the index reaches the current frame count, and
                    // only one per layer. Info lines must therefore list frame indices in
                    // ascending order without gaps. Index 2 arriving while only one frame exists
                    // throws on get(), and the catch below closes the screen with a message.
                    if(info.frame_index>=Layer_Manager.frames.size()){
                        Frame_info frame_info  = new Frame_info();
                        Layer_Manager.frames.add(frame_info);
                    }
                    Layer_Manager.frames.get(info.frame_index).layers.add(layer);
                    int length=info.length;
                }
                // The canvas size is taken from the first entry of Layer_Manager.layers.
                Global_Info.create_w = Layer_Manager.layers.get(0).img.getWidth();
                Global_Info.create_h = Layer_Manager.layers.get(0).img.getHeight();
                m_view.setImageBitmap(Layer_Manager.layers.get(0).img);
                // Undo depth drops by one for every 810000 pixels (900 by 900), with a floor of 2.
                // Example: 1080 by 1920 is 2073600 pixels; integer division by 810000 gives 2, so
                // MAX_UNDO is 8. For 3000 by 4000 the quotient is 14, and 10 minus 14 is raised to
                // 2.
                Layer_Manager.MAX_UNDO = 10-(int) (Global_Info.create_w*Global_Info.create_h/810000L);//900*900
                if(Layer_Manager.MAX_UNDO<2){
                    Layer_Manager.MAX_UNDO = 2;
                }
                bis.close();
                // create_bottom_up is called only after the layers, the canvas size and the view
                // bitmap are all set.
                m_view.create_bottom_up();
            }catch (Exception e){
                Log.e("TTT",e.getMessage());
                Toast.makeText(this,"can't load project.",Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Runs on success and when no info file exists, so the picker matches any swatch colours
        // just loaded.
        mColorPickerDialog.update_color_info();
    }
    /**
     * Makes a blank ARGB_8888 bitmap of create_w by create_h, which starts fully transparent. It
     * becomes the only background layer and is shown in the view. The undo depth follows the same
     * rule as in load_project, and create_bottom_up runs last.
     */
    private void create_canvas(){
        if(Global_Info.create_w<=0||Global_Info.create_h<=0){
            finish();
        }
        Bitmap canvas_bitmap = null;
        try {
            canvas_bitmap = Bitmap.createBitmap(Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888);
            if(canvas_bitmap!=null){
                m_view.setImageBitmap(canvas_bitmap);
            }
        }catch (Exception e){
            finish();
        }
        // If allocation failed, canvas_bitmap is still null; the method closes the screen and ends
        // without adding a layer.
        if(canvas_bitmap==null){
            finish();
            return;
        }

        Layer layer = new Layer();
        layer.img = canvas_bitmap;
        Layer_Manager.layers.add(layer);//bg
        Layer_Manager.MAX_UNDO = 10-(int) (canvas_bitmap.getWidth()*canvas_bitmap.getHeight()/810000L);//900*900
        if(Layer_Manager.MAX_UNDO<2){
            Layer_Manager.MAX_UNDO = 2;
        }
        m_view.create_bottom_up();
    }

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0x00000312;

    /**
     * The last image Uri returned by the picker.
     */
    private Uri uri;
    /**
     * Opens the system content picker for any image type. The result arrives in onActivityResult,
     * which does not check request code 1.
     */
    private void select_image(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,1);
    }
    /**
     * Chooses how to fill the canvas from Global_Info.enter_mode: 1 picks an image, 2 opens
     * Global_Info.project_name, and anything else creates a blank canvas. On API 24 to 28 the
     * write-storage permission is needed first. If it is missing, the same dispatch runs later
     * from onRequestPermissionsResult.
     */
    private void load(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            } else {
                if(Global_Info.enter_mode==1) {//select img
                   select_image();
                }else if(Global_Info.enter_mode==2){//project
                    load_project(Global_Info.project_name);
                } else{//create
                   create_canvas();
                }
            }
        }else{
            if(Global_Info.enter_mode==1){
                select_image();
            }else if(Global_Info.enter_mode==2) {//project
                load_project(Global_Info.project_name);
            }else{
                create_canvas();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request or an empty result array closes the screen, because no canvas has been
        // set up yet.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(Global_Info.enter_mode==1) {//select img
                select_image();
            }else if(Global_Info.enter_mode==2){//project
                load_project(Global_Info.project_name);
            }else{//create
                create_canvas();
            }
        } else {
            finish();
        }
    }

    /**
     * Copies the decoded image into a new ARGB_8888 bitmap of the same size and makes the copy the
     * background layer. The source is recycled, so the caller must not use bitmap afterwards.
     * c.getHeight equals the copy's height, because the canvas draws into that bitmap.
     */
    private void load_bitmap(Bitmap bitmap){
        Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        m_view.setImageBitmap(temp);
        Layer layer = new Layer();
        layer.img = temp;
        Layer_Manager.layers.add(layer);
        Canvas c = new Canvas(temp);
        c.drawBitmap(bitmap,0,0,new Paint());
        bitmap.recycle();
        Global_Info.create_w = temp.getWidth();
        Global_Info.create_h  = c.getHeight();

        // Same undo-depth rule as in load_project: one step less per 810000 pixels, never below 2.
        Layer_Manager.MAX_UNDO = 10-(int) (Global_Info.create_w*Global_Info.create_h/810000L);//900*900
        if(Layer_Manager.MAX_UNDO<2){
            Layer_Manager.MAX_UNDO = 2;
        }
    if(Global_Info.p_view1 ==null) {
        Global_Info.p_view1 = m_view;
    }
        m_view.create_bottom_up();//after bg (create_w/h)
    }
    /**
     * Degrees from the last EXIF orientation read; 0 when none has been applied.
     */
    private int img_rotation=0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the picker result. The image is decoded and turned upright from its EXIF
        // orientation. It is then either pasted into the current layer for resizing or used as a
        // new background layer.
        if(resultCode==RESULT_OK){
            uri = data.getData();
            Bitmap bmp = uri_to_bitmap(uri);
            // The ExifInterface constructor that reads a stream, used here, needs API 24. Any
            // failure in this block keeps the unrotated bitmap.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){// to fix rotate img
                //rotate
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    ExifInterface exifInterface = new ExifInterface(inputStream);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                    img_rotation = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(img_rotation);
                    // The rotation matrix gives a new bitmap, with width and height swapped for 90
                    // and 270 degrees; the unrotated one is recycled.
                    Bitmap b = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
                    bmp.recycle();
                    bmp = b;
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }catch (Exception ee){
                }
            }
            // This path pastes the image onto the existing drawing instead of starting a new
            // canvas.
            if(Global_Info.load_image_draw_canvas){
                if(bmp==null){
                    Toast.makeText(this,"can't load bitmap.",Toast.LENGTH_LONG).show();
                    return;
                }
                // The canvas comes from next_undo. The view's current bitmap is drawn onto it
                // first, then the picked image, centred. Example: a 1000 by 800 layer and a 400 by
                // 300 image give p_x 300 and p_y 250. A larger image gets negative offsets and is
                // cropped evenly on both sides.
                Draw_Manager.c = Layer_Manager.next_undo();
                // 0 shift center
                int p_x = (Layer_Manager.get_current_bmp().getWidth()-bmp.getWidth())/2;
                int p_y = (Layer_Manager.get_current_bmp().getHeight()-bmp.getHeight())/2;
                Paint paint = new Paint();
                Draw_Manager.c.drawBitmap(m_view.current,0,0,paint);
                Draw_Manager.c.drawBitmap(bmp,p_x,p_y,paint);
                // is_doing and is_over mark the paste as pending, so the next tool switch or undo
                // commits it first. The resize dialog receives the bitmap after it is shown.
                Global_Info.is_doing = true;
                m_view.is_over = true;
                Resize_dialog resize_dialog = new Resize_dialog(this);
                resize_dialog.show();
                resize_dialog .temp_img = bmp;
                m_view.invalidate();
            }
            else{
                if(bmp!=null){
                    load_bitmap(bmp);
                }else{
                    Toast.makeText(this,"can't load bitmap.",Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }else{
            // A cancelled pick closes the screen only in enter_mode 1, where no canvas exists yet.
            // In other modes the current drawing stays.
            if(Global_Info.enter_mode==1) {
                finish();//canacl select once
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the Uri with a sample size of 3. If that result fits within the display in both
     * directions, it decodes again at full size, so only images larger than the screen stay
     * reduced. windowHeight holds the display's x size and windowWight its y size, so width is
     * compared with width and height with height. On any exception it returns whatever bmp holds,
     * or null if the first decode failed.
     */
    private Bitmap uri_to_bitmap(Uri uri) {
        Display display = getWindowManager().getDefaultDisplay();
        Point windowSize = new Point();
        display.getSize(windowSize);
        final int windowHeight = windowSize.x;
        final int windowWight = windowSize.y;
        Bitmap bmp = null;
        ContentResolver cr = this.getContentResolver();
        try {
            InputStream ips = cr.openInputStream(uri);
            bmp = BitmapFactory.decodeStream(ips, null, getBitmapOptions(3));
            // image smaller than the screen after subsampling: decode again at full size
            if (windowHeight > bmp.getWidth() && windowWight > bmp.getHeight()) {
                bmp.recycle();
                System.gc();
                // The first stream has been consumed by the first decode, so it is closed and the
                // Uri is opened again for the second one.
                ips.close();
                ips = cr.openInputStream(uri);
                bmp = BitmapFactory.decodeStream(ips, null, getBitmapOptions(1));
            }
        } catch (Exception e) {
        }
        return bmp;
    }
    /**
     * Builds decode options with the given inSampleSize. inMutable is set so the decoded bitmap
     * can be drawn into or changed later.
     */
    private BitmapFactory.Options getBitmapOptions(int sample){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = sample;
        opt.inMutable = true;
        return opt;
    }
    /**
     * Stops playback and frees bitmaps held in static fields, which outlive the activity: the
     * layers, the bottom-up data, the spray brush and the border bitmap. The text input is
     * dismissed and its static reference cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_view.pause();
        Layer_Manager.recycle();
        m_view.recycle_bottom_up();
        if(Global_Info.p_textinput!=null){
            Global_Info.p_textinput.dimss();
            Global_Info.p_textinput=null;
        }
        if(Draw_Manager.spray_brush!=null){
            Draw_Manager.spray_brush.recycle();
        }
        if(Global_Info.border_bmp!=null){
            Global_Info.border_bmp.recycle();
        }
    }

    /**
     * Reads the MediaStore orientation column for the Uri. Returns -1 when the query gives no
     * cursor or no row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        int orientation = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
        }
        return orientation;
    }
    /**
     * One parsed layer line of the info file. length is the layer's byte count in the project
     * file, and frame_index is the frame it joins.
     */
    private class Load_Info{
        public int alpha;
        public int blend_mode;
        public int frame_index;
        public boolean visible;
        public int length;
    }
    /**
     * Maps the three EXIF rotate codes to degrees for Matrix.postRotate. Any other code, including
     * NORMAL and the mirrored codes, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
