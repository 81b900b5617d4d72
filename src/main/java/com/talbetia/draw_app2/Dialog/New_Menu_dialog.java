/*
 * Shows the main menu, where every entry first closes the menu and then starts another action. The
 * four actions are a save dialog, an image picker through load_img_tool, the Name_Dialog project
 * save, and a canvas resize. The static load_img_tool and imageview must be assigned before the
 * load and resize entries are used. A resize changes every frame, then redraws the view from the
 * current layer.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.talbetia.draw_app2.API.Get_Image;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.Frame_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class New_Menu_dialog
{
    /**
     * Shared by all instances. The load entry calls select_image on it without a null check.
     */
    public static Get_Image load_img_tool;
    private Dialog mDialog;
    private Context mContext;
    public static SelectView imageview;
    public New_Menu_dialog(Context c)
    {
        mContext = c;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.menu_layout);

        LinearLayout save_btn = mDialog.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each entry closes the menu before opening the next dialog, so only one of them
                // is on screen at a time.
                mDialog.dismiss();
                Save_Dialog save_dialog = new Save_Dialog(mContext);
                save_dialog.show();
            }
        });

        LinearLayout load_btn = mDialog.findViewById(R.id.load_btn);
        load_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                load_img_tool.select_image();
            }
        });

        LinearLayout save_btn2 = mDialog.findViewById(R.id.save_btn2);
        save_btn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                // Name_Dialog saves from its own static imageview, not from this class's field, so
                // both must point at the view being edited.
                Name_Dialog name_dialog = new Name_Dialog(mContext);
                name_dialog.show();
            }
        });

        LinearLayout resize = mDialog.findViewById(R.id.resize);
        resize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                // The resize dialog opens pre-filled with the last width and height stored in
                // canvas_info.
                Create_canvas_dialog create_canvas_dialog = new Create_canvas_dialog(mContext);
                create_canvas_dialog.set_width(New_Global.canvas_info.create_w);
                create_canvas_dialog.set_height(New_Global.canvas_info.create_h);
                create_canvas_dialog.set_resize_mode();

                // Receives the chosen size. Storing it in canvas_info means the next resize opens
                // with this size.
                create_canvas_dialog.get_action = new Create_canvas_dialog.ActionListener()
                {
                    @Override
                    public void get_create(int w, int h)
                    {
                        New_Global.canvas_info.create_w = w;
                        New_Global.canvas_info.create_h = h;

                        // Every frame is resized, not only the one on screen. A frame's current
                        // layer whose final_bmp is null then gets one from get_real_bitmap.
                        for(int i = 0; i < imageview.frames.size(); i++)
                        {
                            Frame_info frame = imageview.frames.get(i);
                            frame.resize(w,h);
                            New_Layer layer = frame.get_current_layer();
                            if(layer.final_bmp == null)
                                layer.final_bmp = layer.get_real_bitmap();
                        }

                        // After resizing, the view is pointed at the current layer's layer_bitmap
                        // and redrawn so the new size shows at once.
                        New_Layer layer = imageview.get_current_layer();
                        imageview.set_have_bitmap(false);
                        imageview.setImageBitmap(layer.layer_bitmap);
                        imageview.invalidate();
                    }
                };
                create_canvas_dialog.show();
            }
        });
    }

    public void show()
    {
        mDialog.show();
    }
}
