/*
 * Asks for a project name and saves the current drawing as two files in the project folder. The
 * first is a ".proj" file holding every layer's bytes back to back. The second is an "info_<name>"
 * text file with one line per layer plus a colour line. Saving reads frames and layers from the
 * static imageview, so it must be set before the save button is pressed. If a ".proj" file with
 * that name already exists, a yes/no alert asks before overwriting. save_project always runs
 * first, and save_info runs only when save_project returned its lines.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class Name_Dialog
{
    /**
     * Static, so the last name the user saved under is pre-filled the next time any Name_Dialog
     * opens.
     */
    private static String default_name = "Paint0000";
    /**
     * Shared by every instance and read by write_layers. A null value here makes saving throw.
     */
    public static SelectView imageview;
    private Dialog mDialog;
    private EditText name_input;
    /**
     * Holds the typed name while the overwrite alert is open, because the alert's listener reads
     * it only after the user answers.
     */
    private String temp_name;
    protected Context mContext;
    public Name_Dialog(Context c)
    {
        mContext = c;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.input_name_layout);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {

            }
        });
        name_input = mDialog.findViewById(R.id.project_name);
        name_input.setText(default_name);
        Button save_btn = mDialog.findViewById(R.id.ok_btn);
        save_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops an outside touch from closing the dialog during a save or the overwrite
                // prompt. Each finished path turns this back on.
                mDialog.setCanceledOnTouchOutside(false);

                String name = name_input.getText().toString();
                File drawer_folder = drawer_folder();

                // Only the ".proj" file is checked, so an "info_" file left on its own does not
                // trigger the overwrite prompt.
                File project = new File(drawer_folder, name + ".proj");
                if (project.exists())
                {
                    temp_name = name;
                    DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int w)
                        {
                            switch (w)
                            {
                                case Dialog.BUTTON_POSITIVE://Yes button clicked
                                    default_name = "" + temp_name;
                                    ArrayList<String> data = save_project(temp_name+".proj");
                                    mDialog.setCanceledOnTouchOutside(true);
                                    // The && skips save_info when save_project returned null. On
                                    // either failure the name dialog stays open so the user can
                                    // try again.
                                    if (data != null && save_info("info_" + temp_name, data))
                                    {
                                        mDialog.dismiss();
                                        Toast.makeText(mContext,"Save Succeful", Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(mContext,"Save failed", Toast.LENGTH_SHORT).show();
                                    break;
                                // Declining the overwrite leaves the name dialog open with the
                                // typed name, so another name can be entered.
                                case Dialog.BUTTON_NEGATIVE://No button clicked
                                    mDialog.setCanceledOnTouchOutside(true);
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    String over_write = mContext.getResources().getString(R.string.over_write);
                    String dialog_positive = mContext.getResources().getString(R.string.dialog_positive);
                    String dialog_negative = mContext.getResources().getString(R.string.dialog_negative);
                    AlertDialog alert = builder.setMessage(over_write).setPositiveButton(dialog_positive,dialog)
                            .setNegativeButton(dialog_negative, dialog).create();
                    // The user must pick yes or no. A touch outside cannot close the alert and
                    // leave the save in an unknown state.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                } else
                {
                    // The default name is updated before saving, so it changes even when the save
                    // then fails.
                    default_name = "" + name;
                    ArrayList<String> data = save_project(name+".proj");
                    mDialog.setCanceledOnTouchOutside(true);
                    if (data != null && save_info("info_" + name, data))
                    {
                        mDialog.dismiss();
                        Toast.makeText(mContext,"Save Succeful", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(mContext,"Save failed", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Replaces any existing file and writes each entry followed by "\n". No extension is added to
     * the name. Returns false when the write failed.
     */
    private boolean save_info(String path, ArrayList<String> data)
    {
        // For example, the name "Paint0000" gives the info file "info_Paint0000", next to
        // "Paint0000.proj".
        File project = new File(drawer_folder(), path);
        if (project.exists())
            project.delete();
        boolean saved = true;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(project)))
        {
            for(int i = 0; i < data.size(); i++)
            {
                out.write(data.get(i) + "\n");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            saved = false;
        }
        // The scan is requested whether or not the write succeeded, and its completion callback
        // does nothing.
        MediaScannerConnection.scanFile(mContext, new String[]{project.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
        return saved;
    }

    /**
     * Writes the raw bytes of every layer of every frame back to back, with no separators. The
     * returned lines give each block's length so the blocks can be split apart again. Each line
     * has the form "alpha blend visible byteCount frameIndex". For example, a 5000-byte layer in
     * frame 2 gives a line ending "5000 2". A failed write gives null and leaves no file.
     */
    private ArrayList<String> save_project(String path)
    {
        ArrayList<String> info = new ArrayList<>();
        File project = new File(drawer_folder(), path);
        if (project.exists())
            project.delete();
        // On any exception the partly written file is deleted and null is returned instead of the
        // partial line list.
        try (FileOutputStream fs = new FileOutputStream(project))
        {
            write_layers(fs, info);
            fs.flush();

        } catch (Exception e)
        {
            e.printStackTrace();
            project.delete();
            info = null;
        }
        MediaScannerConnection.scanFile(mContext, new String[]{project.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
        return info;
    }

    /**
     * The folder that projects are written to, made when it is missing.
     */
    protected File drawer_folder()
    {
        // From API 23 the app's own external files directory is used. Older versions use a folder
        // under the public DCIM directory. mkdir creates only the last folder level.
        File drawer_folder;
        String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            drawer_folder = mContext.getExternalFilesDir("Drawer_folder");
        else
            drawer_folder = new File(dcimPath + "/Drawer_folder");

        if (!drawer_folder.exists())
            drawer_folder.mkdir();
        return drawer_folder;
    }

    /**
     * Writes each layer's PNG to fs and its line to info, then the colour line.
     */
    protected void write_layers(OutputStream fs, ArrayList<String> info) throws IOException
    {
            // set_frame changes the view's current frame while the layers are read, so the frame
            // the user was on is saved here and restored at the end.
            int now_frame = imageview.frame_index;
            int frames_size = imageview.frames.size();
            for(int i = 0; i < frames_size; i++)
            {
                // Each frame is made current before its layers are read through imageview.layers,
                // so the frame index on each line matches the bytes written.
                imageview.set_frame(i);
                for(int j = 0; j < imageview.layers.size(); j++)
                {
                    New_Layer layer = imageview.layers.get(j);
                    Bitmap bmp = layer.get_real_bitmap();
                    byte[] bits = New_Layer.getBytes(bmp);
                    // The bitmap is not used after its bytes are taken.
                    bmp.recycle();
                    String layer_str = layer.layer_alpha + " " + layer.blend_mode + " " + layer.visible + " " + bits.length + " " + i;
                    info.add(layer_str);
                    // Blocks are written in the same order as their lines, so a block's offset is
                    // the sum of the earlier lengths. For example, lengths 5000 then 3000 put the
                    // second block at bytes 5000 to 7999.
                    fs.write(bits);
                }
            }

            // The colour line skips index 0 and puts a space after each colour. For example, four
            // colours a, b, c, d give "C b c d ". With one colour or none, it is just "C ".
            String color_str = "C ";
            int color_size = New_Global.settings.colors.length;
            for(int i = 1; i < color_size; i++)
            {
                color_str += New_Global.settings.colors[i];
                color_str += " ";
            }
            info.add(color_str);
            imageview.set_frame(now_frame);
    }



    public void show()
    {
        mDialog.show();
    }
}
