/*
 * A single row in the layer list: it shows one Layer's thumbnail, opacity, visibility and blend
 * mode, and lets the user toggle visibility or pick a blend mode. The layout is inflated when the
 * view is constructed, but the ViewHolder and its listeners are built only on the first update(),
 * so the layer field must be set before update() runs. Row edits are written straight into the
 * Layer and then pushed to Global_Info.p_view1, which redraws bottom up. The row's highlight
 * depends on its layer's position in Layer_Manager.layers.
 */
package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talbetia.draw_app2.UI.layer_image_view;
import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.R;

public class Layer_View extends LinearLayout{
    public Layer layer;
    /**
     * Shared by every row and filled once from the first row's resources, so later rows reuse the
     * same "op:" prefix.
     */
    public static String op_str = null;
    private View convertView;
    public ViewHolder viewHolder;
    /**
     * The layout is inflated with this view as its parent, so convertView is this view and the
     * ViewHolder lookups search its children.
     */
    private void init() {
        layer = null;
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.layer_layout, this);
        if(op_str == null){
            op_str = getContext().getResources().getString(R.string.op)+":";
        }
    }
    /**
     * Returns -1 when the layer is null or no longer in Layer_Manager.layers.
     */
    public int get_index(){
        return Layer_Manager.layers.indexOf(layer);
    }
    /**
     * The first call creates the ViewHolder and attaches the listeners once; every call refreshes
     * the widgets from the current layer.
     */
    public void update(){
        Context context = getContext();
        if(viewHolder == null){
            viewHolder = new ViewHolder(convertView);
            viewHolder.eye_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After flipping the flag and redrawing the canvas, update() runs again so the
                    // eye icon matches the new state.
                    layer.visible =!layer.visible;
                    Global_Info.p_view1.draw_bottom_up();
                    Global_Info.p_view1.invalidate();
                    update();
                }
            });
            viewHolder.blend_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position is stored as the blend mode, so spinner entries must be
                    // listed in blend-mode order.
                    layer.blend_mode = position;
                    if(Global_Info.p_view1.enable_blend_view) {
                        Global_Info.p_view1.draw_bottom_up();
                        Global_Info.p_view1.invalidate();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
        int index = Layer_Manager.layers.indexOf(layer);
        // Alpha runs from 0 to 255 and uses integer division, so an alpha of 128 gives 12800/255 =
        // 50 and shows as "op:50%".
        viewHolder.alpha.setText(op_str+(layer.alpha*100/255)+"%");
        // The selected layer gets layout_bg2 as its background; every other row gets layout_bg.
        if(index == Layer_Manager.current_index){
            Drawable d = ContextCompat.getDrawable(context, R.drawable.layout_bg2);
            viewHolder.l.setBackground(d);
        }else{
            Drawable d = ContextCompat.getDrawable(context, R.drawable.layout_bg);
            viewHolder.l.setBackground(d);
        }
        if(layer.visible){
            Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_visibility_black_24dp);
            viewHolder.eye_btn.setImageDrawable(d);
        }else {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_visibility_off_black_24dp);
            viewHolder.eye_btn.setImageDrawable(d);
        }
        // This writes a static field, so the last row refreshed decides Layer.index.
        Layer.index = index;
        Bitmap bmp;
        // A layer with no undo steps shows its base image; otherwise the thumbnail comes from
        // final_bmp_temp.
        if(layer.undo_count == 0){
            bmp = layer.img;

        }else{
            bmp = layer.final_bmp_temp;
        }
        viewHolder.image_view.setImageBitmap(bmp);
        // The spinner is set to the stored mode, so a selection event writes back the same value.
        viewHolder.blend_spinner.setSelection(layer.blend_mode);
    }
    public Layer_View(Context context) {
        super(context);
        init();
    }

    public Layer_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Layer_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Looks up the row's child widgets once so update() can reuse them without searching again.
     */
    public class ViewHolder {
        public TextView alpha;
        public ImageButton eye_btn;
        public layer_image_view image_view;
        public LinearLayout l;
        public Spinner blend_spinner;
        public ViewHolder(View convertView){
            alpha = convertView.findViewById(R.id.op);
            eye_btn = convertView.findViewById(R.id.eye_btn);
            image_view = convertView.findViewById(R.id.layer_image_view);
            l = convertView.findViewById(R.id.layout_bg_select);
            blend_spinner = convertView.findViewById(R.id.blend_spinner);
            // Blend modes are not offered below API 28 (Android 9), so the spinner is hidden
            // there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                blend_spinner.setVisibility(View.GONE);
            }
        }
    }

}
