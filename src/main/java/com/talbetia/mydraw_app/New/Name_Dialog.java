package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.talbetia.mydraw_app.Global_Info;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Saves the older screen's drawing as a project: draw_app2's name dialog, with the frames and layers
 * of Layer_Manager and the palette of Global_Info.borders, in the folder that LoadActivity lists.
 */
public class Name_Dialog extends com.talbetia.draw_app2.Dialog.Name_Dialog {
    public Name_Dialog(Context c) {
        super(c);
    }

    @Override
    protected File drawer_folder() {
        File folder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Drawer_folder");
        else
            folder = mContext.getExternalFilesDir("Drawer_folder");
        if (!folder.exists())
            folder.mkdir();
        return folder;
    }

    @Override
    protected void write_layers(OutputStream fs, ArrayList<String> info) throws IOException {
        // get_real_bitmap replays the undo entries of Layer.index in Layer_Manager.undo_stack, so
        // both point at the layer being written and are put back afterwards.
        int now_index = Layer.index;
        ArrayList<Layer_Manager.Undo_Info> now_stack = Layer_Manager.undo_stack;
        for (int i = 0; i < Layer_Manager.frames.size(); i++) {
            Frame_info frame = Layer_Manager.frames.get(i);
            Layer_Manager.undo_stack = frame.undo_stack;
            for (int j = 0; j < frame.layers.size(); j++) {
                Layer layer = frame.layers.get(j);
                Layer.index = j;
                Bitmap bmp = layer.get_real_bitmap();
                byte[] bits = Layer.getBytes(bmp);
                bmp.recycle();
                info.add(layer.alpha + " " + layer.blend_mode + " " + layer.visible + " " + bits.length + " " + i);
                fs.write(bits);
            }
        }
        Layer.index = now_index;
        Layer_Manager.undo_stack = now_stack;
        String color_str = "C ";
        for (int i = 1; i <= 6; i++) {
            color_str += Global_Info.borders[i].color + " ";
        }
        info.add(color_str);
    }
}
