/*
 * Holds one drawing layer: its bitmap plus visibility, blend and alpha settings. It also provides
 * mirror operations and PNG conversion helpers. get_real_bitmap builds a layer image without
 * changing img, by copying it and replaying the matching entries of Layer_Manager.undo_stack in
 * stack order. Paint strokes are drawn onto the copy, and erase entries clear the pixels under
 * their mask.
 */
package com.talbetia.mydraw_app.New;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class Layer {
    /**
     * Static, so one value is shared by every Layer, and get_real_bitmap matches undo entries
     * against it rather than a per-instance id.
     */
    public static int index = 0;
    public boolean visible = true;
    public int blend_mode = 0;
    public int alpha = 255;

    /**
     * Shared by all layers for replaying undo bitmaps; default settings, no filtering or blending
     * options set.
     */
    public static Paint pp = new Paint();
    public Bitmap img = null;
    public Bitmap final_bmp_temp = null;
    public Layer() {
        blend_mode = 0;
    }
    public byte undo_count = 0;

    public int get_color(int x,int y) {
        return img.getPixel(x,y);
    }

    /**
     * A y scale of -1 mirrors the image top to bottom. The old bitmap is recycled and replaced by
     * the new one.
     */
    public void reverse_h() {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.preScale(1, -1);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);
        img.recycle();
        img = resizedBitmap;
    }

    /**
     * An x scale of -1 mirrors the image left to right; the old bitmap is recycled.
     */
    public void reverse_w() {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.preScale(-1, 1);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);
        img.recycle();
        img = resizedBitmap;
    }

    /**
     * Returns a new mutable bitmap, leaving img as it is. Entries whose index differs from the
     * static index are skipped.
     */
    public Bitmap get_real_bitmap() {
        Bitmap temp = img.copy(img.getConfig(), true);
        Canvas c = new Canvas(temp);
        for ( int i = 0; i < Layer_Manager.undo_stack.size(); i++ ) {
            Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(i);
            if( info.index == index ) {

                if ( info.is_clean == false ) {
                    if (info.rect == null) {
                        // Entries without a rect are drawn whole at (x, y).
                        c.drawBitmap(info.img, info.x, info.y, pp);
                    } else {
                        // The rect holds left, top, right and bottom. Using it as both source and
                        // destination copies just that region of info.img to the same coordinates.
                        Rect rect = new Rect((int) info.rect[0], (int) info.rect[1], (int) info.rect[2], (int) info.rect[3]);
                        c.drawBitmap(info.img, rect, rect, pp);
                    }


                }
                else {
                    //需要剪切
                    if (temp != null && info.img != null && info.img.isRecycled() == false) {
                        //计算剪切范围
                        int len_1 = info.img.getWidth();
                        int len_2 = info.img.getHeight();

                        // The erase region is clipped to the copy's right and bottom edges. A copy
                        // 100 wide, x 80 and mask width 30 gives len_1 20.
                        if ( len_1 > 0 && len_2 > 0) {
                            if ( info.x+len_1 > temp.getWidth() ) {
                                len_1 = temp.getWidth()-info.x;
                            }
                            if ( info.y+len_2 > temp.getHeight() ) {
                                len_2 = temp.getHeight()-info.y;
                            }
                            try {
                                // The erased pixels are computed only on the first call and cached
                                // in info.pixels2. Later calls write back that cached result
                                // instead of reading the copy again.
                                if (info.pixels2 == null) {
                                    int x = len_1 * len_2;
                                    int[] pix2 = new int[x];
                                    info.pixels2 = new int[x];
                                    info.img.getPixels(pix2, 0, len_1, 0, 0, len_1, len_2);
                                    temp.getPixels(info.pixels2, 0, len_1, info.x, info.y, len_1, len_2);
                                    // Wherever the mask pixel is non-zero the result pixel becomes
                                    // 0 (fully transparent). Pixels where the mask is 0 keep the
                                    // copy's value.
                                    for (int j = 0; j < x; j++) {
                                        if (pix2[j] != 0) {
                                            info.pixels2[j] = 0;
                                        }
                                    }
                                }

                                if (info.pixels2 != null && len_1 > 0 && len_2 > 0) {
                                    temp.setPixels(info.pixels2, 0, len_1, info.x, info.y, len_1, len_2);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            }
        }
        return temp;
    }



    /**
     * Decodes into a mutable bitmap so it can be drawn on with a Canvas. BitmapFactory returns
     * null if the bytes cannot be decoded.
     */
    public static  Bitmap getBitmap(byte[] bytes)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //是否建立可变的Bitmap
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 has no effect on the output.
     */
    public static byte[] getBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

}
