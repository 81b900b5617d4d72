/*
 * Adds an interactive shape tool (mode 3) on top of the colour picker. One pending shape,
 * shape_info, is edited on screen and only painted into the current layer's final_bmp when the
 * next shape starts, the mode changes, or recover_shape runs. A press near one of its control
 * points drags that point; any other press starts a new shape or continues a curve line (type 3),
 * whose multi-gesture progress is kept in action_type. Each new shape is recorded as undo info on
 * both its layer and the view; undo drops the last record and rebuilds that layer's image. onDraw
 * composites the layers, draws the pending shape over the current layer and marks its control
 * points.
 */
package com.talbetia.draw_app2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talbetia.draw_app2.API.DP_tool;
import com.talbetia.draw_app2.Object.New_Draw_info;
import com.talbetia.draw_app2.Object.New_Layer;
import com.talbetia.draw_app2.Object.New_Undfo_info;
import com.talbetia.draw_app2.Object.Shape;

public class Shape_draw_view extends PickColorView
{
	/**
	 * The shape still being edited, held in image coordinates; null when none is pending.
	 */
	protected Shape shape_info = null;
	/**
	 * Curve line progress: 0 and 1 select which point a drag edits, 2 means the next press starts
	 * a new shape.
	 */
	protected int   action_type = 2;
	
	protected Paint  circle_paint;
	
	private void init()
	{
		circle_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		circle_paint.setAntiAlias(true);
        circle_paint.setDither(true);
        circle_paint.setStyle(Paint.Style.STROKE);
        circle_paint.setStrokeWidth(10);
        circle_paint.setColor(Color.DKGRAY);
	}
	
	public Shape_draw_view(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public Shape_draw_view(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	public Shape_draw_view(Context context) 
	{
		super(context);
		init();
	}
	
	private class Shape_Listener implements OnTouchListener
	{
		
		/**
		 * A press first commits any pending shape into the layer bitmap, then starts a new shape
		 * whose three points all sit at the image-space touch point. For a curve line this only
		 * happens when action_type is 2; mid-curve presses away from a control point change
		 * nothing here.
		 */
		private void shape_step1(float x, float y)
		{
			float x_offset = x - bound_rect[0];
			float y_offset = y  - bound_rect[1];
			
			float mx = (float)dst.width()/(float)image_w;
			float my = (float)dst.height()/(float)image_h;
			
			float redx = x_offset / mx;
			float redy = y_offset / my;		
			
			int type = get_shape_index();
			
			// type 3: curve line
			if(type != 3)
			{
				if(shape_info != null)
				{
					New_Layer srcLayer = get_current_layer();
					Canvas   final_bmp_canvas = new Canvas(srcLayer.final_bmp);
					shape_info.draw_bitmap(final_bmp_canvas);
				}
				shape_info = new Shape();
				shape_info.paint_info.set(get_shape_paint());
				shape_info.type = type;
				shape_info.p_list.add(new PointF(redx,  redy));
				shape_info.p_list.add(new PointF(redx,  redy));
				shape_info.p_list.add(new PointF(redx,  redy));
				
				// add undo info
				New_Layer srcLayer = get_current_layer();
				New_Undfo_info undo_info = new New_Undfo_info();
				New_Draw_info  draw_info = new New_Draw_info();
				draw_info.draw_shape = shape_info;
				
				undo_info.p_layer   = srcLayer;
				undo_info.draw_info = draw_info;
				srcLayer.undo_list.add(undo_info);
				add_undo(undo_info);
			}
			else
			{
				if(action_type == 2)
				{
					if(shape_info != null)
					{
						New_Layer srcLayer = get_current_layer();
						Canvas   final_bmp_canvas = new Canvas(srcLayer.final_bmp);
						shape_info.draw_bitmap(final_bmp_canvas);
					}
					
					shape_info = new Shape();
					shape_info.paint_info.set(get_shape_paint());
					shape_info.type = type;
					shape_info.p_list.add(new PointF(redx,  redy));
					shape_info.p_list.add(new PointF(redx,  redy));
					shape_info.p_list.add(new PointF(redx,  redy));
					
					// add undo info
					New_Layer srcLayer = get_current_layer();
					New_Undfo_info undo_info = new New_Undfo_info();
					New_Draw_info  draw_info = new New_Draw_info();
					draw_info.draw_shape = shape_info;
					
					undo_info.p_layer   = srcLayer;
					undo_info.draw_info = draw_info;
					srcLayer.undo_list.add(undo_info);
					add_undo(undo_info);
					// The first drag of a new curve line now edits its last point.
					action_type = 0;
				}

			}
		}
		
		/**
		 * For non-curve shapes the drag moves point 1. For curve lines it moves point 2 when
		 * action_type is 0, point 1 when it is 1, and nothing once it reaches 2.
		 */
		private void shape_step2(float x, float y)
		{
			if(shape_info == null)
				return;

			float x_offset = x - bound_rect[0];
			float y_offset = y  - bound_rect[1];
			
			float mx = (float)dst.width()/(float)image_w;
			float my = (float)dst.height()/(float)image_h;
			
			float redx = x_offset / mx;
			float redy = y_offset / my;
			
			if(shape_info.type != 3)
			{
				PointF p = shape_info.p_list.get(1);
				p.x = redx;
				p.y = redy;
			}
			else // curve line , but some action type is special
			{
				if(action_type == 0)
				{
					PointF p = shape_info.p_list.get(2);
					p.x = redx;
					p.y = redy;
				}
				else if(action_type == 1)
				{
					PointF p = shape_info.p_list.get(1);
					p.x = redx;
					p.y = redy;	
				}
			}
		}
		
		/**
		 * For a curve line each release advances action_type: 0 to 1 after placing the end point,
		 * then 1 to 2 after placing point 1, so the following press starts a new shape.
		 */
		private void shape_step3(float x, float y)
		{
			if(shape_info == null)
				return;

			if(shape_info.type == 3) 
				action_type++; // adjust the draw tool action
			else
				action_type = 2; // go to next act
		}
		
		private int select_index = -1;
		
		/**
		 * Returns the first point of the pending shape whose x and y each lie within a 15 dp box
		 * half-size of the touch. Both are measured in image coordinates; -1 means no point was
		 * hit or no shape is pending.
		 */
		private int check_click_point(float x, float y)
		{
			if(shape_info == null)
				return -1;
			
			float t_x_offset = x - bound_rect[0];
			float t_y_offset = y  - bound_rect[1];
			
			float mx = (float)dst.width()/(float)image_w;
			float my = (float)dst.height()/(float)image_h;
			
			float x_offset = t_x_offset / mx;
			float y_offset = t_y_offset / my;
			
			int target_index = -1;
			int shape_radius = (int) DP_tool.convertDpToPixel(15, getContext());
			for(int i = 0 ; i < shape_info.p_list.size() ; i++)
			{
				PointF fp = shape_info.p_list.get(i);
				float dx = Math.abs(fp.x - x_offset);
				float dy = Math.abs(fp.y - y_offset);
				if( dy <= shape_radius &&
					dx <= shape_radius)
				{
					target_index = i;
					break;
				}
			}
			return target_index;
		}
		
		/**
		 * Relies on select_index having been set to a valid index by the preceding press.
		 */
		private void move_point(float x, float y)
		{
			if(shape_info == null)
				return;
			float t_x_offset = x - bound_rect[0];
			float t_y_offset = y  - bound_rect[1];
			
			float mx = (float)dst.width()/(float)image_w;
			float my = (float)dst.height()/(float)image_h;
			
			float x_offset = t_x_offset / mx;
			float y_offset = t_y_offset / my;
			
			PointF p1 = shape_info.p_list.get(select_index);
			p1.x = x_offset;
			p1.y = y_offset;
		}
		
		/*
		 * Touching a control point of the current shape moves that point,
		 * otherwise a new shape is started or the curve line is continued.
		 *
		 * action type 0: dragging control point 2 of a curve line
		 *             1: dragging control point 1 of a curve line
		 *             2: end of draw
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			float x = event.getX();
			float y = event.getY();
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// The busy state is captured once per press so the move and release of the same
				// gesture are skipped too; returning false on the press also stops further events
				// of that gesture reaching this listener.
				state_is_busy = is_busy();
				if(state_is_busy) return false;
				doing_action = true;
				select_index = check_click_point(x,y);
				if(select_index == -1)
					shape_step1(x,y);
				break;
				
			case MotionEvent.ACTION_UP:
				if(state_is_busy) 
					return false;
				if(select_index == -1)
					shape_step3(x,y);
				else
					move_point(x,y);
				doing_action = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(state_is_busy) 
					return false;
				if(select_index == -1)
					shape_step2(x,y);
				else
					move_point(x,y);
				break;

			}
			invalidate();
			
			return true;
		}
	}
	
	/**
	 * Modes 1, 2, 4 and 5 commit the pending shape so it is not left floating when another tool
	 * takes over.
	 */
	public void set_mode(int mode)
	{
		super.set_mode(mode);
		// mode 3: draw shape
		if(mode == 3)
		{
			this.setOnTouchListener(new Shape_Listener());
		}
		if( mode == 1 ||
			mode == 2 ||
			mode == 4 ||
			mode == 5) 
		{
			recover_shape();
		}
	}
	
	/**
	 * Bakes the pending shape into the current layer's final_bmp at image scale, drops it, and
	 * requests a redraw.
	 */
	public void recover_shape()
	{
		// draw the shape into the layer and then clear it
		if(shape_info != null)
		{
			New_Layer srcLayer = get_current_layer();
			Canvas   final_bmp_canvas = new Canvas(srcLayer.final_bmp);
			shape_info.draw_bitmap(final_bmp_canvas);
		}

		shape_info = null;
		
		invalidate();
	}
	
	public void undo()
	{
		if(is_busy())
			return;
		// Removes the newest record from both the view's and its layer's lists and clears its draw
		// info. It then discards that layer's cached final_bmp, rebuilding it only if the layer
		// still has records or is the current layer.
		if(undo_list.size() > 0)
		{
			int last_index = undo_list.size()-1;
			New_Undfo_info info = undo_list.get(last_index);
			info.p_layer.undo_list.remove(info);
			undo_list.remove(last_index);
			info.draw_info.clear_all();
			
			if(info.p_layer.final_bmp != null)
			{
				info.p_layer.final_bmp.recycle();
				info.p_layer.final_bmp = null;
			}
			
			// rebuild the final image when the layer still has undo info
			// or is the current layer
			if( info.p_layer.undo_list.size() > 0 ||
				info.p_layer == get_current_layer())
				info.p_layer.final_bmp = info.p_layer.get_real_bitmap();
			
			// Resetting here means the next press starts a fresh shape rather than continuing a
			// curve.
			shape_info = null;
			action_type = 2;
				
			invalidate();
		}
	}
	
	/**
	 * Layers draw in list order, each with its own paint settings, using final_bmp when present
	 * and layer_bitmap otherwise. All of it is clipped to the image area.
	 */
	protected void onDraw(Canvas canvas)
	{
		if(layers.size() > 0)
		{
			canvas.save();
			canvas.clipRect(dst);
			fill_white1(canvas);
			for(int i = 0 ; i < layers.size() ; i++)
			{
				New_Layer nl = layers.get(i);
				if(nl.visible == true)
				{
					nl.get_layer_paint_info(bitmap_paint);
					if(nl.final_bmp != null)
					{
						canvas.drawBitmap(nl.final_bmp, src, dst, bitmap_paint);
					}
					else
					{
						canvas.drawBitmap(nl.layer_bitmap, src, dst, bitmap_paint);
					}
					// Drawing the pending shape right after the current layer lets layers above it
					// cover it, as they will once it is committed.
					if(i == layer_index && shape_info != null)
					{
						float mx = (float)dst.width()/(float)image_w;
						float my = (float)dst.height()/(float)image_h;
						shape_info.draw_bitmap(canvas, mx, my, 
								bound_rect[0], bound_rect[1]);
					}
				}			
			}
			if(this.show_grid == true)
			{
				canvas.drawBitmap(grid_bitmap, src, dst, new Paint());
			}
			fill_white2(canvas);
			canvas.restore();
			if(shape_info != null)
			{
				// Control-point circles are drawn after restore, so they may extend outside the
				// image area.
				canvas.clipRect(0, 0, getWidth(), getHeight());
				float mx = (float)dst.width()/(float)image_w;
				float my = (float)dst.height()/(float)image_h;
				int total_radius = 2;
				if(shape_info.type == 3)
					total_radius = 2;
				else
					total_radius = 1;
				// A circle is drawn for points 0 through total_radius: three for a curve line, two
				// for other shapes even though they hold three points. Example: point (50,30) with
				// mx and my of 2 and an origin of (10,20) lands at (110,80).
				for(int i = 0 ; i < shape_info.p_list.size() ; i++)
				{
					PointF p = shape_info.p_list.get(i);
					float x_offset = p.x;
					float y_offset = p.y;
					
					canvas.drawCircle(x_offset*mx + bound_rect[0],
							y_offset*my + bound_rect[1],
							20, circle_paint);
					if(i == total_radius) break;
				}
			}
			
		}
	}
}
