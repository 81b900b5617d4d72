package com.talbetia.mydraw_app.New;

/**
 * What ColorPickerDialog reports: a colour confirmed with OK, or the dialog cancelled.
 */
public interface OnColorPickerListener {
    void onColorChange(ColorPickerDialog dialog, int color);
    void onColorCancel(ColorPickerDialog dialog);
    void onColorConfirm(ColorPickerDialog dialog, int color);
}
