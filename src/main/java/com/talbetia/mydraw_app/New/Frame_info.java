/*
 * Holds one animation frame: its layer list, playback delay and a list of pending undo entries
 * tied to layers by index. get_frame composites the visible layers in list order onto a new bitmap
 * of size Global_Info.create_w by create_h, applying each layer's alpha and blend mode. clean_all
 * and clean_temp fold pending undo entries back into the layer bitmaps and remove them. The flip
 * methods call clean_all before flipping. recycle frees every bitmap the frame owns and empties
 * both lists.
 */
package com.talbetia.mydraw_app.New;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.talbetia.mydraw_app.Global_Info;

import java.util.ArrayList;

public class Frame_info {
    public int play_ms=100;
    public int current_index=0;
    /**
     * Each entry's index names the layer it belongs to, and its x/y or rect give a position on
     * that layer's bitmap; clean_temp consumes matching entries.
     */
    public ArrayList<Layer_Manager.Undo_Info> undo_stack=new ArrayList<>();
    public ArrayList<Layer> layers=new ArrayList<>();

    /**
     * Pending entries are flattened first because their stored positions refer to the unflipped
     * layer and would land in the wrong place afterwards.
     */
    public void reverse_w()
    {
        clean_all();
        for (int i=0;i<layers.size();i++)
        {
            Layer mtemp=layers.get(i);
            mtemp.reverse_w();
        }
    }
    public void reverse_h()
    {
        clean_all();
        for (int i=0;i<layers.size();i++)
        {
            Layer mtemp=layers.get(i);
            mtemp.reverse_h();
        }
    }
    /**
     * After this both lists are empty, so the frame holds no layers until new ones are added.
     */
    public void recycle()
    {
        for (int i=0;i<layers.size();i++)
        {
            Layer mtemp=layers.get(i);
            mtemp.img.recycle();
            if (mtemp.final_bmp_temp!=null)
            {
                mtemp.final_bmp_temp.recycle();
            }
        }
        for (int i=0;i<undo_stack.size();i++)
        {
            Layer_Manager.Undo_Info mtemp=undo_stack.get(i);
            Bitmap btemp=mtemp.img;
            undo_stack.get(i).pixels2=null;
            btemp.recycle();
        }
        undo_stack.clear();
        layers.clear();


    }
    /**
     * Layer 0 is drawn first, so later layers sit on top; the returned bitmap is new and belongs
     * to the caller.
     */
    public Bitmap get_frame()
    {
        Bitmap final_bmp = Bitmap.createBitmap(Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888);
        Canvas pc = new Canvas(final_bmp);
        Paint mPaint=new Paint();
        for (int i =0;i<layers.size();i++) {
            Layer mtemp = layers.get(i);
            // The static Layer.index is updated to the current position before the layer is read.
            Layer.index = i;
            if (mtemp.visible) {
                // Blend mode 0, or any value outside 1..6, leaves mode null, which is plain
                // source-over drawing. For example, blend_mode 2 gives DARKEN.
                PorterDuffXfermode mode = null;
                if (mtemp.blend_mode != 0) {
                    if (mtemp.blend_mode == 1) {
                        mode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    } else if (mtemp.blend_mode == 2) {
                        mode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                    } else if (mtemp.blend_mode == 3) {
                        mode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                    } else if (mtemp.blend_mode == 4) {
                        mode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                    } else if (mtemp.blend_mode == 5) {
                        mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                    } else if (mtemp.blend_mode == 6) {
                        mode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
                    }
                }
                mPaint.setAlpha(mtemp.alpha);
                // The paint is shared across layers, so alpha and xfermode are set for every
                // layer, including null, so a previous layer's mode does not carry over.
                mPaint.setXfermode(mode);
                // A layer with pending undo entries is drawn from get_real_bitmap's temporary
                // bitmap, which is recycled right after drawing; otherwise the stored bitmap is
                // drawn directly.
                if (mtemp.undo_count != 0) {
                    Bitmap temp = mtemp.get_real_bitmap();
                    pc.drawBitmap(temp, 0, 0, mPaint);
                    temp.recycle();
                } else {
                    pc.drawBitmap(mtemp.img, 0, 0, mPaint);
                }
            }

        }
        return final_bmp;
    }
    /**
     * Each layer gets a new w0 by h0 bitmap with the old content drawn at the origin. Growing pads
     * with transparent pixels on the right and bottom, and shrinking crops there. The old bitmap
     * is recycled only after its pixels are copied.
     */
    public void resize(int w0,int h0)
    {
        Paint mPaint=new Paint();
        for (int i = 0; i< layers.size(); i++) {
            Bitmap btemp = Bitmap.createBitmap(w0, h0, Bitmap.Config.ARGB_8888);
            Canvas cd = new Canvas(btemp);
            cd.drawBitmap(layers.get(i).img, 0, 0, mPaint);

            layers.get(i).img.recycle();
            layers.get(i).img = btemp;
        }
    }
    public void clean_all()
    {
        for (int i=0;i<layers.size();i++)
        {
            clean_temp(i);
        }
    }
    private Canvas get_canvas(int i)
    {
        return new Canvas(layers.get(i).img);
    }
    /**
     * Resets the layer's undo count and applies every pending entry for layer k to its bitmap.
     */
    private  void clean_temp(int k)
    {
        layers.get(k).undo_count=0;
        for (int i=0;i<undo_stack.size();i++)
        {
            if (undo_stack.get(i).index==k) {
                if (!undo_stack.get(i).is_clean)
                {
                    Canvas pc = get_canvas(undo_stack.get(i).index);
                    Paint mPaint = new Paint();
                    // Without a rect the saved image is drawn at x/y; with one, the same rectangle
                    // is used as source and destination.
                    if (undo_stack.get(i).rect == null) {
                        pc.drawBitmap(undo_stack.get(i).img, undo_stack.get(i).x, undo_stack.get(i).y, mPaint);
                    } else {
                        Rect dst = new Rect((int) undo_stack.get(i).rect[0], (int) undo_stack.get(i).rect[1], (int) undo_stack.get(i).rect[2], (int) undo_stack.get(i).rect[3]);
                        pc.drawBitmap(undo_stack.get(i).img, dst, dst, mPaint);
                    }
                    undo_stack.get(i).img.recycle();

                }
                else
                {
                    Bitmap temp_img = layers.get(undo_stack.get(i).index).img;
                    if (undo_stack.get(i).img!=null && !undo_stack.get(i).img.isRecycled()){
                        int ww = undo_stack.get(i).img.getWidth();
                        int hh = undo_stack.get(i).img.getHeight();
                        if (ww>0 && hh>0)
                        {
                            // The image is drawn once normally and then again in XOR mode through
                            // the shared Layer.pp, whose xfermode is reset to null so later users
                            // of that paint draw normally.
                            if (undo_stack.get(i).xor_clean)
                            {
                                Canvas pc = get_canvas(undo_stack.get(i).index);
                                pc.drawBitmap(undo_stack.get(i).img, undo_stack.get(i).x, undo_stack.get(i).y, Layer.pp);
                                Layer.pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                                pc.drawBitmap(undo_stack.get(i).img, undo_stack.get(i).x, undo_stack.get(i).y, Layer.pp);
                                Layer.pp.setXfermode(null);
                            }
                            else {
                                // The region is clipped to the layer bounds. For example, x=90,
                                // image width 20 and layer width 100 give ww=10.
                                if ((undo_stack.get(i).x + ww)>temp_img.getWidth())
                                {
                                    ww=temp_img.getWidth()-undo_stack.get(i).x;

                                }
                                if ((undo_stack.get(i).y + hh)>temp_img.getHeight())
                                {
                                    hh=temp_img.getHeight()-undo_stack.get(i).y;

                                }
                                try {
                                    // pixels2 is built once and cached: it copies the layer region
                                    // and zeroes every position where the entry image is non-zero,
                                    // so writing it back clears the pixels the image covered.
                                    if (undo_stack.get(i).pixels2==null)
                                    {
                                        int [] p1=new int[ww*hh];
                                        undo_stack.get(i).pixels2=new int[ww*hh];

                                        undo_stack.get(i).img.getPixels(p1,0,ww,0,0,ww,hh);
                                        temp_img.getPixels(undo_stack.get(i).pixels2, 0,ww,undo_stack.get(i).x,undo_stack.get(i).y,ww,hh);
                                        for (int k0=0;k0<ww*hh;k0++)
                                        {
                                            if (p1[k0]!=0)
                                            {
                                                undo_stack.get(i).pixels2[k0]=0;
                                            }
                                        }
                                    }
                                    temp_img.setPixels(undo_stack.get(i).pixels2, 0,ww,undo_stack.get(i).x,undo_stack.get(i).y,ww,hh);
                                    undo_stack.get(i).img.recycle();
                                }catch (Exception ignored){}


                            }
                        }
                        undo_stack.get(i).img.recycle();
                    }

                }
                // Stepping i back after removal keeps the next entry, now shifted into slot i,
                // from being skipped.
                undo_stack.remove(i);
                i--;


            }
        }
    }
}
