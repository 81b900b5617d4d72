/*
 * Edits the text gradient of the TextInput_dialog held in the static field dialog: how many colors
 * it uses, their direction and up to ten color values. Every control writes straight into that
 * dialog's fields, then redraws its text_btn preview and calls update_current_info, so changes
 * show while this dialog is still open. show takes a snapshot of those fields first. If the dialog
 * is dismissed without the ok button, the dismiss listener writes the snapshot back. Each color
 * slot is edited through the other dialog's colorPick_dialog, whose ok button is rebound every
 * time a slot is tapped.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.mydraw_app.R;

public class Text_Color_dialog {
    private Context mContext;
    private Dialog mDialog;
    /**
     * Marks the current session as confirmed; the dismiss listener reads it to decide whether to
     * restore the snapshot.
     */
    private boolean ok = false;
    private Spinner spinner;
    /**
     * Static and read from the constructor onward, so it must be assigned before a
     * Text_Color_dialog is built; every listener uses whatever this points to when its event
     * fires.
     */
    public static TextInput_dialog dialog;
    private Spinner dir_spinner;
    /**
     * Ten slots, matching the layout views color1 to color10, origin_colors and the range that
     * update_color_info copies from gradient_colors.
     */
    public Circle_Color_view[] color_btns = new Circle_Color_view[10];
    private Button ok_btn;
    /**
     * color_size, color_dir and origin_colors hold the values captured by update_color_info. The
     * dismiss listener writes them back when the edits are not confirmed.
     */
    private int color_size;
    private int color_dir;
    private int[] origin_colors = new int[10];
    /**
     * Wires every control once; later sessions reuse these listeners and only refresh the shown
     * values through update_color_info.
     */
    public Text_Color_dialog(final Context context){
        mContext = context;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.text_gradient);
        // A dim amount of 0 leaves the screen behind the dialog undarkened, and the TOP gravity
        // set below places the window at the top edge instead of the center.
        mDialog.getWindow().setDimAmount(0f);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
        // Runs on every dismissal, whether it comes from the ok button, the back key or a touch
        // outside; only an unconfirmed session restores.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(!ok){

                    dialog.gradient_color_size = color_size;
                    dialog.text_gradient_dir = color_dir;
                    // Copies element by element into the existing gradient_colors array, so any
                    // other holder of that array also sees the restored values.
                    for(int i = 0; i < origin_colors.length; i++){
                        dialog.gradient_colors[i] = origin_colors[i];
                    }
                    // Runs after size, direction and colors are all restored, so the preview and
                    // info reflect the full original state.
                    dialog.text_btn.invalidate();
                    dialog.update_current_info();
                }
            }
        });
        ok_btn = mDialog.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits are already applied live, so confirming only redraws and closes.
                dialog.text_btn.invalidate();
                mDialog.dismiss();
                // ok is set after dismiss(), and the restore in the dismiss listener depends on ok
                // already being true when that listener runs, so keep that order in mind when
                // changing either part.
                ok = true;
            }
        });
        spinner = mDialog.findViewById(R.id.size_spinner);
        // Spinner positions are offset by two from the color count: a size of 2 is position 0, and
        // a size of 5 is position 3.
        spinner.setSelection(dialog.gradient_color_size - 2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Inverse of the offset above: position 3 stores a size of 5.
                dialog.gradient_color_size = i + 2;
                dialog.text_btn.invalidate();
                dialog.update_current_info();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Slots 0 to 9 follow one pattern, with layout ids color1 to color10; only the index
        // differs between the ten blocks.
        color_btns[0] = mDialog.findViewById(R.id.color1);
        color_btns[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared picker preset to this slot's current color.
                final int color = color_btns[0].color;
                dialog.colorPick_dialog.show(color);
                // Replaces the picker's ok listener on each tap, so the slot tapped last receives
                // the picked color and no listener from an earlier slot survives.
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes the pick to both the swatch view and gradient_colors at the same
                        // index so the two stay in step, then refreshes the preview before closing
                        // the picker.
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[0].color = color;
                        color_btns[0].invalidate();
                        dialog.gradient_colors[0] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        // Same flow as slot 0, for index 1 and the view color2.
        color_btns[1] = mDialog.findViewById(R.id.color2);
        color_btns[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[1].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[1].color = color;
                        color_btns[1].invalidate();
                        dialog.gradient_colors[1] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        color_btns[2] = mDialog.findViewById(R.id.color3);
        color_btns[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[2].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[2].color = color;
                        color_btns[2].invalidate();
                        dialog.gradient_colors[2] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        color_btns[3] = mDialog.findViewById(R.id.color4);
        color_btns[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[3].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[3].color = color;
                        color_btns[3].invalidate();
                        dialog.gradient_colors[3] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        // Same flow for index 4 and the view color5.
        color_btns[4] = mDialog.findViewById(R.id.color5);
        color_btns[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[4].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[4].color = color;
                        color_btns[4].invalidate();
                        dialog.gradient_colors[4] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        color_btns[5] = mDialog.findViewById(R.id.color6);
        color_btns[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[5].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[5].color = color;
                        color_btns[5].invalidate();
                        dialog.gradient_colors[5] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        color_btns[6] = mDialog.findViewById(R.id.color7);
        color_btns[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[6].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[6].color = color;
                        color_btns[6].invalidate();
                        dialog.gradient_colors[6] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        color_btns[7] = mDialog.findViewById(R.id.color8);
        color_btns[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[7].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[7].color = color;
                        color_btns[7].invalidate();
                        dialog.gradient_colors[7] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        color_btns[8] = mDialog.findViewById(R.id.color9);
        color_btns[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[8].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[8].color = color;
                        color_btns[8].invalidate();
                        dialog.gradient_colors[8] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });
        // Last slot, index 9. color_btns and origin_colors both have exactly ten entries, so
        // another slot would need both arrays enlarged as well as a new block here.
        color_btns[9] = mDialog.findViewById(R.id.color10);
        color_btns[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int color = color_btns[9].color;
                dialog.colorPick_dialog.show(color);
                dialog.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int color = dialog.colorPick_dialog.getColor();
                        color_btns[9].color = color;
                        color_btns[9].invalidate();
                        dialog.gradient_colors[9] = color;
                        dialog.text_btn.invalidate();
                        dialog.update_current_info();
                        dialog.colorPick_dialog.dismiss();
                    }
                });
            }
        });

        dir_spinner = mDialog.findViewById(R.id.dir_spinner);
        // Unlike the size spinner, the direction value equals the spinner position with no offset.
        dir_spinner.setSelection(dialog.text_gradient_dir);
        dir_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the raw position, so the order of entries in dir_spinner decides what
                // each direction value means.
                dialog.text_gradient_dir = i;
                dialog.text_btn.invalidate();
                dialog.update_current_info();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Sets the swatches and spinners from the dialog's current fields and snapshots them for a
     * later cancel. It reads gradient_colors at indexes 0 to 9, so that array needs at least ten
     * entries.
     */
    public void update_color_info(){

        color_size = dialog.gradient_color_size;
        color_dir = dialog.text_gradient_dir;

        // The bound comes from color_btns, so all ten slots are captured even when
        // gradient_color_size is smaller.
        for(int i = 0; i< color_btns.length; i++){
            color_btns[i].color = dialog.gradient_colors[i];
            color_btns[i].invalidate();
            // Copies values into this object's own array, so later live edits to gradient_colors
            // leave the snapshot unchanged.
            origin_colors[i] = dialog.gradient_colors[i];
        }
        // If this changes the selection, the spinner listeners may fire and write back the same
        // values just read, which leaves the fields as they were.
        spinner.setSelection(dialog.gradient_color_size - 2);
        dir_spinner.setSelection(dialog.text_gradient_dir);
    }
    public void show(){
        // Cleared before each session so that an earlier confirmation does not block the restore
        // on a later cancel.
        ok = false;
        // The snapshot has to be taken before the dialog appears, because every control edits the
        // shared fields at once.
        update_color_info();

        mDialog.show();
    }
}
