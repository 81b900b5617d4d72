/*
 * Turns a touch on the displayed image into the colour of the image pixel under it and reports
 * that colour through an optional listener. Setting mode 2 installs the touch handler. Each press
 * maps the screen point into image pixels by removing the image's on-screen origin and dividing by
 * the display scale. It then reads a one-pixel crop of the combined image.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PickColorView extends Paint_imageview
{
	public static interface ActionListener
	{
		void pick_color(int color);
	}
	
	/**
	 * Receives each picked colour; while null, picks still run but nothing is reported.
	 */
	public ActionListener get_color_listener = null;
	
	public PickColorView(Context context, AttributeSet attrs,
			int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
	}

	public PickColorView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public PickColorView(Context context) 
	{
		super(context);
	}

	private class PickListener implements OnTouchListener
	{

		/**
		 * Touches outside the image bounds are ignored. Example: dst 800 wide for an image_w of
		 * 400 gives mx 2, so an offset of 100 screen pixels becomes image column 50 and the crop
		 * is the 1x1 rect starting there.
		 */
		private void pick_color(float x, float y)
		{
			if(is_in_bound(x, y) == false)
				return;
			
			float x_offset = x - bound_rect[0];
			float y_offset = y  - bound_rect[1];
			
			float mx = (float)dst.width()/(float)image_w;
			float my = (float)dst.height()/(float)image_h;
			
			float redx = x_offset / mx;
			float redy = y_offset / my;
		
			Rect rect = new Rect((int)redx, (int)redy, (int)(redx+1),(int)(redy+1));
			Bitmap bitmap = get_combine_image(rect, false);
			int color = bitmap.getPixel(0, 0);
			// The one-pixel bitmap serves this call only, so it is recycled once its colour is
			// read.
			bitmap.recycle();
			
			if(get_color_listener != null)
				get_color_listener.pick_color(color);
			return;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			float x = event.getX();
			float y = event.getY();
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:pick_color(x, y);break;
			}
			
			// Returning true keeps this view receiving the rest of the gesture, though only the
			// press picks a colour.
			return true;
		}
		
	}
	
	public void set_mode(int mode)
	{
		// The parent handles the mode first; the picker listener is attached only for mode 2.
		super.set_mode(mode);
		// mode 2: pick color
		if(mode == 2)
		{
			this.setOnTouchListener(new PickListener());
		}
	}
}
