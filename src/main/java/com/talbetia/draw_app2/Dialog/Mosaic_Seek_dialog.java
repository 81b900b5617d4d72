/*
 * Previews a mosaic (type 0) or a blur (any other type) on the shared SelectView's selection
 * bitmap, with a seek bar or a typed number setting the strength. The constructor keeps an
 * untouched copy in temp. Every preview recycles the current select_bitmap, copies temp again and
 * applies the effect at progress+min. OK keeps the result and recycles temp, while any other
 * dismissal hands temp back to the view. set_type chooses the effect and its range: 4 to 100 for
 * mosaic, 1 to 25 for blur.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class Mosaic_Seek_dialog {

    private Dialog mDialog;
   public static SelectView imageview;
    private Context mContext;
    private Button btn;
    private SeekBar seekBar;
    private EditText editText;
    private TextView info;


    /**
     * The seek bar starts at 0, so min is added to its progress to get the strength; max caps
     * typed numbers.
     */
    private int min=4;
    public int max=100;
    private  int type=0;
    private boolean ok=false;
    /**
     * When true, the mosaic leaves transparent pixels alone and takes each block's colour from an
     * opaque pixel, so the selection's outline keeps its shape.
     */
    public boolean non_shape=false;

    /**
     * Original pixels; each preview starts again from this copy.
     */
    private Bitmap temp;


    public Mosaic_Seek_dialog(Context context){

        // imageview and its select_bitmap are dereferenced here, so both must be set before
        // construction.
        temp=imageview.select_bitmap.copy(imageview.select_bitmap.getConfig(),true);

        this.mContext=context;
        this.mDialog=new Dialog(mContext);
        mDialog.setContentView(R.layout.seek_layout);
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        mDialog.getWindow().setDimAmount(0);
        Window window=mDialog.getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();

        layoutParams.gravity= Gravity.TOP;
        window.setAttributes(layoutParams);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel: the preview is dropped and temp becomes the view's bitmap, so it is not
                // recycled here.
                if(!ok){
                    if(imageview.select_bitmap!=null)
                     imageview.select_bitmap.recycle();
                     imageview.select_bitmap=temp;
                     imageview.invalidate();
                }else{

                    // OK: the previewed bitmap stays and the original is no longer needed.
                    temp.recycle();
                    imageview.invalidate();
                }
            }
        });
        info=mDialog.findViewById(R.id.text_info);
        seekBar=mDialog.findViewById(R.id.dialog_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label changes; the effect itself runs once in
                // onStopTrackingTouch.
                if(fromUser){
                    int number=seekBar.getProgress()+min;
                    info.setText(""+number);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Outside touches cannot close the dialog while the bitmap is being swapped; this
                // is turned back on at the end.
                mDialog.setCanceledOnTouchOutside(false);
                if(imageview.select_bitmap!=null) {
                    imageview.select_bitmap.recycle();
                    // Starting from temp keeps effects from stacking: a mosaic at 10 followed by
                    // 20 yields only the size-20 result.
                    imageview.select_bitmap = temp.copy(temp.getConfig(), true);
                    if(type==0){
                        mosaic_temp_select(imageview.select_bitmap,seekBar.getProgress()+min);
                    }else{
                        // blurBitmap returns a new bitmap, which replaces the working copy.
                        Bitmap output=blurBitmap(imageview.select_bitmap,seekBar.getProgress()+min);
                        imageview.select_bitmap.recycle();
                        imageview.select_bitmap=output;

                    }
                    imageview.invalidate();
                }
                mDialog.setCanceledOnTouchOutside(true);
            }
        });

        btn=mDialog.findViewById(R.id.ok_button);



        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ok=true;
                    mDialog.dismiss();
            }
        });

        editText=mDialog.findViewById(R.id.number_input);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE){

                        mDialog.setCanceledOnTouchOutside(false);

                    String string=""+editText.getText();

                        // An empty entry means min; numbers out of range are clamped, e.g. 150 in
                        // mosaic mode becomes 100 with progress 96.
                        if(string.length()==0){
                            string=""+min;
                        }

                        int number=Integer.parseInt(string);
                        if(number>max) number=max;
                        if(number<min) number=min;


                        // Bar, label and field are all set to the clamped value so they agree.
                        seekBar.setProgress(number-min);
                        info.setText(""+number);
                        editText.setText(""+number);


                    if(imageview.select_bitmap!=null) {
                        imageview.select_bitmap.recycle();
                        imageview.select_bitmap = temp.copy(temp.getConfig(), true);

                        if(type==0){
                            mosaic_temp_select(imageview.select_bitmap,seekBar.getProgress()+min);
                        }else{
                            Bitmap output=blurBitmap(imageview.select_bitmap,seekBar.getProgress()+min);
                            imageview.select_bitmap.recycle();
                            imageview.select_bitmap=output;

                        }
                        imageview.invalidate();
                    }

                    editText.clearFocus();
                    mDialog.setCanceledOnTouchOutside(true);
                }
                return false;
            }
        });






    }

    /**
     * The bar's maximum is max-min, so progress+min covers exactly the range: 96+4 = 100 for
     * mosaic and 24+1 = 25 for blur. Progress goes back to 0, so the weakest strength is shown.
     */
    public void set_type(int type){
        this.type=type;

        if(type==0){
            seekBar.setMax(96);
            min=4;
            max=100;
            seekBar.setProgress(0);
            int number=seekBar.getProgress()+min;
            info.setText(""+number);
        }else{
            min=1;
            max=25;
            seekBar.setProgress(0);
            seekBar.setMax(24);
            int number=seekBar.getProgress()+min;
            info.setText(""+number);

        }
    }

    /**
     * Applies a preview at the current strength as soon as the dialog opens.
     */
    public void show(){
        mDialog.show();

            if(imageview.select_bitmap!=null) {
                imageview.select_bitmap.recycle();
                imageview.select_bitmap =temp.copy(temp.getConfig(), true);
                mDialog.setCanceledOnTouchOutside(false);

                if(type==0){
                    mosaic_temp_select(imageview.select_bitmap,seekBar.getProgress()+min);
                }else{
                    Bitmap output=blurBitmap(imageview.select_bitmap,seekBar.getProgress()+min);
                    imageview.select_bitmap.recycle();
                    imageview.select_bitmap=output;

                }

                mDialog.setCanceledOnTouchOutside(true);
                imageview.invalidate();
            }

    }


    /**
     * Splits the bitmap into block×block squares from the top-left corner and paints each square
     * in one colour. The pixel array is indexed y*width+x. ww and hh come from
     * imageview.select_bitmap; every caller passes that same bitmap, so they match width and
     * height. With block 4 on a 10-pixel-wide bitmap, squares start at x 0, 4 and 8, and the
     * bounds checks clip the last square to columns 8 and 9.
     */
    public void mosaic_temp_select(Bitmap bitmap,int mosaic_size){//馬賽克處理
        int i, j;
        int block = mosaic_size;		//马赛克每一块的宽度


        int width = bitmap.getWidth();	//获取bitmap的宽度

        int ww=imageview.select_bitmap.getWidth();
        int hh=imageview.select_bitmap.getHeight();

        int[] pixels=new int[ww*hh];
        bitmap.getPixels(pixels,0,ww,0,0,ww,hh);
        for(i = 0; i < ww; i+=block){	//按块循环；；；；；设置X坐标；
            for(j = 0; j <hh; j+=block){	//Y坐标；；；；；
                int x=i;
                int y=j;
                if(x>=0&&x<bitmap.getWidth()){
                    if(y>=0&&y<bitmap.getHeight()){
                        if(non_shape){//非模框
                            int color=pixels[(y)*width+(x)];//根據區塊左上像素判定顏色
                            // Zero alpha at the top-left corner: the block is scanned row by row
                            // for the first pixel that has any alpha.
                            if((color&0xff000000)==0){//左上無像素，搜尋區塊內第一個有像素的顏色
                                for(int l=0;l<block;l++){
                                    for(int l2=0;l2<block;l2++){
                                        int xx=x+l2;
                                        int yy=y+l;
                                        if(xx<bitmap.getWidth()&&yy<bitmap.getHeight()&&xx>=0&&yy>=0){
                                            int found=pixels[(yy)*width+(xx)];
                                            if((found&0xff000000)!=0)
                                            {
                                               color=found;
                                               // Pushing both counters past block ends both loops
                                               // after the first hit.
                                               l=l+block;
                                               l2=l2+block+1;
                                            }
                                        }
                                    }
                                }
                            }
                            //*****取色座標已設定及搜尋完畢
                            for(int l=0;l<block;l++){
                                for(int l2=0;l2<block;l2++){
                                    int xx=x+l2;
                                    int yy=y+l;
                                    if(xx<bitmap.getWidth()&&yy<bitmap.getHeight()&&xx>=0&&yy>=0){
                                        // Only non-transparent pixels are recoloured, so holes and
                                        // edges stay transparent.
                                        if((pixels[(yy)*width+(xx)]&(0xff000000))!=0)
                                            pixels[(yy)*width+(xx)]=color;
                                    }
                                }
                            }
                        }else{
                            // Plain mode: the top-left pixel's colour fills every pixel of the
                            // block, including transparent ones.
                            int color=pixels[(y)*width+(x)];

                            for(int l=0;l<block;l++){
                                for(int l2=0;l2<block;l2++){
                                    int xx=x+l2;
                                    int yy=y+l;
                                    if(xx<bitmap.getWidth()&&yy<bitmap.getHeight()&&xx>=0&&yy>=0)
                                        pixels[(yy)*width+(xx)]=color;
                                }
                            }




                        }
                    }

                }

            }
        }




        // Writes the changed array back into the same bitmap in place.
        bitmap.setPixels(pixels,0,bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());


    }

    /**
     * Blurs through the RenderScript blur intrinsic, using value as the radius. The intrinsic
     * accepts radii above 0 up to 25, which matches the 1 to 25 range from set_type. The input
     * bitmap is recycled and a new ARGB_8888 bitmap is returned, so callers must only use the
     * return value. The RenderScript context comes from imageview, so imageview must be set.
     */
    public static Bitmap blurBitmap(Bitmap bitmap,int value){

        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

//Instantiate a new Renderscript
        RenderScript rs =RenderScript.create(imageview.getContext().getApplicationContext());

        // U8_4 means four unsigned bytes per pixel, matching the ARGB_8888 output bitmap.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

//Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation is backed by outputBitmap, which copyTo fills after the script
        // runs.
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

//Set the radius of the blur: 0 < radius <= 25
        blurScript.setRadius(value);

//Perform the Renderscript
        blurScript.setInput(allIn);
        // Runs the blur over every pixel of the output allocation, reading from allIn.
        blurScript.forEach(allOut);

//Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outputBitmap);
        bitmap.recycle();

//After finishing everything, we destroy the Renderscript.
        rs.destroy();
        return outputBitmap;

    }
}
