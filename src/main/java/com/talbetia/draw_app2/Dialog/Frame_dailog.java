/*
 * Manages the frame strip of an animation: each entry of imageview.frames is shown by one
 * Frame_View, and the buttons add, copy, delete, reorder and mirror frames, set a frame's play
 * time, or open Anmation_dialog for playback. frame_view_list is kept parallel to imageview.frames
 * by position. update_frames2 rebinds view k to frame k and marks the view matching
 * imageview.frame_index as selected, so handlers only change frames and frame_index and then call
 * it. Thumbnails are each frame's final_result, rebuilt from get_combine_image and shrunk to fit
 * 80 dp. The caller must assign imageview before show() or any button press, since every handler
 * reads it.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetia.draw_app2.API.DP_tool;
import com.talbetia.draw_app2.API.Image_tool;
import com.talbetia.draw_app2.API.String_tool;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.Frame_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.Frame_View;
import com.talbetia.draw_app2.UI.TextinputView;
import com.talbetia.mydraw_app.R;

import java.util.ArrayList;
import java.util.Collections;

public class Frame_dailog {

    private Context mContext;
    private Dialog mDialog;

    /**
     * Set after the first show() so the Frame_View list is built only once; later shows just
     * refresh thumbnails.
     */
    private boolean is_create = false;

    /**
     * Parallel to imageview.frames by index; it must hold at least as many views as there are
     * frames, since update_frames and update_frames2 index it directly.
     */
    private ArrayList<Frame_View> frame_view_list = new ArrayList<Frame_View>();

    /**
     * Supplies the frames list and the current frame_index that every handler reads and changes.
     */
    public TextinputView imageview;

    private LinearLayout add_view;

    private ImageButton add_btn;
    private ImageButton reverse_h_btn;
    private ImageButton reverse_w_btn;
    private ImageButton remove_btn;

    private ImageButton up;
    private ImageButton down;

    private ImageButton copy_btn;

    private Button play_btn;

    private EditText edit_ms;

    public Frame_dailog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.frames_layout);

        add_view = mDialog.findViewById(R.id.frames_views);

        play_btn = mDialog.findViewById(R.id.play_btn);
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes first, and the playback dialog is given the same view, so it
                // plays the current frames.
                mDialog.dismiss();
                Anmation_dialog ad = new Anmation_dialog(context);
                ad.imageview = imageview;

                ad.show();
            }
        });

        edit_ms = mDialog.findViewById(R.id.edit_ms);
        edit_ms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the Done action is handled; returning false leaves the event unconsumed, so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String ms_str = edit_ms.getText()+"";
                    // A non-numeric entry is ignored, but focus is still cleared below.
                    if (String_tool.isNumeric(ms_str)) {
                        int s = Integer.parseInt(ms_str);

                        // The time is stored on whichever frame is selected at this moment.
                        Frame_info fi = imageview.frames.get(imageview.frame_index);

                        fi.play_ms = s;
                        update_frames2();
                    }

                    textView.clearFocus();
                }

                return false;
            }
        });

        add_btn = mDialog.findViewById(R.id.add_layer_btn);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Frame_View frame_view_pro = new Frame_View(mContext);
                // Each view is inserted at the top of the layout but appended to frame_view_list,
                // so the on-screen order is the reverse of the list; binding to frames works
                // purely by list index.
                add_view.addView(frame_view_pro, 0);
                // The view is its own tag so the click handler can recover it and look up its
                // position.
                frame_view_pro.setTag(frame_view_pro);

                frame_view_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Frame_View fv = (Frame_View) view.getTag();

                        // The position is looked up at click time, so it stays correct after
                        // frames are inserted, removed or swapped.
                        int index = frame_view_list.indexOf(fv);
                        Log.e("TTT", ""+index);
                        imageview.set_frame(index);

                        update_ms_info();
                        update_frames2();

                        imageview.invalidate();
                    }
                });

                frame_view_list.add(frame_view_pro);

                Frame_info frame_info = new Frame_info();


                // A new frame holds one blank, fully transparent layer sized to the canvas
                // creation size.
                New_Layer nl = new New_Layer();
                nl.layer_bitmap = Bitmap.createBitmap(New_Global.canvas_info.create_w,
                        New_Global.canvas_info.create_h, Bitmap.Config.ARGB_8888);
                nl.final_bmp = nl.get_real_bitmap();

                frame_info.layers.add(nl);
                frame_info.current_index = 0;

                // The new frame goes right after the current one and frame_index is not changed,
                // so the selection stays on the active frame; with 3 frames and index 1, the new
                // frame becomes frames[2] and the old frames[2] moves to 3.
                int image_move_index = imageview.frame_index + 1;
                imageview.frames.add(image_move_index, frame_info);

                int fit_size = (int) (DP_tool.convertDpToPixel(80, mContext));

                // If fit_bitmap returns null, the full-size combined image is kept as the
                // thumbnail; otherwise the full-size image is recycled and replaced by the fitted
                // one.
                frame_info.final_result = frame_info.get_combine_image();

                Bitmap fit_icon = Image_tool.fit_bitmap(frame_info.final_result, fit_size);
                if (null != fit_icon) {
                    frame_info.final_result.recycle();
                    frame_info.final_result = fit_icon;
                }

                update_frames2();
            }
        });

        reverse_h_btn = mDialog.findViewById(R.id.reverse_h);
        reverse_h_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int frame_index = imageview.frame_index;
                Frame_info frame_info = imageview.frames.get(frame_index);

                // After reverse_h changes the frame, its thumbnail is stale, so the old one is
                // recycled and rebuilt the same way as for a new frame.
                frame_info.reverse_h();

                frame_info.final_result.recycle();

                int fit_size = (int) (DP_tool.convertDpToPixel(80, mContext));

                frame_info.final_result = frame_info.get_combine_image();

                Bitmap fit_icon = Image_tool.fit_bitmap(frame_info.final_result, fit_size);
                if (null != fit_icon) {
                    frame_info.final_result.recycle();
                    frame_info.final_result = fit_icon;
                }

                update_frames2();
                imageview.invalidate();
            }
        });

        reverse_w_btn = mDialog.findViewById(R.id.reverse_w);
        reverse_w_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int frame_index = imageview.frame_index;
                Frame_info frame_info = imageview.frames.get(frame_index);

                // Same thumbnail rebuild as the reverse_h handler, after reverse_w.
                frame_info.reverse_w();

                frame_info.final_result.recycle();

                int fit_size = (int) (DP_tool.convertDpToPixel(80, mContext));

                frame_info.final_result = frame_info.get_combine_image();

                Bitmap fit_icon = Image_tool.fit_bitmap(frame_info.final_result, fit_size);
                if (null != fit_icon) {
                    frame_info.final_result.recycle();
                    frame_info.final_result = fit_icon;
                }

                update_frames2();
                imageview.invalidate();
            }
        });

        remove_btn = mDialog.findViewById(R.id.remove_layer_btn);
        remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At least one frame must remain, so deleting the only frame is ignored.
                if (imageview.frames.size() <= 1) {
                    return;
                }

                int frame_index = imageview.frame_index;

                Frame_info fi = imageview.frames.get(frame_index);
                // The frame's resources are released before it leaves the list.
                fi.release_frame();

                imageview.frames.remove(frame_index);

                // Removing the view at the same index keeps frame_view_list the same length as
                // frames.
                Frame_View fv = frame_view_list.remove(frame_index);
                add_view.removeView(fv);

                int f_index = frame_index;

                // The selection stays at the same index, or moves back one when the last frame was
                // removed. With 3 frames and index 2, the list shrinks to 2 and frame 1 is
                // selected; with index 0, the frame formerly at 1 becomes frame 0 and is selected.
                if (frame_index >= imageview.frames.size()) {
                    f_index--;
                }

                imageview.set_frame(f_index);



                update_frames2();

                imageview.invalidate();
            }
        });

        up = mDialog.findViewById(R.id.up_layer_btn);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int frame_index = imageview.frame_index;

                // Moves the current frame one position later and does nothing at the last frame;
                // with index 1 of 3, frames 1 and 2 swap and frame_index becomes 2, so the
                // selection follows the moved frame.
                int index_2 = frame_index + 1;

                if (index_2 >= imageview.frames.size()) {
                    return;
                }

                Collections.swap(imageview.frames, frame_index, index_2);
                imageview.frame_index++;

                update_frames2();
                imageview.invalidate();
            }
        });

        down = mDialog.findViewById(R.id.down_layer_btn);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int frame_index = imageview.frame_index;

                // Moves the current frame one position earlier, ignored at index 0; frame_index
                // follows the moved frame.
                int index_2 = frame_index - 1;

                if (index_2 < 0) {
                    return;
                }

                Collections.swap(imageview.frames, frame_index, index_2);
                imageview.frame_index--;

                update_frames2();
                imageview.invalidate();
            }
        });

        copy_btn = mDialog.findViewById(R.id.copy_btn);
        copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int frame_index = imageview.frame_index;

                // The copy gets a new view wired like an added frame, keeping frame_view_list as
                // long as frames.
                Frame_View frame_view_pro = new Frame_View(mContext);
                add_view.addView(frame_view_pro, 0);
                frame_view_pro.setTag(frame_view_pro);

                frame_view_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Frame_View fv = (Frame_View) view.getTag();

                        int index = frame_view_list.indexOf(fv);
                        imageview.set_frame(index);

                        update_ms_info();
                        update_frames2();

                        imageview.invalidate();
                    }
                });

                frame_view_list.add(frame_view_pro);

                Frame_info sour_frame = imageview.frames.get(frame_index);
                // The copy is inserted right after its source and frame_index is not changed, so
                // the original stays selected.
                Frame_info copy_frame = sour_frame.copy();

                imageview.frames.add(frame_index+1, copy_frame);

                update_frames2();
            }
        });

    }

    /**
     * Shows the play_ms of the selected frame; it is called whenever a thumbnail click changes the
     * selection.
     */
    private void update_ms_info() {
        Frame_info fi = imageview.frames.get(imageview.frame_index);

        edit_ms.setText(""+fi.play_ms);
    }

    /**
     * Rebinds view k to frame k and updates the selection marks without touching thumbnails; it is
     * called after each change that reorders frames, adds or removes one, or moves the selection.
     */
    private void update_frames2() {
        int pro_size = (int) DP_tool.convertDpToPixel(80, mContext);

        for (int index = 0; index < imageview.frames.size(); index++) {
            Frame_info frame_info = imageview.frames.get(index);

            Frame_View frame_view = frame_view_list.get(index);

            frame_view.info = frame_info;

            if (imageview.frame_index == index) {
                frame_view.set_select(true);
            } else {
                frame_view.set_select(false);
            }

            frame_view.update();
        }
    }

    /**
     * Works like update_frames2 but first rebuilds every frame's thumbnail from its combined
     * layers, recycling the previous one. Used when the dialog opens, since frames may have been
     * edited while it was closed.
     */
    private void update_frames() {
        int pro_size = (int) DP_tool.convertDpToPixel(80, mContext);

        for (int index = 0; index < imageview.frames.size(); index++) {
            Frame_info frame_info = imageview.frames.get(index);

            if (frame_info.final_result != null) {
                frame_info.final_result.recycle();
            }
            frame_info.final_result = frame_info.get_combine_image();

            Bitmap fit_icon = Image_tool.fit_bitmap(frame_info.final_result, pro_size);
            if (null != fit_icon) {
                frame_info.final_result.recycle();
                frame_info.final_result = fit_icon;
            }

            Frame_View frame_view = frame_view_list.get(index);

            frame_view.info = frame_info;

            if (imageview.frame_index == index) {
                frame_view.set_select(true);
            } else {
                frame_view.set_select(false);
            }

            frame_view.update();
        }
    }

    /**
     * Builds one Frame_View per existing frame, each with the same click handler as added frames,
     * then fills them through update_frames.
     */
    private void create_frames() {
        for (int index = 0; index < imageview.frames.size(); index++) {
            Frame_View frame_view_pro = new Frame_View(mContext);
            add_view.addView(frame_view_pro, 0);
            frame_view_pro.setTag(frame_view_pro);

            frame_view_pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Frame_View fv = (Frame_View) view.getTag();

                    int index = frame_view_list.indexOf(fv);
                    Log.e("TTT", ""+index);
                    imageview.set_frame(index);

                    update_ms_info();
                    update_frames2();

                    imageview.invalidate();
                }
            });

            frame_view_list.add(frame_view_pro);
        }

        update_frames();
    }

    /**
     * The first call builds the views; later calls reuse them and only refresh thumbnails and
     * selection.
     */
    public void show() {
        if (!is_create) {
            create_frames();
            is_create = true;
        } else {
            update_frames();
        }

        mDialog.show();
    }

}
