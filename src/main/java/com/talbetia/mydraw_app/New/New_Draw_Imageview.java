/*
 * Displays a layered drawing inside an image view that can be panned with one finger and
 * pinch-zoomed with two. It caches three views of the layer stack. Layers below the current one go
 * into the bottom bitmap, or into a recorded Picture on API 28 and later. The current layer is
 * held in current. Layers above go into the up bitmap before API 28; from 28 on they are drawn
 * live with their blend modes. onDraw stretches these from canvas pixels (src) into the on-screen
 * rectangle dst, then adds the floating selection, shape handles, text box and grid. State is
 * shared through static fields of Global_Info, Layer_Manager and Draw_Manager. create_bottom_up
 * has to allocate the caches before the first onDraw can compute bounds and fill them.
 */
package com.talbetia.mydraw_app.New;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.talbetia.mydraw_app.Global_Info;

import java.util.ArrayList;

public class New_Draw_Imageview  extends AppCompatImageView {

	/**
	 * Returns {left, top, width, height} of the drawable as shown in the view, in view pixels. The
	 * size is the intrinsic size times the matrix scale, and the image is centred in the view; the
	 * matrix translation is not read. Example: a 1080x1920 view showing a 1000x1000 drawable at
	 * scale 1.08 gives width and height 1080, left (1080-1080)/2 = 0, top (1920-1080)/2 = 420.
	 */
	public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
		int[] ret = new int[4];

		// With no view or no drawable the caller gets {0, 0, 0, 0}.
		if (imageView == null || imageView.getDrawable() == null) {
			return ret;
		}

		// Get image dimensions
		// Get image matrix values and place them in an array
		float[] f = new float[9];
		imageView.getImageMatrix().getValues(f);

		// Extract the scale values using the constants (if aspect ratio maintained,
		// scaleX == scaleY)
		final float scaleX = f[Matrix.MSCALE_X];
		final float scaleY = f[Matrix.MSCALE_Y];

		// Get the drawable (could also get the bitmap behind the drawable and
		// getWidth/getHeight)
		final Drawable d = imageView.getDrawable();
		final int origW = d.getIntrinsicWidth();
		final int origH = d.getIntrinsicHeight();

		// Calculate the actual dimensions
		final int width = Math.round(origW * scaleX);
		final int height = Math.round(origH * scaleY);

		// Get image position
		// We assume that the image is centered into ImageView
		int imgViewW = imageView.getWidth();
		int imgViewH = imageView.getHeight();

		// Integer division drops half a pixel when the spare height is odd, e.g. (1921-1080)/2 =
		// 420.
		int top = (imgViewH - height) / 2;

		ret[2] = width;
		ret[3] = height;
		
		ret[0] = (imgViewW - width) / 2;
		ret[1] = top;
		return ret;
	}

    private Thread play_thread = null;

    /**
     * Publishes the image matrix scale through Global_Info so other code can read it without a
     * reference to this view.
     */
    public void get_scale() {
		float[] f = new float[9];
		getImageMatrix().getValues( f );
		final float scaleX = f[Matrix.MSCALE_X];
		final float scaleY = f[Matrix.MSCALE_Y];
		Global_Info.scale_x = scaleX;
		Global_Info.scale_y = scaleY;	
    }

    /**
     * Installs the touch listener for a tool id: 0 pan/zoom, 1 drawing, 2 colour pick, 3 fill, 4
     * bounded selection, 5 shape. Any other id removes the listener. The view is registered as
     * Global_Info.p_view1 first, so the listeners and playback code can reach it.
     */
    public void set_action_type( int act_id ){
	  int id = act_id;

	  Global_Info.p_view1 = this;

	  switch( id ){

		  case 0:
		      setOnTouchListener(new New_Draw_Imageview.TouchListener());
		  break;
		  case 1:
		      setOnTouchListener(new Draw_Manager.TouchListener());
		  break;
		  case 3:
			  setOnTouchListener(new Layer_Manager.Fill());
		  break;
		  case 4:
			  setOnTouchListener( new Layer_Manager.Select_Bound() );
		  break;
		  case 2:
			  setOnTouchListener( new Layer_Manager.Pick_Color() );
		  break;
		  case 5:
			  // The shape tool's state and the current shape are reset before its listener is
			  // attached, so switching back to the tool starts a new shape.
			  Layer_Manager.Shape.action_state = 0;
			  Global_Info.current_shape = null;
			  setOnTouchListener( new Layer_Manager.Shape() );
		  break;
		  default:
			  setOnTouchListener(null);
		  break;

      }

    }

    /**
     * Turns the whole shown canvas into a floating selection. p1/p2 are set to the view-space
     * corners of bound_rect and read back as a Rect, then mapped into canvas pixels. Those pixels
     * of the current layer are copied into temp_select_bmp and cleared from the layer through a
     * new undo entry. Example: bound {40, 300, 1000, 1000} on a 2000x2000 canvas gives
     * (40,300)-(1040,1300), then (0,0)-(1000,1000) after the offset, then (0,0)-(2000,2000) after
     * scaling by 2.
     */
    public void select_all(){
	  Layer_Manager.Select_Bound.first = false;
      int[] bound = Draw_Manager.bound_rect;

	  Global_Info.p1 = new PointF( bound[0], bound[1] );
	  Global_Info.p2 = new PointF( bound[0]+bound[2], bound[1]+bound[3] );
	  Rect rec = Global_Info.get_rect();

      // Any earlier floating selection is freed before the early returns below, so a failed select
      // leaves no selection at all.
      if( Global_Info.temp_select_bmp != null ){
      	Global_Info.temp_select_bmp.recycle();
      	Global_Info.temp_select_bmp = null;
      }
      if( rec == null ){
      	return;
      }

      // Canvas pixels per view pixel along each axis, e.g. 2000/1000 = 2.
      float scalex = (float)Global_Info.create_w/(float)bound[2];
	  float scaley = (float)Global_Info.create_h/(float)bound[3];

      rec.left -= bound[0];
      rec.top -= bound[1];
      rec.right -= bound[0];
      rec.bottom -= bound[1];

      rec.left = (int)(rec.left*scalex);
      rec.top = (int)(rec.top*scaley);
      rec.right = (int)(rec.right*scalex);
      rec.bottom = (int)(rec.bottom*scaley);

      int w = rec.width();
      int h = rec.height();
	  // Bitmap.createBitmap throws on a zero or negative size, so an empty selection stops here.
	  if( w<=0 || h<=0 ) return;

      Global_Info.temp_select_bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
	  Canvas c = new Canvas( Global_Info.temp_select_bmp );

      Layer layer = Layer_Manager.layers.get( Layer_Manager.current_index );
	  Layer.index = Layer_Manager.current_index;
      // The flattened layer is only a source for the copy and is recycled right after it.
      Bitmap bmp2 = layer.get_real_bitmap();
      c.drawBitmap( bmp2, rec, new Rect(0,0,Global_Info.temp_select_bmp.getWidth(),Global_Info.temp_select_bmp.getHeight()), new Paint() );
      bmp2.recycle();

      // next_undo hands out the canvas of a new undo entry, which is then last on undo_stack.
      // Painting the rect with Draw_Manager.clean and flagging the entry is_clean with the rect's
      // top-left makes draw_current_info treat it as an erase at that offset.
      Canvas tc = Layer_Manager.next_undo();
      tc.drawRect( rec, Draw_Manager.clean );
      int xx = Layer_Manager.undo_stack.size()-1;
      Layer_Manager.Undo_Info info = Layer_Manager.undo_stack.get(xx);
      info.is_clean = true;
      info.x = rec.left;
      info.y = rec.top;

      // Applies the new erase entry to current right away, so the cut-out shows without a full
      // rebuild of the caches.
      draw_current_info();
	  invalidate();
	}

    /**
     * Stamps the floating selection into a new undo entry of the current layer. It uses the same
     * rotation, or X/Y camera tilt, that draw_old_23 and draw_old_28 use for the preview. The
     * view-space selection rect is shifted by the bound offset and multiplied by
     * Draw_Manager.scale_x/scale_y, refreshed just before. These are the factors update_point
     * divides by to go the other way. Does nothing unless a selection exists and Global_Info.state
     * is 4.
     */
    public void paste(){
    	if( Global_Info.temp_select_bmp == null || Global_Info.state != 4 ) return;
    	RectF rec = Global_Info.get_rectf();

		Draw_Manager.get_scale();
		float sx = Draw_Manager.scale_x;
		float sy = Draw_Manager.scale_y;
		    rec.left -= (float)bound_rect[0];
	  	    rec.top -= (float)bound_rect[1];
	  	    rec.right -= (float)bound_rect[0];
	  	    rec.bottom -= (float)bound_rect[1];
			
			float left = rec.left*sx;
			float top = rec.top*sy;
			float right = rec.right*sx;
			float bottom = rec.bottom*sy;

      	    rec.left = left;
	        rec.top = top;
	        rec.right = right;
	        rec.bottom = bottom;

		// The rotation pivot is the centre of the selection in canvas pixels.
		float ox = rec.centerX();
		float oy = rec.centerY();

		int w = Global_Info.temp_select_bmp.getWidth();
		int h = Global_Info.temp_select_bmp.getHeight();

      	Canvas c = Layer_Manager.next_undo();
      	// save/restore keeps the rotation matrix from staying on the undo canvas after this stamp.
      	c.save();

      	if( Global_Info.rotate_axis == 0 ){// rotate

      		c.rotate( Global_Info.temp_angle, ox, oy );
      		c.drawBitmap( Global_Info.temp_select_bmp, new Rect(0,0,w,h), rec, new Paint() );

      	}
      	else if( Global_Info.rotate_axis == 1 ){// rotate around x axis

      		Camera camera = new Camera();
            Matrix matrix = new Matrix();
      		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		    // The camera is pushed back in proportion to the larger canvas side and divided by the
		    // screen density, which keeps the tilt's perspective about the same for any canvas
		    // size. Example: a 2000x1500 canvas at 480 dpi gives -10000/480 ≈ -20.8.
		    float z = -( Math.max( Global_Info.create_w, Global_Info.create_h )*5 );
		    camera.setLocation( 0, 0, z / dm.densityDpi );  
		    camera.rotateX( Global_Info.temp_angle );
		    camera.getMatrix( matrix );
		    // Shifting the rect centre to the origin before the camera matrix and back after makes
		    // the tilt pivot on the selection centre, not on the canvas corner.
		    matrix.preTranslate( -ox,-oy );
		    matrix.postTranslate( ox, oy );

		    c.concat(matrix);
      		c.drawBitmap( Global_Info.temp_select_bmp, new Rect(0,0,w,h), rec, new Paint() );

      	}
      	else if( Global_Info.rotate_axis == 2 ){// rotate around y axis

      		Camera camera = new Camera();
            Matrix matrix = new Matrix();
      		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		    float z = -( Math.max( Global_Info.create_w, Global_Info.create_h )*5 );
		    camera.setLocation( 0, 0, z / dm.densityDpi );  
		    camera.rotateY( Global_Info.temp_angle );
		    camera.getMatrix( matrix );
		    matrix.preTranslate( -ox,-oy );
		    matrix.postTranslate( ox, oy );

		    c.concat(matrix);
      		c.drawBitmap( Global_Info.temp_select_bmp, new Rect(0,0,w,h), rec, new Paint() );

      	}

      	c.restore();
      	draw_current_info();
      	invalidate();

    }

    /**
     * Flips the floating selection upside down, as y is scaled by -1. A new bitmap is built from
     * the old one before the old one is recycled.
     */
    public void reverse_temp_h(){
    	if( Global_Info.temp_select_bmp == null || Global_Info.state != 4 ) return;
    	Matrix mat = new Matrix();
    	mat.preScale( 1.0f, -1.0f );
    	
    	Bitmap bmp = Bitmap.createBitmap( Global_Info.temp_select_bmp, 0,0, Global_Info.temp_select_bmp.getWidth(), Global_Info.temp_select_bmp.getHeight(), mat, false );
    	Global_Info.temp_select_bmp.recycle();
    	
    	Global_Info.temp_select_bmp = bmp;
    }

    /**
     * Mirrors the floating selection left to right, as x is scaled by -1, and swaps in the new
     * bitmap the same way as reverse_temp_h.
     */
    public void reverse_temp_w(){
    	if( Global_Info.temp_select_bmp == null || Global_Info.state != 4 ) return;
    	Matrix mat = new Matrix();
    	mat.preScale( -1.0f, 1.0f );
    	
    	Bitmap bmp = Bitmap.createBitmap( Global_Info.temp_select_bmp, 0,0, Global_Info.temp_select_bmp.getWidth(), Global_Info.temp_select_bmp.getHeight(), mat, false );
    	Global_Info.temp_select_bmp.recycle();
    	
    	Global_Info.temp_select_bmp = bmp;
    }

    /**
     * Commits the floating selection. It pastes it into the layer, clears the selection corners,
     * frees the bitmap and rebuilds the layer caches so the pasted pixels appear in current.
     */
    public void recover_temp_select(){
    	if( Global_Info.temp_select_bmp == null || Global_Info.state != 4 ) {

    	}
    	else{
			paste();

			Global_Info.p1 = null;
			Global_Info.p2 = null;
			
			Global_Info.temp_select_bmp.recycle();
			Global_Info.temp_select_bmp = null;

			draw_bottom_up();
    	}

    	// With shape_type -1 the corners are cleared even when no selection was committed, so a
    	// stale p1/p2 does not carry over.
    	if( Global_Info.shape_type == -1 ){
			Global_Info.p1 = null;
			Global_Info.p2 = null;
    	}
		
	}

	/**
	 * Same commit as recover_temp_select, but p1/p2 are left alone when there is no floating
	 * selection.
	 */
	public void recover_temp_select2(){
    	if( Global_Info.temp_select_bmp == null || Global_Info.state != 4 ){

    	}
    	else{
			paste();

			Global_Info.p1 = null;
			Global_Info.p2 = null;
			
			Global_Info.temp_select_bmp.recycle();
			Global_Info.temp_select_bmp = null;

			draw_bottom_up();
    	}
	}

	public void pause(){
		if(play_thread != null){
			play_thread.interrupt();
			// The playback loop checks only is_playing, so clearing it is what ends playback. interrupt()
			// alone does not stop the loop.
			is_playing = false;
			// Nulling the field lets a later play_action start a new playback thread.
			play_thread = null;
		}
	}

	// true while the frame animation is playing
	public volatile Boolean is_playing = false;

	/**
	 * Starts frame playback on one background thread unless one is already running. The loop
	 * checks the clock on every pass. Once the current frame's play_ms has elapsed, it moves to
	 * the next frame, wrapping to frame 0 after the last. Example: three frames of 100 ms each
	 * show as 0, 1, 2, 0, … with about 100 ms per step.
	 */
	public void play_action(){
		
		if( play_thread == null ){

			// Set before the thread starts so the loop condition is already true on its first
			// check.
			is_playing = true;

			play_thread = new Thread(new Runnable(){
				@Override
				public void run(){
					
					long time = System.currentTimeMillis();
						while( is_playing == true ){
							long time2 = System.currentTimeMillis();
						    long delta = time2 - time;

							// A frame's duration is measured from the last switch (time), not from
							// the start of playback.
							if(delta>=Layer_Manager.frames.get(Layer_Manager.frame_index).play_ms){

								if(Layer_Manager.frame_index+1 <  Layer_Manager.frames.size()){
									Layer_Manager.set_frame( Layer_Manager.frame_index+1 );

									// Label updates, cache rebuilds and invalidate touch views, so
									// they are posted to the UI thread instead of running on the
									// playback thread.
									Global_Info.p_new_draw.runOnUiThread(new Runnable(){
										@Override
										public void run(){
											Global_Info.p_new_draw.frame_text.setText( "Frame " + Layer_Manager.frame_index );
											Global_Info.p_view1.draw_bottom_up();
					                        Global_Info.p_view1.invalidate();
										}
									});

								}
								else{
									Layer_Manager.set_frame( 0 );

									Global_Info.p_new_draw.runOnUiThread(new Runnable(){
										@Override
										public void run(){
											Global_Info.p_new_draw.frame_text.setText( "Frame " + Layer_Manager.frame_index );
											Global_Info.p_view1.draw_bottom_up();
					                        Global_Info.p_view1.invalidate();
										}
									});

								}

								// Moving the reference time to the moment of the switch starts the
								// next frame's countdown from zero.
								time = time2;

							}


						}
					

				}
			});

			play_thread.start();
		}

	}

	/**
	 * All three constructors share init, so the overlay paint is set up however the view is
	 * inflated.
	 */
	public New_Draw_Imageview(final  Context context) {
        super(context);
        init();
    }

    public New_Draw_Imageview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public New_Draw_Imageview(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Thin black outline paint used for every overlay: lasso path, selection box, shape handles
     * and text box.
     */
    public final Paint mstroke_paint = new Paint();

    private void init() {
        mstroke_paint.setColor(Color.BLACK);
        mstroke_paint.setStyle(Paint.Style.STROKE);
        mstroke_paint.setStrokeWidth(1);
    }

    /**
     * Switches the view between a hardware and a software layer. onDraw turns the hardware layer
     * on at the first full draw.
     */
    public void enable_hard_speed( boolean enable ){
        if( enable == true ) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else{
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Allocates the three canvas-sized ARGB_8888 caches, recycling the old set first. The check is
     * on bottom alone. At 4 bytes per pixel a 2000x2000 canvas costs 16 MB per bitmap, 48 MB for
     * all three.
     */
    public void create_bottom_up(){
        if( bottom != null ){
            bottom.recycle();
            up.recycle();
            current.recycle();
        }

        current = Bitmap.createBitmap( Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888 );
        bottom = Bitmap.createBitmap( Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888 );
        up = Bitmap.createBitmap( Global_Info.create_w, Global_Info.create_h, Bitmap.Config.ARGB_8888 );
    }

    public void recycle_bottom_up(){
        // Clearing is_draw makes the next onDraw, after new caches are allocated, recompute the
        // bounds and rebuild the caches.
        is_draw = false;

        if(bottom != null) {

            bottom.recycle();
            bottom = null;
        }
        if( up != null ){
            
            up.recycle();
            up = null;
        }
        if(current != null) {

            current.recycle();
            current = null;
        }

    }

    /**
     * Returns the ARGB colour at canvas pixel (x, y) as it appears composited over white. One
     * pixel of each part of the stack is drawn into a 1x1 bitmap. Coordinates are truncated, so
     * (12.7, 5.2) samples column 12, row 5.
     */
    public int get_pixel( float x, float y ){

        Bitmap bmp = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( bmp );

        Rect r = new Rect( (int)x,(int)y, (int)x+1, (int)y+1 );
        Rect r2 = new Rect( 0,0,1,1 );
        
        // The white backdrop stands in for the paper colour, so transparent spots read as white.
        c.drawColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Paint pp = new Paint();
			
			Canvas c1 = new Canvas(bottom);
		    // On API 28 and later bottom is not kept up to date; the layers below live in
		    // pic_bottom. bottom is cleared and replayed from the picture before its pixel is
		    // sampled.
		    c1.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
        
       		c1.drawPicture( pic_bottom );
			c.drawBitmap( bottom, r, r2, pp );
			
            // 接著繪製自己
            if(Layer_Manager.current_layer.visible) {

                PorterDuffXfermode pxf = null;
                Layer layer = Layer_Manager.current_layer;
                // blend_mode 0 and any value outside 1 to 6 leave the xfermode null, the default
                // source-over. 1 to 6 map to ADD, DARKEN, LIGHTEN, OVERLAY, SCREEN and XOR. The
                // same mapping recurs wherever layers are composited.
                if( layer.blend_mode == 0 ){
                    pxf = null;
                }
                else if( layer.blend_mode == 1 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                }
                else if( layer.blend_mode == 2 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                }
                else if( layer.blend_mode == 3 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                }
                else if( layer.blend_mode == 4 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                }
                else if( layer.blend_mode == 5 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                }
                else if( layer.blend_mode == 6 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.XOR);
                }

                pp.setAlpha(Layer_Manager.current_layer.alpha);
                pp.setXfermode(pxf);
                c.drawBitmap(current, r, r2, pp);

            }
            // 以下繪製上面的圖層
            int len = Layer_Manager.layers.size();
            int start = Layer_Manager.current_index + 1;

            // Layers above the current one are composited one by one here, because this path keeps
            // no up cache.
            for (int i = start; i < len; i++) {
                Layer layer = Layer_Manager.layers.get(i);
                layer.index = i;

                if(layer.visible) {

                    PorterDuffXfermode pxf = null;
                    if( layer.blend_mode == 0 ){
                        pxf = null;
                    }
                    else if( layer.blend_mode == 1 ){
                        pxf = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    }
                    else if( layer.blend_mode == 2 ){
                        pxf = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                    }
                    else if( layer.blend_mode == 3 ){
                        pxf = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                    }
                    else if( layer.blend_mode == 4 ){
                        pxf = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                    }
                    else if( layer.blend_mode == 5 ){
                        pxf = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                    }
                    else if( layer.blend_mode == 6 ){
                        pxf = new PorterDuffXfermode(PorterDuff.Mode.XOR);
                    }

                    pp.setAlpha(layer.alpha);
                    pp.setXfermode(pxf);
                    Bitmap bmp2 = null;

                    // A layer with no undo history is drawn straight from img. Otherwise
                    // get_real_bitmap supplies a flattened copy, which is skipped when null and
                    // recycled after use.
                    if( layer.undo_count == 0 ){
                        c.drawBitmap(layer.img, r, r2, pp);
                    }
                    else{

                        bmp2 = layer.get_real_bitmap();
                        if( bmp2 == null ) continue;

                        c.drawBitmap(bmp2, r, r2, pp);
                        bmp2.recycle();

                    }

                }

            }
			pp.setAlpha(255);
			// DST_OVER slips white behind whatever the pixel already holds, so any transparency
			// left after blending resolves to white.
			pp.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_OVER ) );
			pp.setColor( Color.WHITE );
            c.drawRect( r2, pp );
        }
        else{
        
       		 Paint pp = new Paint();
              // Before API 28 the cached bottom and up bitmaps are used, with the current layer's
              // alpha but no blend modes, matching version_general_draw.
              c.drawBitmap( bottom, r, r2, pp );

              // 接著繪製自己
              if( Layer_Manager.current_layer.visible ) {
                  pp.setAlpha(Layer_Manager.current_layer.alpha);
                  c.drawBitmap(current, r, r2, pp);

              }
              // 以下繪製上面的圖層
              pp.setAlpha( 255 );
              c.drawBitmap( up, r, r2, pp );
        }

        // getPixel returns the colour packed as an ARGB int; the scratch bitmap is freed after it
        // is read.
        int rgb = bmp.getPixel(0, 0);
        bmp.recycle();
        return rgb;

    }
	
	/**
	 * Applies the latest undo entry, Global_Info.current_info, to the current bitmap. A drawing
	 * entry is painted at (x, y), or only within its stored rect [left, top, right, bottom] when
	 * rect is set. An erase entry (is_clean) removes the pixels its image covers, either by a
	 * double draw or pixel by pixel, chosen by this view's is_clean flag.
	 */
	public void draw_current_info(){
		
			Canvas c = new Canvas( current );
            Layer_Manager.Undo_Info undo_info = Global_Info.current_info;
            if( undo_info.is_clean == false ){// 代表目前繪製結果
                if( undo_info.img == null || undo_info.img.isRecycled() )  {

                }
                else{
                    if( undo_info.rect == null ) {

                        c.drawBitmap(undo_info.img, undo_info.x, undo_info.y, Layer.pp);

                    }
                    else{

                        Rect rec = new Rect(
                                (int) undo_info.rect[0], (int) undo_info.rect[1],
                                (int) undo_info.rect[2], (int) undo_info.rect[3]
                        );
                        c.drawBitmap( undo_info.img, rec, rec, Layer.pp );

                    }
                }
            }
            else{
                if( undo_info.img == null || undo_info.img.isRecycled() ) {

                }
                else{

                    // Drawing the image once makes the covered pixels opaque. Drawing it again
                    // with XOR, where the result alpha is Sa*(1-Da)+Da*(1-Sa), gives 0 wherever
                    // both are opaque, so those pixels end up erased.
                    if( is_clean == false ) {
                        c.drawBitmap(undo_info.img, undo_info.x, undo_info.y, Layer.pp);
                        Layer.pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                        c.drawBitmap(undo_info.img, undo_info.x, undo_info.y, Layer.pp);
                        Layer.pp.setXfermode(null);
                    }
                    else{
    					
						// The erase region is clipped to the current bitmap. Example: a 400-wide
						// image at x=1800 on a 2000-wide layer gives w = 200.
						int w = undo_info.img.getWidth();
                        int h = undo_info.img.getHeight();
    					
                     	if( (undo_info.x + w ) > current.getWidth() ){
							w = current.getWidth() - undo_info.x;
                    	}
                                
                        if( (undo_info.y + h) > current.getHeight() ){
                            h = current.getHeight() - undo_info.y;
                        }

                        // The erase mask is built only once per undo entry and cached in
                        // undo_info.pixels2. Later calls skip straight to the setPixels write below.
                        if( undo_info.pixels2 == null ) {

							// temp_pixel holds the erase mask read from the entry image. pixels2
							// holds the matching region of current, which becomes the cached
							// result.
							temp_pixel = new int[w*h];						
							undo_info.pixels2 = new int[w*h];

                            try {
                            	
								// Both reads use stride w, so row r of either array starts at
								// index r*w and mask and region line up pixel for pixel.
								undo_info.img.getPixels(temp_pixel,0,w,0,0,w,h);
								current.getPixels(undo_info.pixels2,0,w,undo_info.x,undo_info.y,w,h);
								
							}
							catch( Exception e ){
							}

							// clear every pixel of the current layer that is set in the cleared image, one quarter per runnable
							Thread th = new Thread( new Runnable(){
								@Override
								public void run(){
									Layer_Manager.Undo_Info undo_info = Global_Info.current_info;
									// The mask is split into four index ranges. This runnable
									// takes the second, [p, 2p), and the last one takes [3p, end),
									// including the remainder. Example: 10 pixels give p = 2, with
									// ranges [0,2), [2,4), [4,6) and [6,10).
									int p = temp_pixel.length/4;
									
                               	 	for (int i = p; i < p * 2; i++) {
                                	    if (temp_pixel[i] != 0)
	                                	    undo_info.pixels2[i] = 0;
                                	}
                                }
							});

							Thread th2 = new Thread( new Runnable(){
								@Override
								public void run(){
									Layer_Manager.Undo_Info undo_info = Global_Info.current_info;
									int p = temp_pixel.length/4;
									
                               	 	for (int i = p*2; i < p*3; i++) {
                                	    if (temp_pixel[i] != 0)
	                                	    undo_info.pixels2[i] = 0;
                                	}
                                }
							});

							Thread th3 = new Thread( new Runnable(){
								@Override
								public void run(){
									Layer_Manager.Undo_Info undo_info = Global_Info.current_info;
									int p = temp_pixel.length/4;
									
                               	 	for (int i = p*3; i < temp_pixel.length; i++) {
                                	    if (temp_pixel[i] != 0)
	                                	    undo_info.pixels2[i] = 0;
                                	}
                                }
							});

							// Calling run() executes each runnable's body on the calling thread,
							// so the three ranges are processed one after another before the first
							// quarter below.
							th.run();
							th2.run();
							th3.run();
						
							int p = temp_pixel.length/4;

                            // The first quarter, [0, p), is cleared here: any non-zero mask pixel
                            // zeroes the same pixel of the region.
                            for (int i = 0; i < p; i++) {
                                if (temp_pixel[i] != 0)
                                    undo_info.pixels2[i] = 0;
                            }

							// Only the mask is dropped. pixels2 stays on the undo entry so a
							// repeated call can skip rebuilding it.
							temp_pixel = null;

							while( true ){
								if( th.isAlive() || th2.isAlive() || th3.isAlive() ){
			
								}
								else{
									break;
								}
							}
							
						}

                        // w or h is zero or negative when the entry starts at or beyond the right
                        // or bottom edge, so nothing is written back.
                        if (undo_info.pixels2 == null || w <= 0 || h <= 0) {

                        } else {

                            try {

								// Writes the erased region back into current at the entry's
								// offset, with the same stride used to read it.
								current.setPixels(undo_info.pixels2,0,w,undo_info.x,undo_info.y,w,h);
                                
                            } catch (Exception e) {
                            }
						}

                    }

				}

            }
		
	}

    /**
     * API 28 and later cache rebuild. Layers below the current one are recorded into a Picture
     * with their alpha and blend modes, not rasterised into bottom. Layers above are not cached
     * here; draw_old_28 draws them each frame.
     */
    private void version_28_draw(){
        pic_bottom = null;
        pic_bottom = new Picture();
        // The recording is sized to the canvas, so drawPicture with dst later stretches it the
        // same way the bitmaps are stretched.
        Canvas c1 = pic_bottom.beginRecording( bottom.getWidth(), bottom.getHeight() );
        for( int i=0;i<Layer_Manager.current_index;i++ ){
            Layer layer = Layer_Manager.layers.get(i);
            layer.index = i;

            if(layer.visible) {

                // Draw_Manager.default_pen is shared, so alpha and xfermode are set for every
                // layer and alpha is reset to 255 after the loop.
                Draw_Manager.default_pen.setAlpha(layer.alpha);
                PorterDuffXfermode pxf = null;
                if( layer.blend_mode == 0 ){
                    pxf = null;
                }
                else if( layer.blend_mode == 1 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                }
                else if( layer.blend_mode == 2 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                }
                else if( layer.blend_mode == 3 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                }
                else if( layer.blend_mode == 4 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                }
                else if( layer.blend_mode == 5 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                }
                else if( layer.blend_mode == 6 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.XOR);
                }
                Draw_Manager.default_pen.setXfermode(pxf);
                Bitmap bmp = null;

                // A layer without undo history is recorded from img directly. Otherwise a
                // flattened copy is recorded and recycled right after.
                if( layer.undo_count == 0 ){
                    c1.drawBitmap(layer.img, 0, 0, Draw_Manager.default_pen);
                }
                else {

                    bmp = layer.get_real_bitmap();
                    if( bmp == null ) continue;

                    c1.drawBitmap(bmp, 0, 0, Draw_Manager.default_pen);
                    bmp.recycle();

                }

            }

        }
        pic_bottom.endRecording();

        // enable_get_final gates the call to Layer_Manager.get_final_bitmap that follows each
        // rebuild.
        if( enable_get_final ) {
            Layer_Manager.get_final_bitmap();
        }


        Draw_Manager.default_pen.setAlpha(255);

        Layer.index = Layer_Manager.current_index;
        // Layer.index is set to the current index before get_real_bitmap, as at the other call
        // sites for the current layer.
        Bitmap bmp = Layer_Manager.current_layer.get_real_bitmap();
        // The old current bitmap is recycled and the freshly flattened one takes its place, so
        // this view owns current from here on.
        current.recycle();
        current = bmp;

    }

    /**
     * Cache rebuild before API 28. Layers below the current one are painted into bottom and layers
     * above into up, each with its alpha only; blend modes are not applied on this path. Both
     * bitmaps are cleared to transparent first, so hidden or removed layers do not linger.
     */
    private void version_general_draw(){

        Canvas c = new Canvas( bottom );
        c.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );

        for( int i=0;i<Layer_Manager.current_index;i++ ){
            Layer layer = Layer_Manager.layers.get(i);
            layer.index = i;

            if(layer.visible) {

                Draw_Manager.default_pen.setAlpha(layer.alpha);
                Bitmap bmp2 = null;

                if( layer.undo_count == 0 ){
                    c.drawBitmap(layer.img, 0, 0, Draw_Manager.default_pen);
                }
                else {

                    bmp2 = layer.get_real_bitmap();
                    if( bmp2 == null ) continue;

                    c.drawBitmap(bmp2, 0, 0, Draw_Manager.default_pen);
                    bmp2.recycle();

                }

            }

        }
        // 以下繪製上面的圖層

        Canvas u = new Canvas( up );
        u.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
        int len = Layer_Manager.layers.size();
        int start = Layer_Manager.current_index+1;

        for( int i=start;i<len;i++ ){
            Layer layer = Layer_Manager.layers.get(i);
            layer.index = i;

            if(layer.visible) {

                Draw_Manager.default_pen.setAlpha(layer.alpha);

                if( layer.undo_count == 0 ){
                    u.drawBitmap(layer.img, 0, 0, Draw_Manager.default_pen);
                }
                else{

                    Bitmap bmp2 = layer.get_real_bitmap();
                    if( bmp2 == null ) continue;

                    u.drawBitmap(bmp2, 0, 0, Draw_Manager.default_pen);
                    bmp2.recycle();

                }

            }

        }

        Draw_Manager.default_pen.setAlpha(255);

        Layer.index = Layer_Manager.current_index;
        Bitmap bmp = Layer_Manager.current_layer.get_real_bitmap();
        current.recycle();
        current = bmp;

    }

    /**
     * Rebuilds the layer caches for the current layer. It clamps current_index into range first;
     * with 3 layers an index of 5 becomes 2 and -1 becomes 0. It does nothing when there are no
     * layers. The API level check must match the one in onDraw, since draw_old_28 reads pic_bottom
     * and draw_old_23 reads bottom and up.
     */
    public void draw_bottom_up(){

        if( Layer_Manager.layers.size() == 0 ) return;
        if( Layer_Manager.current_index < 0 ) Layer_Manager.current_index = 0;
        else if( Layer_Manager.current_index >= Layer_Manager.layers.size() ) Layer_Manager.current_index = Layer_Manager.layers.size()-1;
		Layer_Manager.current_layer = Layer_Manager.layers.get(Layer_Manager.current_index);

        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            version_28_draw();
        }
        else {
            version_general_draw();
        }

    }

    /**
     * Copies current into Draw_Manager's canvas with a plain opaque pen. It sets is_over, which
     * makes the draw_old_* methods show current_info.img in place of current plus the in-progress
     * overlay while is_doing is set.
     */
    public void draw_current_undo(){

        Draw_Manager.default_pen.setXfermode(null);
        Draw_Manager.default_pen.setAlpha( 255 );
        Draw_Manager.c.drawBitmap( current, 0, 0, Draw_Manager.default_pen );
        is_over = true;
        
    }

    /**
     * Draws the in-progress undo image over the current layer in view coordinates. It uses the
     * layer's alpha for drawing entries and full alpha for erase entries. Canvas pixels are
     * divided by sx and sy, canvas size over shown size, then shifted by the bound offset.
     * Example: canvas 2000, bound {40, 300, 1000, 1000} gives sx = 2, so source rect
     * (100,200)-(300,400) lands at (90,400)-(190,500).
     */
    private void draw_doing_old( Canvas c ){

        Layer_Manager.Undo_Info undo_info = Global_Info.current_info;

        if( undo_info.img == null || undo_info.img.isRecycled() ) {

        }
        else{

            if( undo_info.is_clean == false ) {
                Draw_Manager.default_pen.setAlpha(Layer_Manager.current_layer.alpha);
            }
            else{
               Draw_Manager.default_pen.setAlpha(255);
            }
            float sx = (float)Global_Info.create_w/(float)bound_rect[2];
            float sy = (float)Global_Info.create_h/(float)bound_rect[3];
            Rect src_rect = undo_info.get_rect();

            // Without a stored rect the whole image is mapped from its (x, y) offset at its own
            // size.
            if( src_rect != null ) {
                Rect dst_rect = new Rect(src_rect);
                dst_rect.left = (int) (dst_rect.left / sx);
                dst_rect.top = (int) (dst_rect.top / sy);
                dst_rect.right = (int) (dst_rect.right / sx);
                dst_rect.bottom = (int) (dst_rect.bottom / sy);

                dst_rect.left += bound_rect[0];
                dst_rect.top += bound_rect[1];
                dst_rect.right += bound_rect[0];
                dst_rect.bottom += bound_rect[1];

                c.drawBitmap( undo_info.img, src_rect, dst_rect, Draw_Manager.default_pen);
             }
                else{
                    Rect r1 = new Rect(0, 0, undo_info.img.getWidth(), undo_info.img.getHeight());
                    Rect r2 = new Rect();
                    r2.left = undo_info.x;
                    r2.top = undo_info.y;
                    r2.right = undo_info.x+undo_info.img.getWidth();
                    r2.bottom = undo_info.y+undo_info.img.getHeight();
                    r2.left = (int)(r2.left/sx);
                    r2.top = (int)(r2.top/sy);
                    r2.right = (int)(r2.right/sx);
                    r2.bottom = (int)(r2.bottom/sy);
                    r2.left += bound_rect[0];
                    r2.top += bound_rect[1];
                    r2.right += bound_rect[0];
                    r2.bottom += bound_rect[1];
                    c.drawBitmap(undo_info.img, r1, r2, Draw_Manager.default_pen );
                }

        }

    }

    /**
     * Composites the layer stack into the view before API 28: the bottom cache, then the current
     * layer, then any floating selection, then the up cache. Every cache is stretched from src to
     * dst. While a stroke is in progress, the current layer is shown either as current_info.img
     * alone (after draw_current_undo set is_over) or as current plus the in-progress image.
     */
    private void draw_old_23( Canvas canvas ){
        Layer layer = Layer_Manager.current_layer;
        Layer.index = Layer_Manager.current_index;

        // With no current layer, the index is clamped and the layer restored as in draw_bottom_up;
        // an empty stack draws nothing.
        if( layer == null ){
            if( Layer_Manager.layers.size() == 0 ) return;
            if( Layer_Manager.current_index < 0 ) Layer_Manager.current_index = 0;
            else if( Layer_Manager.current_index >= Layer_Manager.layers.size() ) Layer_Manager.current_index = Layer_Manager.layers.size()-1;
            Layer_Manager.current_layer = Layer_Manager.layers.get(Layer_Manager.current_index);
            layer = Layer_Manager.current_layer;
            Layer.index = Layer_Manager.current_index;
        }

        Draw_Manager.default_pen.setAlpha( 255 ); // draw bottom
        canvas.drawBitmap( bottom, src, dst, Draw_Manager.default_pen );

        if( layer.visible ){
            Layer_Manager.Undo_Info undo_info;

            if( Global_Info.is_doing == true && Global_Info.current_info != null ){

                if( is_over == true ){

                    undo_info = Global_Info.current_info;
                    Draw_Manager.default_pen.setAlpha( layer.alpha ); // draw current
                    canvas.drawBitmap( undo_info.img, src, dst, Draw_Manager.default_pen );

                }
                else{

                    Draw_Manager.default_pen.setAlpha( layer.alpha ); // draw current
                    canvas.drawBitmap( current, src, dst, Draw_Manager.default_pen );
                    draw_doing_old(canvas);

                }

            }
            else{

                Draw_Manager.default_pen.setAlpha( layer.alpha ); // draw current
                canvas.drawBitmap( current, src, dst, Draw_Manager.default_pen );

            }
        }

        // Previews the floating selection with the same transform that paste applies. The clip to
        // dst keeps a selection dragged past the edge from showing outside the canvas area.
        if( Global_Info.state == 4 && Global_Info.temp_select_bmp != null ){
            RectF rec = Global_Info.get_rectf();

            int w = Global_Info.temp_select_bmp.getWidth();
            int h = Global_Info.temp_select_bmp.getHeight();

            canvas.save();
            canvas.clipRect( dst );

            if( Global_Info.rotate_axis == 0 ){// rotate

                canvas.rotate( Global_Info.temp_angle, rec.centerX(), rec.centerY() );

            }
            else if( Global_Info.rotate_axis == 1 ){// rotate around x axis

                Camera camera = new Camera();
                Matrix matrix = new Matrix();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The coordinates here are on-screen pixels, so the camera distance uses the shown
                // size instead of create_w/create_h. This keeps the same distance-to-size ratio as
                // the pasted result.
                float z = -( Math.max( bound_rect[2], bound_rect[3] )*5 );
                camera.setLocation( 0, 0, z / dm.densityDpi );
                camera.rotateX( Global_Info.temp_angle );
                camera.getMatrix( matrix );
                matrix.preTranslate( -rec.centerX(),-rec.centerY() );
                matrix.postTranslate( rec.centerX(), rec.centerY() );
                canvas.concat(matrix);

            }
            else if( Global_Info.rotate_axis == 2 ){// rotate around y axis

                Camera camera = new Camera();
                Matrix matrix = new Matrix();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float z = -( Math.max( bound_rect[2], bound_rect[3] )*5 );
                camera.setLocation( 0, 0, z / dm.densityDpi );
                camera.rotateY( Global_Info.temp_angle );
                camera.getMatrix( matrix );
                matrix.preTranslate( -rec.centerX(),-rec.centerY() );
                matrix.postTranslate( rec.centerX(), rec.centerY() );
                canvas.concat(matrix);

            }
            canvas.drawBitmap(Global_Info.temp_select_bmp, new Rect(0,0,w,h), rec, Layer.pp );
            canvas.restore();

        }

        // draw up layer
        Draw_Manager.default_pen.setAlpha( 255 );
        canvas.drawBitmap( up, src, dst, Draw_Manager.default_pen );

    }

    /**
     * Composites the layer stack into the view on API 28 and later. It replays pic_bottom into
     * dst, then draws the current layer with its blend mode, then the floating selection. Each
     * upper layer is then drawn live with its own blend mode and alpha, and white is filled in
     * behind everything inside dst.
     */
    private void draw_old_28( Canvas canvas ){
        Layer layer = Layer_Manager.current_layer;
        Layer.index = Layer_Manager.current_index;

        if( layer == null ){
            if( Layer_Manager.layers.size() == 0 ) return;
            if( Layer_Manager.current_index < 0 ) Layer_Manager.current_index = 0;
            else if( Layer_Manager.current_index >= Layer_Manager.layers.size() ) Layer_Manager.current_index = Layer_Manager.layers.size()-1;
            Layer_Manager.current_layer = Layer_Manager.layers.get(Layer_Manager.current_index);
            layer = Layer_Manager.current_layer;
            Layer.index = Layer_Manager.current_index;
        }

        // drawPicture with a destination rect scales the canvas-sized recording to fit dst.
        canvas.drawPicture( pic_bottom, dst );

        if( layer.visible ){
            Layer_Manager.Undo_Info undo_info;

            PorterDuffXfermode pxf = null;
            if( layer.blend_mode == 0 ){
                pxf = null;
            }
            else if( layer.blend_mode == 1 ){
                pxf = new PorterDuffXfermode(PorterDuff.Mode.ADD);
            }
            else if( layer.blend_mode == 2 ){
                pxf = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
            }
            else if( layer.blend_mode == 3 ){
                pxf = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
            }
            else if( layer.blend_mode == 4 ){
                pxf = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
            }
            else if( layer.blend_mode == 5 ){
                pxf = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
            }
            else if( layer.blend_mode == 6 ){
                pxf = new PorterDuffXfermode(PorterDuff.Mode.XOR);
            }

            Draw_Manager.default_pen.setXfermode(pxf);
            Draw_Manager.default_pen.setAlpha( layer.alpha ); // draw current

            // As in draw_old_23, is_over decides between the entry image alone and current plus
            // the in-progress overlay; here both use the layer's blend mode.
            if( Global_Info.is_doing == true && Global_Info.current_info != null ){

                if( is_over == true ){

                    undo_info = Global_Info.current_info;
                    canvas.drawBitmap( undo_info.img, src, dst, Draw_Manager.default_pen );

                }
                else {
                    canvas.drawBitmap( current, src, dst, Draw_Manager.default_pen );

                    draw_doing_old(canvas);
                }

            }
            else{
                canvas.drawBitmap(current, src, dst, Draw_Manager.default_pen );
            }

        }

        if( Global_Info.state == 4 && Global_Info.temp_select_bmp != null ){
            RectF rec = Global_Info.get_rectf();

            int w = Global_Info.temp_select_bmp.getWidth();
            int h = Global_Info.temp_select_bmp.getHeight();

            canvas.save();
            canvas.clipRect( dst );

            if( Global_Info.rotate_axis == 0 ){// rotate

                canvas.rotate( Global_Info.temp_angle, rec.centerX(), rec.centerY() );

            }
            else if( Global_Info.rotate_axis == 1 ){// rotate around x axis

                Camera camera = new Camera();
                Matrix matrix = new Matrix();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float z = -( Math.max( bound_rect[2], bound_rect[3] )*5 );
                camera.setLocation( 0, 0, z / dm.densityDpi );
                camera.rotateX( Global_Info.temp_angle );
                camera.getMatrix( matrix );
                matrix.preTranslate( -rec.centerX(),-rec.centerY() );
                matrix.postTranslate( rec.centerX(), rec.centerY() );
                canvas.concat(matrix);

            }
            else if( Global_Info.rotate_axis == 2 ){// rotate around y axis

                Camera camera = new Camera();
                Matrix matrix = new Matrix();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float z = -( Math.max( bound_rect[2], bound_rect[3] )*5 );
                camera.setLocation( 0, 0, z / dm.densityDpi );
                camera.rotateY( Global_Info.temp_angle );
                camera.getMatrix( matrix );
                matrix.preTranslate( -rec.centerX(),-rec.centerY() );
                matrix.postTranslate( rec.centerX(), rec.centerY() );
                canvas.concat(matrix);

            }

            canvas.drawBitmap(Global_Info.temp_select_bmp, new Rect(0,0,w,h), rec, Layer.pp );
            canvas.restore();

        }

        int len = Layer_Manager.layers.size();
        int start = Layer_Manager.current_index+1;

        for( int i=start;i<len;i++ ){
            Layer layer2 = Layer_Manager.layers.get(i);
            layer2.index = i;

            if(layer2.visible) {

                PorterDuffXfermode pxf = null;
                if( layer2.blend_mode == 0 ){
                    pxf = null;
                }
                else if( layer2.blend_mode == 1 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                }
                else if( layer2.blend_mode == 2 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                }
                else if( layer2.blend_mode == 3 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                }
                else if( layer2.blend_mode == 4 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                }
                else if( layer2.blend_mode == 5 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                }
                else if( layer2.blend_mode == 6 ){
                    pxf = new PorterDuffXfermode(PorterDuff.Mode.XOR);
                }

                Draw_Manager.default_pen.setXfermode( pxf );
                Draw_Manager.default_pen.setAlpha(layer2.alpha);
                Bitmap bmp = null;

                if( layer2.undo_count == 0 ){
                    canvas.drawBitmap(layer2.img, src, dst, Draw_Manager.default_pen);
                }
                else{

                    // A layer with history is flattened once and then kept in final_bmp_temp. As
                    // long as that field is non-null it is drawn as is, without being rebuilt.
                    if( layer2.final_bmp_temp != null ){
                        canvas.drawBitmap(layer2.final_bmp_temp, src, dst, Draw_Manager.default_pen);
                    }
                    else {

                        bmp = layer2.get_real_bitmap();
                        if( bmp == null ) continue;

                        canvas.drawBitmap(bmp, src, dst, Draw_Manager.default_pen);
                        // cached for the next draw, so it is not recycled here
                        layer2.final_bmp_temp = bmp;

                    }
                }
            }

        }

        Draw_Manager.default_pen.setAlpha(255);
        // DST_OVER with a white pen puts white only behind what has been drawn inside dst, so
        // transparent areas show as paper.
        Draw_Manager.default_pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER ) );
        Draw_Manager.default_pen.setColor( Color.WHITE );
        canvas.drawRect( dst, Draw_Manager.default_pen );

    }

    /**
     * Converts a view-space rect to canvas pixels in place and returns the same object. It
     * subtracts the bound offset and multiplies by Draw_Manager.scale_x/scale_y. Example: offset
     * (40, 300) and scale 2 turn left 140 into (140-40)*2 = 200.
     */
    public RectF convert_rect( RectF rec ){
      	rec.left -= (float)bound_rect[0];
      	rec.top -= (float)bound_rect[1];
      	
      	rec.left *= Draw_Manager.scale_x;
      	rec.top *= Draw_Manager.scale_y;

      	rec.right -= (float)bound_rect[0];
      	rec.bottom -= (float)bound_rect[1];
      	
      	rec.right *= Draw_Manager.scale_x;
      	rec.bottom *= Draw_Manager.scale_y;

      	return rec;
    }
	
	/**
	 * Converts the selection corners p1/p2 from canvas pixels to view coordinates in place, the
	 * inverse of convert_rect. Example: scale 2 and offset (40, 300) turn (200, 400) into (100,
	 * 200) and then (140, 500). Does nothing unless both points exist.
	 */
	public void update_point(){
		if( Global_Info.p1 == null || Global_Info.p2 == null ) return;
		float x = Global_Info.p1.x;
		float y = Global_Info.p1.y;
		float x2 = Global_Info.p2.x;
		float y2 = Global_Info.p2.y;
		x /= Draw_Manager.scale_x;
		y /= Draw_Manager.scale_y;
		x += bound_rect[0];
		y += bound_rect[1];
		Global_Info.p1.x = x;
		Global_Info.p1.y = y;
		x2 /= Draw_Manager.scale_x;
		y2 /= Draw_Manager.scale_y;
		x2 += bound_rect[0];
		y2 += bound_rect[1];
		Global_Info.p2.x = x2;
		Global_Info.p2.y = y2;

	}

    /**
     * Recomputes the canvas area from the image matrix, which drops any pan or zoom made with the
     * touch listener. dst covers it in view pixels and src covers the full canvas. The bounds are
     * published to Draw_Manager and its scale is refreshed. bound_rect is shared by reference, so
     * later in-place edits by touchMove and scaleImage reach Draw_Manager too.
     */
    public void update_bound(){


        bound_rect = getBitmapPositionInsideImageView( this );
        dst = new Rect( bound_rect[0], bound_rect[1], bound_rect[0] + bound_rect[2], bound_rect[1] + bound_rect[3] );
        src = new Rect( 0, 0, Global_Info.create_w, Global_Info.create_h );
        Draw_Manager.bound_rect = bound_rect;
        Draw_Manager.bound_w = dst.width();
        Draw_Manager.bound_h = dst.height();
        Draw_Manager.get_scale();

    }

	/**
	 * Canvas-sized caches: layers below the current one (used before API 28 and by get_pixel),
	 * layers above it (before API 28), and the flattened current layer.
	 */
	public Bitmap bottom = null;
	public Bitmap up = null;
	public Bitmap current = null;
    /**
     * Recording of the layers below the current one, used on API 28 and later.
     */
    private Picture pic_bottom;
	/**
	 * False until the first onDraw with caches allocated has computed bounds and built them.
	 */
	private boolean is_draw = false;
	private int[] temp_pixel = null;
    /**
     * {left, top, width, height} of the canvas area in view pixels.
     */
    private int[] bound_rect;
    /**
     * dst is the on-screen canvas area; src is the whole canvas in its own pixels.
     */
    private Rect dst,src;
    /**
     * Chooses how draw_current_info applies erase entries: false uses the draw-then-XOR pass, true
     * the pixel-mask pass.
     */
    public boolean is_clean = false;
	public boolean enable_get_final = true;

	public ArrayList<PointF> temp_list = new ArrayList<PointF>();
    /**
     * Set by draw_current_undo, after which the composite shows current_info.img in place of
     * current.
     */
    public boolean is_over = false;
    
    public boolean enable_blend_view = true;

	/**
	 * Paints the view. Layer content is drawn only once both caches exist. The first such frame
	 * also computes bounds, turns on the hardware layer and builds the caches. Overlays follow by
	 * state: state 6 shows shape handles or the text box, state 4 the lasso and selection box. The
	 * grid comes last. Global_Info.is_drawing is true for the whole call.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

        Global_Info.is_drawing = true;

        if( (bottom != null) && (up != null) ){

            if( is_draw == false ){
                is_draw = true;
                update_bound();
                enable_hard_speed( true );
                draw_bottom_up();
            }

            // The white rectangle under the canvas area is the paper the layers are composited
            // onto.
            canvas.drawRect( dst, Draw_Manager.white_paint );

            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ) {
                draw_old_28(canvas);
            }
            else{
                draw_old_23( canvas );
            }
        }

        if( Global_Info.state == 6 ){

            if( Global_Info.is_draw_shape && Global_Info.current_shape != null ){
                // A shape in progress has a 10-pixel handle circle on each control point; type 3
                // has a third point.
                PointF p1 = Global_Info.current_shape.p_list.get(0);
                PointF p2 = Global_Info.current_shape.p_list.get(1);

                canvas.drawCircle( p1.x, p1.y, 10, mstroke_paint );
                canvas.drawCircle( p2.x, p2.y, 10, mstroke_paint );

                if( Global_Info.current_shape.type == 3 ){
                    PointF p3 = Global_Info.current_shape.p_list.get(2);
                    canvas.drawCircle( p3.x, p3.y, 10, mstroke_paint );
                }

            }
            else if( Global_Info.shape_type == -1 && Global_Info.is_doing ) {

            	if( Global_Info.text_rotate == false ){
            		// The text box's touch bound is in canvas pixels and is mapped to view space
            		// the same way update_point maps p1/p2.
            		RectF rec = Global_Info.p_textinput.get_touch_bound();
            	
					rec.left /= Draw_Manager.scale_x;
					rec.right /= Draw_Manager.scale_x;
        			rec.bottom /= Draw_Manager.scale_y;
        			rec.top /= Draw_Manager.scale_y;
					rec.left += bound_rect[0];
        			rec.right += bound_rect[0];
        			rec.top += bound_rect[1];
        			rec.bottom += bound_rect[1];
            	
            		canvas.drawRect( rec, mstroke_paint );
            	}
            	else{
            		RectF rec = Global_Info.get_rectf();
                	if( rec != null ) {

                	canvas.drawRect( rec, mstroke_paint );

                	float w = rec.width();
                	float h = rec.height();

                	// Each corner gets a diagonal running 10% of the width and height inward, with
                	// two 5%-long ticks forming an arrowhead at its inner end. Example: for a
                	// 200x100 box at (0,0), the top-left diagonal runs to (20,10) and the ticks
                	// start at (10,10) and (20,5).
                	canvas.drawLine( rec.left, rec.top, rec.left + w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.left + w * 0.05f, rec.top + h * 0.1f, rec.left + w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.left + w * 0.1f, rec.top + h * 0.05f, rec.left + w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.right, rec.bottom, rec.right - w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.right - w * 0.1f, rec.bottom - h * 0.05f, rec.right - w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.right - w * 0.05f, rec.bottom - h * 0.1f, rec.right - w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );

                	canvas.drawLine( rec.left, rec.bottom, rec.left + w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.left + w * 0.05f, rec.bottom - h * 0.1f, rec.left + w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.left + w * 0.1f, rec.bottom - h * 0.05f, rec.left + w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );

                	canvas.drawLine( rec.right, rec.top, rec.right - w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.right - w * 0.1f, rec.top + h * 0.05f, rec.right - w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                	canvas.drawLine( rec.right - w * 0.05f, rec.top + h * 0.1f, rec.right - w * 0.1f, rec.top + h * 0.1f, mstroke_paint );

                	canvas.drawOval( rec, mstroke_paint );
                	}
            	}
            }

        }
        else if( Global_Info.state == 4 ){

            // The lasso points are joined in order and the path is left open.
            if( Global_Info.shape_list.size() > 0 ){
                Path p = new Path();
                int count = Global_Info.shape_list.size();
                PointF pointf = Global_Info.shape_list.get(0);
                p.moveTo( pointf.x, pointf.y );
                for( int i=1;i<count;i++ ){
                    pointf = Global_Info.shape_list.get(i);
                    p.lineTo( pointf.x, pointf.y );
                }

                canvas.drawPath( p, mstroke_paint );
            }

            RectF rec = Global_Info.get_rectf();
            if( rec != null ) {
                canvas.drawRect( rec, mstroke_paint );

                float w = rec.width();
                float h = rec.height();

                canvas.drawLine( rec.left, rec.top, rec.left + w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.left + w * 0.05f, rec.top + h * 0.1f, rec.left + w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.left + w * 0.1f, rec.top + h * 0.05f, rec.left + w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.right, rec.bottom, rec.right - w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.right - w * 0.1f, rec.bottom - h * 0.05f, rec.right - w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.right - w * 0.05f, rec.bottom - h * 0.1f, rec.right - w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );

                canvas.drawLine( rec.left, rec.bottom, rec.left + w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.left + w * 0.05f, rec.bottom - h * 0.1f, rec.left + w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.left + w * 0.1f, rec.bottom - h * 0.05f, rec.left + w * 0.1f, rec.bottom - h * 0.1f, mstroke_paint );

                canvas.drawLine( rec.right, rec.top, rec.right - w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.right - w * 0.1f, rec.top + h * 0.05f, rec.right - w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
                canvas.drawLine( rec.right - w * 0.05f, rec.top + h * 0.1f, rec.right - w * 0.1f, rec.top + h * 0.1f, mstroke_paint );
            }

        }

        // The grid bitmap is stretched over the canvas area with a plain, opaque pen so leftover
        // alpha or blend settings do not affect it.
        if( Global_Info.show_grid ) {

            Draw_Manager.default_pen.setAlpha(255);
            Draw_Manager.default_pen.setXfermode(null);
            canvas.drawBitmap(Global_Info.border_bmp, src, dst, Draw_Manager.default_pen);

        }

        Global_Info.is_drawing = false;

	}

	/**
	 * Built-in listener for tool id 0: one finger pans the canvas area and two fingers pinch-zoom
	 * it. Every event is consumed and triggers a redraw.
	 */
	private final class TouchListener implements OnTouchListener {

        		@Override
        		public boolean onTouch(View view, MotionEvent event) {


        			final float x = event.getX();
        			final float y = event.getY();

        			switch (event.getAction() & MotionEvent.ACTION_MASK) {

        				case MotionEvent.ACTION_DOWN:

        					mode = DRAG;
                            dx = view.getX() - event.getRawX();
        		    		dx = view.getY() - event.getRawY();

        					touchDown(event);
                    		break;

    					case MotionEvent.ACTION_POINTER_DOWN:
    						// Zoom starts only in state 0; in other states a second finger is
    						// ignored and the drag carries on.
    						if (mode != ZOOM) {

    							if( Global_Info.state != 0 ) break;

                       		 	mode = ZOOM;
    							// remember the distance between the pointers
                        		touchZoomDown(event);
    						}

    						break;

    					case MotionEvent.ACTION_MOVE:
                            // Moves are ignored once the gesture has ended (NONE), so a stray move
                            // after lifting a finger does nothing.
                            if (mode != NONE) touchMove(event);
                            break;

    					case MotionEvent.ACTION_POINTER_UP:
                        		// Lifting any finger ends the gesture; a remaining finger does not
                        		// resume panning until a new down event.
                        		mode = NONE;
                    		break;

						case MotionEvent.ACTION_UP:
							mode = NONE;
		    				break;

                    }

        			invalidate();
        			return true;
        		}

    }

    		/**
     		* Remember the start position of the touch
    		*/
		private void touchDown(MotionEvent event) {

        	// The start point is in view coordinates, the same space as dst.
        	originalX = event.getX();
        	originalY = event.getY();

    	}

		/**
     	* Determine the space between the first two fingers
     	*/
    	@SuppressWarnings("deprecation")
		private void touchZoomDown(MotionEvent event) {
        	// This distance is the reference that later moves are compared against to get the zoom
        	// ratio.
        	originalDistance = getDistanceOfPointers(event);
    	}

    	/**
    	 * Pans or zooms by the change since the previous event. In drag mode dst is shifted by the
    	 * finger's movement and the start point is then moved to the current touch, so each event
    	 * adds only its own delta. Example: last (100,100), now (112,95) moves dst by +12, -5.
    	 */
    	private void touchMove(MotionEvent event) {

    		float moveX = event.getX() - originalX;
    		float moveY = event.getY() - originalY;

    		if ( mode == DRAG ) {

                if( dst == null ) update_bound();

        		RectF dn = new RectF();
        		dn.left = dst.left + moveX;
        		dn.right = dst.right + moveX;
        		dn.top = dst.top + moveY;
        		dn.bottom = dst.bottom + moveY;

                // The shifted rect is rounded back into dst and bound_rect is updated in place, so
                // Draw_Manager sees the new position too.
                dn.round(dst);
                bound_rect[0] = dst.left;
                bound_rect[1] = dst.top;
                bound_rect[2] = dst.width();
                bound_rect[3] = dst.height();
                Draw_Manager.bound_w = dn.width();
                Draw_Manager.bound_h = dn.height();
                Draw_Manager.bound_rect = bound_rect;
                Draw_Manager.get_scale();

  				originalX = event.getX();
        		originalY = event.getY();
    		} else if ( mode == ZOOM) {
        		final double newDistance = getDistanceOfPointers(event);

        		// Changes of 5 pixels or less do not zoom. originalDistance is updated either way,
        		// so each event is measured against the previous event alone.
        		if( (Math.abs(newDistance - originalDistance)) > MIN_ZOOM_POINTER_DISTANCE) {
        			// scale image
            		scaleImage( newDistance );
            		originalDistance = newDistance;
				}
	    		originalDistance = newDistance;
	    	}

		}

		// Touch modes
		private int mode = 0;
		/**
		 * Gesture modes stored in mode: NONE ignores moves, DRAG pans, ZOOM pinch-zooms.
		 */
		private final int NONE = 0;
		private final int DRAG = 1;
		private final int ZOOM = 2;

		// The original distance between the two pointers/fingers
    	private double originalDistance = 0;
        
    	// The X coordinate of the last touch position
    	private float originalX = 0;
        
    	// The Y coordinate of the last touch position
    	private float originalY = 0;

    	// The minimal change of the distance between the two pointers/fingers.  If the change is
    	// smaller than that, then the image will not be zoomed.
    	private float MIN_ZOOM_POINTER_DISTANCE = 5f;

    	private float dx = 0;
    	private float dy = 0;

     	@SuppressWarnings("deprecation")
    	private Double getDistanceOfPointers(MotionEvent event) {
    		// Distance between the first two pointers; it is called only while two fingers are
    		// down.
    		float xDiff = event.getX(0) - event.getX(1);
    		float yDiff = event.getY(0) - event.getY(1);
    		return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    	}

    /**
     * Scale the image according to the new pointer distance.
     * @param newDistance 	the distance of the two pointers after the
     * 						move event
     * @return true if the image has been scaled successfully
     */
		private boolean scaleImage(double newDistance) {
			// The ratio of new to old finger distance scales dst about its own centre: half of the
			// size change is added to or taken from each side. Example: a 1000-wide dst at scale
			// 1.1 gains 50 on the left and 50 on the right, becoming 1100 wide.
			float scale = (float) (newDistance / originalDistance);
			if (dst == null) {
				update_bound();
			}
				float left_w = 0;
				float left_h = 0;

				float dst_w = dst.width(), dst_h = dst.height();

				RectF dst_trg = new RectF();
				if (scale > 1) {
					left_w = (dst_w * (scale - 1)) / 2f;
					left_h = (dst_h * (scale - 1)) / 2f;

					dst_trg.left = dst.left - left_w;
					dst_trg.right = dst.right + left_w;
					dst_trg.top = dst.top - left_h;
					dst_trg.bottom = dst.bottom + left_h;

				} else if (scale < 1) {
					left_w = (dst_w * (1 - scale)) / 2f;
					left_h = (dst_h * (1 - scale)) / 2f;

					dst_trg.left = dst.left + left_w;
					dst_trg.right = dst.right - left_w;
					dst_trg.top = dst.top + left_h;
					dst_trg.bottom = dst.bottom - left_h;
				}

				// The result goes back into dst and bound_rect, and Draw_Manager gets the new size
				// and refreshes its scale, as after a pan.
				dst_trg.round(dst);
				bound_rect[0] = dst.left;
				bound_rect[1] = dst.top;
				bound_rect[2] = dst.width();
				bound_rect[3] = dst.height();
				Draw_Manager.bound_w = dst_trg.width();
				Draw_Manager.bound_h = dst_trg.height();
				Draw_Manager.bound_rect = bound_rect;
				Draw_Manager.get_scale();
				return true;
    	}

}
