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

/**
 * The text-colour button: it shows the text's solid colour, or its gradient with the dialog's
 * colours, count and direction.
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
        if (dialog == null) return;
        paint.setShader(null);
        if (dialog.text_gradient) {
            int[] colors = new int[dialog.gradient_color_size];
            System.arraycopy(dialog.gradient_colors, 0, colors, 0, colors.length);
            TextinputView.Text_Info info = new TextinputView.Text_Info();
            info.text_gradient_dir = dialog.text_gradient_dir;
            Rect line = info.dir_bound(new Rect(0, 0, getWidth(), getHeight()));
            paint.setShader(new LinearGradient(line.left, line.top, line.right, line.bottom, colors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(dialog.p.getColor());
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
