/*
 * Runs a dialog for editing the drawing's layers: opacity, adding, reordering, deleting, merging
 * down, copying, mirroring, a grid overlay and menu visibility. All state is shared through static
 * fields of Layer_Manager and Global_Info. These are the layers list (index 0 is the bottom
 * layer), current_index, and an undo stack whose entries store layer indices, so every handler
 * that shifts layer positions also renumbers those entries. add_view holds one Layer_View per
 * layer in reverse order, so layer i sits at child size-1-i. The owner assigns m_view and
 * border_list, then calls show(), which rebuilds the rows; dismissing clears them.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.draw_app2.UI.Color_border_list;
import com.talbetia.mydraw_app.New.Input_Dialog;
import com.talbetia.mydraw_app.New.Layer;
import com.talbetia.mydraw_app.New.Layer_Manager;
import com.talbetia.mydraw_app.New.Layer_View;
import com.talbetia.mydraw_app.New.New_Draw_Imageview;
import com.talbetia.mydraw_app.R;

import java.util.ArrayList;

public class New_Setting_Dialog {

    private Context mContext;
    private Dialog mDialog;
    /**
     * Row container with the top layer first; child index is layers.size()-1-layerIndex, e.g. with
     * 4 layers, layer 1 is child 2.
     */
    private LinearLayout add_view;
    private String op_str;
    /**
     * Row of the selected layer. Handlers call update on it after changing it, and the opacity
     * listener uses it, so it must be set before op_seek fires; new_create_layers sets it when
     * show runs.
     */
    private Layer_View previous_select;
    private SeekBar op_seek;

    /**
     * Not set in this class; the owner assigns it, and only the menu checkbox uses it.
     */
    public Color_border_list border_list;
    /**
     * Not set in this class; the owner assigns it before show, and almost every handler uses it to
     * redraw.
     */
    public New_Draw_Imageview m_view;
    /**
     * Inflates the layout and attaches every listener once; the handlers rely on m_view, which is
     * assigned after construction.
     */
    public New_Setting_Dialog(Context context)
    {
        mContext = context;
        op_str = mContext.getResources().getString(R.string.op)+":";
        mDialog = new Dialog(mContext,R.style.MyDialog);
        mDialog.setContentView(R.layout.setting_layout);


        // The size labels are written again in show, so changes to create_w and create_h between
        // showings appear.
        TextView w = mDialog.findViewById(R.id.image_w);
        w.setText("W:"+Global_Info.create_w);

        TextView h = mDialog.findViewById(R.id.image_h);
        h.setText("H:"+Global_Info.create_h);

        add_view = mDialog.findViewById(R.id.add_view);
        op_seek = mDialog.findViewById(R.id.op_seek);
        // Needs a non-empty layer list and a valid current_index at construction; the value is set
        // before the listener is attached, so it does not trigger the listener.
        op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);
        // SeekBar reports every change of value, including those made by setProgress in the other
        // handlers. Selecting a layer therefore also writes that layer's alpha back to it and
        // triggers a redraw.
        op_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Layer_Manager.layers.get(Layer_Manager.current_index).alpha = op_seek.getProgress();
                previous_select.update();
                m_view.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ImageButton add_layer = mDialog.findViewById(R.id.add_layer_btn);
        add_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //更新 redo undo
                int insert_index = Layer_Manager.current_index + 1;
                // The new layer goes directly above the current one, so undo entries at or above
                // that position move up one; e.g. with current_index 1, entries 2 and 3 become 3
                // and 4 while 0 and 1 stay.
                for(int i = 0;i<Layer_Manager.undo_stack.size();i++)
                {
                    Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(i);
                    if(info.index>=insert_index)
                    {
                        info.index +=1;
                    }
                }


                Layer layer = new Layer();
                // The new layer is a blank, fully transparent ARGB bitmap the size of the canvas.
                layer.img = Bitmap.createBitmap(Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888);
                Layer_Manager.layers.add(insert_index, layer);


                final Layer_View temp = new Layer_View(mContext);
                temp.layer = Layer_Manager.layers.get(insert_index);
                // The row finds its layer's position with indexOf at click time instead of
                // capturing it, since later inserts, moves and deletes shift positions. It makes
                // that layer current, updates the old and new rows, and loads the layer's alpha
                // into the slider.
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Layer_View list_view = (Layer_View) v;
                        int index = Layer_Manager.layers.indexOf(list_view.layer);
                        Layer_Manager.current_index = index;
                        list_view.update();
                        previous_select.update();
                        previous_select = list_view;
                        op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);

                        //更新m_view
                        m_view.draw_bottom_up();
                        m_view.invalidate();
                    }
                });

                temp.update();
                // Computed after the insert, so size already counts the new layer: with 3 layers
                // and current_index 1, insert_index is 2, size is 4, and the row goes to child 1,
                // just above the current layer's row at child 2.
                int index = Layer_Manager.layers.size()-1-insert_index;
                // current_index and previous_select stay unchanged, so the previously selected
                // layer remains selected.
                add_view.addView(temp,index);


                m_view.draw_bottom_up();
                m_view.invalidate();

            }
        });

        ImageButton up_layer_btn = mDialog.findViewById(R.id.up_layer_btn);
        up_layer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current_up = Layer_Manager.current_index +1;
                // Moving up swaps the current layer with the one above it; the top layer has
                // nothing above, so the handler returns.
                if(current_up>=Layer_Manager.layers.size())
                {
                    return;
                }

                //更新redo undo
                for(int i = 0;i<Layer_Manager.undo_stack.size();i++)
                {
                    // Entries for the two swapped positions trade indices so they keep referring
                    // to the same layers; other entries are untouched.
                    Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(i);

                    if(info.index ==Layer_Manager.current_index)
                    {
                        info.index +=1;
                    }else if(info.index == (Layer_Manager.current_index+1))
                    {
                        info.index -=1;
                    }

                }


                // With 4 layers and current_index 1, current_up is 2, index1 = 1 is the row of
                // layer 2 and index2 = 2 is the current layer's row.
                int index1 = Layer_Manager.layers.size()-current_up-1;
                int index2 = Layer_Manager.layers.size()-Layer_Manager.current_index-1;

                Layer_View lv1 = (Layer_View)add_view.getChildAt(index1);
                Layer_View lv2 = (Layer_View) add_view.getChildAt(index2);

                Layer temp1 = Layer_Manager.layers.get(current_up);
                Layer temp2 = Layer_Manager.layers.get(current_up-1);

                Layer_Manager.layers.set(current_up,temp2);
                Layer_Manager.layers.set(current_up-1,temp1);

                // Both rows are removed and reinserted in each other's slots. lv2 is added at the
                // smaller index first so that index2 is valid for the second insert; in the
                // example, child 1 becomes lv2 and child 2 becomes lv1.
                add_view.removeView(lv1);
                add_view.removeView(lv2);

                add_view.addView(lv2,index1);
                add_view.addView(lv1,index2);

                // Selection follows the moved layer, and previous_select is re-read from its new
                // slot.
                Layer_Manager.current_index = current_up;

                int index = Layer_Manager.layers.size()-Layer_Manager.current_index-1;

                previous_select = (Layer_View)add_view.getChildAt(index);
                previous_select.update();
                op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);
                m_view.draw_bottom_up();
                m_view.invalidate();
            }
        });

        ImageButton down_layer_btn = mDialog.findViewById(R.id.down_layer_btn);
        down_layer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current_down = Layer_Manager.current_index -1;
                // The bottom layer has nothing below it, so moving down returns without change.
                if(current_down <0)
                {
                    return;
                }
                //更新redo undo
                for (int i = 0; i < Layer_Manager.undo_stack.size(); i++) {
                    // Same index trade as moving up, mirrored: the current position drops by one
                    // and the one below rises by one.
                    Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(i);
                    if (info.index == Layer_Manager.current_index) {
                        info.index -= 1;
                    } else if (info.index == (Layer_Manager.current_index - 1)) {
                        info.index += 1;
                    }
                }


                // With 4 layers and current_index 2, current_down is 1, index1 = 2 is the row of
                // layer 1 and index2 = 1 is the current layer's row.
                int index1 = Layer_Manager.layers.size() - current_down - 1;
                int index2 = Layer_Manager.layers.size() - Layer_Manager.current_index - 1;

                Layer_View lv1 = (Layer_View) add_view.getChildAt(index1);
                Layer_View lv2 = (Layer_View) add_view.getChildAt(index2);

                Layer temp1 = Layer_Manager.layers.get(current_down);
                Layer temp2 = Layer_Manager.layers.get(current_down+1);

                Layer_Manager.layers.set(current_down,temp2);
                Layer_Manager.layers.set(current_down+1,temp1);

                add_view.removeView(lv1);
                add_view.removeView(lv2);

                // lv1 is added at the smaller index first so the second insert lands at index1. In
                // the example, child 1 becomes lv1 and child 2 becomes lv2, matching layers[2] and
                // layers[1] after the swap.
                add_view.addView(lv1,index2);
                add_view.addView(lv2,index1);

                Layer_Manager.current_index = current_down;

                int index = Layer_Manager.layers.size()-Layer_Manager.current_index-1;

                previous_select = (Layer_View)add_view.getChildAt(index);
                previous_select.update();
                op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);
                m_view.draw_bottom_up();
                m_view.invalidate();
            }
        });

        ImageButton remove_btn = mDialog.findViewById(R.id.remove_layer_btn);
        remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting is refused on the last remaining layer, so the list never becomes empty
                // here.
                if(Layer_Manager.layers.size()<=1)
                {
                    return;
                }
                // Called before the list changes, while current_index still names the layer being
                // deleted.
                Layer_Manager.update_undo_index(); //更新图层位置

                // The row index is taken before removal, while size still counts the deleted
                // layer.
                int index = Layer_Manager.layers.size()-Layer_Manager.current_index-1;
                Layer layer = Layer_Manager.layers.get(Layer_Manager.current_index);
                Layer_Manager.layers.remove(Layer_Manager.current_index);
                // Both bitmaps of the removed layer are recycled once it has left the list.
                layer.img.recycle();

                if(layer.final_bmp_temp!=null) {
                    layer.final_bmp_temp.recycle();
                }


                add_view.removeViewAt(index);
                // Selection moves to the layer below, or stays at 0 when the bottom layer is
                // deleted.
                if(Layer_Manager.current_index>0)
                    Layer_Manager.current_index--;

                if(Layer_Manager.current_index>=Layer_Manager.layers.size())
                {
                    Layer_Manager.current_index = Layer_Manager.layers.size()-1;
                }

                // Example: deleting layer 2 of 3 sets current_index to 1 and re-reads child 2-1-1
                // = 0; deleting layer 0 of 3 keeps index 0 and re-reads child 1.
                index = Layer_Manager.layers.size()-Layer_Manager.current_index-1;

                previous_select = (Layer_View)add_view.getChildAt(index);
                previous_select.update();
                op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);
                m_view.draw_bottom_up();
                m_view.invalidate();
            }
        });

        ImageButton combine_down = mDialog.findViewById(R.id.combine_down);
        combine_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging down needs a layer below, so the bottom layer returns unchanged.
                if(Layer_Manager.current_index<1)
                {
                    return;
                }
                // 删除缓冲图像
                Layer_Manager.clean_temp(Layer_Manager.current_index);
                Layer_Manager.clean_temp(Layer_Manager.current_index-1);

                // Row of the upper layer, computed before the list shrinks.
                int index = Layer_Manager.layers.size()-Layer_Manager.current_index-1;
                Layer layer1 = Layer_Manager.layers.get(Layer_Manager.current_index);
                Layer layer2 = Layer_Manager.layers.get(Layer_Manager.current_index-1);

                Layer_Manager.layers.remove(Layer_Manager.current_index);// 移除当前图像
                // 合并图像
                Canvas canvas = new Canvas(layer2.img);
                // The upper layer's pixels are drawn onto the lower layer's own bitmap with a
                // default Paint. The result lives in layer2.img, and layer2 keeps its own alpha.
                Paint paint = new Paint();
                canvas.drawBitmap(layer1.img,0,0,paint);

                layer1.img.recycle();
                if(layer1.final_bmp_temp!=null) {
                    layer1.final_bmp_temp.recycle();
                }

                //更新redo undo
                for(int i = 0;i<Layer_Manager.undo_stack.size();i++)
                {
                    // Positions above the removed layer shift down one; e.g. with current_index 2,
                    // an entry at 3 becomes 2. Entries equal to current_index are left as they
                    // are.
                    Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(i);

                    if(info.index>Layer_Manager.current_index)
                    {
                        info.index-=1;

                    }
                }
                // Selection moves to the lower layer, which now holds the merged pixels.
                Layer_Manager.current_index -=1;
                if(Layer_Manager.current_index>=Layer_Manager.layers.size())
                {
                    Layer_Manager.current_index = Layer_Manager.layers.size()-1;
                }



                // Removes the upper layer's row; the lower layer's row then slides into that child
                // slot and is updated to show the merged result.
                add_view.removeViewAt(index);

                index = Layer_Manager.layers.size()-Layer_Manager.current_index-1;

                previous_select = (Layer_View)add_view.getChildAt(index);
                previous_select.update();
                op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);
                m_view.draw_bottom_up();
                m_view.invalidate();


            }
        });

        ImageButton copy_btn=mDialog.findViewById(R.id.copy_btn);
        copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新 redo undo
                int insert_index = Layer_Manager.current_index + 1;
                for(int i = 0;i<Layer_Manager.undo_stack.size();i++)
                {
                    // Same renumbering as adding a blank layer, because the copy is also inserted
                    // directly above the current layer.
                    Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(i);
                    if(info.index>=insert_index)
                    {
                        info.index +=1;
                    }
                }

                // The copy gets its own canvas-sized bitmap rather than sharing the source layer's
                // bitmap.
                Bitmap all_bitmap = Bitmap.createBitmap(Global_Info.create_w,Global_Info.create_h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(all_bitmap);

                Layer layer1 = Layer_Manager.layers.get(Layer_Manager.current_index);

                Layer.index = Layer_Manager.current_index;                      // 设置函数绘图的位置
                Bitmap func_bitmap = layer1.get_real_bitmap();                //  绘制处理效果
                canvas.drawBitmap(func_bitmap, 0, 0, new Paint());            // 合并函数效果
                Layer layer2 = new Layer();
                layer2.img = all_bitmap;
                // The copy keeps the source layer's opacity.
                layer2.alpha = layer1.alpha;
                // func_bitmap is recycled once its pixels have been drawn into all_bitmap.
                func_bitmap.recycle();


                Layer_Manager.layers.add(insert_index,layer2); // 插入

                // Counted after the insert, with the same arithmetic as adding a blank layer.
                int index = Layer_Manager.layers.size()-1-insert_index;
                final Layer_View temp = new Layer_View(mContext);
                temp.layer = layer2;

                temp.update();
                // Same click behaviour as rows made by the add handler: the position is looked up
                // by indexOf when clicked.
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Layer_View list_view = (Layer_View) v;
                        int index = Layer_Manager.layers.indexOf(list_view.layer);
                        Layer_Manager.current_index = index;
                        list_view.update();
                        previous_select.update();
                        previous_select = list_view;
                        op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);

                        //更新m_view
                        m_view.draw_bottom_up();
                        m_view.invalidate();
                    }
                });

                add_view.addView(temp,index);


                m_view.draw_bottom_up();
                m_view.invalidate();
            }
        });

        ImageButton reverse_w = mDialog.findViewById(R.id.reverse_w);
        reverse_w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clean_temp runs on the current layer before its pixels change; the flip then
                // goes through previous_select, the current layer's row.
                Layer_Manager.clean_temp(Layer_Manager.current_index);
                previous_select.layer.reverse_w();
                previous_select.update();
                m_view.draw_bottom_up();
                m_view.invalidate();
            }
        });


        ImageButton reverse_h = mDialog.findViewById(R.id.reverse_h);
        reverse_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the other mirror button, using reverse_h instead.
                Layer_Manager.clean_temp(Layer_Manager.current_index);

                previous_select.layer.reverse_h();
                previous_select.update();
                m_view.draw_bottom_up();
                m_view.invalidate();
            }
        });

        CheckBox grid_box = mDialog.findViewById(R.id.show_grid);
        grid_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any old grid bitmap is recycled whether the box is checked or not; a new one is
                // drawn only when it is checked.
                Global_Info.show_grid = isChecked;
                if(Global_Info.border_bmp!=null)
                {
                    Global_Info.border_bmp.recycle();
                }
                if(Global_Info.show_grid)
                {
                    Global_Info.border_bmp = Bitmap.createBitmap( Global_Info.create_w, Global_Info.create_h,Bitmap.Config.ARGB_8888);
                    Canvas temp_canvas = new Canvas(Global_Info.border_bmp);

                    // 横着画
                    int h = 0;
                    // Horizontal lines start at 0 and repeat every grid_h pixels while below
                    // create_h; e.g. create_h 100 with grid_h 25 draws at 0, 25, 50 and 75, with
                    // no line on the bottom edge.
                    while(h<Global_Info.create_h){
                        temp_canvas.drawLine(0,h,Global_Info.create_w,h,m_view.mstroke_paint);
                        h+=Global_Info.grid_h;
                    }
                    // 竖着画
                    int w = 0;
                    // Vertical lines follow the same rule with grid_w and create_w, using m_view's
                    // stroke paint.
                    while(w<Global_Info.create_w)
                    {
                        temp_canvas.drawLine(w,0,w,Global_Info.create_h,m_view.mstroke_paint);
                        w+=Global_Info.grid_w;
                    }
                }

                // The view is only invalidated; draw_bottom_up is not called for a grid change.
                m_view.invalidate();
            }
        });

        ImageButton border_wh = mDialog.findViewById(R.id.border_wh);
        border_wh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an Input_Dialog with type 1; this handler does nothing more after showing
                // it.
                Input_Dialog wh_dialog = new Input_Dialog(mContext);
                wh_dialog.set_type(1);

                wh_dialog.show();
            }
        });

        final CheckBox show_menu = mDialog.findViewById(R.id.show_menu);
        show_menu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Needs border_list to be assigned; GONE also frees its layout space, unlike
                // INVISIBLE.
                if(isChecked)
                {
                    border_list.setVisibility(View.VISIBLE);
                }else{
                    border_list.setVisibility(View.GONE);
                }
            }
        });
    }



    /**
     * Walks the layers from bottom to top and inserts each row at child 0, so the top layer ends
     * up first; e.g. layers 0, 1, 2 become children 2, 1, 0. It also points previous_select at the
     * current layer's row. enable_blend_view is false while rows are built and set back to true
     * afterward.
     */
    public void new_create_layers()
    {
        m_view.enable_blend_view = false;

        ArrayList<Layer> layers = Layer_Manager.layers;
        for(int i = 0;i<layers.size();i++)
        {
            final Layer_View temp = new Layer_View(mContext);
            if(Layer_Manager.current_index == i)
            {
                previous_select = temp;
            }
            temp.layer = Layer_Manager.layers.get(i);
            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Layer_View list_view = (Layer_View) v;
                    int index = Layer_Manager.layers.indexOf(list_view.layer);
                    Layer_Manager.current_index = index;
                    list_view.update();
                    previous_select.update();
                    previous_select = list_view;

                    // indexOf gives -1 if the row's layer is no longer in the list; the index is
                    // then clamped into range before the alpha is read.
                    if(Layer_Manager.current_index>=Layer_Manager.layers.size())
                    {
                        Layer_Manager.current_index = Layer_Manager.layers.size()-1;
                    }else if(Layer_Manager.current_index<0)
                    {
                        Layer_Manager.current_index = 0;
                    }
                    op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);

                    //更新m_view
                    m_view.draw_bottom_up();
                    m_view.invalidate();
                }
            });

            temp.update();
            add_view.addView(temp,0);
        }
        m_view.enable_blend_view = true;
    }
    /**
     * Calls get_final_bitmap before building the rows and sets enable_get_final to false while the
     * dialog is open. Dismissing restores the flag and removes all rows, so the next show builds a
     * fresh list without duplicate rows.
     */
    public void show()
    {
        Layer_Manager.get_final_bitmap();
        new_create_layers();

        m_view.enable_get_final = false;
        // previous_select is already set by this point, so the slider listener can use it if the
        // value changes.
        op_seek.setProgress(Layer_Manager.layers.get(Layer_Manager.current_index).alpha);


        TextView w = mDialog.findViewById(R.id.image_w);
        w.setText("W:"+ Global_Info.create_w);

        TextView h = mDialog.findViewById(R.id.image_h);
        h.setText("H:"+ Global_Info.create_h);


        mDialog.show();
        // Attached on every show, replacing the listener from the previous showing.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                add_view.removeAllViews();
                m_view.enable_get_final = true;
            }
        });


    }
}
