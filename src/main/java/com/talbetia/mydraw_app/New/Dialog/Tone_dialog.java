/*
 * Previews a tone change on the shared selection bitmap Global_Info.temp_select_bmp, then keeps or
 * reverts it when the dialog closes. A mutable copy of that bitmap is taken when the object is
 * built. Every change rebuilds the preview the same way, whether it comes from releasing a slider,
 * pressing Done in an edit field or picking a preset. The current bitmap is discarded, recopied
 * from that snapshot, passed to Global_Info.adjust_tone with all four current slider values, and
 * Global_Info.p_view1 is redrawn. Sliders and edit fields mirror each other, and on dismissal the
 * snapshot is either restored or recycled.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

/**
 * Wraps a styled Dialog rather than extending it. Callers construct it and then call show, and
 * everything after that runs in the dialog's view callbacks.
 */
public class Tone_dialog {
    private Context mContext;
    private Dialog mDialog;
    private Spinner spinner;
    private Button ok_btn;
    /**
     * Text fields for the three colour offsets (-255..255) and the gray amount (0..255). Each is
     * rewritten by its slider and, on Done, sets that slider back.
     */
    private EditText r_edit, g_edit, b_edit, gray_edit;
    private TextView r, g, b, gray;
    /**
     * Colour sliders run 0..510 with 255 meaning no change, so offset = progress - 255. The gray
     * slider runs 0..255 and is used as is.
     */
    private SeekBar r_seek, g_seek, b_seek, gray_seek;

    /**
     * Set only by the OK button, just before dismiss. Any other way of closing leaves it false,
     * and the dismiss listener then reverts the preview.
     */
    private boolean ok = false;
    /**
     * Runs as a field initializer, before the constructor body, so Global_Info.temp_select_bmp
     * must be non-null at construction. Every preview starts from a fresh copy of this snapshot,
     * so adjustments never stack on one another.
     */
    private Bitmap temp = Global_Info.temp_select_bmp.copy(Global_Info.temp_select_bmp.getConfig(), true);

    public Tone_dialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.tone_layout);
        // The transparent decor background, zero dim amount and top gravity leave the drawing view
        // beneath uncovered, so the preview in p_view1 stays visible while the dialog is open.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0.0f);


        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On cancel, the edited bitmap is recycled and the snapshot object itself, not a
                // copy, becomes the selection again. On OK, the edited bitmap stays and the
                // snapshot is recycled. Either way, one of the two bitmaps survives.
                if (!ok) {
                    Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp = temp;
                    Global_Info.p_view1.invalidate();
                } else {
                    temp.recycle();
                    Global_Info.p_view1.invalidate();
                }
            }
        });

        Window mWindow = mDialog.getWindow();
        WindowManager.LayoutParams mWp = mWindow.getAttributes();
        mWp.gravity = Gravity.TOP;
        mWindow.setAttributes(mWp);

        r_edit = mDialog.findViewById(R.id.R_edit);
        g_edit = mDialog.findViewById(R.id.G_edit);
        b_edit = mDialog.findViewById(R.id.B_edit);
        gray_edit = mDialog.findViewById(R.id.gray_edit);

        // The seek bars are looked up further down. This listener only reads them when the user
        // confirms input, which happens after the constructor has finished.
        r_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. The method returns false in every case, leaving
                // the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mDialog.setCanceledOnTouchOutside(false);
                    String str = "" + (v.getText());
                    // An empty field or a lone minus sign is read as 0, so parseInt is given a
                    // number.
                    if (str.length() == 0) {
                        str = "0";
                    }
                    if (str.compareTo("-") == 0) {
                        str = "0";
                    }
                    int r = Integer.parseInt(str);
                    // Shifts the value into slider units and clamps it to 0..510. For example,
                    // "-300" gives -45, which is clamped to 0, so the slider goes to its left end
                    // and the field is rewritten as "-255". "100" gives 355 and stays "100".
                    r += 255;
                    if (r < 0)
                        r = 0;
                    if (r > 510)
                        r = 510;
                    // setProgress also fires onProgressChanged, which writes the field. The
                    // setText below then writes the same clamped value again.
                    r_seek.setProgress(r);
                    r = r - 255;
                    v.setText("" + r);

                    // The bitmap is rebuilt only while Global_Info.state is 4; otherwise only the
                    // slider and field change. The old preview is recycled before its reference is
                    // replaced by a new copy of the snapshot.
                    if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                        // All four values are read back from the sliders, not from the parsed
                        // text, so the bitmap always matches what the sliders show.
                        r = r_seek.getProgress() - 255;
                        int g = g_seek.getProgress() - 255;
                        int b = b_seek.getProgress() - 255;
                        int gray = gray_seek.getProgress();
                        Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                        Global_Info.p_view1.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });
        g_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Touch-outside cancelling is switched off while the bitmap is rebuilt and
                    // switched back on afterwards. A cancel would revert to the snapshot.
                    mDialog.setCanceledOnTouchOutside(false);
                    String str = "" + (v.getText());
                    if (str.length() == 0) {
                        str = "0";
                    }
                    if (str.compareTo("-") == 0) {
                        str = "0";
                    }
                    int g = Integer.parseInt(str);
                    // Uses the same clamping as the red field. "255" maps to progress 510 and
                    // stays 255. "999" maps to 1254, is clamped to 510, and is shown as 255.
                    g += 255;
                    if (g < 0)
                        g = 0;
                    if (g > 510)
                        g = 510;
                    g_seek.setProgress(g);
                    g = g - 255;
                    v.setText("" + g);

                    if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                        int r = r_seek.getProgress() - 255;
                        g = g_seek.getProgress() - 255;
                        int b = b_seek.getProgress() - 255;
                        int gray = gray_seek.getProgress();
                        Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                        Global_Info.p_view1.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });
        b_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mDialog.setCanceledOnTouchOutside(false);
                    String str = "" + (v.getText());
                    if (str.length() == 0) {
                        str = "0";
                    }
                    if (str.compareTo("-") == 0) {
                        str = "0";
                    }
                    int b = Integer.parseInt(str);
                    // Blue is handled like red and green. "-255" maps to progress 0 and stays
                    // -255.
                    b += 255;
                    if (b < 0)
                        b = 0;
                    if (b > 510)
                        b = 510;
                    b_seek.setProgress(b);
                    b = b - 255;
                    v.setText("" + b);

                    if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                        int r = r_seek.getProgress() - 255;
                        int g = g_seek.getProgress() - 255;
                        b = b_seek.getProgress() - 255;
                        int gray = gray_seek.getProgress();
                        Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                        Global_Info.p_view1.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });
        gray_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mDialog.setCanceledOnTouchOutside(false);
                    String str = "" + (v.getText());
                    if (str.length() == 0) {
                        str = "0";
                    }
                    if (str.compareTo("-") == 0) {
                        str = "0";
                    }
                    // Values are kept to the gray slider's 0..255. Gray has no 255 offset, unlike
                    // the color channels.
                    int gray = Integer.parseInt(str);
                    // For example, 300 is stored as 255 and -5 as 0.
                    if (gray > 255)
                        gray = 255;
                    if (gray < 0)
                        gray = 0;
                    gray_seek.setProgress(gray);
                    v.setText("" + gray);

                    if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                        Global_Info.temp_select_bmp.recycle();
                        Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                        int r = r_seek.getProgress() - 255;
                        int g = g_seek.getProgress() - 255;
                        int b = b_seek.getProgress() - 255;
                        gray = gray_seek.getProgress();
                        Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                        Global_Info.p_view1.invalidate();
                    }
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });

        r = mDialog.findViewById(R.id.R_text);
        r_seek = mDialog.findViewById(R.id.R_seek);
        // The max is set before the progress because, under the default maximum of 100, a progress
        // of 255 would be clamped.
        r_seek.setMax(510);
        r_seek.setProgress(255);
        r_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs both for user drags and for setProgress calls from code, so presets
                // and the edit fields keep the text in step. The bitmap is not touched here.
                r_edit.setText("" + (progress - 255));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDialog.setCanceledOnTouchOutside(false);
                if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                    Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                    int r = r_seek.getProgress() - 255;
                    int g = g_seek.getProgress() - 255;
                    int b = b_seek.getProgress() - 255;
                    int gray = gray_seek.getProgress();
                    Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                    Global_Info.p_view1.invalidate();
                }
                mDialog.setCanceledOnTouchOutside(true);
            }
        });

        g = mDialog.findViewById(R.id.G_text);
        g_seek = mDialog.findViewById(R.id.G_seek);
        g_seek.setMax(510);
        g_seek.setProgress(255);
        g_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same mapping as red: progress 300 shows "45".
                g_edit.setText("" + (progress - 255));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Like the red slider, this rebuilds from the snapshot once on release, using all
                // four current values.
                mDialog.setCanceledOnTouchOutside(false);
                if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                    Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                    int r = r_seek.getProgress() - 255;
                    int g = g_seek.getProgress() - 255;
                    int b = b_seek.getProgress() - 255;
                    int gray = gray_seek.getProgress();
                    Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                    Global_Info.p_view1.invalidate();
                }
                mDialog.setCanceledOnTouchOutside(true);
            }
        });
        b = mDialog.findViewById(R.id.B_text);
        b_seek = mDialog.findViewById(R.id.B_seek);
        b_seek.setMax(510);
        b_seek.setProgress(255);
        b_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0, the left end, shows "-255".
                b_edit.setText("" + (progress - 255));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDialog.setCanceledOnTouchOutside(false);
                if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                    Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                    int r = r_seek.getProgress() - 255;
                    int g = g_seek.getProgress() - 255;
                    int b = b_seek.getProgress() - 255;
                    int gray = gray_seek.getProgress();
                    Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                    Global_Info.p_view1.invalidate();
                }
                mDialog.setCanceledOnTouchOutside(true);
            }
        });
        gray = mDialog.findViewById(R.id.Gray_text);
        gray_seek = mDialog.findViewById(R.id.GRAY_seek);
        // Here the progress is set before the max. A value of 0 is within the default range, so
        // the order does not matter for it.
        gray_seek.setProgress(0);
        gray_seek.setMax(255);
        gray_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Gray has no offset, so the field shows the progress unchanged.
                gray_edit.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDialog.setCanceledOnTouchOutside(false);
                // Rebuilds from the snapshot with the new gray amount and the unchanged colour
                // offsets.
                if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                    if (Global_Info.temp_select_bmp != null)
                        Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                    int r = r_seek.getProgress() - 255;
                    int g = g_seek.getProgress() - 255;
                    int b = b_seek.getProgress() - 255;
                    int gray = gray_seek.getProgress();
                    Global_Info.adjust_tone(Global_Info.temp_select_bmp, r, g, b, gray);
                    Global_Info.p_view1.invalidate();
                }
                mDialog.setCanceledOnTouchOutside(true);
            }
        });

        ok_btn = mDialog.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ok must be set before dismiss, because the dismiss listener reads it to decide
                // between keeping and reverting.
                ok = true;
                mDialog.dismiss();
            }
        });

        // Preset names. A selection's position picks the matching case in the switch below, so
        // this order must match the case numbers.
        String[] elements = {"General", "Night", "Dusk", "Evening", "Forest", "Magic", "Cave", "Cool", "Hot", "Sepia"};


        spinner = mDialog.findViewById(R.id.tone_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, elements);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDialog.setCanceledOnTouchOutside(false);
                if (Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                    Global_Info.temp_select_bmp.recycle();
                    // Each preset starts from the snapshot, so earlier slider edits are discarded
                    // rather than combined with it.
                    Global_Info.temp_select_bmp = temp.copy(temp.getConfig(), true);

                    // Each case applies its preset, then moves the colour sliders to offset + 255
                    // and sets the gray slider to its value as is. For Night, -117, -94 and -64
                    // become 138, 161 and 191. Moving sliders from code does not fire
                    // onStopTrackingTouch, so the bitmap is not rebuilt a second time; only the
                    // fields update, through onProgressChanged.
                    switch (position) {
                        case 0:
                            // General applies all zeros and returns every slider to its neutral
                            // position.
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, 0, 0, 0, 0);
                            r_seek.setProgress(255);
                            g_seek.setProgress(255);
                            b_seek.setProgress(255);
                            gray_seek.setProgress(0);
                            Global_Info.p_view1.invalidate();
                            break;

                        case 1:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -117, -94, -64, 255);
                            r_seek.setProgress(138);
                            g_seek.setProgress(161);
                            b_seek.setProgress(191);
                            gray_seek.setProgress(255);
                            Global_Info.p_view1.invalidate();
                            break;
                        case 2:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, 0, -34, -68, 34);
                            r_seek.setProgress(255);
                            g_seek.setProgress(221);
                            b_seek.setProgress(187);
                            gray_seek.setProgress(34);
                            Global_Info.p_view1.invalidate();
                            break;
                        case 3:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -40, -30, -34, 20);
                            r_seek.setProgress(215);
                            g_seek.setProgress(225);
                            b_seek.setProgress(221);
                            gray_seek.setProgress(20);
                            Global_Info.p_view1.invalidate();
                            break;
                        case 4:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -34, -51, -75, 34);
                            r_seek.setProgress(221);
                            g_seek.setProgress(204);
                            b_seek.setProgress(180);
                            gray_seek.setProgress(34);
                            Global_Info.p_view1.invalidate();
                            break;

                        case 5:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -85, -51, -51, 17);
                            r_seek.setProgress(170);
                            g_seek.setProgress(204);
                            b_seek.setProgress(204);
                            gray_seek.setProgress(17);
                            Global_Info.p_view1.invalidate();
                            break;

                        case 6:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -34, -51, -68, 85);
                            r_seek.setProgress(221);
                            g_seek.setProgress(204);
                            b_seek.setProgress(187);
                            gray_seek.setProgress(85);
                            Global_Info.p_view1.invalidate();
                            break;

                        case 7:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -51, -34, -17, 68);
                            r_seek.setProgress(204);
                            g_seek.setProgress(221);
                            b_seek.setProgress(238);
                            gray_seek.setProgress(68);
                            Global_Info.p_view1.invalidate();
                            break;

                        case 8:
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, 34, 0, -17, 0);
                            // Hot is the only preset with a positive offset: red 34 becomes
                            // progress 289.
                            r_seek.setProgress(289);
                            g_seek.setProgress(255);
                            b_seek.setProgress(238);
                            gray_seek.setProgress(0);
                            Global_Info.p_view1.invalidate();
                            break;

                        case 9:
                            // Sepia's offsets -34, -34 and -68 become 221, 221 and 187, and its
                            // gray value of 153 is used unchanged.
                            Global_Info.adjust_tone(Global_Info.temp_select_bmp, -34, -34, -68, 153);
                            r_seek.setProgress(221);
                            g_seek.setProgress(221);
                            b_seek.setProgress(187);
                            gray_seek.setProgress(153);
                            Global_Info.p_view1.invalidate();
                            break;
                    }
                }
                // Re-enabled whether or not a preset was applied, including when state is not 4.
                mDialog.setCanceledOnTouchOutside(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only displays the dialog. The snapshot was taken at construction, so changes to
     * Global_Info.temp_select_bmp made between construction and show are not part of it.
     */
    public void show() {

        mDialog.show();
    }

}
