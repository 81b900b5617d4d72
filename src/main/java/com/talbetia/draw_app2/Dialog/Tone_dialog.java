/*
 * Shows a dialog that tints and desaturates the bitmap held in the shared SelectView's
 * select_bitmap, previewing each change on that view. A snapshot of the bitmap is taken when the
 * object is built. Every edit (a typed value, a finger lifted from a slider, or a preset picked in
 * the spinner) recycles the current bitmap, copies the snapshot again and runs adjust_tone with
 * the four slider values, so adjustments never stack. The three channel sliders hold a signed
 * offset of -255..255 as progress 0..510, while the gray slider holds 0..255 directly. On dismiss
 * the snapshot replaces the edited bitmap unless OK was pressed; after OK the snapshot is recycled
 * instead.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbetia.draw_app2.UI.Color_Seek;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class Tone_dialog {
    private Context  mContext;
    private Dialog mDialog;
    private EditText r_edit, g_edit, b_edit, gray_edit;
    private TextView r, g, b, gray;
    private Spinner spinner;
    // Copy of the original selection, restored on dismiss unless confirmed
    private Bitmap temp = imageview.select_bitmap.copy(imageview.select_bitmap.getConfig(),true);
    /**
     * Set only by the OK button; the dismiss listener reads it to decide between keeping the
     * edited bitmap and restoring temp.
     */
    private boolean ok = false;
    private Color_Seek r_seek, g_seek, b_seek, gray_seek;
    /**
     * Static and read by the temp field initializer, which runs before the constructor body, so it
     * and its select_bitmap must be assigned before any Tone_dialog is created.
     */
    public static SelectView imageview;
    private Button ok_btn;

    public Tone_dialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.tone_layout);
        // A transparent background and zero dim amount leave the image behind the dialog
        // undarkened while the preview is shown.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0.0f);

        // Dismissal by OK, back, or an outside touch all end up here, so this is the single place
        // where the edit is kept or rolled back.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!ok){
                    // Cancel path: the edited bitmap is freed and the untouched snapshot becomes
                    // the selection again.
                    imageview.select_bitmap.recycle();
                    imageview.select_bitmap = temp;
                    imageview.invalidate();
                }else{
                    // Confirm path: the edited bitmap stays as the selection and only the backup
                    // is freed.
                    temp.recycle();
                    imageview.invalidate();
                }
            }
        });

        Window win = mDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Pins the dialog to the top of the screen.
        params.gravity = Gravity.TOP;
        win.setAttributes(params);

        r_edit = mDialog.findViewById(R.id.R_edit);
        g_edit = mDialog.findViewById(R.id.G_edit);
        b_edit = mDialog.findViewById(R.id.B_edit);
        gray_edit = mDialog.findViewById(R.id.gray_edit);
        r_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action applies the typed value; other editor actions fall through
                // to the return below.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    // Outside-touch cancelling is turned off while the bitmap is rebuilt and
                    // turned back on once the rebuild is done.
                    mDialog.setCanceledOnTouchOutside(false);
                    String text = v.getText()+"";
                    // An empty field or a lone minus sign is treated as zero, so parseInt receives
                    // a number.
                    if(text.length() ==0){
                        text = "0";
                    }
                    if(text.compareTo("-") ==0){
                        text = "0";
                    }
                    int progress = Integer.parseInt(text);
                    // Converts the signed offset to slider progress and clamps it to 0..510. For
                    // example, typing 300 gives 555, which is clamped to 510, and the field is
                    // rewritten as 255. Typing -300 gives -45, which is clamped to 0 and shown as
                    // -255.
                    progress = progress+255;
                    if(progress<0){
                        progress = 0;
                    }
                    if(progress>510){
                        progress = 510;
                    }
                    r_seek.setProgress(progress);
                    progress = progress-255;
                    v.setText(progress+"");
                    // Starts again from the snapshot so the new values replace earlier adjustments
                    // rather than add to them. All four sliders are read, not just the one this
                    // field controls.
                    if(imageview.select_bitmap !=null){
                        imageview.select_bitmap.recycle();
                        // The copy is made mutable so adjust_tone can write pixels into it.
                        imageview.select_bitmap = temp.copy(temp.getConfig(),true);
                        int r = r_seek.getProgress() -255;
                        int g = g_seek.getProgress() -255;
                        int b = b_seek.getProgress() -255;
                        int gray = gray_seek.getProgress();
                        adjust_tone(imageview.select_bitmap, r,g,b,gray);
                        imageview.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                    v.clearFocus();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });

        // Same parsing, clamping and rebuild as the red field, applied to the green slider.
        g_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mDialog.setCanceledOnTouchOutside(false);
                    String text = v.getText()+"";
                    if(text.length() ==0){
                        text = "0";
                    }
                    if(text.compareTo("-") ==0){
                        text = "0";
                    }
                    int progress = Integer.parseInt(text);
                    progress = progress+255;
                    if(progress<0){
                        progress = 0;
                    }
                    if(progress>510){
                        progress = 510;
                    }
                    g_seek.setProgress(progress);
                    progress = progress-255;
                    v.setText(progress+"");
                    if(imageview.select_bitmap !=null){
                        imageview.select_bitmap.recycle();
                        imageview.select_bitmap = temp.copy(temp.getConfig(),true);
                        int r = r_seek.getProgress() -255;
                        int g = g_seek.getProgress() -255;
                        int b = b_seek.getProgress() -255;
                        int gray = gray_seek.getProgress();
                        adjust_tone(imageview.select_bitmap, r,g,b,gray);
                        imageview.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                    v.clearFocus();
                }
                return false;
            }
        });

        // Same parsing, clamping and rebuild as the red field, applied to the blue slider.
        b_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mDialog.setCanceledOnTouchOutside(false);
                    String text = v.getText()+"";
                    if(text.length() ==0){
                        text = "0";
                    }
                    if(text.compareTo("-") ==0){
                        text = "0";
                    }
                    int progress = Integer.parseInt(text);
                    progress = progress+255;
                    if(progress<0){
                        progress = 0;
                    }
                    if(progress>510){
                        progress = 510;
                    }
                    b_seek.setProgress(progress);
                    progress = progress-255;
                    v.setText(progress+"");
                    if(imageview.select_bitmap !=null){
                        imageview.select_bitmap.recycle();
                        imageview.select_bitmap = temp.copy(temp.getConfig(),true);
                        int r = r_seek.getProgress() -255;
                        int g = g_seek.getProgress() -255;
                        int b = b_seek.getProgress() -255;
                        int gray = gray_seek.getProgress();
                        adjust_tone(imageview.select_bitmap, r,g,b,gray);
                        imageview.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                    v.clearFocus();
                }
                return false;
            }
        });

        // The gray field has no 255 shift because the gray slider's progress is the value itself.
        // Entries above 255 are capped, so 400 becomes 255.
        gray_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mDialog.setCanceledOnTouchOutside(false);
                    String text = v.getText()+"";
                    if(text.length() ==0){
                        text = "0";
                    }
                    if(text.compareTo("-") ==0){
                        text = "0";
                    }
                    int progress = Integer.parseInt(text);
                    if(progress>255){
                        progress = 255;
                    }
                    gray_seek.setProgress(progress);
                    v.setText(progress+"");
                    if(imageview.select_bitmap !=null){
                        imageview.select_bitmap.recycle();
                        imageview.select_bitmap = temp.copy(temp.getConfig(),true);
                        int r = r_seek.getProgress() -255;
                        int g = g_seek.getProgress() -255;
                        int b = b_seek.getProgress() -255;
                        int gray = gray_seek.getProgress();
                        adjust_tone(imageview.select_bitmap, r,g,b,gray);
                        imageview.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                    v.clearFocus();
                }
                return false;
            }
        });

        // Progress 255 marks a zero offset on the 0..510 scale. While dragging, progress_update
        // only mirrors the signed offset into the text field; the image is recomputed once, in
        // finger_up.
        r_seek = mDialog.findViewById(R.id.R_seek);
        r_seek.color = Color.RED;
        r_seek.action = new Color_Seek.Action() {
            @Override
            public void progress_update(int progress, boolean touch) {
                r_edit.setText((progress-255)+"");
            }

            @Override
            public void finger_up() {
                process();
            }
        };
        r_seek.set_max(510);
        r_seek.setProgress(255);
        r_seek.invalidate();

        g_seek = mDialog.findViewById(R.id.G_seek);
        g_seek.color = Color.GREEN;
        g_seek.action = new Color_Seek.Action() {
            @Override
            public void progress_update(int progress, boolean touch) {
                g_edit.setText((progress-255)+"");
            }

            @Override
            public void finger_up() {
                process();
            }
        };
        g_seek.set_max(510);
        g_seek.setProgress(255);
        g_seek.invalidate();

        b_seek = mDialog.findViewById(R.id.B_seek);
        b_seek.color = Color.BLUE;
        b_seek.action = new Color_Seek.Action() {
            @Override
            public void progress_update(int progress, boolean touch) {
                b_edit.setText((progress-255)+"");
            }

            @Override
            public void finger_up() {
                process();
            }
        };
        b_seek.set_max(510);
        b_seek.setProgress(255);
        b_seek.invalidate();

        // Gray starts at 0, which leaves colours unchanged in adjust_tone.
        gray_seek = mDialog.findViewById(R.id.GRAY_seek);
        gray_seek.color = Color.GRAY;
        gray_seek.action = new Color_Seek.Action() {
            @Override
            public void progress_update(int progress, boolean touch) {
                gray_edit.setText((progress)+"");
            }

            @Override
            public void finger_up() {
                process();
            }
        };
        gray_seek.set_max(255);
        gray_seek.setProgress(0);
        gray_seek.invalidate();

        ok_btn = mDialog.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before dismiss, because the dismiss listener reads it.
                ok = true;
                mDialog.dismiss();
            }
        });

        // Preset names indexed by spinner position. The switch below maps each position to fixed
        // channel offsets and a gray amount.
        String[] list = {"General","Night","Dusk","Evening","Forest","Magic","Cave","Cool","Hot","Sepia"};
        spinner = mDialog.findViewById(R.id.tone_spinner);
        spinner.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, list));
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDialog.setCanceledOnTouchOutside(false);
                if( imageview.select_bitmap != null){
                    imageview.select_bitmap.recycle();
                    imageview.select_bitmap = temp.copy(temp.getConfig(),true);
                    // Each preset applies its values to a fresh copy of the snapshot, then moves
                    // the sliders to offset + 255 so later tweaks start from the preset. For
                    // example, Night's red -117 becomes progress 138 and Hot's red 34 becomes 289.
                    switch (position){
                        case 0:
                            // All zeros reproduces the snapshot unchanged, and the sliders return
                            // to their starting positions.
                            adjust_tone(imageview.select_bitmap,0,0,0,0);
                            r_seek.setProgress(255);
                            g_seek.setProgress(255);
                            b_seek.setProgress(255);
                            gray_seek.setProgress(0);
                            imageview.invalidate();
                            break;
                        case 1:
                            adjust_tone(imageview.select_bitmap,-117,-94,-64,255);
                            r_seek.setProgress(138);
                            g_seek.setProgress(161);
                            b_seek.setProgress(191);
                            gray_seek.setProgress(255);
                            imageview.invalidate();
                            break;
                        case 2:
                            adjust_tone(imageview.select_bitmap,0,-34,-68,34);
                            r_seek.setProgress(255);
                            g_seek.setProgress(221);
                            b_seek.setProgress(187);
                            gray_seek.setProgress(34);
                            imageview.invalidate();
                            break;
                        case 3:
                            adjust_tone(imageview.select_bitmap,-40,-30,-34,20);
                            r_seek.setProgress(215);
                            g_seek.setProgress(225);
                            b_seek.setProgress(221);
                            gray_seek.setProgress(20);
                            imageview.invalidate();
                            break;
                        case 4:
                            adjust_tone(imageview.select_bitmap,-34,-51,-75,34);
                            r_seek.setProgress(221);
                            g_seek.setProgress(204);
                            b_seek.setProgress(180);
                            gray_seek.setProgress(34);
                            imageview.invalidate();
                            break;
                        case 5:
                            adjust_tone(imageview.select_bitmap,-85,-51,-51,17);
                            r_seek.setProgress(170);
                            g_seek.setProgress(204);
                            b_seek.setProgress(204);
                            gray_seek.setProgress(17);
                            imageview.invalidate();
                            break;
                        case 6:
                            adjust_tone(imageview.select_bitmap,-34,-51,-68,85);
                            r_seek.setProgress(221);
                            g_seek.setProgress(204);
                            b_seek.setProgress(187);
                            gray_seek.setProgress(85);
                            imageview.invalidate();
                            break;
                        case 7:
                            adjust_tone(imageview.select_bitmap,-51,-34,-17,68);
                            r_seek.setProgress(204);
                            g_seek.setProgress(221);
                            b_seek.setProgress(238);
                            gray_seek.setProgress(68);
                            imageview.invalidate();
                            break;
                        case 8:
                            adjust_tone(imageview.select_bitmap,34,0,-17,0);
                            r_seek.setProgress(289);
                            g_seek.setProgress(255);
                            b_seek.setProgress(238);
                            gray_seek.setProgress(0);
                            imageview.invalidate();
                            break;
                        case 9:
                            adjust_tone(imageview.select_bitmap,-34,-34,-68,153);
                            r_seek.setProgress(221);
                            g_seek.setProgress(221);
                            b_seek.setProgress(187);
                            gray_seek.setProgress(153);
                            imageview.invalidate();
                            break;
                    }
                }
                mDialog.setCanceledOnTouchOutside(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void show(){
        mDialog.show();
    }

    /**
     * Recomputes the preview from the snapshot using the current slider values. Every slider calls
     * it when a finger is lifted, and it follows the same rebuild sequence as the text-field
     * handlers.
     */
    private void process (){
        mDialog.setCanceledOnTouchOutside(false);
        if(imageview.select_bitmap !=null){
            imageview.select_bitmap.recycle();
            imageview.select_bitmap = temp.copy(temp.getConfig(),true);
            int r = r_seek.getProgress() -255;
            int g = g_seek.getProgress() -255;
            int b = b_seek.getProgress() -255;
            int gray = gray_seek.getProgress();
            adjust_tone(imageview.select_bitmap, r,g,b,gray);
            imageview.invalidate();
        }
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Recolours image in place. Each channel moves from its own value toward the pixel's luminance
     * by contrast/255, then red, green and blue are added as offsets on the 0..255 scale, and the
     * result is clamped with alpha kept. The blend simplifies to old + c * (lum - old), so
     * contrast 0 leaves the colour as it is and 255 gives full gray. The bitmap must be mutable
     * for setPixels; the callers here pass copies made with the mutable flag set.
     */
    public void adjust_tone(Bitmap image, int red, int green, int blue, int contrast) {

        // Scales offsets and contrast to fractions, e.g. an offset of -255 becomes -1.0 and a
        // contrast of 255 becomes 1.0.
        float r = red / 255f;
        float g = green / 255f;
        float b = blue / 255f;
        float c = contrast / 255f;

        int width = image.getWidth();
        int height = image.getHeight();

        // Reads the whole bitmap into one row-major array with stride width, so each pixel sits at
        // y * width + x.
        int[] pixels = new int[width*height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        for(int x=0; x<width; x++) {
            for(int y=0; y<height; y++) {
                int index = y * width + x;

                // Alpha is read only so it can be written back unchanged.
                int oldA = Color.alpha(pixels[index]);
                int oldR = Color.red(pixels[index]);
                int oldG = Color.green(pixels[index]);
                int oldB = Color.blue(pixels[index]);

                // Luminance from the weights 0.299, 0.587 and 0.114, normalised to 0..1. For
                // example, the pixel (200, 100, 50) gives 124.2 / 255.
                double brightness = (0.299 * oldR+ 0.587 * oldG+ 0.114 * oldB) / 255;

                // With contrast 255 (c = 1) the (c - 1) term cancels the channel's own value, so
                // every channel becomes the luminance. For (200, 100, 50) with a red offset of 34,
                // red is round(124.2 + 34) = 158, while green and blue are 124.
                int newR = (int)Math.round(((brightness + (brightness - oldR / 255.0) * (c - 1.0)) + r) * 255); //Red
                int newG = (int)Math.round(((brightness + (brightness - oldG / 255.0) * (c - 1.0)) + g) * 255); //Green
                int newB = (int)Math.round(((brightness + (brightness - oldB / 255.0) * (c - 1.0)) + b) * 255); //Blue

                // Offsets of up to ±255 can push a channel outside 0..255, so each channel is
                // clamped before being packed.
                newR = Math.min(255, Math.max(0, newR));
                newG = Math.min(255, Math.max(0, newG));
                newB = Math.min(255, Math.max(0, newB));

                pixels[index] = Color.argb(oldA, newR, newG, newB);
            }
        }

        // Writes all pixels back in one call, using the same layout as the read.
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }



}
