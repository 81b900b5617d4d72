package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talbetia.draw_app2.Object.Frame_info;
import com.talbetia.mydraw_app.R;

public class Frame_View extends LinearLayout {

    private android.view.View convertView;
    public layer_image_view frame;
    public TextView info_text;
    private LinearLayout layout_bg;
    public Frame_info info;


    /**
     * Inflating with this as root attaches the layout, so the lookups find its children. Every
     * constructor calls init, so the fields are set before use.
     */
    private void init(){
        //XML로 작성한 화면 설정을 가져오기 위해서 inflater를 사용한다.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.frame_view, this);

        //xml에서 선언한 레이아웃 id를 사용하기 위해서는 inflate한 converView로 findViewById를 사용한다.
        frame = (layer_image_view)convertView.findViewById(R.id.frame_image_view);
        layout_bg = convertView.findViewById(R.id.layout_bg_select);
        info_text = convertView.findViewById(R.id.play_ms);

    }

    /**
     * Swaps the background of the inner layout, not of this view: layout_bg2 when selected,
     * layout_bg otherwise.
     */
    public void set_select(boolean is_select){

        Drawable dr;
        if(is_select){
            dr = ContextCompat.getDrawable(getContext(), R.drawable.layout_bg2);  // 그림파일을 Drawable 로 가져오기
            layout_bg.setBackground(dr);                                              // Linearlayout setting
        }
        else{
            dr = ContextCompat.getDrawable(getContext(), R.drawable.layout_bg);  // 그림파일을 Drawable 로 가져오기
            layout_bg.setBackground(dr);
        }

    }


    /**
     * Shows info's thumbnail and play time. The thumbnail is set anew each time, because the old
     * one is recycled when it is replaced.
     */
    public void update(){
        if(info == null) return;
        frame.setImageBitmap(info.final_result);
        info_text.setText(info.play_ms + " ms");
    }

    public Frame_View(Context context) {
        super(context);
        init();
    }

    public Frame_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Frame_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
