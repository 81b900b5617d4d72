/*
 * Keeps the drawing's frames, each frame's layers and a bounded stack of pending undo entries in
 * static state, and supplies touch handlers for shapes and text, colour picking, flood fill and
 * selection. layers, undo_stack and current_index alias the active frame, so init has to run
 * before anything else, and set_frame swaps all three together. A drawing step calls next_undo to
 * get a Canvas on a new entry's bitmap. In this class an entry is merged into its layer bitmap
 * only when the stack outgrows MAX_UNDO (the oldest is folded in) or when clean_temp folds a
 * layer's entries, while undo simply discards the newest. The touch handlers map screen points
 * into canvas pixels through Draw_Manager.bound_rect and its scale, and share state with
 * Global_Info and Draw_Manager.
 */
package com.talbetia.mydraw_app.New;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.talbetia.mydraw_app.Global_Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Layer_Manager {
    /**
     * Ordered oldest first: index 0 is the entry folded into its layer when the list grows past
     * MAX_UNDO, and the last element is the one undo removes. It is the active frame's own list,
     * so set_frame swaps it.
     */
    public static ArrayList<Undo_Info> undo_stack;
    /**
     * Each frame owns its layers, undo stack and remembered current_index; frame_index picks the
     * one that layers and undo_stack currently point at.
     */
    public static ArrayList<Frame_info> frames = new ArrayList<>();
    public static ArrayList<Layer> layers;
    /**
     * Selected layer in layers; next_undo clamps it into range before use, and set_frame saves it
     * back into the outgoing frame.
     */
    public static int current_index = 0;
    public static int frame_index = 0;

    /**
     * next_undo appends first and then folds one oldest entry when the size exceeds this, so
     * between calls the list holds at most MAX_UNDO entries.
     */
    public static int MAX_UNDO = 10;
    /**
     * When false, next_undo still records an entry but allocates no bitmap and returns null.
     * Callers that size their own bitmap set it false around the call and back to true straight
     * after, so later strokes again get a full-canvas bitmap.
     */
    public static boolean next_undo_create = true;
    public static Layer current_layer;

    /**
     * Refreshes each layer's final_bmp_temp. A layer with pending undo entries gets a new bitmap
     * from get_real_bitmap, and any older one is recycled first. A layer with none has its cache
     * recycled and set to null. Layer.index is assigned just before each get_real_bitmap call, the
     * same pattern used wherever this class calls that method.
     */
    public static void get_final_bitmap() {
        int num_layer = layers.size();
        for(int i = 0; i < num_layer; i++) {
            Layer l = layers.get(i);
            if(l.undo_count > 0) {
                if(l.final_bmp_temp != null) {
                    l.final_bmp_temp.recycle();
                    l.final_bmp_temp = null;
                }
                Layer.index = i;
                l.final_bmp_temp = l.get_real_bitmap();
            } else {
                if (l.final_bmp_temp != null) {
                    l.final_bmp_temp.recycle();
                    l.final_bmp_temp = null;
                }
            }
        }
    }

    /**
     * Recycles the cached bitmaps only of layers above current_index; caches at or below it stay.
     * With current_index on the last layer the loop runs zero times.
     */
    public static void release_final_bitmap() {
        int num_layer = layers.size();
        for(int i = current_index + 1; i < num_layer; i++) {
            Layer l = layers.get(i);
            if (l.final_bmp_temp != null) {
                l.final_bmp_temp.recycle();
                l.final_bmp_temp = null;
            }
        }
    }

    /**
     * Rewrites the layer indexes held in undo entries relative to current_index. Entries for
     * higher layers move down by one. Entries for current_index have their bitmap recycled and are
     * removed. For example, entries with indexes [0, 2, 1] and current_index 1 end as [0, 1].
     */
    public static void update_undo_index() {
        for(int i = 0; i < undo_stack.size(); i++) {
            Undo_Info info = undo_stack.get(i);
            if(info.index > current_index) {
                info.index -= 1;
            } else if(info.index == current_index) {
                info.img.recycle();
                undo_stack.remove(i);
                // Steps back so the element that slid into slot i after the removal is still
                // examined.
                i -= 1;
            }
        }
    }

    /**
     * Opens an undo entry for the current layer, publishes it as Global_Info.current_info and
     * returns a Canvas on its bitmap for the caller to draw into. It returns null when
     * next_undo_create is false or there are no layers. The entry adds one to the layer's
     * undo_count until undo or a fold takes it away.
     */
    public static Canvas next_undo() {
        // A stale index is pulled into range, for example 5 becomes 2 when there are three layers.
        if(current_index < 0) {
            current_index = 0;
        } else if(current_index >= layers.size()) {
            current_index = layers.size() - 1;
        }
        // With no layers nothing is recorded and Global_Info.current_info keeps its previous
        // value.
        if(layers.size() == 0) {
            return null;
        }

        Undo_Info info = new Undo_Info();
        Global_Info.current_info = info;
        info.index = current_index;
        Layer l = layers.get(current_index);
        l.undo_count += 1;

        // The bitmap covers the whole canvas, create_w by create_h, and starts transparent, so
        // only what the caller draws belongs to the entry. Callers passing false fill info.img
        // themselves afterwards.
        if(next_undo_create) {
            //判斷是否為個清除事件
            //如果是清除事件的話就不製作新的點陣圖
            info.img = Bitmap.createBitmap(Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888);
        }

        //判斷是否為橡皮擦
        if(Global_Info.pen_type == 3 && Global_Info.state == 1) {
            //是橡皮擦
            info.is_clean = true;
        }

        // The new entry goes on top and the fold below always takes index 0, so with MAX_UNDO at
        // 10 the eleventh entry pushes out the oldest.
        undo_stack.add(info);

        // The oldest entry is merged permanently into its layer bitmap and its share of undo_count
        // is dropped; after this it can no longer be undone.
        if(undo_stack.size() > MAX_UNDO) {
            Paint p = new Paint();
            //刪除堆疊底部的內容
            Undo_Info info1 = undo_stack.get(0);
            Layer l2 = layers.get(info1.index);
            l2.undo_count -= 1;
            // A drawing entry is composited over the layer with a plain Paint, either whole at x,
            // y or, when rect is set, from that rectangle onto the same rectangle of the layer.
            if(!info1.is_clean) {
                //不是橡皮擦或是清除 --> 直接繪
                Canvas c = get_canvas(info1.index);
                if(info1.rect == null) {
                    c.drawBitmap(info1.img, info1.x, info1.y, p);
                } else {
                    // The float rect is truncated to whole pixels, the same way Undo_Info.get_rect
                    // does it.
                    Rect r = new Rect((int)info1.rect[0], (int)info1.rect[1], (int)info1.rect[2], (int)info1.rect[3]);
                    c.drawBitmap(info1.img, r, r, p);
                }
                undo_stack.remove(0);
                info1.img.recycle();
            } else {
                //這邊要針對clear的部份做處理
                //需要讀回去繪製
                Bitmap back = l2.img;
                if (info1.img != null && !info1.img.isRecycled()) {
                    int w = info1.img.getWidth();
                    int h = info1.img.getHeight();
                    // Width and height are clipped so the mask's rectangle at x, y stays inside
                    // the layer; on a 100-pixel-wide layer, x 90 and mask width 20 give w 10.
                    if (w > 0 && h > 0) {
                        if (info1.x + w > back.getWidth()) {
                            w = back.getWidth() - info1.x;
                        }
                        if (info1.y + h > back.getHeight()) {
                            h = back.getHeight() - info1.y;
                        }
                        try
                        {
                            // pixels2 caches the layer rectangle with the erased pixels already
                            // zeroed, so a later application reuses it instead of reading the
                            // layer again.
                            if(info1.pixels2 == null) {
                                // Both arrays use stride w, so mask pixel (col, row) and layer
                                // pixel (x + col, y + row) share the index row * w + col.
                                int[] pixels = new int[w * h];
                                info1.pixels2 = new int[w * h];
                                info1.img.getPixels(pixels, 0, w, 0, 0, w, h);
                                back.getPixels(info1.pixels2, 0, w, info1.x, info1.y, w, h);

                                for (int i = 0; i < pixels.length; i++) {
                                    if (pixels[i] != 0) {
                                        info1.pixels2[i] = 0;
                                    }
                                }
                            }

                            if(info1.pixels2 != null && w > 0 && h > 0) {
                                back.setPixels(info1.pixels2, 0, w, info1.x, info1.y, w, h);
                            }
                        } catch(Exception e) {

                        } finally {
                            // The mask is recycled whether or not the pixel copy threw, since the
                            // entry leaves the stack just after.
                            if(info1.img != null) {
                                info1.img.recycle();
                            }
                        }
                    }
                }
                // Removal sits outside the try, so the entry leaves the stack even when the pixel
                // copy failed or the mask was already recycled.
                undo_stack.remove(0);
            }
        }

        // The returned Canvas draws into the entry just pushed; with next_undo_create false there
        // is no bitmap yet, and callers reach the entry through Global_Info.current_info.
        if(next_undo_create) {
            return new Canvas(info.img);
        } else {
            return null;
        }
    }

    /**
     * Drops the newest entry. Pending entries are not yet part of the layer bitmap, so recycling
     * the entry's bitmap is enough to remove its effect, and the layer's undo_count falls by one.
     * Shape state is reset first. With an empty stack only that reset happens.
     */
    public static void undo() {
        Shape.action_state = 0;
        Global_Info.current_shape = null;
        Global_Info.is_draw_shape = false;
        int total_layer = undo_stack.size();
        int index = total_layer-1;
        if(index >= 0) {
            Undo_Info info = undo_stack.get(index);
            Layer l = layers.get(info.index);
            l.undo_count -= 1;
            if(!info.is_clean) {
                info.img.recycle();
            } else {
                // Undoing an erase entry while Global_Info.state is 4 also drops the floating
                // selection bitmap and clears p1 and p2, the corners Select_Bound uses for the
                // selection.
                if(Global_Info.temp_select_bmp != null && Global_Info.state == 4) {
                    Global_Info.p1 = null;
                    Global_Info.p2 = null;
                    Global_Info.temp_select_bmp.recycle();
                    Global_Info.temp_select_bmp = null;
                }
                info.pixels2 = null;
                info.img.recycle();
            }
            undo_stack.remove(index);
        }
    }

    /**
     * Replaces each layer bitmap with a w by h one holding the old content at the origin: growing
     * pads the right and bottom with transparent pixels, shrinking crops them. Undo entries keep
     * their own sizes and offsets.
     */
    public static void resize(int w, int h) {
        Paint p = new Paint();
        for(int i = 0; i < layers.size(); i++) {
            Bitmap t = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(t);
            canvas.drawBitmap(layers.get(i).img, 0, 0, p);
            layers.get(i).img.recycle();
            layers.get(i).img = t;
        }
    }

    /**
     * Folds every pending entry of every layer into the layer bitmaps, one layer at a time,
     * leaving each undo_count at zero.
     */
    public static void clean_all() {
        for(int i  = 0; i < layers.size(); i++) {
            clean_temp(i);
        }
    }

    /**
     * Folds all entries for one layer into its bitmap in stack order, oldest first, so later
     * strokes land on top of earlier ones, and removes them; entries for other layers stay.
     * undo_count is reset up front because every entry for that layer is consumed.
     */
    public static void clean_temp(int index) {
        Layer l = layers.get(index);
        l.undo_count = 0;

        for(int i = 0; i < undo_stack.size(); i++) {
            Undo_Info info = undo_stack.get(i);
            if(info.index == index) {
                if(!info.is_clean) {
                    Canvas c = get_canvas(info.index);
                    Paint p = new Paint();
                    if(info.rect == null) {
                        c.drawBitmap(info.img, info.x, info.y, p);
                    } else {
                        Rect r = new Rect((int)info.rect[0], (int)info.rect[1], (int)info.rect[2], (int)info.rect[3]);
                        c.drawBitmap(info.img, r, r, p);
                    }
                    info.img.recycle();
                } else {
                    Bitmap back = l.img;
                    if (info.img != null && !info.img.isRecycled()) {
                        int w = info.img.getWidth();
                        int h = info.img.getHeight();
                        if (w > 0 && h > 0) {
                            // XOR path: the first draw makes the mask's opaque pixels opaque on
                            // the layer, and the second, with PorterDuff XOR, turns places where
                            // source and destination are both fully opaque into full transparency,
                            // so opaque mask pixels end up cleared. Layer.pp's transfer mode goes
                            // back to null afterwards because that Paint is shared.
                            if (info.xor_clean) {
                                Canvas c = get_canvas(info.index);
                                c.drawBitmap(info.img, info.x, info.y, Layer.pp);
                                Layer.pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                                c.drawBitmap(info.img, info.x, info.y, Layer.pp);
                                Layer.pp.setXfermode(null);
                            } else {

                                // Pixel-copy path, the same as next_undo's fold; it runs for
                                // entries with xor_clean false, which Select_Bound sets for lasso
                                // selections.
                                if (info.x + w > back.getWidth()) {
                                    w = back.getWidth() - info.x;
                                }
                                if (info.y + h > back.getHeight()) {
                                    h = back.getHeight() - info.y;
                                }

                                try {
                                    if (info.pixels2 == null) {

                                        int[] pixels = new int[w * h];
                                        info.pixels2 = new int[w * h];
                                        info.img.getPixels(pixels, 0, w, 0, 0, w, h);
                                        back.getPixels(info.pixels2, 0, w, info.x, info.y,
                                                w, h);
                                        for (int j = 0; j < pixels.length; j++) {
                                            if (pixels[j] != 0) {
                                                if (info.pixels2 != null) {
                                                    info.pixels2[j] = 0;
                                                }
                                            }
                                        }
                                    }
                                    // With a pixels2 cached by an earlier fold, this write reuses
                                    // it unchanged.
                                    back.setPixels(info.pixels2, 0, w, info.x,
                                            info.y, w, h);
                                    info.img.recycle();
                                } catch (Exception e) {

                                }
                            }
                        }

                        if (info.img != null) {
                            info.img.recycle();
                        }
                    }
                }
                // The i -= 1 below keeps the scan on the element that moved into slot i.
                undo_stack.remove(i);
                i -= 1;
            }
        }
    }

    /**
     * Switches the active frame. The outgoing frame receives current_index before frame_index
     * moves, so the value is saved into the right frame. layers and undo_stack then point at the
     * new frame's own lists, so later edits land in that frame.
     */
    public static void set_frame(int i) {
        frames.get(frame_index).current_index = current_index;

        Frame_info frame = frames.get(i);
        layers = frame.layers;
        undo_stack = frame.undo_stack;
        current_index = frame.current_index;

        frame_index = i;
    }

    /**
     * Starts over with one empty frame and points layers, undo_stack and current_index at it.
     * layers and undo_stack are null until this runs. Cleared frames are not recycled here;
     * recycle is the method that does that.
     */
    public static void init() {
        current_layer = null;
        frame_index = 0;
        frames.clear();

        Frame_info frame = new Frame_info();
        frames.add(frame);

        layers = frame.layers;
        undo_stack = frame.undo_stack;
        current_index = frame.current_index;
    }

    /**
     * Returns a Canvas drawing straight into a layer's committed bitmap rather than into an undo
     * entry, so changes made through it are outside what undo can discard.
     */
    public static Canvas get_canvas(int index) {
        return new Canvas(layers.get(index).img);
    }

    /**
     * Calls recycle on each frame, then empties the list.
     */
    public static void recycle() {
        for(int i = 0; i < frames.size(); i++) {
            frames.get(i).recycle();
        }

        frames.clear();

    }

    /**
     * Bounding box of the flood fill in canvas pixels; fillColorToSameArea seeds it with the start
     * pixel, and fillLineLeft and fillLineRight grow it.
     */
    private static Rect r = new Rect();
    /**
     * Region-sized output of the fill, row stride t_r_w, filled by rect_fill and then written into
     * the fill's undo bitmap.
     */
    private static int[] temp_pixel;
    /**
     * Whole-layer buffer, row stride t_w; it starts all zero and gets to_color only where the fill
     * reached, so everything else copies out as transparent.
     */
    private static int[] fill_pixels;
    /**
     * t_r_w is the fill region's width, t_w the full bitmap width.
     */
    private static int t_r_w, t_w;

    private static Layer get_current_layer() {
        return layers.get(current_index);
    }
    /**
     * Copies part of the fill region from fill_pixels into temp_pixel, shifting region coordinates
     * by r.left and r.top. The loops start at 0 and run to tx + round(w) and ty + round(h); for a
     * 7-pixel-wide region a right-half call passes tx 3 and w 3.5, so aw is 3 + 4 = 7, the full
     * width.
     */
    private static void rect_fill(int tx, int ty, float w, float h) {
        int aw = tx + Math.round(w);
        int ah = ty + Math.round(h);
        for(int y = 0; y < ah; y++) {
            int later = t_r_w * y;

            int pre = r.top + y;
            pre = pre * t_w;

            for(int x = 0; x < aw; x++) {
                int index = x + r.left;
                index = pre + index;
                // With r.left 4, r.top 2, t_w 100 and t_r_w 10, region pixel (1, 1) reads
                // fill_pixels[3 * 100 + 5], index 305, and writes temp_pixel[11].
                temp_pixel[x + later] = fill_pixels[index];
            }
        }
    }

    /**
     * Pending seed points for the scanline fill; an explicit stack keeps the fill iterative, so a
     * large area does not deepen the call stack.
     */
    private static Stack<Point> mStacks = new Stack<Point>();

    /**
     * Flood-fills from (tx, ty) on the current layer's bitmap from get_real_bitmap and records the
     * result as a new undo entry that holds only the filled pixels, cropped to their bounding box
     * and placed at its top-left corner. That bitmap is recycled on every exit path.
     */
    private static void fillColorToSameArea(int tx, int ty, int to_color) {
        Layer l = get_current_layer();
        Layer.index = current_index;
        Bitmap bitmap = l.get_real_bitmap();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // Zero-sized bitmaps and seeds outside the bitmap return here, before any undo entry
        // exists.
        if(bw <= 0 || bh <= 0) {
            bitmap.recycle();
            return;
        }

        if(tx < 0 || ty < 0) {
            bitmap.recycle();
            return;
        }

        if(tx >= bw || ty >= bh) {
            bitmap.recycle();
            return;
        }

        // The seed pixel's colour is the colour being replaced.
        int neighbor_color = bitmap.getPixel(tx, ty);
        int[] pixels = new int[bw * bh];
        fill_pixels = new int[bw * bh];

        bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
        // Filling an area already in the target colour would change nothing, so no entry is made.
        // Passing this check also means to_color differs from neighbor_color, so filled pixels
        // never match the seed colour again.
        if (tx < 0 || tx >= bw || ty < 0 || ty >= bh
                || pixels[ty * bw + tx] == to_color
                ) {
            bitmap.recycle();
            return;
        }

        // The entry is recorded without a full-canvas bitmap because its size is known only after
        // the fill; the flag goes back to true at once so other callers still get one.
        Layer_Manager.next_undo_create = false;
        next_undo();
        Layer_Manager.next_undo_create = true;

        // The box starts as the 1 by 1 rectangle of the seed pixel.
        r.left = tx;
        r.top = ty;
        r.right = tx + 1;
        r.bottom = ty + 1;

        fillColor(pixels, bw, bh, neighbor_color, to_color, tx, ty);

        // fillLineLeft and fillLineRight record the box from the column after stepping, so it can
        // reach one past the painted pixels, for example r.left -1 after painting column 0 or
        // r.right create_w + 1 after painting the last column; these clamps pull it back inside
        // the canvas.
        if(r.left < 0) {
            r.left = 0;
        }
        if(r.top < 0) {
            r.top = 0;
        }
        if(r.right > Global_Info.create_w) {
            r.right = Global_Info.create_w;
        }
        if(r.bottom > Global_Info.create_h) {
            r.bottom = Global_Info.create_h;
        }

        mStacks.clear();
        Paint p = new Paint();

        // next_undo stored the entry it just created in Global_Info.current_info, so this is that
        // entry.
        Undo_Info info = Global_Info.current_info;
        info.img = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        info.x = r.left;
        info.y = r.top;
        // Draw_Manager.c now targets the entry's bitmap, as it would after a next_undo call that
        // returned a Canvas.
        Draw_Manager.c = new Canvas(info.img);

        // This local t_w is the region width and shadows the static t_w, which is why the full
        // bitmap width below is assigned through Layer_Manager.t_w.
        int t_w = r.width();
        int t_h = r.height();
        temp_pixel = new int[t_w * t_h];
        t_r_w = t_w;
        Layer_Manager.t_w = bw;

        // Copy the filled region in four quarters, three of them on worker threads
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                int w = r.width();
                int h = r.height();
                rect_fill(w / 2, 0, w / 2.0f, h / 2.0f);
            }
        });

        Thread t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                int w = r.width();
                int h = r.height();
                rect_fill(0, h / 2, w / 2.0f, h / 2.0f);
            }
        });

        Thread t3 = new Thread(new Runnable() {
            @Override
            public void run() {
                int w = r.width();
                int h = r.height();
                rect_fill(w / 2, h / 2, w / 2.0f, h / 2.0f);
            }
        });

        // The calling thread does its own share after starting the three workers.
        t1.start();
        t2.start();
        t3.start();

        rect_fill(0, 0, t_w / 2.0f, t_h / 2.0f);

        // Waits until all three workers have ended before temp_pixel is read.
        while(t1.isAlive() || t2.isAlive() || t3.isAlive()) {

        }
        // temp_pixel goes into the entry bitmap in one call; it and fill_pixels are then released
        // before the next fill.
        info.img.setPixels(temp_pixel, 0, t_w, 0, 0, t_w, t_h);
        temp_pixel = null;
        fill_pixels = null;
        bitmap.recycle();

        Global_Info.p_view1.draw_current_info();
    }

    /**
     * 填充點所處區域
     */
    private static void fillColor(final int[] pixels, int create_width, int create_height, final int neighbor_color, final int to_color, int tx, int ty) {
        final int width = create_width;
        int height = create_height;

        // Scanline seed fill: each popped seed is widened into a horizontal run, and the rows just
        // above and below that run are scanned for new seeds. Pixels are recoloured as they are
        // visited. The only caller, Fill, passes a fully opaque to_color, so a filled pixel never
        // passes needFillPixel again and the loop ends.
        mStacks.push(new Point(tx, ty));

        while (!mStacks.isEmpty()) {
            Point p = mStacks.pop();
            int fl = fillLineLeft(pixels, neighbor_color, width, height, to_color, p.x, p.y);
            // Example: a seed at x 5 on a row fillable from 2 to 8. fillLineLeft paints 5, 4, 3, 2
            // and returns 4, so left = 5 - 4 + 1 = 2.
            int left = p.x - fl + 1;

            // Starts at p.x + 1 because fillLineLeft already painted the seed column; in the
            // example it paints 6, 7, 8, returns 3, and right = 5 + 3 = 8.
            int fr = fillLineRight(pixels, neighbor_color, width, height, to_color, p.x + 1, p.y);
            int right = p.x + fr;

            // Neighbour rows are scanned only across the span just painted, from left to right.
            if (p.y - 1 >= 0)
                findSeedInNewLine(pixels, neighbor_color, width, height, p.y - 1, left, right);
            if (p.y + 1 < height)
                findSeedInNewLine(pixels, neighbor_color, width, height, p.y + 1, left, right);
        }

    }


    /**
     * 往新行找種子點
     */

    private static void findSeedInNewLine(int[] pixels, int neighbor_color, int width, int height, int y, int left, int right) {

        // Scans from right to left and pushes one seed per run of pixels exactly equal to
        // neighbor_color, at the run's rightmost pixel; translucent pixels that needFillPixel
        // would accept do not become seeds. For a span reading N N X N from left to right, seeds
        // land on the fourth and second pixels.
        int startIndex = y * width + left;
        int endIndex = y * width + right;
        boolean isFindSeed = false;
        for (int i = endIndex; i >= startIndex; i--) {
            if (pixels[i] == neighbor_color) {
                if (!isFindSeed) {
                    isFindSeed = true;
                    // Recovers the column from the flat index; the row is already y.
                    int x = i % width;
                    mStacks.push(new Point(x, y));
                }
            } else {
                isFindSeed = false;
            }
        }
    }


    /**
     * 填充單行的右邊部分
     */

    private static int fillLineRight(int[] pixels, int neighbor_color, int width, int height, int to_color, int x, int y) {
        // Paints rightward from x until a pixel fails needFillPixel or the row ends, returning how
        // many pixels it changed. A stopping pixel with alpha from 170 to 254 is still painted and
        // counted before the scan stops, covering a soft edge, while a fully opaque one stops the
        // fill unpainted.
        int count = 0;
        while (x < width) {
            int index = y * width + x;
            if (needFillPixel(pixels, neighbor_color, index)) {
                pixels[index] = to_color;
                fill_pixels[index] = to_color;
                count++;
                x++;

                // The box grows from x after the increment, so its right edge can sit one column
                // past what the painted pixels need.
                r.left = Math.min(r.left, x);
                r.top = Math.min(r.top, y);
                r.right = Math.max(r.right, x + 1);
                r.bottom = Math.max(r.bottom, y + 1);
            } else {
                int color = Color.alpha(pixels[index]);
                if(color < 255) {
                    pixels[index] = to_color;
                    fill_pixels[index] = to_color;
                    count++;
                    x++;

                    r.left = Math.min(r.left, x);
                    r.top = Math.min(r.top, y);
                    r.right = Math.max(r.right, x + 1);
                    r.bottom = Math.max(r.bottom, y + 1);
                }
                return count;
            }
        }
        return count;
    }

    /**
     * 填充單行的左邊部分
     */
    private static int fillLineLeft(int[] pixels, int neighbor_color, int width, int height, int to_color, int x, int y) {
        // Mirror of fillLineRight moving left from the seed column itself; the count includes the
        // seed pixel, which fillColor relies on when it computes left.
        int count = 0;
        while (x >= 0) {
            int index = y * width + x;
            if (needFillPixel(pixels, neighbor_color, index)) {
                pixels[index] = to_color;
                fill_pixels[index] = to_color;
                count++;
                x--;

                // Here x has already moved left, so r.left can end one column left of the painted
                // pixels, down to -1 at the start of a row.
                r.left = Math.min(r.left, x);
                r.top = Math.min(r.top, y);
                r.right = Math.max(r.right, x + 1);
                r.bottom = Math.max(r.bottom, y + 1);
            } else {
                int color = Color.alpha(pixels[index]);
                if(color < 255) {
                    pixels[index] = to_color;
                    fill_pixels[index] = to_color;
                    count++;
                    x--;

                    r.left = Math.min(r.left, x);
                    r.top = Math.min(r.top, y);
                    r.right = Math.max(r.right, x + 1);
                    r.bottom = Math.max(r.bottom, y + 1);
                }
                return count;
            }
        }
        return count;
    }


    /**
     * 是否需要填充
     */
    private static boolean needFillPixel(int[] pixels, int neighbor_color, int index) {
        // A pixel is fillable when it matches the seed colour exactly or is mostly transparent,
        // with alpha below 170, so faint pixels of other colours are taken into the fill.
        if (pixels[index] == neighbor_color) {
            return true;
        } else {
            int c = pixels[index];
            int a = Color.alpha(c);
            if(a < 170) {
                return true;
            }
        }
        return false;
    }


    /**
     * One undoable change to a single layer. For an erase entry, img is a mask of pixels to clear;
     * otherwise img is drawn over the layer at x, y, or through rect, when the entry is folded.
     */
    public static class Undo_Info {
        /**
         * Stays -1 until next_undo stores the current layer.
         */
        public int index = -1;
        public boolean is_clean = false;
        public Bitmap img;
        /**
         * Optional left, top, right, bottom used as both source and destination rectangle when a
         * drawing entry is folded; null means the whole img is drawn at x, y.
         */
        public float[] rect;
        public int x = 0, y = 0;
        /**
         * Layer pixels with the erase already applied, built on the first fold and cleared by
         * undo.
         */
        public int[] pixels2 = null;
        /**
         * Chooses how clean_temp applies an erase entry: true takes the two-pass XOR draw, false
         * the pixel copy. next_undo's own fold always uses the pixel copy.
         */
        public boolean xor_clean = true;

        /**
         * Truncates the float rectangle to integers; null when no rect is set.
         */
        public Rect get_rect() {
            if(rect == null) {
                return null;
            } else {
                return new Rect((int)rect[0], (int)rect[1], (int)rect[2], (int)rect[3]);
            }
        }
    }

    /**
     * Returns the committed layer bitmap itself, without the pending undo entries.
     */
    public static Bitmap get_current_bmp() {
        return layers.get(current_index).img;
    }

    /**
     * Inclusive hit test against Draw_Manager.bound_rect, read as left, top, width, height in
     * screen pixels; a point exactly on the right or bottom edge counts as inside.
     */
    private static boolean is_in_bound(float x, float y) {
        int[] bound_rect = Draw_Manager.bound_rect;
        return x >= bound_rect[0] && x <= bound_rect[0] + bound_rect[2]
                && y >= bound_rect[1] && y <= bound_rect[1] + bound_rect[3];
    }

    /**
     * Touch handler for drawing shapes and for moving or resizing text. Shape points are kept in
     * screen coordinates and re-rendered into Draw_Manager.c on each move. shape_type -1 switches
     * to text handling, shape_type 3 builds a three-point shape over two strokes, and any other
     * type builds a two-point shape.
     */
    public static class Shape implements View.OnTouchListener {

        /**
         * Completed strokes of the current three-point shape: ACTION_UP adds one, and a press with
         * it above 1 starts a new shape.
         */
        public static int action_state = 0;
        /**
         * True while a press has grabbed a shape point or the text, so moves drag that instead of
         * shaping.
         */
        public static boolean is_move = false;
        private int[] bound_rect = Draw_Manager.bound_rect;
        private PointF temp_p;

        private PointF p1, p2, p3;
        private PointF select = null;
        /**
         * Half-size of the square hit area around each shape point, 20 dp in pixels.
         */
        private float click_width = Global_Info.get_dp_to_pixel(20);
        /**
         * Set on press and cleared on release or cancel; a press arriving in between is refused.
         */
        private boolean is_process = false;
        /**
         * For rotated text: -1 no hit, 0 move, 1 to 4 the corner dragged (top-left, bottom-right,
         * bottom-left, top-right).
         */
        private int action_type;

        public Shape() {
            action_state = 0;
            is_move = false;
            Global_Info.is_draw_shape = false;
            Global_Info.current_shape = null;
            action_type = 0;
        }

        /**
         * Selects a shape point when (x, y) lies within click_width of it on both axes. Checks run
         * over p1, then p2, then p3 for type 3, so where hit areas overlap the later point wins.
         * Shapes with fewer than two points are skipped.
         */
        private void check_click_point(float x, float y) {
            if(Global_Info.current_shape == null) {
                return;
            }

            if(Global_Info.current_shape.p_list.size() >= 2) {
                p1 = Global_Info.current_shape.p_list.get(0);
                p2 = Global_Info.current_shape.p_list.get(1);
            } else {
                return;
            }

            float left = p1.x - click_width;
            float right = p1.x + click_width;
            float top = p1.y - click_width;
            float bottom = p1.y + click_width;

            if(x >= left && x <= right
                    && y >= top && y <= bottom) {
                select = p1;
                is_move = true;
            }

            left = p2.x - click_width;
            right = p2.x + click_width;
            top = p2.y - click_width;
            bottom = p2.y + click_width;
            if(x >= left && x <= right
                    && y >= top && y <= bottom) {
                select = p2;
                is_move = true;
            }

            if(Global_Info.current_shape.type == 3) {
                p3 = Global_Info.current_shape.p_list.get(2);
                left = p3.x - click_width;
                right = p3.x + click_width;
                top = p3.y - click_width;
                bottom = p3.y + click_width;

                if(x >= left && x <= right
                        && y >= top && y <= bottom) {
                    select = p3;
                    is_move = true;
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    if(is_process) {
                        return false;
                    } else {
                        is_process = true;
                    }

                    if(Global_Info.shape_type == -1) {
                        // temp_p keeps the raw screen point; move deltas are measured from it.
                        temp_p = new PointF(x, y);

                        Draw_Manager.get_scale();

                        // Screen to canvas: subtract the canvas origin, then scale; with origin x
                        // 50 and scale_x 2, screen x 150 becomes canvas x 200.
                        x -= bound_rect[0];
                        y -= bound_rect[1];

                        float real_x = x * Draw_Manager.scale_x;
                        float real_y = y * Draw_Manager.scale_y;

                        // Unrotated text can only be moved: a hit starts a drag, a miss dismisses
                        // the text input.
                        if(!Global_Info.text_rotate) {
                            if(Global_Info.p_textinput.is_touch_text(real_x, real_y)) {
                                is_move = true;
                            } else {
                                Global_Info.p_textinput.dimss();
                            }
                        } else {
                            action_type = -1;

                            if(Global_Info.is_doing && Global_Info.p_textinput.is_touch_circle_text(real_x, real_y)) {
                                is_move = true;
                                action_type = 0;

                                // Each corner zone is 20 percent of the text rectangle's width and
                                // height, tested in canvas coordinates; a hit inside the rectangle
                                // but in no corner keeps action_type 0, which moves the text.
                                RectF r = Global_Info.get_rectf();
                                RectF r2 = Global_Info.p_view1.convert_rect(r);

                                float w = r2.width() * 0.2f;
                                float h = r2.height() * 0.2f;
                                if(real_x >= r2.left && real_x <= r2.left + w
                                        && real_y >= r2.top && real_y <= r2.top + h
                                        ) {
                                    action_type = 1;
                                } else if(real_x <= r2.right && real_x >= r2.right - w
                                        && real_y <= r2.bottom && real_y >= r2.bottom - h) {
                                    action_type = 2;
                                } else if(real_x >= r2.left && real_x <= r2.left + w
                                        && real_y <= r2.bottom && real_y >= r2.bottom - h) {
                                    action_type = 3;
                                } else if(real_x <= r2.right && real_x >= r2.right - w
                                        && real_y >= r2.top && real_y <= r2.top + h
                                        ) {
                                    action_type = 4;
                                }
                            } else {
                                Global_Info.p_textinput.dimss();
                            }
                        }
                        // Text handling ends here, so the shape code below never runs for it.
                        break;
                    }

                    // Once a shape is finished its points can be grabbed; if one is, the press
                    // only starts a drag.
                    if(Global_Info.is_draw_shape) {
                        check_click_point(x, y);
                    }

                    if(is_move) {
                        break;
                    }

                    //在第一點按下時
                    if(Global_Info.shape_type == 3) {
                        // After two strokes a three-point shape is complete, so a further press
                        // starts a new one at stroke 0.
                        if(action_state > 1) {
                            action_state = 0;
                        }


                        switch(action_state) {

                            case 0:

                                Global_Info.is_draw_shape = false;

                                // The previous shape, if any, is released, cleared, rendered with
                                // the current scale and passed through cut_min; then, while
                                // is_doing is set, draw_current_info runs.
                                if (Global_Info.current_shape != null) {
                                    Global_Info.current_shape.release();
                                    Global_Info.current_shape.clear();

                                    Draw_Manager.get_scale();
                                    Global_Info.current_shape.render_on_layer(Draw_Manager.scale_x, Draw_Manager.scale_y, bound_rect);
                                    Global_Info.current_shape.cut_min();
                                }

                                if (Global_Info.is_doing) {
                                    Global_Info.p_view1.draw_current_info();
                                }

                                // Opens an undo entry for the new shape, and p_view1.current is
                                // copied into it as the background the shape is redrawn over.
                                Draw_Manager.c = Layer_Manager.next_undo();

                                Global_Info.p_view1.is_over = true;
                                Global_Info.is_doing = true;

                                Draw_Manager.c.drawBitmap(Global_Info.p_view1.current, 0, 0, Layer.pp);

                                // All three points start at the press: the first stays there,
                                // stroke 0 drags the third, stroke 1 the second.
                                Global_Info.current_shape = new Global_Info.Shape();
                                Global_Info.current_shape.p_list.add(new PointF(x, y));
                                Global_Info.current_shape.p_list.add(new PointF(x, y));
                                Global_Info.current_shape.p_list.add(new PointF(x, y));
                                break;

                            case 1:
                                if(Global_Info.current_shape == null) {
                                    break;
                                }

                                if (Global_Info.current_shape.p_list.size() < 2) {
                                    break;
                                }

                                // The second stroke's press moves the middle point to the touch
                                // and redraws at once.
                                Global_Info.current_shape.p_list.get(1).x = x;
                                Global_Info.current_shape.p_list.get(1).y = y;

                                // Canvas pixels per screen pixel; with create_w 1000 and a
                                // 500-pixel-wide bound_rect it is 2.
                                double wd = Global_Info.create_w;
                                wd = wd / bound_rect[2];
                                double hd = Global_Info.create_h;
                                hd = hd / bound_rect[3];
                                // The entry bitmap is cleared and the background copied in again
                                // so each redraw shows only the shape's latest position.
                                Draw_Manager.c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                Draw_Manager.c.drawBitmap(Global_Info.p_view1.current, 0, 0, Layer.pp);
                                Global_Info.current_shape.render_on_layer(wd, hd, bound_rect);
                                break;
                        }

                    } else {
                        // Two-point shapes restart on every press that misses the points, the same
                        // steps as stroke 0 above.
                        Global_Info.is_draw_shape = false;

                        if (Global_Info.current_shape != null) {
                            Global_Info.current_shape.release();
                            Global_Info.current_shape.clear();

                            Draw_Manager.get_scale();
                            Global_Info.current_shape.render_on_layer(Draw_Manager.scale_x, Draw_Manager.scale_y, bound_rect);
                            Global_Info.current_shape.cut_min();
                        }

                        if (Global_Info.is_doing) {
                            Global_Info.p_view1.draw_current_info();
                        }

                        Draw_Manager.c = Layer_Manager.next_undo();

                        Global_Info.p_view1.is_over = true;
                        Global_Info.is_doing = true;

                        Draw_Manager.c.drawBitmap(Global_Info.p_view1.current, 0, 0, Layer.pp);

                        Global_Info.current_shape = new Global_Info.Shape();
                        Global_Info.current_shape.p_list.add(new PointF(x, y));
                        Global_Info.current_shape.p_list.add(new PointF(x, y));
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if(Global_Info.shape_type == -1) {
                        if(!Global_Info.text_rotate) {
                            if(is_move) {

                                if(Global_Info.is_doing) {
                                    // The unrotated text position is in canvas units, so the
                                    // screen delta is scaled first.
                                    float dx = x - temp_p.x;
                                    float dy = y - temp_p.y;

                                    dx *= Draw_Manager.scale_x;
                                    dy *= Draw_Manager.scale_y;

                                    Global_Info.p_textinput.text_x += dx;
                                    Global_Info.p_textinput.text_y += dy;
                                    Global_Info.p_textinput.update();
                                    temp_p = new PointF(x, y);

                                    Global_Info.p_textinput.update_pos();
                                }
                            }
                        } else {
                            if(is_move && Global_Info.is_doing && Global_Info.p1 != null && Global_Info.p2 != null) {
                                if(action_type == 0) {
                                    // Rotated text moves Global_Info.p1 and p2 by the unscaled
                                    // screen delta.
                                    float dx = x - temp_p.x;
                                    float dy = y - temp_p.y;

                                    Global_Info.p1.x += dx;
                                    Global_Info.p1.y += dy;

                                    Global_Info.p2.x += dx;
                                    Global_Info.p2.y += dy;

                                    temp_p.x = x;
                                    temp_p.y = y;
                                    Global_Info.p_textinput.update();

                                } else {
                                    //縮放

                                    float dx = x - temp_p.x;
                                    float dy = y - temp_p.y;

                                    float tx1 = Global_Info.p1.x;
                                    float ty1 = Global_Info.p1.y;

                                    float tx2 = Global_Info.p2.x;
                                    float ty2 = Global_Info.p2.y;

                                    // Each corner moves whichever of p1 and p2 currently holds
                                    // that edge, so the box resizes from any corner whatever order
                                    // the points are in; case 1 with p1 (10, 10) and p2 (50, 50)
                                    // moves p1 on both axes.
                                    switch (action_type) {
                                        case 1:
                                            if (Global_Info.p1.x < Global_Info.p2.x) {
                                                Global_Info.p1.x += dx;
                                            } else {
                                                Global_Info.p2.x += dx;
                                            }
                                            if (Global_Info.p1.y < Global_Info.p2.y) {
                                                Global_Info.p1.y += dy;
                                            } else {
                                                Global_Info.p2.y += dy;
                                            }

                                            temp_p.x = x;
                                            temp_p.y = y;
                                            break;

                                        case 2:
                                            if (Global_Info.p1.x < Global_Info.p2.x) {
                                                Global_Info.p2.x += dx;
                                            } else {
                                                Global_Info.p1.x += dx;
                                            }
                                            if (Global_Info.p1.y < Global_Info.p2.y) {
                                                Global_Info.p2.y += dy;
                                            } else {
                                                Global_Info.p1.y += dy;
                                            }

                                            temp_p.x = x;
                                            temp_p.y = y;
                                            break;

                                        case 3:
                                            if (Global_Info.p1.x < Global_Info.p2.x) {
                                                Global_Info.p1.x += dx;
                                            } else {
                                                Global_Info.p2.x += dx;
                                            }
                                            if (Global_Info.p1.y < Global_Info.p2.y) {
                                                Global_Info.p2.y += dy;
                                            } else {
                                                Global_Info.p1.y += dy;
                                            }

                                            temp_p.x = x;
                                            temp_p.y = y;
                                            break;

                                        case 4:
                                            if (Global_Info.p1.x < Global_Info.p2.x) {
                                                Global_Info.p2.x += dx;
                                            } else {
                                                Global_Info.p1.x += dx;
                                            }
                                            if (Global_Info.p1.y < Global_Info.p2.y) {
                                                Global_Info.p1.y += dy;
                                            } else {
                                                Global_Info.p2.y += dy;
                                            }

                                            temp_p.x = x;
                                            temp_p.y = y;
                                            break;
                                    }
                                    Global_Info.p_textinput.update();
                                }
                            }
                        }
                        break;
                    }

                    if(Global_Info.current_shape == null) {
                        break;
                    }

                    // Dragging a grabbed point moves it and redraws the shape over a freshly
                    // copied background.
                    if(is_move) {
                        //select point
                        select.x = x;
                        select.y = y;
                        double wd = Global_Info.create_w;
                        wd = wd / bound_rect[2];
                        double hd = Global_Info.create_h;
                        hd = hd / bound_rect[3];

                        Draw_Manager.c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Draw_Manager.c.drawBitmap(Global_Info.p_view1.current, 0, 0, Layer.pp);
                        Global_Info.current_shape.render_on_layer(wd, hd, bound_rect);
                    } else {
                        // Three-point shapes drag the third point during stroke 0 and the second
                        // during stroke 1.
                        if(Global_Info.current_shape.type == 3) {
                            double wd = Global_Info.create_w;
                            wd = wd / bound_rect[2];
                            double hd = Global_Info.create_h;
                            hd = hd / bound_rect[3];

                            switch (action_state) {
                                case 0:
                                    Global_Info.current_shape.p_list.get(2).x = x;
                                    Global_Info.current_shape.p_list.get(2).y = y;
                                    break;
                                case 1:
                                    Global_Info.current_shape.p_list.get(1).x = x;
                                    Global_Info.current_shape.p_list.get(1).y = y;
                                    break;
                            }

                            Draw_Manager.c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            Draw_Manager.c.drawBitmap(Global_Info.p_view1.current, 0, 0, Layer.pp);
                            Global_Info.current_shape.render_on_layer(wd, hd, bound_rect);
                        } else {
                            // Two-point shapes drag their end point.
                            Global_Info.current_shape.p_list.get(1).x = x;
                            Global_Info.current_shape.p_list.get(1).y = y;
                            double wd = Global_Info.create_w;
                            wd = wd / bound_rect[2];
                            double hd = Global_Info.create_h;
                            hd = hd / bound_rect[3];
                            Draw_Manager.c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            Draw_Manager.c.drawBitmap(Global_Info.p_view1.current, 0, 0, Layer.pp);
                            Global_Info.current_shape.render_on_layer(wd, hd, bound_rect);
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A finished stroke advances action_state and lets the next press grab shape
                    // points.
                    if(Global_Info.shape_type == -1) {
                        is_move = false;
                    } else {
                        action_state += 1;
                        Global_Info.is_draw_shape = true;
                        is_move = false;
                    }
                    is_process = false;
                    break;
            }

            // Redraw is skipped while Global_Info.is_drawing is set.
            if (!Global_Info.is_drawing) {
                v.invalidate();
            }
            return true;
        }
    }

    /**
     * Eyedropper: on a release inside the canvas area, reads the pixel under the finger and makes
     * its colour the drawing colour, keeping the paint's current alpha.
     */
    public static class Pick_Color implements View.OnTouchListener {

        int[] bound_rect = Draw_Manager.bound_rect;
        private boolean is_in_bound(float x, float y) {
            if(x >= bound_rect[0] && x <= bound_rect[0] + bound_rect[2]
                    && y >= bound_rect[1] && y <= bound_rect[1] + bound_rect[3]
                    ) {
                return true;
            } else {

                return false;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if(is_in_bound(x, y)) {
                        // With bound_rect [50, 100, 500, 400] and a 1000 by 800 canvas, wd and hd
                        // are 2, so a release at (300, 300) reads canvas pixel (500, 400).
                        float wd = Global_Info.create_w;
                        wd = wd / bound_rect[2];
                        float hd = Global_Info.create_h;
                        hd = hd / bound_rect[3];

                        x -= bound_rect[0];
                        y -= bound_rect[1];

                        x *= wd;
                        y *= hd;

                        int color = Global_Info.p_view1.get_pixel(x, y);
                        // setColor also replaces alpha, so the old alpha is saved and put back
                        // right after.
                        int alpha = Draw_Manager.mPaint.getAlpha();

                        Draw_Manager.mPaint.setColor(color);
                        Draw_Manager.mPaint.setAlpha(alpha);
                        Draw_Manager.paint.setColor(color);
                        // SRC_IN makes the filter paint drawn content in the new colour while
                        // following that content's alpha.
                        Draw_Manager.filter = new PorterDuffColorFilter(Draw_Manager.mPaint.getColor(), PorterDuff.Mode.SRC_IN);
                        int c = Draw_Manager.mPaint.getColor();
                        int cc_r = Color.red(c);
                        int cc_g = Color.green(c);
                        int cc_b = Color.blue(c);
                        // The toast shows the colour fully opaque, whatever the paint alpha.
                        if(Global_Info.p_new_draw != null) {
                            Global_Info.p_new_draw.show_color_toast(Color.argb(255, cc_r, cc_g, cc_b));
                        }
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Bucket fill: a press inside the canvas flood-fills from that point with the current colour
     * at full opacity.
     */
    public static class Fill implements View.OnTouchListener {

        private boolean is_process = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if(is_process) {
                        return false;
                    } else {
                        is_process = true;
                    }

                    // Uses the scale_x and scale_y last computed by Draw_Manager; get_scale is not
                    // called here.
                    x -= Draw_Manager.bound_rect[0];
                    y -= Draw_Manager.bound_rect[1];

                    float new_x = x * Draw_Manager.scale_x;
                    float new_y = y * Draw_Manager.scale_y;

                    // Presses outside the canvas leave the case early; is_process stays set until
                    // the release clears it.
                    if(new_y >= Global_Info.create_h) {
                        break;
                    } else if(new_x >= Global_Info.create_w) {
                        break;
                    } else if(new_x < 0 || new_y < 0) {
                        break;
                    }

                    int c = Draw_Manager.mPaint.getColor();
                    int cc_r = Color.red(c);
                    int cc_g = Color.green(c);
                    int cc_b = Color.blue(c);
                    // Alpha 255 keeps filled pixels from passing needFillPixel again during the
                    // fill.
                    Layer_Manager.fillColorToSameArea((int)new_x, (int)new_y, Color.argb(255, cc_r, cc_g, cc_b));

                    if (!Global_Info.is_drawing) {
                        v.invalidate();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    is_process = false;
                    break;
            }

            return true;
        }
    }

    /**
     * Selection tool in two phases. While first is true, a drag defines a new rectangle from p1 to
     * p2 or, with non_shape, a lasso path in shape_list; on release the selected pixels go into
     * temp_select_bmp, an erase entry is recorded for that area and first becomes false. After
     * that, presses inside the selection move it or drag a corner, and a press outside restores
     * the lifted pixels and starts over.
     */
    public static class Select_Bound implements View.OnTouchListener {
        /**
         * Static, so shared by all instances; the constructor sets it true.
         */
        public static boolean first;
        private PointF temp_p;

        /**
         * Scratch buffer for the lasso mask, set to null after use.
         */
        private int[] pixels;
        /**
         * Last touch point of the lasso path, used to place the border point when the path comes
         * back inside.
         */
        private float previous_x, previous_y;
        /**
         * Whether the previous lasso point lay inside bound_rect.
         */
        private boolean test_in_bound = false;
        /**
         * 0 move, 1 to 4 corners as in Shape, -1 a press that missed the selection.
         */
        private int action_type = -1;

        public Select_Bound() {
            first = true;

            Global_Info.p1 = null;
            Global_Info.p2 = null;
        }

        /**
         * Shifts both selection corners by the finger's movement since temp_p, then makes the
         * current point the new reference so deltas are not counted twice.
         */
        private void move(float tx, float ty) {

            if(Global_Info.p1 == null || Global_Info.p2 == null) {
                return;
            }

            float dx = tx - temp_p.x;
            float dy = ty - temp_p.y;

            Global_Info.p1.x += dx;
            Global_Info.p1.y += dy;

            Global_Info.p2.x += dx;
            Global_Info.p2.y += dy;

            temp_p.x = tx;
            temp_p.y = ty;
        }

        /**
         * Moves the selection edges touching the dragged corner; comparing p1 with p2 picks
         * whichever holds that edge, so corners can cross each other. Case 2 with p1 (10, 10), p2
         * (50, 50) and a drag of (5, 3) makes p2 (55, 53).
         */
        private void scale(float tx, float ty) {
            if(Global_Info.p1 == null || Global_Info.p2 == null) {
                return;
            }

            float dx = tx - temp_p.x;
            float dy = ty - temp_p.y;

            float x1 = Global_Info.p1.x;
            float y1 = Global_Info.p1.y;

            float x2 = Global_Info.p2.x;
            float y2 = Global_Info.p2.y;

            switch (action_type) {
                case 1:
                    if (Global_Info.p1.x < Global_Info.p2.x) {
                        Global_Info.p1.x += dx;
                    } else {
                        Global_Info.p2.x += dx;
                    }
                    if(Global_Info.p1.y < Global_Info.p2.y) {
                        Global_Info.p1.y += dy;
                    } else {
                        Global_Info.p2.y += dy;
                    }

                    temp_p.x = tx;
                    temp_p.y = ty;
                    break;

                case 2:
                    if (Global_Info.p1.x < Global_Info.p2.x) {
                        Global_Info.p2.x += dx;
                    } else {
                        Global_Info.p1.x += dx;
                    }
                    if(Global_Info.p1.y < Global_Info.p2.y) {
                        Global_Info.p2.y += dy;
                    } else {
                        Global_Info.p1.y += dy;
                    }

                    temp_p.x = tx;
                    temp_p.y = ty;
                    break;

                case 3:
                    if (Global_Info.p1.x < Global_Info.p2.x) {
                        Global_Info.p1.x += dx;
                    } else {
                        Global_Info.p2.x += dx;
                    }
                    if(Global_Info.p1.y < Global_Info.p2.y) {
                        Global_Info.p2.y += dy;
                    } else {
                        Global_Info.p1.y += dy;
                    }

                    temp_p.x = tx;
                    temp_p.y = ty;
                    break;

                case 4:
                    if (Global_Info.p1.x < Global_Info.p2.x) {
                        Global_Info.p2.x += dx;
                    } else {
                        Global_Info.p1.x += dx;
                    }
                    if (Global_Info.p1.y < Global_Info.p2.y) {
                        Global_Info.p1.y += dy;
                    } else {
                        Global_Info.p2.y += dy;
                    }

                    temp_p.x = tx;
                    temp_p.y = ty;
                    break;
            }
        }

        private boolean is_process = false;

        /**
         * Sets p1 and p2 to the lasso's bounding box in screen pixels, then converts every lasso
         * point to canvas pixels in place, so pointInPolygon later tests canvas coordinates. An
         * empty path leaves p1 and p2 untouched.
         */
        private void process_polygon() {

            if(Global_Info.shape_list.size() > 0) {

                PointF temp = Global_Info.shape_list.get(0);
                float min_x = temp.x, min_y = temp.y;
                float max_x = temp.x, max_y = temp.y;

                for(int i = 0; i < Global_Info.shape_list.size(); i++) {
                    PointF p3 = Global_Info.shape_list.get(i);
                    if (p3.x < min_x) {
                        min_x = p3.x;
                    }
                    if (p3.x > max_x) {
                        max_x = p3.x;
                    }
                    if (p3.y < min_y) {
                        min_y = p3.y;
                    }
                    if (p3.y > max_y) {
                        max_y = p3.y;
                    }
                }

                Global_Info.p1 = new PointF(min_x, min_y);
                Global_Info.p2 = new PointF(max_x, max_y);

                int[] bound_rect = Draw_Manager.bound_rect;

                Draw_Manager.get_scale();

                for(int i  = 0; i < Global_Info.shape_list.size(); i++) {
                    PointF p = Global_Info.shape_list.get(i);

                    float x = p.x;
                    float y = p.y;

                    x -= bound_rect[0];
                    y -= bound_rect[1];

                    x *= Draw_Manager.scale_x;
                    y *= Draw_Manager.scale_y;

                    p.x = x;
                    p.y = y;
                }
            }
        }

        /**
         * Even-odd test: every polygon edge, including the closing one from the last point back to
         * the first, that a rightward ray from test_point crosses flips inside, so an odd count
         * means inside.
         */
        public boolean pointInPolygon(PointF test_point) {

            java.util.List<PointF> polygon_point = Global_Info.shape_list;
            boolean inside = false;

            for (int i = 0; i < polygon_point.size(); i++) {
                PointF p1 = polygon_point.get(i);
                PointF p2 = polygon_point.get(i + 1 >= polygon_point.size() ? 0 : i + 1);

                if(p1.x == 0) {
                    p1.x = -1;
                }
                if (p2.x == 0) {
                    p2.x = -1;
                }
                if (rayCrossesSegment(test_point, p1, p2)) {
                    inside = !inside;
                }
            }
            return inside;
        }

        /**
         * Decides whether a horizontal ray going right from point crosses segment a-b. The
         * endpoints are ordered so a has the lower y, and a point level with a vertex is nudged by
         * 1e-8 so a ray through a shared vertex counts once.
         */
        public boolean rayCrossesSegment(PointF point, PointF a, PointF b) {
            double px = point.x, py = point.y, ax = a.x, ay = a.y, bx = b.x, by = b.y;
            if (ay > by) {
                ax = b.x;
                ay = b.y;
                bx = a.x;
                by = a.y;
            }
            // All three x values shift by 360 together, which keeps their order and the slope
            // comparison unchanged.
            if (px < 0 || ax < 0 || bx < 0) {
                px += 360;
                ax += 360;
                bx += 360;
            }
            if (py == ay || py == by)
                py += 0.00000001;

            // Outside the segment's y span, or right of both ends, there is no crossing; left of
            // both ends there always is.
            if ((py > by || py < ay) || (px > Math.max(ax, bx)))
                return false;
            if (px < Math.min(ax, bx))
                return true;

            // Otherwise the slope from a to the point is set against the edge's slope; blue >= red
            // puts the point on the side the ray crosses. Vertical cases take positive infinity.
            double red = (ax != bx) ? ((by - ay) / (bx - ax)) : Float.POSITIVE_INFINITY;
            double blue = (ax != px) ? ((py - ay) / (px - ax)) : Float.POSITIVE_INFINITY;
            return (blue >= red);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    if(is_process) {
                        return false;
                    } else {
                        is_process = true;
                    }

                    if(first) {
                        if(Global_Info.non_shape) {
                            Global_Info.shape_list.clear();

                            // Lasso points are added only inside the canvas area; test_in_bound
                            // records which side the finger is on.
                            if(is_in_bound(x, y)) {
                                Global_Info.shape_list.add(new PointF(x, y));
                                test_in_bound = true;
                            } else {
                                test_in_bound = false;
                            }
                            previous_x = x;
                            previous_y = y;
                        } else {
                            //重新定義新的選取範圍
                            Global_Info.p1 = new PointF(x, y);
                            Global_Info.p2 = null;

                            // The rectangle's first corner is clamped onto the canvas area on both
                            // axes.
                            int[] bound_rect = Draw_Manager.bound_rect;

                            int tx = bound_rect[0] + bound_rect[2];
                            int ty = bound_rect[1] + bound_rect[3];

                            if (Global_Info.p1.y > ty) {
                                Global_Info.p1.y = ty;
                            }
                            if (Global_Info.p1.y < bound_rect[1]) {
                                Global_Info.p1.y = bound_rect[1];
                            }

                            if (Global_Info.p1.x > tx) {
                                Global_Info.p1.x = tx;
                            }
                            if (Global_Info.p1.x < bound_rect[0]) {
                                Global_Info.p1.x = bound_rect[0];
                            }
                        }

                    } else {
                        action_type = -1;
                        // With a selection present, a press inside it picks move or one of four
                        // corner zones, each 20 percent of the rectangle's width and height, as in
                        // Shape.
                        if (Global_Info.is_in_rect(x, y)) {
                            action_type = 0;
                            temp_p = new PointF(x, y);

                            Rect r = Global_Info.get_rect();
                            float w = r.width() * 0.2f;
                            float h = r.height() * 0.2f;

                            if(x >= r.left && x <= r.left + w
                                    && y >= r.top && y <= r.top + h
                                    ) {
                                action_type = 1;
                            } else if(x <= r.right && x >= r.right - w
                                    && y <= r.bottom && y >= r.bottom - h) {
                                action_type = 2;
                            } else if(x >= r.left && x <= r.left + w
                                    && y <= r.bottom && y >= r.bottom - h) {
                                action_type = 3;
                            } else if(x <= r.right && x >= r.right - w
                                    && y >= r.top && y <= r.top + h
                                    ) {
                                action_type = 4;
                            }
                        } else {
                            //在點的時候恢復還原
                            Global_Info.p_view1.recover_temp_select();
                            // A press outside returns to the defining phase, and the code below
                            // repeats the first-phase handling so this same press begins the new
                            // selection.
                            first = true;

                            if (Global_Info.non_shape) {
                                Global_Info.shape_list.clear();

                                if (is_in_bound(x, y)) {
                                    Global_Info.shape_list.add(new PointF(x, y));
                                    test_in_bound = true;
                                } else {
                                    test_in_bound = false;
                                }
                                previous_x = x;
                                previous_y = y;
                            } else {
                                //重新定義新的選取範圍
                                Global_Info.p1 = new PointF(x, y);
                                Global_Info.p2 = null;

                                int[] bound_rect = Draw_Manager.bound_rect;

                                int tx = bound_rect[0] + bound_rect[2];
                                int ty = bound_rect[1] + bound_rect[3];

                                if (Global_Info.p1.y > ty) {
                                    Global_Info.p1.y = ty;
                                }
                                if (Global_Info.p1.y < bound_rect[1]) {
                                    Global_Info.p1.y = bound_rect[1];
                                }

                                if (Global_Info.p1.x > tx) {
                                    Global_Info.p1.x = tx;
                                }
                                if (Global_Info.p1.x < bound_rect[0]) {
                                    Global_Info.p1.x = bound_rect[0];
                                }
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    if(first) {
                        if (Global_Info.non_shape) {
                            // When the path re-enters the canvas, a border point goes in first:
                            // each axis takes the edge value if the previous point lay outside on
                            // that axis, else the current value. With left edge 100, moving from
                            // (90, 200) to (110, 205) adds (100, 205), then (110, 205).
                            if (is_in_bound(x, y)) {
                                if (!test_in_bound) {
                                    float tx = x, ty = y;

                                    if(previous_x < Draw_Manager.bound_rect[0]) {
                                        tx = Draw_Manager.bound_rect[0];
                                    } else if(previous_x > Draw_Manager.bound_rect[0] + Draw_Manager.bound_rect[2]) {
                                        tx = Draw_Manager.bound_rect[0] + Draw_Manager.bound_rect[2];
                                    }

                                    if(previous_y < Draw_Manager.bound_rect[1]) {
                                        ty = Draw_Manager.bound_rect[1];
                                    } else if(previous_y > Draw_Manager.bound_rect[1] + Draw_Manager.bound_rect[3]) {
                                        ty = Draw_Manager.bound_rect[1] + Draw_Manager.bound_rect[3];
                                    }
                                    Global_Info.shape_list.add(new PointF(tx, ty));
                                }
                                Global_Info.shape_list.add(new PointF(x, y));
                                test_in_bound = true;
                            } else {
                                // When the path leaves, the current point clamped to the edge is
                                // added once and later outside points are skipped.
                                if (test_in_bound) {
                                    float tx = x, ty = y;
                                    if(x < Draw_Manager.bound_rect[0]) {
                                        tx = Draw_Manager.bound_rect[0];
                                    } else if(x > Draw_Manager.bound_rect[0] + Draw_Manager.bound_rect[2]) {
                                        tx = Draw_Manager.bound_rect[0] + Draw_Manager.bound_rect[2];
                                    }

                                    if(y < Draw_Manager.bound_rect[1]) {
                                        ty = Draw_Manager.bound_rect[1];
                                    } else if(y > Draw_Manager.bound_rect[1] + Draw_Manager.bound_rect[3]) {
                                        ty = Draw_Manager.bound_rect[1] + Draw_Manager.bound_rect[3];
                                    }
                                    Global_Info.shape_list.add(new PointF(tx, ty));
                                }
                                test_in_bound = false;
                            }
                            previous_x = x;
                            previous_y = y;
                        } else {
                            //在移學第一次時重新定義範圍
                            Global_Info.p2 = new PointF(x, y);

                            int[] bound_rect = Draw_Manager.bound_rect;

                            int tx = bound_rect[0] + bound_rect[2];
                            int ty = bound_rect[1] + bound_rect[3];

                            if (Global_Info.p2.y > ty) {
                                Global_Info.p2.y = ty;
                            }
                            if (Global_Info.p2.y < bound_rect[1]) {
                                Global_Info.p2.y = bound_rect[1];
                            }

                            if (Global_Info.p2.x > tx) {
                                Global_Info.p2.x = tx;
                            }
                            if (Global_Info.p2.x < bound_rect[0]) {
                                Global_Info.p2.x = bound_rect[0];
                            }
                        }
                    } else  {
                        // Outside the defining phase a drag moves or resizes the selection chosen
                        // on press; action_type -1 does nothing.
                        if(action_type == 0) {
                            move(x, y);
                        } else if(action_type >= 1 && action_type <= 4) {
                            scale(x, y);
                        }
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared first, so a release that makes no selection still lets the next
                    // press through.
                    is_process = false;

                    if(first) {
                        //儲存目前的選取範圍

                        if(Global_Info.temp_select_bmp != null) {
                            Global_Info.temp_select_bmp.recycle();
                            Global_Info.temp_select_bmp = null;
                        }

                        if(Global_Info.non_shape) {
                            process_polygon();
                        }

                        // A null rect, or one whose top-left or bottom-right corner lies outside
                        // bound_rect, makes no selection, and first stays true.
                        Rect r = Global_Info.get_rect();
                        if(r == null) {
                            return true;
                        } else {
                            if(!is_in_bound(r.left, r.top) || !is_in_bound(r.right, r.bottom)) {
                                return true;
                            }
                        }

                        int bound_rect[] = Draw_Manager.bound_rect;
                        // Screen to canvas: subtract the canvas origin, scale by wd and hd,
                        // truncate, clamp. With bound_rect [50, 100, 500, 400] and a 1000 by 800
                        // canvas, a left edge at screen 150 becomes canvas 200.
                        float wd = (float) Global_Info.create_w / (float) bound_rect[2];
                        float hd = (float) Global_Info.create_h / (float) bound_rect[3];

                        r.left -= bound_rect[0];
                        r.top -= bound_rect[1];
                        r.right -= bound_rect[0];
                        r.bottom -= bound_rect[1];

                        r.left = (int)((float)r.left * wd);
                        r.top = (int)((float)r.top * hd);
                        r.right = (int)((float)r.right * wd);
                        r.bottom = (int)((float)r.bottom * hd);

                        if(r.left < 0) {
                            r.left = 0;
                        }
                        if(r.top < 0) {
                            r.top = 0;
                        }
                        if(r.right > Global_Info.create_w) {
                            r.right = Global_Info.create_w;
                        }
                        if(r.bottom > Global_Info.create_h) {
                            r.bottom = Global_Info.create_h;
                        }

                        int width = r.width();
                        int height = r.height();

                        // An empty area after clamping makes no selection.
                        if(width <= 0 || height <= 0)  {
                            return true;
                        }

                        Global_Info.temp_select_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(Global_Info.temp_select_bmp);

                        Paint p = new Paint();
                        // The selected area is copied out of p_view1.current into a bitmap of the
                        // same size.
                        c.drawBitmap(Global_Info.p_view1.current, r, new Rect(0, 0, width, height), p);

                        Layer l = layers.get(Layer_Manager.current_index);
                        Layer.index = current_index;

                        //是不規則多邊形的情況
                        if(Global_Info.non_shape) {
                            // Lasso: non-zero pixels whose canvas position lies outside the
                            // polygon are cleared. process_polygon put the polygon in canvas
                            // coordinates, so r.left + j and r.top + i share its units; index and
                            // i * w + j name the same pixel.
                            int w = Global_Info.temp_select_bmp.getWidth();
                            int h = Global_Info.temp_select_bmp.getHeight();
                            pixels = new int[w * h];
                            Global_Info.temp_select_bmp.getPixels(pixels, 0, w, 0,0,w,h);
                            int index = 0;

                            for(int i = 0; i < h; i++) {
                                for(int j = 0; j < w; j++) {
                                    if(pixels[index] != 0) {
                                        if(!pointInPolygon(new PointF(r.left + j, r.top + i))) {
                                            pixels[i * w + j] = 0;
                                        }
                                    }

                                    index += 1;
                                }
                            }
                            Global_Info.temp_select_bmp.setPixels(pixels, 0, w, 0,0,w,h);

                            pixels = null;
                            Global_Info.shape_list.clear();
                        }

                        // Global_Info.min_bound returns a rectangle r2 and fills out_rect with
                        // four values; the selection bitmap is cut to r2's size and r2 becomes the
                        // area used below.
                        if(Global_Info.is_minbound) {
                            List<Float> out_rect = new ArrayList<Float>();
                            Rect r2 = Global_Info.min_bound(Global_Info.temp_select_bmp, out_rect);

                            width = r2.width();
                            height = r2.height();
                            if(width > 0 && height > 0)  {

                                // A lasso cut comes from the masked selection bitmap with out_rect
                                // as source; a rectangle is redrawn from the current layer's own
                                // bitmap through r2, so only that layer's pixels are kept.
                                if(Global_Info.non_shape) {
                                    Float left = out_rect.get(0);
                                    Float top = out_rect.get(1);
                                    Float right = out_rect.get(2);
                                    Float bottom = out_rect.get(3);
                                    Bitmap temp_cut_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    Canvas cc = new Canvas(temp_cut_bmp);

                                    Rect temp_r = new Rect(left.intValue(), top.intValue(), right.intValue(), bottom.intValue());
                                    cc.drawBitmap(Global_Info.temp_select_bmp, temp_r, new Rect(0,0,temp_cut_bmp.getWidth(), temp_cut_bmp.getHeight()), new Paint());

                                    Global_Info.temp_select_bmp.recycle();
                                    Global_Info.temp_select_bmp = temp_cut_bmp;
                                } else {
                                    Global_Info.temp_select_bmp.recycle();
                                    Global_Info.temp_select_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    Canvas cc = new Canvas(Global_Info.temp_select_bmp);

                                    Bitmap bmp = l.get_real_bitmap();
                                    cc.drawBitmap(bmp, r2, new Rect(0,0,Global_Info.temp_select_bmp.getWidth(),Global_Info.temp_select_bmp.getHeight()), p);
                                    bmp.recycle();
                                }

                                // r2 goes back to screen pixels by the inverse mapping: canvas 200
                                // with wd 2 and origin 50 gives 150. p2 gets one extra pixel on
                                // each axis.
                                float tx = (float)r2.left;
                                tx = tx / wd;

                                float ty = (float)r2.top;
                                ty = ty / hd;

                                float tx2 = (float)r2.right;
                                tx2 = tx2 / wd;

                                float ty2 = (float)r2.bottom;
                                ty2 = ty2 / hd;

                                tx += bound_rect[0];
                                ty += bound_rect[1];
                                tx2 += bound_rect[0];
                                ty2 += bound_rect[1];

                                Global_Info.p1.x = tx;
                                Global_Info.p1.y = ty;
                                Global_Info.p2.x = tx2 + 1;
                                Global_Info.p2.y = ty2 + 1;

                                r = r2;
                            }
                        } else {
                            // The same back-conversion for the rectangle without min_bound.
                            float tx = (float) r.left;
                            tx = tx / wd;

                            float ty = (float) r.top;
                            ty = ty / hd;

                            float tx2 = (float) r.right;
                            tx2 = tx2 / wd;

                            float ty2 = (float) r.bottom;
                            ty2 = ty2 / hd;

                            tx += bound_rect[0];
                            ty += bound_rect[1];
                            tx2 += bound_rect[0];
                            ty2 += bound_rect[1];

                            Global_Info.p1.x = tx;
                            Global_Info.p1.y = ty;
                            Global_Info.p2.x = tx2 + 1;
                            Global_Info.p2.y = ty2 + 1;
                        }


                        // The erase entry is recorded without a full-canvas bitmap; its img is
                        // sized to the selection and placed at r.left, r.top.
                        Layer_Manager.next_undo_create = false;
                        Layer_Manager.next_undo();
                        Layer_Manager.next_undo_create = true;

                        Undo_Info info = Global_Info.current_info;
                        // Marked as an erase, so folding it clears the layer pixels under the
                        // mask, while undo just drops the entry.
                        info.is_clean = true;
                        info.img = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
                        Draw_Manager.c = new Canvas(info.img);


                        // Rectangle: the whole entry bitmap is painted with Draw_Manager.clean and
                        // xor_clean stays true, so clean_temp takes the XOR path.
                        if (!Global_Info.non_shape) {
                            Draw_Manager.c.drawRect(0, 0, info.img.getWidth(), info.img.getHeight(), Draw_Manager.clean);
                            info.x = r.left;
                            info.y = r.top;
                            Global_Info.p_view1.draw_current_info();
                        } else {
                            // Lasso: the masked selection itself becomes the erase mask, so only
                            // pixels inside the polygon are cleared, and xor_clean false sends
                            // clean_temp down the pixel-copy path. p_view1.is_clean is set only
                            // for the draw_current_info call.
                            Undo_Info undo_info = Global_Info.current_info;

                            Draw_Manager.c.drawBitmap(Global_Info.temp_select_bmp, 0, 0, new Paint());
                            info.x = r.left;
                            info.y = r.top;
                            info.xor_clean = false;

                            Global_Info.p_view1.is_clean = true;
                            Global_Info.p_view1.draw_current_info();
                            Global_Info.p_view1.is_clean = false;
                        }

                        // From here on, presses move, resize or replace this selection.
                        first = false;
                    }
                    break;
            }

            if (!Global_Info.is_drawing) {
                v.invalidate();
            }
            return true;
        }
    }
}
