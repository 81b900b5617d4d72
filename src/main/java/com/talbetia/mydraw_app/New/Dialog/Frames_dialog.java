/*
 * Manages the animation frames in Layer_Manager through a dialog that shows one thumbnail per
 * frame. Buttons add, remove, reorder, copy and flip frames, and a text field sets each frame's
 * play time. Every change updates both Layer_Manager.frames and the add_view children, so the
 * child at position i always stands for frame i. Layer_Manager.frame_index marks the selected
 * frame and its thumbnail. Thumbnails are rebuilt on each show() and their bitmaps are recycled on
 * dismiss.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.draw_app2.UI.Frame_View;
import com.talbetia.mydraw_app.New.Frame_info;
import com.talbetia.mydraw_app.New.Layer;
import com.talbetia.mydraw_app.New.Layer_Manager;
import com.talbetia.mydraw_app.New.New_Draw_Imageview;
import com.talbetia.mydraw_app.R;

import java.util.ArrayList;

public class Frames_dialog {
    private Context mContext;
    private Dialog mDialog;
    private LinearLayout add_view;
    public New_Draw_Imageview m_view;
    /**
     * Holds every thumbnail bitmap this dialog creates, so the dismiss listener can recycle them
     * all at once.
     */
    private ArrayList<Bitmap> img_list = new ArrayList<Bitmap>();
    /**
     * Assigned from outside, like m_view; the click handlers dereference both, so they must be set
     * before the dialog is used.
     */
    public TextView frame_text;
    private EditText edit;
    private Button play_btn;

    public Frames_dialog(Context context) {
        mContext = context;

        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.frames_layout_old);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Views are detached before their bitmaps are recycled, so no ImageView still
                // draws a recycled bitmap; show() rebuilds them all.
                add_view.removeAllViews();
                for (int i = 0; i < img_list.size(); i++) {
                    img_list.get(i).recycle();
                }
                img_list.clear();
            }
        });
        add_view = mDialog.findViewById(R.id.frames_views);

        ImageButton add_btn = mDialog
                .findViewById(R.id.add_layer_btn);
        add_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new frame starts with one empty layer at the canvas size and is appended at
                // the end, not after the selected frame.
                Frame_info f = new Frame_info();
                Layer layer = new Layer();
                layer.img = Bitmap.createBitmap(Global_Info.create_w,
                        Global_Info.create_h, Bitmap.Config.ARGB_8888);
                f.layers.add(layer);
                Layer_Manager.frames.add(f);

                // Undo stack briefly points at the new frame while its thumbnail is built, then is
                // pointed back at the selected frame's stack below.
                Layer_Manager.undo_stack = f.undo_stack;
                Bitmap bmp = f.get_frame();
                img_list.add(bmp);
                Frame_View frame_view = new Frame_View(mContext);
                frame_view.frame.setImageBitmap(bmp);
                frame_view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Finds the tapped thumbnail's position by scanning the children, because
                        // reordering moves views and any index captured at creation would go
                        // stale.
                        int len = add_view.getChildCount();
                        Frame_View frame_view = (Frame_View) v;
                        for (int i = 0; i < len; i++) {
                            if (frame_view == add_view.getChildAt(i)) {
                                // The old selection is cleared before set_frame(i) changes
                                // frame_index, because the old index is what locates it.
                                Frame_View select = (Frame_View) add_view
                                        .getChildAt(Layer_Manager.frame_index);
                                select.set_select(false);
                                frame_view.set_select(true);

                                Layer_Manager.set_frame(i);
                                frame_text.setText("Frame "+Layer_Manager.frame_index);
                                m_view.draw_bottom_up();
                                m_view.invalidate();
                            }
                        }
                    }
                });
                add_view.addView(frame_view);

                Layer_Manager.undo_stack = Layer_Manager.frames.get(
                        Layer_Manager.frame_index).undo_stack;
            }
        });

        ImageButton remove_btn = mDialog
                .findViewById(R.id.remove_layer_btn);
        remove_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least one frame always remains; with a single frame the button does nothing.
                if (Layer_Manager.frames.size() < 2) {
                    return;
                }
                // The frame is recycled and removed from the list and the view row at the same
                // index, keeping both aligned; the thumbnail bitmap stays in img_list until
                // dismiss.
                Layer_Manager.frames.get(Layer_Manager.frame_index).recycle();
                Layer_Manager.frames.remove(Layer_Manager.frame_index);
                add_view.removeViewAt(Layer_Manager.frame_index);

                // Removing the last frame moves the selection back by one, e.g. with 3 frames and
                // index 2, size becomes 2, so the index becomes 1; otherwise the next frame slides
                // into the same index.
                if (Layer_Manager.frame_index>=Layer_Manager.frames.size()) {
                    Layer_Manager.frame_index--;
                }
                Layer_Manager.set_frame(Layer_Manager.frame_index);
                Frame_View select = (Frame_View) add_view
                        .getChildAt(Layer_Manager.frame_index);
                select.set_select(true);

                m_view.draw_bottom_up();
                m_view.invalidate();
                frame_text.setText("Frame "+Layer_Manager.frame_index);
            }

        });

        ImageButton up_btn = mDialog
                .findViewById(R.id.up_layer_btn);
        up_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only runs when a frame exists above; at index 0 nothing happens.
                if (Layer_Manager.frame_index-1 >= 0) {
                    Frame_info prev_frame,now_frame;
                    prev_frame = Layer_Manager.frames
                            .get(Layer_Manager.frame_index - 1);
                    now_frame = Layer_Manager.frames
                            .get(Layer_Manager.frame_index);
                    Layer_Manager.frames.set(Layer_Manager.frame_index - 1,
                            now_frame);
                    Layer_Manager.frames.set(Layer_Manager.frame_index,
                            prev_frame);

                    View now_view,prev_view;
                    now_view = add_view.getChildAt(Layer_Manager.frame_index);
                    prev_view = add_view.getChildAt(Layer_Manager.frame_index - 1);
                    // Both views are removed before re-adding so the insert positions are fixed,
                    // e.g. at index 2: children [0,1,2,3] become [0,3], then now goes to 1 and
                    // prev to 2, giving [0,now,prev,3].
                    add_view.removeView(now_view);
                    add_view.removeView(prev_view);
                    add_view.addView(now_view, Layer_Manager.frame_index - 1);
                    add_view.addView(prev_view, Layer_Manager.frame_index);

                    // The selected frame moved up one, so the index follows it; the selected
                    // highlight travels with the view itself.
                    Layer_Manager.frame_index--;
                    Layer_Manager.set_frame(Layer_Manager.frame_index);
                    frame_text.setText("Frame "+Layer_Manager.frame_index);
                }
            }
        });

        ImageButton down_btn = mDialog
                .findViewById(R.id.down_layer_btn);
        down_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the up button; does nothing when the selected frame is already last.
                if (Layer_Manager.frame_index + 1 < Layer_Manager.frames.size()) {
                    Frame_info prev_frame,now_frame;
                    prev_frame = Layer_Manager.frames
                            .get(Layer_Manager.frame_index);
                    now_frame = Layer_Manager.frames
                            .get(Layer_Manager.frame_index + 1);
                    Layer_Manager.frames.set(Layer_Manager.frame_index,
                            now_frame);
                    Layer_Manager.frames.set(Layer_Manager.frame_index + 1,
                            prev_frame);

                    View now_view,next_view;
                    now_view = add_view.getChildAt(Layer_Manager.frame_index);
                    next_view = add_view.getChildAt(Layer_Manager.frame_index + 1);
                    add_view.removeView(now_view);
                    add_view.removeView(next_view);
                    add_view.addView(next_view, Layer_Manager.frame_index);
                    add_view.addView(now_view, Layer_Manager.frame_index + 1);

                    Layer_Manager.frame_index++;
                    Layer_Manager.set_frame(Layer_Manager.frame_index);
                    frame_text.setText("Frame "+Layer_Manager.frame_index);
                }
            }
        });

        ImageButton copy_btn = mDialog
                .findViewById(R.id.copy_btn);
        copy_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies keep the source's play time and each layer's blend mode, alpha and
                // bitmap, and are appended at the end of the list.
                Frame_info copy_frame,origin = Layer_Manager.frames.get(Layer_Manager.frame_index);
                copy_frame = new Frame_info();
                copy_frame.play_ms = origin.play_ms;
                //copy
                for(int i=0;i<origin.layers.size();i++){
                    // Layer.index is set to each layer's position before get_real_bitmap() is
                    // read.
                    Layer.index=i;
                    Layer src=origin.layers.get(i);
                    Layer layer = new Layer();
                    layer.blend_mode=src.blend_mode;
                    layer.alpha=src.alpha;
                    layer.img=src.get_real_bitmap();
                    copy_frame.layers.add(layer);
                }
                Layer_Manager.frames.add(copy_frame);
                Layer_Manager.undo_stack = copy_frame.undo_stack;
                Bitmap bmp = copy_frame.get_frame();
                img_list.add(bmp);
                Frame_View frame_view = new Frame_View(mContext);
                frame_view.frame.setImageBitmap(bmp);
                // Unlike the add button, the copy shows its play time at once because it inherits
                // a non-default value.
                frame_view.info_text.setText(copy_frame.play_ms+" ms");
                frame_view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int len = add_view.getChildCount();
                        Frame_View frame_view = (Frame_View) v;
                        for (int i = 0; i < len; i++) {
                            if (frame_view == add_view.getChildAt(i)) {
                                Frame_View select = (Frame_View) add_view
                                        .getChildAt(Layer_Manager.frame_index);
                                select.set_select(false);
                                frame_view.set_select(true);

                                Layer_Manager.set_frame(i);
                                frame_text.setText("Frame "+Layer_Manager.frame_index);
                                m_view.draw_bottom_up();
                                m_view.invalidate();
                            }
                        }
                    }
                });
                add_view.addView(frame_view);

                Layer_Manager.undo_stack = Layer_Manager.frames.get(
                        Layer_Manager.frame_index).undo_stack;
            }
        });

        ImageButton reverse_w_btn = mDialog.findViewById(R.id.reverse_w);
        reverse_w_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Frame_info frame_info = Layer_Manager.frames.get(Layer_Manager.frame_index);
                frame_info.reverse_w();
                Frame_View frame_view = (Frame_View)add_view.getChildAt(Layer_Manager.frame_index);
                // The thumbnail is rebuilt from the flipped frame; the old bitmap is dropped from
                // img_list and recycled only after the new one is installed in the view.
                Bitmap b=frame_view.frame.get_bitmap();
                Bitmap bmp = frame_info.get_frame();

                frame_view.frame.setImageBitmap(bmp);
                img_list.add(bmp);
                img_list.remove(b);
                b.recycle();

                m_view.draw_bottom_up();
                m_view.invalidate();
            }

        });
        ImageButton reverse_h_btn = mDialog.findViewById(R.id.reverse_h);
        reverse_h_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Frame_info frame_info = Layer_Manager.frames.get(Layer_Manager.frame_index);
                frame_info.reverse_h();
                Frame_View frame_view = (Frame_View)add_view.getChildAt(Layer_Manager.frame_index);
                // Same swap as the horizontal flip: install the new thumbnail, track it, then
                // recycle the old one.
                Bitmap b=frame_view.frame.get_bitmap();
                Bitmap bmp = frame_info.get_frame();

                frame_view.frame.setImageBitmap(bmp);
                img_list.add(bmp);
                img_list.remove(b);
                b.recycle();

                m_view.draw_bottom_up();
                m_view.invalidate();
            }

        });

        edit = mDialog.findViewById(R.id.edit_ms);
        edit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                           KeyEvent event) {
                // Only the IME Done action commits; an empty field counts as 0 ms.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    String str=""+edit.getText();
                    if(str.length()==0){
                        str="0";
                    }
                    // Non-numeric or out-of-range text makes parseInt throw; the exception is
                    // swallowed, so play_ms and the label stay unchanged.
                    try {
                        int num=Integer.parseInt(str);
                        Layer_Manager.frames.get(Layer_Manager.frame_index).play_ms=num;
                        Frame_View frame_view=(Frame_View)add_view.getChildAt(Layer_Manager.frame_index);
                        frame_view.info_text.setText(num+" ms");
                    }catch (Exception e){

                    }
                }
                // Returning false reports the action as not consumed, leaving its handling to the
                // system.
                return false;
            }
        });

        play_btn = mDialog.findViewById(R.id.play_btn);
        play_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global_Info.p_new_draw.reset_menu();
                Global_Info.p_new_draw.roate_info.setVisibility(View.GONE);
                // Sets the global state and view action type before starting playback; dismiss
                // then triggers the thumbnail cleanup.
                Global_Info.state = -100;
                m_view.set_action_type(-1);
                m_view.play_action();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Builds one thumbnail per frame in list order, so child i matches frame i.
     * Layer_Manager.undo_stack is pointed at each frame before its get_frame() call and restored
     * to the selected frame's stack afterwards. It then highlights the child at frame_index, which
     * requires a non-empty list and a valid index.
     */
    private void create_frames(){
        for (int i = 0; i < Layer_Manager.frames.size(); i++) {
            Frame_info f = Layer_Manager.frames.get(i);
            Layer_Manager.undo_stack = f.undo_stack;
            Bitmap bmp = f.get_frame();
            img_list.add(bmp);
            Frame_View frame_view = new Frame_View(mContext);
            frame_view.frame.setImageBitmap(bmp);
            frame_view.info_text.setText(f.play_ms+" ms");
            frame_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int len = add_view.getChildCount();
                    Frame_View frame_view = (Frame_View) v;
                    for (int i = 0; i < len; i++) {
                        if (frame_view == add_view.getChildAt(i)) {
                            Frame_View select = (Frame_View) add_view
                                    .getChildAt(Layer_Manager.frame_index);
                            select.set_select(false);
                            frame_view.set_select(true);

                            Layer_Manager.set_frame(i);
                            frame_text.setText("Frame "+Layer_Manager.frame_index);
                            m_view.draw_bottom_up();
                            m_view.invalidate();
                        }
                    }
                }
            });
            add_view.addView(frame_view);
        }
        Layer_Manager.undo_stack = Layer_Manager.frames.get(Layer_Manager.frame_index).undo_stack;

        Frame_View select = (Frame_View) add_view
                .getChildAt(Layer_Manager.frame_index);
        select.set_select(true);
    }

    public void show() {
        // Thumbnails must exist before the dialog appears; because dismiss clears them, each show
        // rebuilds from the current frames.
        create_frames();
        mDialog.show();
    }

}
