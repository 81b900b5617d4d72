package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talbetia.draw_app2.Dialog.TextInput_dialog;
import com.talbetia.mydraw_app.Global_Info;

import java.util.Arrays;

/**
 * The text-colour button: it shows the text's solid colour, or its gradient with the dialog's
 * colours, count and direction (on the older screen, Global_Info's).
 */
public class shader_btn extends View {
    public TextInput_dialog dialog;
    private Paint paint = new Paint();

    public shader_btn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a dialog the button is the older text dialog's, whose colours are in Global_Info.
        boolean old = dialog == null;
        paint.setShader(null);
        if (old ? Global_Info.text_gradient : dialog.text_gradient) {
            int[] colors = old ? Arrays.copyOf(Global_Info.gradient_colors, Global_Info.gradient_color_size)
                    : Arrays.copyOf(dialog.gradient_colors, dialog.gradient_color_size);
            TextinputView.Text_Info info = new TextinputView.Text_Info();
            info.text_gradient_dir = old ? Global_Info.text_gradient_dir : dialog.text_gradient_dir;
            Rect line = info.dir_bound(new Rect(0, 0, getWidth(), getHeight()));
            paint.setShader(new LinearGradient(line.left, line.top, line.right, line.bottom, colors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(old ? Global_Info.text_color : dialog.p.getColor());
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
