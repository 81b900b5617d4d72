/*
 * Builds and runs a layer-panel dialog for a Paint_imageview: one inflated row per layer with a
 * thumbnail, a visibility toggle, a blend mode name and an alpha percentage, plus buttons that
 * add, delete, reorder, duplicate, merge down and mirror layers, and controls for the grid and for
 * the selected layer's blend mode and alpha. Layer data lives in paint_imageview.layers and the
 * selection in paint_imageview.layer_index. layer_view_list holds the rows in the same index
 * order, while add_view shows them reversed so the highest index is on top. Button actions change
 * the layer list and, where needed, layer_index, then call update_all_view, which rebinds every
 * row to the layer at its index. paint_imageview must be assigned before show, which builds the
 * rows on first use and rebuilds them when the layer count or frame_index has changed.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.Paint_imageview;
import com.talbetia.draw_app2.UI.layer_image_view;
import com.talbetia.mydraw_app.R;

import java.util.ArrayList;
import java.util.Collections;

public class Layer_dialog
{
    private Dialog mDialog;
    private ImageButton add_btn;
    private ImageButton remove_btn;
    private ImageButton up_btn;
    private ImageButton down_btn;
    private ImageButton combine_btn;
    private ImageButton copy_btn;
    private ImageButton reverse_w_btn;
    private ImageButton reverse_h_btn;
    private ImageButton grid_wh_btn;
    private CheckBox grid_check_box;
    private Spinner blend_spinner;
    private EditText alpha_edit;
    private SeekBar alpha_seek;
    private TextView image_size_info;
    private Context mcontext;
    public LinearLayout add_view;

    /**
     * Rows in layer index order, so row i always describes paint_imageview.layers.get(i) after
     * update_all_view. Each row's view is inserted at position 0 of add_view, so list index i sits
     * at view position size-1-i.
     */
    private ArrayList<Layer_info_layout> layer_view_list = new ArrayList<>();
    /**
     * Display names for blend modes, indexed directly by New_Layer.blend_mode and by the spinner
     * position.
     */
    private String[] blend_array;

    /**
     * Inner class rather than static because it reads mcontext, blend_array and paint_imageview
     * from the enclosing dialog. p_layer must be set before update or a click on the eye button.
     */
    public class Layer_info_layout
    {
        public View view;
        public New_Layer p_layer;
        public ImageButton eye_btn ;
        public layer_image_view layer_image_view;
        public TextView mode_info;
        public TextView alpha_info;

        public Layer_info_layout()
        {
            // Inflating with a null parent means the root layout parameters of new_layer_view are
            // not applied until add_view adopts the view.
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.new_layer_view, null);
            eye_btn = view.findViewById(R.id.eye_btn);
            // Toggles only the visible flag of the bound layer and swaps the icon to match, then
            // redraws the canvas so the hidden or shown layer takes effect.
            eye_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                   p_layer.visible = !p_layer.visible;
                   if(p_layer.visible)
                   {
                       eye_btn.setImageResource(R.drawable.ic_visibility_black_24dp);
                   }
                   else
                   {
                       eye_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                   }
                    paint_imageview.invalidate();
                }
            });

            layer_image_view = (layer_image_view)view.findViewById(R.id.layer_image);
            mode_info = view.findViewById(R.id.mode);
            alpha_info = view.findViewById(R.id.alpha_info);
        }

        public void update_mode()
        {
            // blend_mode is used as an index into blend_array, so it must stay within the
            // blend_mode string array.
            String mode = blend_array[p_layer.blend_mode];
            mode_info.setText(mode);
        }

        public void update_alpha()
        {
            // Maps alpha 0..255 to a whole percent with truncation, e.g. 128 gives 128/255*100 =
            // 50.19, shown as 50%, and 255 gives 100%.
            int percent = (int) ((float) p_layer.layer_alpha / 255.f * 100);
            alpha_info.setText(percent + "%");
        }

        /**
         * Full refresh of one row: alpha, blend name and thumbnail together, used after the row is
         * rebound to another layer.
         */
        public void update()
        {
            int percent = (int) ((float) p_layer.layer_alpha / 255.f * 100);
            alpha_info.setText(percent + "%");
            String mode = blend_array[p_layer.blend_mode];
            mode_info.setText(mode);
            // The thumbnail prefers final_bmp and falls back to layer_bitmap for layers that have
            // no final bitmap yet, such as one just made by add_layer or copy.
            if(p_layer.final_bmp != null)
            {
                layer_image_view.setImageBitmap(p_layer.final_bmp);
            }
            else
            {
                layer_image_view.setImageBitmap(p_layer.layer_bitmap);
            }
        }
    }

    /**
     * Must be assigned by the caller before show or any button is used; every handler dereferences
     * it.
     */
    public Paint_imageview paint_imageview;
    /**
     * frame_index of paint_imageview at the time the rows were last built, compared in show to
     * decide whether they are stale.
     */
    private int frame_index = 0;
    /**
     * False until the first show, so the rows are built lazily once paint_imageview is available.
     */
    private boolean have_create_layer = false;

    public Layer_dialog(Context context)
    {
        mcontext= context;
        mDialog = new Dialog(mcontext);
        // setContentView has to run before any findViewById on mDialog, including those in
        // init_action_btn.
        mDialog.setContentView(R.layout.new_layer_layout);
        init_action_btn();
        blend_array = mcontext.getResources().getStringArray(R.array.blend_mode);

        add_view = mDialog.findViewById(R.id.add_view);

        grid_wh_btn = mDialog.findViewById(R.id.grid_wh);
        grid_wh_btn.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v)
                                           {
                                               // Opens a grid size dialog seeded with the current
                                               // grid size and the canvas size; the chosen size is
                                               // applied through the get_create callback.
                                               Grid_dialog grid_dialog = new Grid_dialog(mcontext);
                                               grid_dialog.show(paint_imageview.get_grid_w(),paint_imageview.get_grid_h(),
                                                                New_Global.canvas_info.create_w, New_Global.canvas_info.create_h);
                                               grid_dialog.get_action = new Grid_dialog.ActionListener()
                                               {
                                                   @Override
                                                   public void get_create(int w,int h)
                                                   {
                                                      paint_imageview.set_grid_wh(w,h);
                                                       paint_imageview.invalidate();
                                                   }
                                               };
                                           }
                                       }
        );

        grid_check_box = mDialog.findViewById(R.id.show_grid);
        grid_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                paint_imageview.show_grid(isChecked);
                paint_imageview.invalidate();
            }
        });

        blend_spinner = mDialog.findViewById(R.id.blend_spinner);
        // Besides user picks, this also runs after setSelection in update_all_view; then pos
        // already equals the current layer's blend_mode, so the write-back changes nothing.
        blend_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                paint_imageview.get_current_layer().blend_mode = pos;

                // The row at layer_index is the one bound to the current layer, so only its mode
                // label needs refreshing.
                int layer_index = paint_imageview.layer_index;
                Layer_info_layout layer_info = layer_view_list.get(layer_index);
                layer_info.update_mode();

                paint_imageview.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        image_size_info = mDialog.findViewById(R.id.image_w_h_info);

        alpha_seek= mDialog.findViewById(R.id.alpha_seek);
        alpha_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Ignores programmatic changes, such as setProgress from update_all_view or from
                // the alpha text field, so they are not written back into the layer.
                if (!fromUser)
                {
                    return;
                }

                int layer_index = paint_imageview.layer_index;
                paint_imageview.get_current_layer().layer_alpha = progress;
                paint_imageview.invalidate();

                Layer_info_layout layer_info = layer_view_list.get(layer_index);
                layer_info.update_alpha();


                // Keeps the text field in step with the slider so both show the same 0..255 value.
                alpha_edit.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        alpha_edit= mDialog.findViewById(R.id.alpha_edit);
        // Applies typed alpha only when the keyboard's Done action fires; other actions are passed
        // through untouched.
        alpha_edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String alpha_string= ""+alpha_edit.getText();
                    // Non-numeric text leaves the layer unchanged, but focus is still cleared
                    // below.
                    if(String_tool.isNumeric(alpha_string))
                    {
                        int alpha_int  = Integer.parseInt(alpha_string);
                        // Values above 255 are capped, e.g. typing 300 stores 255, rewrites the
                        // field to 255, moves the slider to 255 and shows 100% on the row.
                        if(alpha_int > 255)
                        {
                            alpha_int = 255;
                        }

                        int layer_index = paint_imageview.layer_index;
                        paint_imageview.get_current_layer().layer_alpha = alpha_int;
                        paint_imageview.invalidate();

                        Layer_info_layout layer_info = layer_view_list.get(layer_index);
                        layer_info.update_alpha();
                        alpha_edit.setText("" + alpha_int);
                        alpha_seek.setProgress(alpha_int);
                    }

                    alpha_edit.clearFocus();
                }

                // Returning false lets the default Done handling run, such as hiding the keyboard.
                return false;
            }
        });
    }


    /**
     * Wires each toolbar button to its layer action; all of them act on
     * paint_imageview.layer_index at click time.
     */
    private void init_action_btn()
    {
        add_btn = mDialog.findViewById(R.id.add_layer_btn);
        add_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                add_layer();
            }
        });

        remove_btn = mDialog.findViewById(R.id.remove_layer_btn);
        remove_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                remove_layer();
            }
        });

        up_btn = mDialog.findViewById(R.id.up_layer_btn);
        up_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                up_layer();
            }
        });

        down_btn = mDialog.findViewById(R.id.down_layer_btn);
        down_btn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            down_layer();
                                        }
                                    }
        );

        combine_btn = mDialog.findViewById(R.id.combine_down);
        combine_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                combine();
            }
        });

        copy_btn = mDialog.findViewById(R.id.copy_btn);
        copy_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                copy();
            }
        });

        reverse_w_btn = mDialog.findViewById(R.id.reverse_w);
        reverse_w_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reverse_w();
            }
        });

        reverse_h_btn = mDialog.findViewById(R.id.reverse_h);
        reverse_h_btn.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v)
                                           {
                                               reverse_h();
                                           }
                                       }
        );
    }

    /**
     * Mirrors the current layer top to bottom by scaling y by -1 around the bitmap's origin;
     * reverse_w is the same with x scaled instead.
     */
    private void reverse_h()
    {
        int layer_index = paint_imageview.layer_index;
        New_Layer p_layer = paint_imageview.get_current_layer();
        // The layer's stored undo steps are dropped before its bitmaps are replaced by the flipped
        // ones.
        paint_imageview.clear_layer_undo_list(layer_index);

        Matrix matrix = new Matrix();
        matrix.preScale(1f,-1f);
        // The flipped bitmap is built from final_bmp before anything is recycled, since recycling
        // first would leave no source pixels.
        Bitmap new_bitmap = Bitmap.createBitmap(p_layer.final_bmp, 0, 0, p_layer.final_bmp.getWidth(),
                p_layer.final_bmp.getHeight(), matrix, false);
        p_layer.layer_bitmap.recycle();
        p_layer.final_bmp.recycle();
        p_layer.layer_bitmap = new_bitmap;
        // After the flip both bitmaps hold the same pixels: layer_bitmap is the flipped result and
        // final_bmp is a separate mutable copy of it.
        p_layer.final_bmp = p_layer.layer_bitmap.copy(p_layer.layer_bitmap.getConfig(), true);

        update_all_view();
        paint_imageview.invalidate();
    }

    private void reverse_w()
    {
        int layer_index = paint_imageview.layer_index;
        New_Layer p_layer = paint_imageview.get_current_layer();
        paint_imageview.clear_layer_undo_list(layer_index);

        Matrix matrix = new Matrix();
        // Negative x scale mirrors left to right; the output keeps the original width and height.
        matrix.preScale(-1f,1f);
        Bitmap new_bitmap = Bitmap.createBitmap(p_layer.final_bmp, 0, 0, p_layer.final_bmp.getWidth(),
                p_layer.final_bmp.getHeight(), matrix, false);
        p_layer.layer_bitmap.recycle();
        p_layer.final_bmp.recycle();
        p_layer.layer_bitmap = new_bitmap;
        p_layer.final_bmp = p_layer.layer_bitmap.copy(p_layer.layer_bitmap.getConfig(), true);

        update_all_view();
        paint_imageview.invalidate();
    }


    /**
     * Duplicates the current layer's final pixels into a new layer inserted just above it;
     * layer_index is not changed, so the original stays selected.
     */
    private void copy()
    {
        int layer_index = paint_imageview.layer_index;
        int index = layer_index+1;

        New_Layer copy_layer = paint_imageview.get_current_layer();
        New_Layer p_layer = new New_Layer();
        // Only the pixels are copied; the new layer has no final_bmp, so its row thumbnail falls
        // back to layer_bitmap.
        p_layer.layer_bitmap = copy_layer.final_bmp.copy(copy_layer.final_bmp.getConfig(), true);
        paint_imageview.layers.add(index, p_layer);

        Layer_info_layout layer_info = new Layer_info_layout();
        layer_info.p_layer = p_layer;
        layer_info.view.setBackgroundResource(R.drawable.border3);
        layer_info.update();

        // The row is appended at the end and its view put at the top, even though the layer sits
        // at layer_index+1; update_all_view below rebinds every row by index, so the slot order is
        // still correct.
        layer_view_list.add(layer_info);
        add_view.addView(layer_info.view, 0);

        layer_info.view.setTag(layer_info);
        layer_info.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The clicked row's position in layer_view_list is the layer index it is bound to,
                // which becomes the new selection.
                Layer_info_layout tag = (Layer_info_layout) v.getTag();
                int index = layer_view_list.indexOf(tag);

                Log.e("TTT", "" + index);
                paint_imageview.change_layer_index(index);
                update_all_view();
            }
        });

        update_all_view();
    }

    /**
     * Merges the current layer into the one directly below by drawing its final_bmp onto the lower
     * layer's bitmap, then deletes the current layer and selects the merged one. Does nothing on
     * the bottom layer.
     */
    private void combine()
    {
        int layer_index = paint_imageview.layer_index;
        int index = layer_index-1;
        if(index < 0)
            return;

        New_Layer curr_layer = paint_imageview.get_current_layer();
        New_Layer down_layer = paint_imageview.layers.get(index);

        Bitmap src = curr_layer.final_bmp;
        // The lower layer is drawn into through final_bmp when it has one, otherwise through
        // layer_bitmap; the branch further down settles the other bitmap to match.
        Bitmap dst = down_layer.final_bmp != null ? down_layer.final_bmp : down_layer.layer_bitmap;
        Canvas c = new Canvas(dst);
        // Drawn with a default Paint at the top-left corner, so both bitmaps are taken to share
        // the canvas size.
        c.drawBitmap(src, 0, 0, new Paint());

        paint_imageview.remove_layer(layer_index);
        // The row at the same index is removed, keeping layer_view_list the same length and order
        // as layers.
        Layer_info_layout layer_info = layer_view_list.get(layer_index);
        layer_view_list.remove(layer_index);
        add_view.removeView(layer_info.view);
        // The merged layer's pixels now differ from what its undo history recorded, so that
        // history is cleared.
        paint_imageview.clear_layer_undo_list(index);

        // With final_bmp as the drawing target, layer_bitmap is replaced by a fresh copy of it;
        // otherwise layer_bitmap was the target and final_bmp is derived from it.
        if (down_layer.final_bmp != null)
        {
            down_layer.layer_bitmap.recycle();
            down_layer.layer_bitmap = down_layer.final_bmp.copy(down_layer.final_bmp.getConfig(), true);
        }
        else
        {
            down_layer.final_bmp = down_layer.get_real_bitmap();
        }

        // The current layer was removed, so the selection moves down one to the merged layer.
        paint_imageview.layer_index--;

        update_all_view();
        paint_imageview.invalidate();
    }

    /**
     * Swaps the current layer with the one below and moves layer_index with it, so the same layer
     * stays selected. Index 0 is left as is.
     */
    private void down_layer()
    {
        int layer_index = paint_imageview.layer_index;
        int index = layer_index-1;
        if(index < 0 )
            return;

        // Only the layer list is swapped; the rows keep their places and are rebound to the
        // swapped layers by update_all_view.
        Collections.swap(paint_imageview.layers, layer_index,index);
        paint_imageview.layer_index--;

        update_all_view();
        paint_imageview.invalidate();
    }

    /**
     * Swaps the current layer with the one above and moves the selection along. Does nothing when
     * it is already the top layer.
     */
    private void up_layer()
    {
        int layer_index = paint_imageview.layer_index;
        int index = layer_index+1;
        if(index >= paint_imageview.layers.size())
            return;

        Collections.swap(paint_imageview.layers, layer_index,index);
        paint_imageview.layer_index++;

        update_all_view();
        paint_imageview.invalidate();
    }

    /**
     * Inserts a blank transparent layer of the canvas creation size just above the current layer,
     * without changing the selection.
     */
    private void add_layer()
    {
        int layer_index = paint_imageview.layer_index;
        int index = layer_index+1;

        int create_w = New_Global.canvas_info.create_w;
        int create_h = New_Global.canvas_info.create_h;

        New_Layer p_layer = new New_Layer();
        // ARGB_8888 starts fully transparent, so the new layer hides nothing beneath it.
        p_layer.layer_bitmap = Bitmap.createBitmap(create_w,create_h, Bitmap.Config.ARGB_8888);
        paint_imageview.layers.add(index,p_layer);

        Layer_info_layout layer_info = new Layer_info_layout();
        layer_info.p_layer = p_layer;
        layer_info.view.setBackgroundResource(R.drawable.border3);
        layer_info.update();

        // Same slot scheme as copy: append the row, place its view at the top, and let
        // update_all_view rebind all rows by index.
        layer_view_list.add(layer_info);
        add_view.addView(layer_info.view,0);

        layer_info.view.setTag(layer_info);
        layer_info.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Layer_info_layout tag = (Layer_info_layout)v.getTag();
                int index = layer_view_list.indexOf(tag);

                paint_imageview.change_layer_index(index);
                update_all_view();
            }
        });

        update_all_view();
    }

    /**
     * Deletes the current layer along with its row. At least one layer is always kept, so a
     * single-layer list is left untouched.
     */
    private void remove_layer()
    {
        if(paint_imageview.layers.size() <= 1)
            return;

        int layer_index = paint_imageview.layer_index;
        paint_imageview.remove_layer(layer_index);

        Layer_info_layout layer_info = layer_view_list.get(layer_index);
        layer_view_list.remove(layer_index);
        add_view.removeView(layer_info.view);

        // When the top layer is deleted, the selection drops to the new top so layer_index stays
        // within layers.
        if(layer_index >= paint_imageview.layers.size())
        {
            paint_imageview.layer_index--;
        }

        New_Layer curr_layer = paint_imageview.get_current_layer();
        // The newly selected layer gets a final_bmp if it has none, since other actions such as
        // flip, copy and merge read final_bmp of the current layer.
        if (curr_layer.final_bmp == null)
        {
            curr_layer.final_bmp = curr_layer.get_real_bitmap();
        }

        update_all_view();
        paint_imageview.invalidate();
    }

    /**
     * Builds one row per layer from scratch and syncs the alpha, blend and size controls with the
     * current layer. Expects layer_view_list and add_view to be empty.
     */
    private void create_paint_layer()
    {
        New_Layer curr_layer = paint_imageview.get_current_layer();
        alpha_seek.setProgress(curr_layer.layer_alpha);
        alpha_edit.setText("" + curr_layer.layer_alpha);

        blend_spinner.setSelection(curr_layer.blend_mode);

        String template =  mcontext.getString(R.string.image_size);
        image_size_info.setText(template +  "=" + New_Global.canvas_info.get_string());

        for (int i = 0; i < paint_imageview.layers.size(); i++)
        {
            New_Layer p_layer = paint_imageview.layers.get(i);
            Layer_info_layout layer_info = new Layer_info_layout();
            layer_info.p_layer = p_layer;
            layer_view_list.add(layer_info);

            // Insert at position 0 so later layers appear above earlier ones, e.g. three layers
            // give view order 2, 1, 0 top to bottom.
            add_view.addView(layer_info.view, 0);

            // border2 marks the selected layer's row and border3 marks the others; update_all_view
            // keeps to the same rule.
            if (curr_layer == p_layer)
            {
                layer_info.view.setBackgroundResource(R.drawable.border2);
            }
            else
            {
                layer_info.view.setBackgroundResource(R.drawable.border3);
            }

            layer_info.view.setTag(layer_info);
            layer_info.view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Layer_info_layout tag = (Layer_info_layout)v.getTag();
                    int index = layer_view_list.indexOf(tag);

                    paint_imageview.change_layer_index(index);
                    update_all_view();
                }
            });

            layer_info.update();
        }
    }

    /**
     * Refreshes the controls from the current layer and rebinds row i to layers.get(i). It relies
     * on layer_view_list and layers having the same size; the list actions keep both changed
     * together.
     */
    public void update_all_view()
    {
        New_Layer curr_layer = paint_imageview.get_current_layer();
        alpha_seek.setProgress(curr_layer.layer_alpha);
        alpha_edit.setText("" + curr_layer.layer_alpha);
        blend_spinner.setSelection(curr_layer.blend_mode);

        String template =  mcontext.getString(R.string.image_size);
        image_size_info.setText(template +  "=" + New_Global.canvas_info.get_string());

        for (int i = 0; i < layer_view_list.size(); i++)
        {
            Layer_info_layout layer_info = layer_view_list.get(i);
            layer_info.p_layer = paint_imageview.layers.get(i);

            if (curr_layer == layer_info.p_layer)
            {
                layer_info.view.setBackgroundResource(R.drawable.border2);
            }
            else
            {
                layer_info.view.setBackgroundResource(R.drawable.border3);
            }
            layer_info.update();
        }
    }

    /**
     * Builds the rows on the first call. Later calls rebuild them when the layer count differs or
     * paint_imageview.frame_index has moved since the last build, e.g. after switching frames;
     * otherwise they only refresh the existing rows.
     */
    public void show()
    {
        if(!have_create_layer)
        {
            frame_index = paint_imageview.frame_index;
            create_paint_layer();
            have_create_layer = true;
        }
        else
        {
            boolean same_size = (layer_view_list.size() == paint_imageview.layers.size());
            boolean check = false;
            if(same_size)
            {
                // The frame is compared only when the counts match; a count mismatch already
                // forces a rebuild.
                check = (frame_index == paint_imageview.frame_index);
            }

            if(!check)
            {
                frame_index = paint_imageview.frame_index;
                // Both the views and the row list are cleared before rebuilding, so
                // create_paint_layer starts from empty and the two stay in step.
                add_view.removeAllViews();
                layer_view_list.clear();
                create_paint_layer();
            }
            else
            {
                update_all_view();
            }
        }

        mDialog.show();
    }
}
