/*
 * Runs the drawing screen: it wires toolbar buttons, dialogs, a bottom color palette and a
 * selection panel to one TextinputView canvas, then fills that canvas according to
 * New_Global.enter_mode. onCreate builds things in a fixed order: the canvas view first, then
 * menu, undo, dialogs and palette listeners, and load last, because every later step reads the
 * imageview field. Tool buttons switch the canvas between numbered modes (0 move, 1 pen, 2 pick
 * color, 3 shape, 4 select bound, 5 text). The btns map tracks which button is highlighted. Mode 1
 * opens an image from the picker, mode 2 reads a saved project from an info file plus a data file,
 * and any other mode makes a blank canvas.
 */
package com.talbetia.draw_app2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.draw_app2.API.Get_Image;
import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.draw_app2.API.Yese_NO_dialog;
import com.talbetia.draw_app2.Dialog.ColorPick_dialog;
import com.talbetia.draw_app2.Dialog.Frame_dailog;
import com.talbetia.draw_app2.Dialog.Image_Shape_dialog;
import com.talbetia.draw_app2.Dialog.Layer_dialog;
import com.talbetia.draw_app2.Dialog.Location_Dialog;
import com.talbetia.draw_app2.Dialog.Mosaic_Seek_dialog;
import com.talbetia.draw_app2.Dialog.Name_Dialog;
import com.talbetia.draw_app2.Dialog.New_Menu_dialog;
import com.talbetia.draw_app2.Dialog.New_Pen_dialog;
import com.talbetia.draw_app2.Dialog.New_shape_dialog;
import com.talbetia.draw_app2.Dialog.Resize_dialog;
import com.talbetia.draw_app2.Dialog.Save_Dialog;
import com.talbetia.draw_app2.Dialog.TextInput_dialog;
import com.talbetia.draw_app2.Dialog.Tone_dialog;
import com.talbetia.draw_app2.Dialog.new_gradient_dialog;
import com.talbetia.draw_app2.Object.Canvas_info;
import com.talbetia.draw_app2.Object.Frame_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.draw_app2.UI.Paint_imageview;
import com.talbetia.draw_app2.UI.PickColorView;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.draw_app2.UI.Select_action_view;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Most shared state lives in static fields of New_Global and of the dialog classes, so those
 * fields must be set before each dialog is built or shown.
 */
public class NewDrawActivity extends AppCompatActivity {


    /**
     * The single drawing surface; every handler reads it, so it must be assigned in
     * load_canvas_view before any other init method runs.
     */
    private TextinputView imageview;
    private LinearLayout l1,l2;
    private LinearLayout color_list;
    private TextView toast_view;
    /**
     * Panel of selection controls (shape toggle, minimum-bound toggle, rotation angle, axis,
     * paste, actions); it is shown only while the canvas is in mode 4.
     */
    private Select_action_view select_action;

    /**
     * Maps a fixed string key to each toolbar button so a handler can find the button to highlight
     * after clear_all_transparent resets every background.
     */
    private HashMap<String,ImageButton> btns=new HashMap<>();

    private ColorPick_dialog colorPick_dialog;
    private New_Pen_dialog pen_dialog;
    private Layer_dialog layer_dialog;
    private New_shape_dialog shape_dialog;
    private PopupMenu popupMenu;
    private new_gradient_dialog gradient_dialog;
    private Frame_dailog frame_dailog;

    /**
     * action_btn and brush_btn float over the canvas only while the eye button has hidden the
     * toolbar rows.
     */
    private ImageButton action_btn,brush_btn,eye_btn,undo_btn,text_edit;
    private ImageButton show_palette_btn;
    private Button left,right;
    private Button frame_left,frame_right;

    private TextInput_dialog textInput_dialog;

    /**
     * Tool that action_btn switches back to from move mode; it stays -1 until the eye button first
     * hides the toolbar.
     */
    private int temp_mode=-1;

    private TextView frame_index_text;

    //load project info
    private class Load_Info
    {
        /**
         * Byte count of this layer inside the project data file; layers are read back to back, so
         * each length decides where the next layer starts.
         */
        public int length;
        public int blend_mode;
        public int alpha;
        public boolean visible;
        /**
         * Frame the layer belongs to; lines with only four fields default to frame 0.
         */
        public int frame_index;
    }
    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_WRITE_PERMISSION=1000;

    //load image function resource
    private Get_Image get_image;



    /**
     * Binds the palette row and the frame counter. It runs in onCreate and again whenever a
     * project file carries a color line, so it must only read views and New_Global.settings.colors
     * and stay repeatable.
     */
    private void init_color_list()
    {
        // The canvas may call back off the main thread, so the counter text is set inside
        // runOnUiThread. It shows imageview.frame_index rather than the index argument.
        imageview.set_frame_action=new Paint_imageview.Set_frame_action() {
            @Override
            public void get_frame_index(int index) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frame_index_text.setText(imageview.frame_index+"");
                    }
                });

            }
        };
        // frame_left and frame_right find the same view ids that init_menu binds to left and
        // right; here they are kept only for the palette visibility toggle.
        frame_index_text=findViewById(R.id.frame_index);
        frame_left=findViewById(R.id.frame_left_btn);
        frame_right=findViewById(R.id.frame_right_btn);
        color_list=findViewById(R.id.color_list);
        // Child i of the palette row takes colors[i]; child 0 is skipped, so a row of 9 children
        // uses colors[1] through colors[8] and the array must be at least as long as the child
        // count.
        int size=color_list.getChildCount();
        //the first are transparent
        for (int i=1;i<size;i++)
        {
            Circle_Color_view circle_color_view=(Circle_Color_view) color_list.getChildAt(i);
            circle_color_view.color=New_Global.settings.colors[i];
            // A tap sets the paint color to the circle's current color, which colorPick_dialog may
            // have changed later through color_setindex.
            circle_color_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Circle_Color_view cc=(Circle_Color_view)view;
                    imageview.set_paint_color(cc.color);
                    show_color_toast(cc.color);
                }
            });
            // The new color field does not redraw the circle by itself, so invalidate forces the
            // repaint.
            circle_color_view.invalidate();
        }
    }

    /**
     * Builds the canvas, the one-time layout hook, the selection panel and its action menu, and
     * the mode callback that shows or hides that panel.
     */
    private void load_canvas_view()
    {
        //init load image tool
        get_image=new Get_Image(this);
        //init new menu dialog load image
        New_Menu_dialog.load_img_tool=new Get_Image(this);
        // Loader used by the menu dialog to import an image; each decoded bitmap is placed on the
        // canvas through load_image and then handed to a resize dialog.
        New_Menu_dialog.load_img_tool.getActionListener=new Get_Image.ActionListener() {
            @Override
            public void result_no() {

            }

            @Override
            public void pre(Uri uri) {

            }

            @Override
            public void finished(Bitmap bitmap) {
                //normal execute the resize dialog
                Resize_dialog resize_dialog=new Resize_dialog(NewDrawActivity.this);
                // load_image must run before show so the resize dialog opens with the placement
                // info for this bitmap.
                resize_dialog.draw_info=imageview.load_image(bitmap);
                imageview.invalidate();
                resize_dialog.imageview=imageview;
                resize_dialog.show();
            }
        };

        imageview=findViewById(R.id.canvas);

        // Waits for the first layout so the canvas has its real size before bounds are measured.
        imageview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //new canvas or project mode: update the view bound
                if(New_Global.enter_mode==0||New_Global.enter_mode==2) {
                    // Mode 1 is left out here; a canvas from a picked image is built later in the
                    // picker callback.
                    imageview.update_bound();
                }
                // The listener removes itself so later layouts do not re-measure or reset the view
                // bounds.
                imageview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Screen density is copied to both New_Layer and New_Global so layer code and
                // global code use the same value.
                New_Layer.densityDpi=imageview.getResources().getDisplayMetrics().densityDpi;
                New_Global.densityDpi=New_Layer.densityDpi;
            }
        });
        //find the layout rows
        l1=findViewById(R.id.layout1);
        l2=findViewById(R.id.layout2);

        //select all and widgets
        select_action=new Select_action_view();
        // load must run before any of the panel's widgets are read below.
        select_action.load(this);
        // Checked means select type 1, unchecked means select type 0.
        select_action.shape_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    imageview.set_select_type(1);
                }else
                {
                    imageview.set_select_type(0);
                }
            }
        });
        select_action.min_bound_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    imageview.set_need_min(true);
                }else
                {
                    imageview.set_need_min(false);
                }
            }
        });

        // The popup is created further down in this method; the listener reads the field only when
        // tapped, so the order is fine.
        select_action.action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
        select_action.paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageview.paste();
            }
        });
        // Typed angles go through the seek bar, so the seek bar listener updates the canvas and
        // the text in one place.
        select_action.angle_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String content=""+select_action.angle_info.getText();
                // Text that fails String_tool.isNumeric is dropped and leaves the angle as it was.
                if(String_tool.isNumeric(content))
                {
                    int value=Integer.parseInt(content);
                    // For example, typing 45 calls setProgress(45), which fires onProgressChanged,
                    // so the canvas angle becomes 45 and the field text is rewritten as 45.
                    select_action.seekBar.setProgress(value);
                    imageview.invalidate();
                }
                select_action.angle_info.clearFocus();
                // Returning false leaves the editor's own action handling in place after focus is
                // cleared.
                return false;
            }
        });
        // The spinner position is passed straight through as the rotation axis index.
        select_action.axis_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                imageview.set_rotate_axis(i);
                imageview.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Progress is both the canvas rotation angle and the text in angle_info, so dragging and
        // typing stay in step.
        select_action.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                select_action.angle_info.setText(""+i);
                imageview.set_rotate_angle(i);
                imageview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The popup is anchored to the panel's action button and is inflated once, then reused for
        // every tap.
        popupMenu=new PopupMenu(NewDrawActivity.this,select_action.action_btn);
        popupMenu.getMenuInflater().inflate(R.menu.action_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every entry except select_all and the two reverse actions does nothing while
                // select_bitmap is null, that is, until something is selected.
                switch (menuItem.getItemId()){
                    case R.id.select_all:
                        // Any earlier selection is recovered first so select_all starts from a
                        // clean state.
                        imageview.recover_select();
                        imageview.select_all();
                        imageview.invalidate();
                        break;
                    case R.id.location:
                        // Each dialog reads the canvas from a static field, so the field is set
                        // before the dialog is constructed.
                        if(imageview.select_bitmap!=null) {
                            Location_Dialog.imageview = imageview;
                            Location_Dialog location_dialog = new Location_Dialog(NewDrawActivity.this);
                            location_dialog.show();
                        }
                        break;
                    case R.id.reverse_w:
                        imageview.reverse_temp_w();
                        imageview.invalidate();
                        break;
                    case R.id.reverse_h:
                        imageview.reverse_temp_h();
                        imageview.invalidate();
                        break;
                    case R.id.shape:
                        if(imageview.select_bitmap!=null) {
                            Image_Shape_dialog.imageview = imageview;
                            Image_Shape_dialog shape = new Image_Shape_dialog(NewDrawActivity.this);
                            shape.show();
                        }
                        break;
                    case R.id.mosaic:
                        if(imageview.select_bitmap!=null) {
                            Mosaic_Seek_dialog.imageview = imageview;
                            Mosaic_Seek_dialog dialog = new Mosaic_Seek_dialog(NewDrawActivity.this);
                            // The mosaic and blur entries share one dialog class; set_type picks 0
                            // for mosaic and 1 for blur, and non_shape tells it whether the
                            // selection is a shape.
                            dialog.non_shape=imageview.is_non_shape();
                            dialog.set_type(0);
                            dialog.show();
                        }
                        break;
                    case R.id.blur:
                        if(imageview.select_bitmap!=null) {
                            Mosaic_Seek_dialog.imageview = imageview;
                            Mosaic_Seek_dialog dialog = new Mosaic_Seek_dialog(NewDrawActivity.this);
                            dialog.non_shape=imageview.is_non_shape();
                            dialog.set_type(1);
                            dialog.show();
                        }
                        break;
                    case R.id.tone:
                        if(imageview.select_bitmap!=null) {
                            Tone_dialog.imageview = imageview;
                            Tone_dialog  tone_dialog= new Tone_dialog(NewDrawActivity.this);
                            tone_dialog.show();
                        }
                        break;
                    case R.id.gradient:
                        if(imageview.select_bitmap!=null) {
                            // The gradient dialog is built once and reused, so its static canvas
                            // and color-picker fields are set only on that first build.
                            if (gradient_dialog == null) {
                                new_gradient_dialog.imageview = imageview;
                                new_gradient_dialog.colorPick_dialog = colorPick_dialog;
                                gradient_dialog = new new_gradient_dialog(NewDrawActivity.this);
                            }
                            gradient_dialog.show();
                        }
                        break;
                }
                // Returns true for every item, including ids not listed in the switch.
                return true;
            }
        });
        // The canvas reports each mode change here; the selection panel is visible only in mode 4.
        imageview.set_mode_action=new SelectView.set_mode_action() {
            @Override
            public void do_action(int mode) {
                if(mode==4)
                {
                    select_action.show(true);
                }else{
                    select_action.show(false);
                }
            }
        };
    }

    //set all the images in bottom gone the background
    private void clear_all_transparent()
    {
        // Resets every mapped button to a transparent background; the caller then highlights the
        // one chosen button.
        Iterator iterator=btns.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String,ImageButton> entry=(Map.Entry<String, ImageButton>) iterator.next();
            entry.getValue().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Binds every toolbar button. Each handler first returns if the canvas reports is_busy, so no
     * tool switch happens during a running canvas task.
     */
    private void init_menu()
    {
        //find the left frame button
        left=findViewById(R.id.frame_left_btn);

        // Steps back one frame; at frame 0 the computed index is -1 and the tap is ignored.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                int next_index=imageview.frame_index;
                next_index--;
                if(next_index>=0)
                {
                    //can be change
                    imageview.set_frame(next_index);
                    imageview.invalidate();
                }

            }
        });

        //find the right frame button
        right=findViewById(R.id.frame_right_btn);
        // Steps forward one frame; with 3 frames and index 2, the next index 3 is not below size
        // 3, so nothing changes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                int next_index=imageview.frame_index;
                next_index++;
                if(next_index<imageview.frames.size())
                {
                    //can be change
                    imageview.set_frame(next_index);
                    imageview.invalidate();
                }
            }
        });

        ImageButton move_scale=findViewById(R.id.move_scale);
        // The move button starts highlighted in the same gray used for the active tool.
        move_scale.setBackgroundColor(Color.argb(255,152,152,152));
        move_scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // The same four steps are used by each tool button: clear every highlight,
                // highlight this button, set the canvas mode, and hide the text input.
                clear_all_transparent();
                //change background
                ImageButton b=btns.get("Move");
                b.setBackgroundColor(Color.argb(255,152,152,152));
                //change mode
                imageview.set_mode(0);
                textInput_dialog.hide();
            }
        });
        btns.put("Move",move_scale);

        //find the pick color button
        ImageButton color_pick=findViewById(R.id.color_pick);
        color_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // The picker opens on the canvas's current color.
                int tmp_color=imageview.get_color();
                colorPick_dialog.show(tmp_color);

                // The ok listener is replaced on every open, so only the latest one applies the
                // chosen color and closes the dialog.
                colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int color=colorPick_dialog.getColor();
                        imageview.set_paint_color(color);
                        colorPick_dialog.dismiss();
                    }
                });
            }
        });

        btns.put("Color_Select",color_pick);

        //find the pen button
        ImageButton pen=findViewById(R.id.pen);
        // Pen mode is mode 1.
        pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                clear_all_transparent();
                //change pen background
                ImageButton b=btns.get("Pen");
                b.setBackgroundColor(Color.argb(255,152,152,152));
                //change the mode
                imageview.set_mode(1);
                textInput_dialog.hide();
            }
        });
        btns.put("Pen",pen);

        //find the brush select button
        ImageButton setting_brush=findViewById(R.id.brush_btn);
        setting_brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // The pen dialog gets the canvas each time before it is shown.
                pen_dialog.paint_imageview=imageview;
                pen_dialog.show();
            }
        });
        btns.put("Brush_Select",setting_brush);

        //find the layer setting function
        ImageButton layer_setting=findViewById(R.id.layer_setting_btn);
        layer_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // Any pending shape is recovered before the layer dialog opens.
                imageview.recover_shape();
                layer_dialog.show();
            }
        });
        btns.put("Setting_layer",layer_setting);

        //find the pick image color button
        ImageButton color_pick_select=findViewById(R.id.pick_image_color);
        color_pick_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                clear_all_transparent();
                //change background
                ImageButton btn=btns.get("Pick_color");
                btn.setBackgroundColor(Color.argb(255,152,152,152));
                //change mode
                imageview.set_mode(2);
                textInput_dialog.hide();
            }
        });
        //delegate the listener about pick color
        toast_view=findViewById(R.id.toast_textview);
        // Called by the canvas when a color is picked from the image in mode 2; the color is
        // flashed in the toast strip and made the paint color.
        imageview.get_color_listener=new PickColorView.ActionListener() {
            @Override
            public void pick_color(int color) {
                if(imageview.is_busy())return;
                //show the color toast
                show_color_toast(color);
                imageview.set_paint_color(color);
            }
        };

        btns.put("Pick_color",color_pick_select);

        //find the select shape button
        ImageButton shape_select=findViewById(R.id.shape);
        shape_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // Unlike the other tool buttons, this one opens the shape settings dialog and also
                // switches to mode 3.
                shape_dialog.paint_imageview=imageview;
                shape_dialog.show();
                clear_all_transparent();
                //change background
                ImageButton btn=btns.get("Shape_select");
                btn.setBackgroundColor(Color.argb(255,152,152,152));
                //change the mode
                imageview.set_mode(3);
                textInput_dialog.hide();
            }
        });

        btns.put("Shape_select",shape_select);
        //find the select bound button
        ImageButton select_bound=findViewById(R.id.select_btn);
        // Mode 4 is bounded selection; the mode callback set in load_canvas_view then shows the
        // selection panel.
        select_bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                clear_all_transparent();
                //change background
                ImageButton btn=btns.get("Select_Bound");
                btn.setBackgroundColor(Color.argb(255,152,152,152));
                //change mode
                imageview.set_mode(4);
                textInput_dialog.hide();
            }
        });
        btns.put("Select_Bound",select_bound);

        //find the canvas menu button
        ImageButton menu=findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // Pending shape and selection are recovered and redrawn before the menu dialog
                // reads the canvas.
                imageview.recover_shape();
                imageview.recover_select();
                imageview.invalidate();
                //before set menu dialog get some information
                Name_Dialog.imageview=imageview;
                Save_Dialog.imageview=imageview;
                // Loads reward state for this activity before the menu dialog opens.
                New_Global.load_reward(NewDrawActivity.this);
                New_Menu_dialog.imageview=imageview;
                New_Menu_dialog menu_dialog=new New_Menu_dialog(NewDrawActivity.this);
                menu_dialog.show();
            }
        });

        btns.put("Menu",menu);

        //find the frame setting
        frame_dailog=new Frame_dailog(this);
        // The frame dialog is built once here and keeps this canvas for every later showing.
        frame_dailog.imageview=imageview;
        ImageButton frame_setting=findViewById(R.id.an_list);
        frame_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                imageview.recover_shape();
                imageview.recover_select();
                // set_frame is called with the unchanged index once shape and selection are
                // recovered, then the frame dialog opens.
                int index=imageview.frame_index;
                imageview.set_frame(index);
                imageview.invalidate();
                frame_dailog.show();
            }
        });

        btns.put("Frames",menu);

        //find the text button
        textInput_dialog=new TextInput_dialog(this);
        // The text dialog is created here, after the canvas exists, and is shared by every tool
        // button that calls hide on it.
        textInput_dialog.imageview=imageview;
        text_edit=findViewById(R.id.text_edit);
        text_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                clear_all_transparent();
                //change background
                ImageButton btn=btns.get("Text");
                btn.setBackgroundColor(Color.argb(255,152,152,152));

                // The mode is read before it is changed, so a second tap while already in text
                // mode calls show_no_create instead of show.
                int mode=imageview.get_mode();
                //change mode
                imageview.set_mode(5);
                textInput_dialog.colorPick_dialog=colorPick_dialog;
                // The color picker is handed to the text dialog only when the text tool is used;
                // colorPick_dialog is created later in init_dialog, after this method.
                if(mode==5)
                {
                    textInput_dialog.show_no_create();
                }else{
                    textInput_dialog.show();
                }

            }
        });

        btns.put("Text",text_edit);

        //setting bottom edit widgets
        show_palette_btn=findViewById(R.id.palette_show_btn);
        // Toggles the palette row together with both frame step buttons, so they are always shown
        // or hidden as a group.
        show_palette_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                if(color_list.getVisibility()==View.VISIBLE)
                {
                    color_list.setVisibility(View.GONE);
                    frame_left.setVisibility(View.GONE);
                    frame_right.setVisibility(View.GONE);
                }else{
                    color_list.setVisibility(View.VISIBLE);
                    frame_left.setVisibility(View.VISIBLE);
                    frame_right.setVisibility(View.VISIBLE);
                }
            }
        });

        // Switches between the full toolbar and a compact view where only action_btn, and for pen
        // and shape brush_btn, float over the canvas.
        eye_btn=findViewById(R.id.eye_btn);
        eye_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // The toolbar rows are visible, so this branch hides them and sets up the floating
                // buttons for the current tool.
                if(l1.getVisibility()==View.VISIBLE)
                {
                    l1.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    action_btn.setVisibility(View.VISIBLE);

                    // From move mode the floating toggle defaults to the pen: temp_mode becomes 1
                    // and the icons show the hand, while brush_btn opens pen settings.
                    if(imageview.get_mode()==0)
                    {
                        temp_mode=1;
                        action_btn.setImageResource(R.drawable.ic_pan_tool_black_24dp);
                        brush_btn.setVisibility(View.VISIBLE);
                        brush_btn.setImageResource(R.drawable.ic_brush_black_24dp);
                    }else{
                        // Pen and shape also show brush_btn for their settings dialog; for modes
                        // 2, 4 and 5 it stays hidden as it was.
                        temp_mode=imageview.get_mode();
                        switch (temp_mode)
                        {
                            case 1:
                                //pen
                                brush_btn.setImageResource(R.drawable.ic_brush_black_24dp);
                                brush_btn.setVisibility(View.VISIBLE);
                                action_btn.setImageResource(R.drawable.ic_pen_black_24dp);
                                break;
                            case 2:
                                //pick color
                                action_btn.setImageResource(R.drawable.ic_colorize_black_24dp);
                                break;
                            case 3:
                                //shape
                                action_btn.setImageResource(R.drawable.ic_pen_black_24dp);
                                brush_btn.setImageResource(R.drawable.ic_format_shapes_black_24dp);
                                brush_btn.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                //rect
                                action_btn.setImageResource(R.drawable.ic_photo_size_select_small_black_24dp);
                                break;
                            case 5:
                                //text
                                action_btn.setImageResource(R.drawable.text_icon);
                                break;
                        }
                    }

                    eye_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    clear_all_transparent();
                }else {
                    // Restoring the toolbar hides both floating buttons and highlights the button
                    // that matches the mode the canvas is in now.
                    l1.setVisibility(View.VISIBLE);
                    l2.setVisibility(View.VISIBLE);
                    action_btn.setVisibility(View.GONE);
                    brush_btn.setVisibility(View.GONE);
                    eye_btn.setImageResource(R.drawable.ic_visibility_black_24dp);


                    // The mode may have been changed through action_btn while the toolbar was
                    // hidden, so the highlight is rebuilt from get_mode instead of temp_mode.
                    switch (imageview.get_mode())
                    {
                        case 0:
                            //move
                            ImageButton b=btns.get("Move");
                            b.setBackgroundColor(Color.argb(255,152,152,152));
                            imageview.set_mode(0);
                            break;
                        case 1:
                            //action pen
                            ImageButton pen=btns.get("Pen");
                            pen.setBackgroundColor(Color.argb(255,152,152,152));
                            imageview.set_mode(1);
                            break;
                        case 2:
                        {
                            //action color pick
                            ImageButton btn=btns.get("Pick_color");
                            btn.setBackgroundColor(Color.argb(255,152,152,152));
                            imageview.set_mode(2);
                        }
                        break;
                        case 3:
                            //shape
                        {
                            ImageButton btn=btns.get("Shape_select");
                            btn.setBackgroundColor(Color.argb(255,152,152,152));
                            imageview.set_mode(3);
                        }
                        break;
                        case 4:
                            //rect
                        {
                            ImageButton btn=btns.get("Select_Bound");
                            btn.setBackgroundColor(Color.argb(255,152,152,152));
                        }
                        break;
                        case 5:
                            //text
                        {
                            ImageButton btn=btns.get("Text");
                            btn.setBackgroundColor(Color.argb(255,152,152,152));

                            imageview.set_mode(5);
                        }
                        break;
                    }
                }
            }
        });

        // Floating toggle between move mode and temp_mode; it starts hidden until the eye button
        // hides the toolbar.
        action_btn=findViewById(R.id.action_btn);
        action_btn.setVisibility(View.GONE);
        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // In move mode the tap returns to temp_mode and shows that tool's icon; in any
                // other mode it goes to move and shows the hand.
                if(imageview.get_mode()==0)
                {
                    // temp_mode is set when the eye button hides the toolbar, and that button is
                    // the only way this button becomes visible, so temp_mode is 1 to 5 here.
                    imageview.set_mode(temp_mode);
                    switch (temp_mode)
                    {
                        case 1:
                            action_btn.setImageResource(R.drawable.ic_pen_black_24dp);
                            break;
                        case 2:
                            //pick color
                            action_btn.setImageResource(R.drawable.ic_colorize_black_24dp);
                            break;
                        case 3:
                            action_btn.setImageResource(R.drawable.ic_pen_black_24dp);
                            break;
                        case 4:
                        {
                            action_btn.setImageResource(R.drawable.ic_photo_size_select_small_black_24dp);
                        }
                        break;
                        case 5:
                        {
                            action_btn.setImageResource(R.drawable.text_icon);
                        }
                        break;
                    }
                }else{
                    //switch to move mode
                    imageview.set_mode(0);
                    // The hand icon marks that the next tap will return to temp_mode.
                    action_btn.setImageResource(R.drawable.ic_pan_tool_black_24dp);
                }
            }
        });
        // Floating settings button; it starts hidden and only acts when temp_mode is pen or shape.
        brush_btn=findViewById(R.id.action_brush_btn);
        brush_btn.setVisibility(View.GONE);
        brush_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageview.is_busy())return;
                // temp_mode 1 opens the pen dialog, 3 opens the shape dialog, and other values do
                // nothing.
                if(temp_mode==1)
                {
                    pen_dialog.paint_imageview=imageview;
                    pen_dialog.show();
                }else if(temp_mode==3){
                    shape_dialog.paint_imageview=imageview;
                    shape_dialog.show();
                }
            }
        });
    }

    /**
     * Undo runs on press, not on click, so each touch-down undoes exactly one step.
     */
    private void init_undo()
    {
        undo_btn=findViewById(R.id.undo_btn);
        // A touch listener is used instead of a click listener so the button can darken on press
        // and clear on release.
        undo_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every event, so no click is ever delivered to this
                // button.
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        ImageButton btn=(ImageButton) view;
                        // A black overlay at alpha 0x77 is drawn over the background with SRC_ATOP
                        // to show the pressed state.
                        btn.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        btn.invalidate();
                        // Each touch-down calls undo once; holding the button does not repeat it.
                        imageview.undo();
                        break;
                    // Both release and cancel clear the overlay, so a drag off the button still
                    // restores its look.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ImageButton btn2=(ImageButton) view;
                        btn2.getBackground().clearColorFilter();
                        btn2.invalidate();
                        break;
                }
                // true keeps receiving the rest of the gesture after ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * Creates the shared dialogs; it runs after init_menu, whose handlers use these fields only
     * when tapped.
     */
    private void init_dialog()
    {
        colorPick_dialog=new ColorPick_dialog(NewDrawActivity.this);
        // When the picker saves a color into palette slot index, the circle at that child index
        // takes the color and is redrawn.
        colorPick_dialog.color_set_action=new ColorPick_dialog.Color_Set() {
            @Override
            public void color_setindex(int index, int color) {
                Circle_Color_view color_view=(Circle_Color_view) color_list.getChildAt(index);
                color_view.color=color;
                color_view.invalidate();
            }
        };
        // The pen and shape dialogs get the canvas later, in the button handlers, just before each
        // show.
        pen_dialog=new New_Pen_dialog(NewDrawActivity.this);
        layer_dialog=new Layer_dialog(NewDrawActivity.this);
        layer_dialog.paint_imageview=imageview;
        shape_dialog=new New_shape_dialog(NewDrawActivity.this);
    }

    /**
     * The init calls below run in order: load_canvas_view assigns imageview, which every later
     * method reads, and load comes last because it fills the canvas all the others have wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed and fullscreen is set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_draw2);
        //load canvas
        load_canvas_view();
        // set menu action
        init_menu();
        init_undo();
        init_dialog();
        // init_color_list comes after init_dialog, and load_project may call it again once a
        // project's colors are read.
        init_color_list();
        //set bitmap
        load();
    }

    /**
     * Picks how to fill the canvas from New_Global.enter_mode: 1 picks an image, 2 loads a project
     * by name, anything else creates a blank canvas.
     */
    private void load()
    {
        // Only on API 23 through 28 is the storage permission checked at runtime; there loading
        // waits for the permission result, and other levels load at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            boolean permission_on = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) ;
            if(!permission_on)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_PERMISSION);
            }else{
                // With the permission already granted, loading starts now instead of in
                // onRequestPermissionsResult.
                if(New_Global.enter_mode==1) {
                    select_image();
                }else if(New_Global.enter_mode==2){
                    load_project(New_Global.project_name);
                }
                else{
                    create_canvas();
                }
            }
        }else{
            if(New_Global.enter_mode==1) {
                select_image();
            }else if(New_Global.enter_mode==2){
                load_project(New_Global.project_name);
            }
            else{
                create_canvas();
            }
        }
    }

    /**
     * Builds one frame holding one transparent layer of the size in New_Global.canvas_info;
     * without that info the screen closes.
     */
    private void create_canvas() {
        if(New_Global.canvas_info==null)
        {
            finish();
            return;
        }
        // The frame is added and selected before the layer is added.
        Frame_info frame_info=new Frame_info();
        imageview.frames.add(frame_info);
        imageview.set_frame(0);

        // An ARGB_8888 bitmap starts fully transparent, so the new canvas has no background color.
        Bitmap tmp=Bitmap.createBitmap(New_Global.canvas_info.create_w,New_Global.canvas_info.create_h, Bitmap.Config.ARGB_8888);
        if(tmp==null)
        {
            finish();
            return;
        }
        imageview.setImageBitmap(tmp);
        New_Layer new_layer=new New_Layer();
        new_layer.layer_bitmap=tmp;
        // The layer's display bitmap is computed once from its source before it is shown.
        new_layer.final_bmp=new_layer.get_real_bitmap();
        imageview.layers.add(new_layer);
        // The new layer is the only one, so the current layer index is 0.
        imageview.layer_index=0;
        imageview.invalidate();
    }

    /**
     * Opens the image picker; a cancel closes the screen, and a picked image becomes the single
     * layer of frame 0.
     */
    private void select_image() {

        // The listener is replaced before each pick, so only the latest callback runs.
        get_image.getActionListener=new Get_Image.ActionListener() {
            @Override
            public void result_no() {
                //finish now
                finish();
            }

            @Override
            public void pre(Uri uri) {

            }

            @Override
            public void finished(Bitmap bitmap) {
                //get the bitmap
                Frame_info frame_info=new Frame_info();
                // As in create_canvas, one frame is added and made current before the layer is
                // added.
                imageview.frames.add(frame_info);
                imageview.set_frame(0);
                //create new bitmap in ARGB 8888 transparent set
                Bitmap tmp=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // The picked image is drawn at 0,0 into a new ARGB_8888 bitmap of the same size,
                // so the layer always has this pixel format whatever format the image was decoded
                // in.
                Canvas canvas=new Canvas(tmp);
                canvas.drawBitmap(bitmap,0,0,new Paint());

                //recycle the source bitmap
                bitmap.recycle();
                // The copy is used from here on; the picked bitmap was recycled and must not be
                // read again.
                imageview.setImageBitmap(tmp);
                New_Layer new_layer=new New_Layer();
                new_layer.layer_bitmap=tmp;
                new_layer.final_bmp=new_layer.get_real_bitmap();
                imageview.layers.add(new_layer);
                imageview.layer_index=0;
                // No canvas size exists in this mode, so one is made from the image size; a 1080
                // by 720 image gives create_w 1080 and create_h 720.
                New_Global.canvas_info=new Canvas_info();
                New_Global.canvas_info.create_w=tmp.getWidth();
                New_Global.canvas_info.create_h=tmp.getHeight();
                imageview.invalidate();
            }
        };
        // Loading finishes in the callback above, not when this call returns.
        get_image.select_image();
    }

    /**
     * Resumes loading after the permission prompt; any other request code, an empty result or a
     * denial closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission was requested.
        if(requestCode==REQUEST_WRITE_PERMISSION && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            if(New_Global.enter_mode==1) {
                select_image();
            }else if(New_Global.enter_mode==2){
                load_project(New_Global.project_name);
            }
            else{
                create_canvas();
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The canvas bitmaps are released when the activity is destroyed.
        imageview.release_bitmap();
    }

    /**
     * Flashes a strip filled with the chosen color: fade in over 300 ms, hold for 1200 ms, then
     * hid_color_toast fades it out over 300 ms.
     */
    private void show_color_toast(int color)
    {
        // Alpha goes from 0 to 1; setFillAfter keeps the strip opaque after the animation ends
        // instead of jumping back.
        AlphaAnimation alphaAnimation=new AlphaAnimation(0,1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);

        //anim listener
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only onFinish is used; the 1 ms tick interval does no work in onTick.
                CountDownTimer countDownTimer=new CountDownTimer(1200,1) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        hid_color_toast();
                    }
                };
                countDownTimer.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        // The strip is made visible and colored before the fade starts, so it fades in already
        // showing the new color.
        toast_view.setVisibility(View.VISIBLE);
        toast_view.setBackgroundColor(color);
        toast_view.startAnimation(alphaAnimation);
    }

    /**
     * Fades the strip from opaque to clear over 300 ms, then sets it GONE so it no longer takes up
     * layout space.
     */
    private void hid_color_toast()
    {
        AlphaAnimation alphaAnimation=new AlphaAnimation(1,0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the fade ends so the fade stays visible.
                toast_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toast_view.startAnimation(alphaAnimation);
    }

    /**
     * Rebuilds frames and layers from two files: an info file with one text line per layer, and a
     * data file with the layers' bytes back to back in the same order.
     */
    private void load_project(String name)
    {
        // The info file name drops ".proj" and adds "info_": a project "cat.proj" reads
        // "info_cat", and its data file is "cat.proj" itself.
        String infoName="info_"+name.replace(".proj","");
        File directory;
        String absolutePath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        //below API 23: public DCIM folder, where Name_Dialog writes and LoadActivity lists
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
        {
            directory=new File(absolutePath+"/Drawer_folder");
        }else{
            //otherwise the app's external files folder
            directory=getExternalFilesDir("Drawer_folder");
        }

        // The folder is created if missing; an empty new folder has no info file, so nothing is
        // loaded.
        if(!directory.exists())
        {
            directory.mkdir();
        }
        // Without the info file no layer or frame is created and the method returns quietly.
        File info=new File(directory,infoName);
        if(info.exists())
        {
            // Each layer line is parsed into a Load_Info here; the layers themselves are decoded
            // later from the data file.
            ArrayList<Load_Info> infos=new ArrayList<>();
            //read in and get the length and data

            try (FileInputStream fileInputStream=new FileInputStream(info)) {

                // Each pass reads the next line and ends at end of file.
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(fileInputStream));
                String line=bufferedReader.readLine();

                while (line!=null)
                {
                    Log.d("TTT",line);
                    // Fields are split on runs of whitespace, so one or more spaces or tabs
                    // separate them.
                    String[] data=line.split("\\s+");
                    // A line starting with "C" holds palette colors: "C 100 200" sets colors[1] to
                    // 100 and colors[2] to 200, the same slots init_color_list reads.
                    if(data[0].equals("C"))
                    {
                        for(int i=1;i<data.length;i++)
                        {
                            New_Global.settings.colors[i]=Integer.parseInt(data[i]);
                        }
                        // The palette row and the picker's list are reloaded right away so they
                        // show the colors from the project.
                        init_color_list();
                        colorPick_dialog.load_color_list();
                        line=bufferedReader.readLine();
                        continue;
                    }

                    // Layer line fields are alpha, blend mode, visible, byte length and optional
                    // frame: "255 0 true 5120 1" gives alpha 255, blend 0, visible, 5120 bytes,
                    // frame 1.
                    Load_Info load_info=new Load_Info();
                    load_info.alpha=Integer.parseInt(data[0]);
                    load_info.blend_mode=Integer.parseInt(data[1]);
                    // Only the exact text "true" makes the layer visible; any other value hides
                    // it.
                    if(data[2].equals("true"))
                    {
                        load_info.visible=true;
                    }else{
                        load_info.visible=false;
                    }
                    load_info.length=Integer.parseInt(data[3]);
                    if(data.length>4)
                    {
                        load_info.frame_index=Integer.parseInt(data[4]);
                    }else{
                        load_info.frame_index=0;
                    }
                    infos.add(load_info);
                    line=bufferedReader.readLine();
                }
                fileInputStream.close();
                bufferedReader.close();
            }catch (Exception e)
            {
                // A failure in the info file is only logged; whatever layer lines were parsed
                // before it are still loaded from the data file below.
                Log.e("TTT",e.getMessage());
            }
            //read the data
            File data=new File(directory,name);
            // The data file is read as one stream, so the layers must be decoded in the same order
            // as their info lines.
            try (BufferedInputStream bufferedInputStream=new BufferedInputStream(new FileInputStream(data))) {

                //read the result data
                for(int i=0;i<infos.size();i++)
                {
                    // Each layer consumes exactly its recorded length; with lengths 5120 then
                    // 3000, the second layer is taken from bytes 5120 to 8119.
                    Load_Info load_info=infos.get(i);
                    int length=load_info.length;
                    byte[] d=new byte[length];
                    bufferedInputStream.read(d,0,length);
                    //put to new layer
                    New_Layer new_layer=new New_Layer();
                    // The saved bytes are turned into the layer bitmap by New_Layer.getBitmap.
                    new_layer.layer_bitmap=New_Layer.getBitmap(d);
                    new_layer.layer_alpha=load_info.alpha;
                    new_layer.blend_mode=load_info.blend_mode;
                    new_layer.visible=load_info.visible;
                    // Frames are appended one at a time, so frame indexes in the info file must
                    // start at 0 and never skip a value. For example, 0,0,1,2 loads, but 0 then 2
                    // appends a single frame (size 2), get(2) throws, and the outer catch stops
                    // loading, tells the user and closes the screen.
                    if(load_info.frame_index>=imageview.frames.size())
                    {
                        Frame_info frame_info=new Frame_info();
                        imageview.frames.add(frame_info);
                    }
                    // The layer goes into its frame's own layer list, not into imageview.layers.
                    Frame_info frame_info=imageview.frames.get(load_info.frame_index);
                    frame_info.layers.add(new_layer);
                }
                // The canvas size is taken from the first layer of frame 0, after set_frame(0).
                // This needs at least one layer in frame 0; if there is none, get(0) throws and
                // the screen closes with a message.
                imageview.set_frame(0);
                // The project's canvas size replaces any earlier New_Global.canvas_info.
                New_Global.canvas_info=new Canvas_info();
                New_Global.canvas_info.create_w=imageview.layers.get(0).layer_bitmap.getWidth();
                New_Global.canvas_info.create_h=imageview.layers.get(0).layer_bitmap.getHeight();
                imageview.setImageBitmap(imageview.layers.get(0).layer_bitmap);
                // Each frame's current layer gets its display bitmap computed once before the
                // canvas is drawn.
                for(int i=0;i<imageview.frames.size();i++)
                {
                    Frame_info frame_info=imageview.frames.get(i);
                    New_Layer new_layer=frame_info.get_current_layer();
                    new_layer.final_bmp=new_layer.get_real_bitmap();
                }
                imageview.invalidate();
                bufferedInputStream.close();
            }catch (Exception e)
            {
                // Any failure while reading the data or building frames shows a message and closes
                // the screen.
                Log.e("TTT",e.getMessage());
                Toast.makeText(this,"can't load project.",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Catches the back key to ask before leaving the drawing screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not repeats from holding the key.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
        {
            String content=getResources().getString(R.string.exit);
            String dialog_positive=getResources().getString(R.string.dialog_positive);
            String dialog_negative=getResources().getString(R.string.dialog_negative);
            Yese_NO_dialog yese_no_dialog=new Yese_NO_dialog(this);
            // Only ok closes the screen; cancel and dismiss keep the drawing open.
            yese_no_dialog.action_event=new Yese_NO_dialog.Action_event() {
                @Override
                public void dismiss_event() {

                }

                @Override
                public void ok_event() {
                    //back
                    finish();
                }

                @Override
                public void cancel_event() {

                }
            };
            // Button labels and the message come from string resources.
            yese_no_dialog.set_ok_btn(dialog_positive);
            yese_no_dialog.set_cancel_btn(dialog_negative);
            yese_no_dialog.set_message(content);
            yese_no_dialog.create();
            yese_no_dialog.show();
            // true consumes the key, so the activity closes only through ok_event.
            return true;
        }
        // Every other key, and back key repeats, goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
