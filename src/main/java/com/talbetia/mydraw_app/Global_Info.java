/*
 * Keeps the drawing screen's shared state in static fields and provides bitmap helpers that read
 * and change it. The selection corners p1 and p2 feed get_rect, get_rectf, is_in_rect and
 * min_bound. Shape draws onto the canvas Draw_Manager.c and writes its padded bounding box into
 * current_info; Shape.clear and cut_min later use that entry. adjust_tone and mosaic_temp_select
 * take their pixel size from temp_select_bmp, so that field must be set and match the bitmap
 * passed in. init restores the defaults, and colors stays null until init has run.
 */
package com.talbetia.mydraw_app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.mydraw_app.New.ColorPickerDialog;
import com.talbetia.mydraw_app.New.Dialog.Save_Dialog;
import com.talbetia.mydraw_app.New.Draw_Manager;
import com.talbetia.mydraw_app.New.Layer;
import com.talbetia.mydraw_app.New.Layer_Manager;
import com.talbetia.mydraw_app.New.NewDraw;
import com.talbetia.mydraw_app.New.New_Draw_Imageview;
import com.talbetia.mydraw_app.New.TextInput;

import java.util.ArrayList;
import java.util.List;

public class Global_Info {
	public static boolean load_ad,load_image_draw_canvas;
	/**
	 * Selection corners, which may be in any order; get_rect sorts them, and a null corner means
	 * no selection.
	 */
	public static PointF p1,p2;
	public static New_Draw_Imageview p_view1=null;
	/**
	 * Size of the drawing in pixels; shape bounds are clipped to it and min_bound scales into it.
	 */
	public static int create_w=1,create_h=1;
	public static int pen_type=0;
	public static int previous_pen;
	public static boolean is_drawing;
	public static int enter_mode;
	public static int image_type;
	public static int state;
	public static int pen_alpha=255;
	public static int window_width,window_height;
	public static ColorPickerDialog mColorPickerDialog;
	/**
	 * init allocates seven entries and sets only indexes 1 to 6 to black, so index 0 stays 0,
	 * which is fully transparent.
	 */
	public static int[] colors;
	public static int text_size=0;
	public static Paint shape_paint=new Paint();
	/* shape type
	 *  0 : line
	 *  1 : rect
	 *  2 : oval
	 *  3 : curve
	 *  4 : triangle
	 *  5 : arrow
	 *  6 : rounded rect
	 *  7 : heart
	 *  8 : speech bubble
	 *  */
	public static int shape_type=0;
	public static List<PointF> shape_list=new ArrayList<>();
	public static Circle_Color_view[] borders;
	public static int border_color=Color.BLACK;
	public static float scale_x,scale_y;
	public static float temp_angle;
	public static int shadow_color=Color.GRAY;
	public static boolean shadow=false;
	public static Shape current_shape=null;
	public static NewDraw p_new_draw=null;
	public static int text_color=Color.RED;
	public static int grid_w=32,grid_h=32;
	public static boolean show_grid;
	public static String project_name;
	public static boolean non_shape;
	public static TextInput p_textinput=null;
	public static boolean is_doing,is_minbound,gradient_fill,text_rotate;
	public static boolean is_draw_shape;
	public static byte rotate_axis;
	public static int text_gradient_dir=6;
	public static Bitmap border_bmp=null;
	public static int gradient_color_size=5;
	/**
	 * Ten slots, of which init fills the first gradient_color_size (five) with set colours and the
	 * rest with black.
	 */
	public static int gradient_colors[]=new int[10];
	public static boolean text_gradient;
	/**
	 * Its width and height set the pixel range that adjust_tone and mosaic_temp_select process.
	 */
	public static Bitmap temp_select_bmp;
	/**
	 * Returns a new blurred ARGB_8888 copy and recycles the input, so the caller must drop its
	 * reference to bitmap. The RenderScript context comes from p_view1, which must not be null.
	 * ScriptIntrinsicBlur accepts radii above 0 and up to 25.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap,int radius){
		Bitmap outputBitmap =Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		RenderScript renderScript =RenderScript.create(p_view1.getContext().getApplicationContext());
		ScriptIntrinsicBlur blurScript =ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		Allocation inAlloc =Allocation.createFromBitmap(renderScript,bitmap);
		Allocation outAlloc =Allocation.createFromBitmap(renderScript,outputBitmap);
		blurScript.setRadius(radius);
		blurScript.setInput(inAlloc);
		blurScript.forEach(outAlloc);
		// The blur writes into the output allocation, and copyTo moves that result into
		// outputBitmap before the RenderScript context is destroyed.
		outAlloc.copyTo(outputBitmap);
		bitmap.recycle();
		renderScript.destroy();
		return outputBitmap;
	}
	/**
	 * Changes bmp in place. Each channel becomes luminance + (luminance - channel) * (contrast/255
	 * - 1) + offset/255, and is then clamped to 0..255 with alpha kept. A contrast of 0 leaves the
	 * colour unchanged and adds r, g and b directly. For example, (200,100,50) has luminance about
	 * 0.487, so red gives (0.487 + 0.297) * 255 = 200. A contrast of 255 turns every channel to
	 * the luminance, giving grey.
	 */
	public static void adjust_tone(Bitmap bmp,int r,int g,int b,int contrast){
		float hr=(float)r/255.0f;
		float hg=(float)g/255.0f;
		float hb=(float)b/255.0f;
		float hc=(float)contrast/255.0f;
		// bmp must be at least as large as temp_select_bmp, because the size comes from that
		// field.
		int width=temp_select_bmp.getWidth();
		int height=temp_select_bmp.getHeight();
		int pixels[]=new int[width*height];
		bmp.getPixels(pixels,0,width,0,0,width,height);
		for(int w=0;w<width;w++){
			for(int h=0;h<height;h++){
				// The pixel array is row-major, so the index is row * width + column even though
				// columns form the outer loop.
				int ct=h*width+w;
				int p=pixels[ct];
				int a=Color.alpha(p);
				int _r=Color.red(p);
				int _g=Color.green(p);
				int _b=Color.blue(p);
				int correct_r=0;
				int correct_g=0;
				int correct_b=0;
				double bright=(0.299*_r+0.587*_g+0.114*_b)/255;
				correct_r=(int)Math.round((bright+(bright-_r/255.0)*(hc-1.0)+hr)*255.0);
				correct_g=(int)Math.round((bright+(bright-_g/255.0)*(hc-1.0)+hg)*255.0);
				correct_b=(int)Math.round((bright+(bright-_b/255.0)*(hc-1.0)+hb)*255.0);
				pixels[ct]=Color.argb(a,Math.min(255,Math.max(0,correct_r)),Math.min(255,Math.max(0,correct_g)),Math.min(255,Math.max(0,correct_b)));
			}
		}
		bmp.setPixels(pixels,0,width,0,0,width,height);
	}
	/**
	 * Pixelates newbmp in place in r by r blocks, starting at the top-left. For example, with r =
	 * 4 the block at (8,12) covers x 8..11 and y 12..15, and every pixel takes the colour at
	 * (8,12). r must be positive, or the loops never advance. Blocks at the right and bottom edges
	 * are cut at the bitmap border.
	 */
	public static void mosaic_temp_select(Bitmap newbmp,int r){
		int xx=0,yy=0;
		int width=newbmp.getWidth();
		int newwidth=temp_select_bmp.getWidth();
		int newheight=temp_select_bmp.getHeight();
		int pixels[]=new int[newwidth*newheight];
		// The array is read with temp_select_bmp's width as stride but indexed with newbmp's
		// width, so both bitmaps are expected to share their size.
		newbmp.getPixels(pixels,0,newwidth,0,0,newwidth,newheight);
		for(int i=0;i<newwidth;i+=r){
			for (int j=0;j<newheight;j+=r){
				int x=xx+i;
				int y=yy+j;
				if(x>=0&&x<newbmp.getWidth()&&y>=0&&y<newbmp.getHeight()){
					// For plain selections the whole block is overwritten. When non_shape is set,
					// transparent pixels stay transparent so the selection's outline is kept.
					if(non_shape==false){
						int pixel=pixels[y*width+x];
						for(int i1=0;i1<r;i1++){
							for(int i2=0;i2<r;i2++){
								int xxx=x+i2;
								int yyy=y+i1;
								if(xxx<newbmp.getWidth()&&yyy<newbmp.getHeight()){
									if(xxx<0||yyy<0) continue;
									pixels[yyy*width+xxx]=pixel;
								}
							}
						}
					}
					else{
						int pixel=pixels[y*width+x];
						// a transparent block origin takes the first opaque pixel of its block
						if((pixel&0xff000000)==0){
							for(int i1=0;i1<r;i1++){
								for(int i2=0;i2<r;i2++){
									int xxx=x+i2;
									int yyy=y+i1;
									if(xxx<newbmp.getWidth()&&yyy<newbmp.getHeight()){
										if(xxx<0||yyy<0) continue;
										if((pixels[yyy*width+xxx]&0xff000000)!=0){
											pixel=pixels[yyy*width+xxx];
											// Pushing i1 past r makes the outer loop end after the
											// break, so the search stops at the first opaque pixel
											// found.
											i1=r+1;
											break;
										}
									}
								}
							}
						}
						for(int i1=0;i1<r;i1++){
							for(int i2=0;i2<r;i2++){
								int xxx=x+i2;
								int yyy=y+i1;
								if(xxx<newbmp.getWidth()&&yyy<newbmp.getHeight()){
									if(xxx<0||yyy<0) continue;
									if((0xff000000&pixels[yyy*width+xxx])==0) continue;
									pixels[yyy*width+xxx]=pixel;
								}
							}
						}
					}
				}
			}
		}
		newbmp.setPixels(pixels,0,newbmp.getWidth(),0,0,newbmp.getWidth(),newbmp.getHeight());
	}
	/**
	 * Produces an embossed copy. Each pixel is the previous pixel in flat row-major order minus
	 * the current one, offset by 127, and it takes the previous pixel's alpha. The first pixel of
	 * a row is therefore compared with the last pixel of the row above.
	 */
	public static Bitmap convert_relief(Bitmap inputBitmap) {
		Bitmap outBitmap=Bitmap.createBitmap(inputBitmap.getWidth(),inputBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		int width=inputBitmap.getWidth();
		int height=inputBitmap.getHeight();
		int pixels[]=new int[width*height];
		int pixelsRevc[]=new int[width*height];
		inputBitmap.getPixels(pixels,0,width,0,0,width,height);
		int r1,r2,g1,g2,b1,b2,r3,g3,b3,r4,g4,b4;
		// The loop starts at 1, so output pixel 0 is never written and stays transparent.
		for(int i=1;i<pixels.length;i++){
			int a=0,r=0,g=0,b=0;
			a=Color.alpha(pixels[i-1]);
			r1=Color.red(pixels[i-1]);
			g1=Color.green(pixels[i-1]);
			b1=Color.blue(pixels[i-1]);
			r2=Color.red(pixels[i]);
			g2=Color.green(pixels[i]);
			b2=Color.blue(pixels[i]);
			r3=r1-r2;
			g3=g1-g2;
			b3=b1-b2;
			// The difference is centred on 127. For example, previous red 200 and current red 150
			// give 177, while equal values give 127. Both ends are clipped to 0..255.
			r4=r3+127;
			g4=g3+127;
			b4=b3+127;
			r=r4>255?255:(r4<0?0:r4);
			g=g4>255?255:(g4<0?0:g4);
			b=b4>255?255:(b4<0?0:b4);
			pixelsRevc[i]=Color.argb(a,r,g,b);
		}
		outBitmap.setPixels(pixelsRevc,0,width,0,0,width,height);
		return outBitmap;
	}
	/**
	 * Returns a new bitmap and leaves the input untouched. postConcat runs the stages in order: a
	 * rotation of aRotation degrees about each colour axis, then saturation set from the value
	 * passed as aHue (1 keeps colours, 0 gives grey), then RGB scaled by aBrightness. Alpha is
	 * scaled by 1, so it is kept.
	 */
	public static Bitmap handleImageEffect(Bitmap bitmap, float aRotation,float aHue,float aBrightness) {
		ColorMatrix hueMatrix = new ColorMatrix();
		hueMatrix.setRotate(0, aRotation);
		hueMatrix.setRotate(1, aRotation);
		hueMatrix.setRotate(2, aRotation);
		ColorMatrix saturationMatrix = new ColorMatrix();
		saturationMatrix.setSaturation(aHue);
		ColorMatrix brightnessMatrix = new ColorMatrix();
		brightnessMatrix.setScale(aBrightness, aBrightness, aBrightness, 1);
        ColorMatrix imageMatrix = new ColorMatrix();
		imageMatrix.postConcat(hueMatrix);
		imageMatrix.postConcat(saturationMatrix);
		imageMatrix.postConcat(brightnessMatrix);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
		Bitmap bmpResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bmpResult);
		canvasResult.drawBitmap(bitmap, 0, 0, paint);
		return bmpResult;
	}
	/**
	 * Finds the box of pixels in bmp that are not fully transparent and adds that box to map_rect
	 * in bmp's own coordinates: left, top, exclusive right and exclusive bottom. It returns the
	 * same box in drawing coordinates. p1 and p2 must be set, because get_rect returns null
	 * otherwise. A fully transparent bmp leaves the minimum at the bitmap size and the maximum at
	 * 0, so the box comes out inverted.
	 */
	public static Rect min_bound(Bitmap bmp,List<Float> map_rect){
		int ew=bmp.getWidth(), eh=bmp.getHeight();
		float nw=ew,nh=eh, xw=0,xh=0;
		int pixels[]=new int[ew*eh];
		bmp.getPixels(pixels, 0, ew, 0, 0, ew, eh);
		for(int y=0;y<eh;y++){
			for(int x=0;x<ew;x++){
				if(Color.alpha(pixels[y*ew+x])==0){  }
				else{
					nw=Math.min(nw,x);
					xw=Math.max(xw,x);
					nh=Math.min(nh, y);
					xh=Math.max(xh, y);
				}
			}
		}

		// The selection is moved to the origin of bound_rect and scaled by create_w / r[2] and
		// create_h / r[3]. For example, with bound_rect {100,50,500,400} and a 1000x800 drawing
		// the scale is 2, so a left of 150 maps to 100. Rect fields are ints, so each *=
		// truncates.
		int r[]=Draw_Manager.bound_rect;
		Rect eo=get_rect();
		float change_s_x=(float)Global_Info.create_w/(float)r[2];
		float change_s_y=(float)Global_Info.create_h/(float)r[3];
		eo.left-=r[0];
		eo.top-=r[1];
		eo.right-=r[0];
		eo.bottom-=r[1];
		eo.left*=change_s_x;
		eo.top*=change_s_y;
		eo.right*=change_s_x;
		eo.bottom*=change_s_y;
		float eo_to_px=0, eo_to_py=0,eo_to_pw=0,eo_to_ph=0;
		// The opaque box is offset from the mapped selection corner. In the example above, an
		// opaque start at column 10 gives a left of 110. The +1 makes right and bottom exclusive.
		eo_to_px=eo.left+nw;
		eo_to_pw=eo.left+xw+1;
		eo_to_py=eo.top+nh;
		eo_to_ph=eo.top+xh+1;
		eo.left=(int) eo_to_px;
		eo.right=(int) eo_to_pw;
		eo.top=(int) eo_to_py;
		eo.bottom=(int) eo_to_ph;
		map_rect.add(nw);
		map_rect.add(nh);
		map_rect.add(xw+1);
		map_rect.add(xh+1);
		return eo;
	}	
	/**
	 * One shape being drawn. Its type is fixed from shape_type when it is constructed, and release
	 * freezes its colour.
	 */
	public static class Shape{
		public int type=-1;
		private int temp_color=0;
		public ArrayList<PointF> p_list=new ArrayList<PointF>();
		private boolean is_end=false;
		public Shape() {
			type=Global_Info.shape_type;
		}
		public void release(){
			is_end=true;
		}
		/**
		 * Erases the area that current_info reports with CLEAR mode. If that area is null, the
		 * whole canvas is erased. current_info must not be null.
		 */
		public void clear(){
			Rect rect=Global_Info.current_info.get_rect();
			if(rect!=null){
				Paint cropper=new Paint();
				cropper.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				Draw_Manager.c.drawRect(rect, cropper);
			}
			else Draw_Manager.c.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		}
		/**
		 * Crops current_info.img to its rectangle and records the crop's offset in x and y. The
		 * old image is recycled. Clearing rect afterwards makes a second call return at once.
		 */
		public void cut_min(){
			Layer_Manager.Undo_Info info=Global_Info.current_info;
			if(info.rect==null){
				return;
			}
			Rect rect=info.get_rect();
			int w=rect.width();
			int h=rect.height();
			if(w <=0||h<=0) return;
			Bitmap bitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c=new Canvas(bitmap);
			c.drawBitmap(info.img, rect, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), Layer.pp);
			info.img.recycle();
			info.img=bitmap;
			info.x=rect.left;
			info.y=rect.top;
			info.rect=null;
		}
		/**
		 * Maps every point by subtracting bias and then scaling by div_w and div_h. For example,
		 * with bias {100,50} and a scale of 2, (150,80) becomes (100,60). The curve needs three
		 * points and every other type needs two; fewer makes get() throw. The padded bounds are
		 * stored in current_info, which must be set.
		 */
		public void render_on_layer(double div_w,double div_h,int bias[]){

			// While the shape is being dragged, it follows the current pen colour forced to full
			// opacity. After release it keeps the last colour used.
			if(is_end==false){
				int new_color=Draw_Manager.mPaint.getColor()|0xff000000;
				shape_paint.setColor(new_color);
				temp_color=new_color;
			}
			else{
				shape_paint.setColor(temp_color);
			}
			ArrayList<PointF> new_point=new ArrayList<>();
			for(int i=0;i<p_list.size();i++){
				PointF p=p_list.get(i);
				PointF p1=new PointF();
				p1.x=p.x;
				p1.y=p.y;
				p1.x-=bias[0];
				p1.y-=bias[1];
				p1.x*=div_w;
				p1.y*=div_h;
				new_point.add(p1);
			}

			if(type==3){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				PointF p3=new_point.get(2);
				Layer_Manager.Undo_Info info=Global_Info.current_info;
				info.rect=new float[4];
				// The box is padded by the stroke width plus 5 and clipped to the drawing. For
				// example, points (10,20) and (110,70) with stroke 4 give {1, 11, 119, 79}.
				float w=shape_paint.getStrokeWidth()+5;
				info.rect[0] = Math.min(p1.x, p2.x);
				info.rect[0] = Math.min(info.rect[0], p3.x)-w;
				info.rect[1] = Math.min(p1.y, p2.y);
				info.rect[1] = Math.min(info.rect[1], p3.y)-w;
				info.rect[2] = Math.max(p1.x, p2.x);
				info.rect[2] = Math.max(info.rect[2], p3.x)+w;
				info.rect[3] = Math.max(p1.y, p2.y);
				info.rect[3] = Math.max(info.rect[3], p3.y)+w;
				if(info.rect[0]<0)
					info.rect[0]=0;
				if(info.rect[1]<0)
					info.rect[1]=0;
				if(info.rect[2]>create_w)
					info.rect[2]=create_w;
				if(info.rect[3]>create_h)
					info.rect[3]=create_h;
			}
			else{
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				Layer_Manager.Undo_Info info=Global_Info.current_info;
				info.rect=new float[4];
				float w=shape_paint.getStrokeWidth()+5;
				info.rect[0] = Math.min(p1.x, p2.x)-w;
				info.rect[1] = Math.min(p1.y, p2.y)-w;
				info.rect[2] = Math.max(p1.x, p2.x)+w;
				info.rect[3] = Math.max(p1.y, p2.y)+w;
				if(info.rect[0]<0)
					info.rect[0]=0;
				if(info.rect[1]<0)
					info.rect[1]=0;
				if(info.rect[2]>create_w)
					info.rect[2]=create_w;
				if(info.rect[3]>create_h)
					info.rect[3]=create_h;
			}

			if(type==0){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				Draw_Manager.c.drawLine(p1.x, p1.y, p2.x, p2.y,shape_paint);
			}
			else if(type==1){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				// In these shapes top holds the larger y and bottom the smaller one.
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				Draw_Manager.c.drawRect(left, top, right, bottom, shape_paint);
			}
			else if(type==2){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				RectF tf=new RectF();
				tf.left=left;
				tf.bottom=bottom;
				tf.top=top;
				tf.right=right;
				Draw_Manager.c.drawOval(tf, shape_paint);
			}
			else if(type==3){
				Path path=new Path();
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				PointF p3=new_point.get(2);
				path.moveTo(p1.x, p1.y);
				// The first control point equals the start point, so only p2 bends the curve
				// toward p3.
				path.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				Draw_Manager.c.drawPath(path, shape_paint);
			}
			else if(type==4){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				float m=(left+right)/2;
				Path path=new Path();
				// Because bottom is the smaller y, the apex at (m, bottom) sits at the upper edge
				// on screen and the base runs along the lower edge.
				path.moveTo(m,bottom);
				path.lineTo(left,top);
				path.lineTo(right,top);
				path.lineTo(m,bottom);
				path.close();
				Draw_Manager.c.drawPath(path, shape_paint);
			}
			else if(type==5){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				// The shaft spans the middle half of the box height from left to the midpoint m,
				// and the head spans the full height from m to the tip at right. h is negative
				// here, but the shape is symmetric, so the result is the same.
				float h=bottom-top;
				float ht=h/4+top;
				float ht2=h*3/4+top;
				float m=(left+right)/2;
				float m2=(top+bottom)/2;
				Path path=new Path();
				path.moveTo(left,ht);
				path.lineTo(left,ht2);
				path.lineTo(m, ht2);
				path.lineTo(m,bottom);
				path.lineTo(right,m2);
				path.lineTo(m,top);
				path.lineTo(m,ht);
				path.close();
				Draw_Manager.c.drawPath(path, shape_paint);
			}
			else if(type==6){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				RectF box=new RectF();
				box.left=left;
				box.bottom=bottom;
				box.top=top;
				box.right=right;
				// The corner radius is 10% of the width and at least 30. For example, a width of
				// 200 gives 30, and a width of 500 gives 50.
				float radius=box.width()*0.10f;
				if(radius<30) radius=30;
				float re[]={radius,radius,radius,radius,radius,radius,radius,radius};
				Path path=new Path();
				path.addRoundRect(box,re , Path.Direction.CW);
				Draw_Manager.c.drawPath(path, shape_paint);
			}
			else if(type==7){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				RectF box=new RectF();
				box.left=left;
				box.bottom=bottom;
				box.top=top;
				box.right=right;
				// w and h are ints, so expressions such as w*5/14 use integer division and drop
				// fractions. h is negative because top is the larger y.
				int w=(int) box.width();
				int h=(int) box.height();
				Path path=new Path();
				path.moveTo(box.left+w/2,box.top+h/5);
				path.cubicTo(box.left+w*5/14, box.top, box.left,box.top+h/15,box.left+w/28,box.top+h*2/5);
				path.cubicTo(box.left+w/14, box.top+h*2/3, box.left+w*3/7,box.top+h*5/6,box.left+w/2,box.top+h);
				path.cubicTo(box.left+w*4/7,box.top+h*5/6,box.left+w*13/14,box.top+h*2/3,box.left+w*27/28,box.top+h*2/5);
				path.cubicTo(box.left+w,box.top+h/15,box.left+w*9/14,box.top,box.left+w/2,box.top+h/5);
				// With negative h the heart is built with its tip at the smaller y. A 180-degree
				// turn about the path's own bounds puts the tip at the bottom on screen while the
				// heart stays in the same box.
				Matrix matrix=new Matrix();
				RectF rect=new RectF();
				path.computeBounds(rect, true);
				matrix.postRotate(180,rect.centerX(),rect.centerY());
				path.transform(matrix);
				Draw_Manager.c.drawPath(path, shape_paint);
			}
			else if(type==8){
				PointF p1=new_point.get(0);
				PointF p2=new_point.get(1);
				float left,right,top,bottom;
				left=(p1.x<=p2.x)? p1.x:p2.x;
				right=(p1.x>p2.x)?  p1.x:p2.x;
				top=(p1.y>=p2.y)? p1.y:p2.y;
				bottom=(p1.y<p2.y)?  p1.y:p2.y;
				RectF box=new RectF();
				box.left=left;
				box.bottom=bottom;
				box.top=top;
				box.right=right;
				int w=(int) box.width();
				int h=(int) box.height();
				Path path=new Path();
				// box.top is the larger y here, so the tail tip at (left + w/4, top) hangs below
				// the body edge, which runs an eighth of the height above it.
				path.moveTo(box.left+w/6, box.bottom);
				path.cubicTo(box.left+w/6, box.bottom, box.left, box.bottom, box.left,box.bottom-h/6);
				path.lineTo(box.left,box.top+h/4);
				path.cubicTo(box.left, box.top+h/4, box.left, box.top+h/8, box.left+w/6,box.top+h/8);
				path.lineTo(box.left+w/4, box.top);
				// The tail's far side is as far past its tip as the near side is before it. For
				// example, with w = 120 the tail runs from x + 20 to its tip at x + 30 and back at
				// x + 40.
				path.lineTo(box.left+w/4+(int)(box.left+w/4-(box.left+w/6)), box.top+h/8);
				path.lineTo(box.right-w/6, box.top+h/8);
				
				path.cubicTo(box.right-w/6, box.top+h/8, box.right, box.top+h/8, box.right,box.top+h/4);
				path.lineTo(box.right,box.bottom-h/6);
				path.cubicTo(box.right, box.bottom-h/6, box.right, box.bottom, box.right-w/6,box.bottom);
				path.lineTo(box.left+w/6, box.bottom);
				Draw_Manager.c.drawPath(path, shape_paint);
			}
		}
	}
	/**
	 * Undo entry that render_on_layer fills with bounds and that Shape.clear and cut_min read.
	 */
	public static Layer_Manager.Undo_Info current_info=null;
	public static boolean draw_border=false;

	/**
	 * Scales dp by the display density of p_view1's context. For example, 16 dp at density 2.0
	 * gives 32 pixels.
	 */
	public static float get_dp_to_pixel(float dp){
		return convertDpToPixel(dp, p_view1.getContext());
	}
	public static float getDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}

	public static float convertDpToPixel(float dp, Context context){
		return dp * getDensity(context);
	}

	/**
	 * Sorts the two corners and truncates each edge to an int. For example, (50.7,80) and
	 * (10,20.9) give Rect(10,20,50,80). Returns null unless both corners are set.
	 */
	public static Rect get_rect(){
		PointF p1=Global_Info.p1;
		PointF p2=Global_Info.p2;
		if((p1!=null)&&(p2!=null)){
			float left,right,top,bottom;
			left=(p1.x<p2.x)? p1.x:p2.x;
			right=(p1.x<=p2.x)?  p2.x:p1.x;
			top=(p1.y<p2.y)? p1.y:p2.y;
			bottom=(p1.y<=p2.y)?  p2.y:p1.y;
			return new Rect((int)left, (int)top, (int)right, (int)bottom);
		}
		else{
			return null;
		}
	}
	public static RectF get_rectf(){
		RectF rect=null;
		PointF p1=Global_Info.p1;
		PointF p2=Global_Info.p2;
		if((p1!=null)&&(p2!=null)){
			float left,right,top,bottom;
			left=(p1.x<p2.x)? p1.x:p2.x;
			right=(p1.x<=p2.x)?  p2.x:p1.x;
			top=(p1.y<p2.y)? p1.y:p2.y;
			bottom=(p1.y<=p2.y)?  p2.y:p1.y;
			rect=new RectF(left, top, right, bottom);
			return rect;
		}
		else{
			return null;
		}
	}
	/**
	 * All edges count as inside, and no selection means the point is outside.
	 */
	public static boolean is_in_rect(float x,float y){
		Rect r=get_rect();
		if(r==null){
			return false;
		}
		if((x>=r.left)&&(x<=r.right)){
			if((y>=r.top)&&(y<=r.bottom))
			return true;
		}
		return false;
	}
	public static void init() {
		Global_Info.p_new_draw=null;
		Global_Info.text_gradient_dir=6;
		Global_Info.gradient_fill=false;
		Global_Info.image_type=0;
		Global_Info.shadow=false;
		Global_Info.draw_border=false;
		Global_Info.non_shape=false;
		Global_Info.p_new_draw=null;
		Global_Info.text_rotate=false;
		Save_Dialog.overlayer_ad=null;
		Global_Info.shape_list.clear();
		Global_Info.is_draw_shape=false;
		Global_Info.p_textinput=null;
		Global_Info.rotate_axis=0;
		Global_Info.is_minbound=false;
		Global_Info.is_doing=false;
		// The temporary selection bitmap is recycled before it is dropped, so its pixel memory is
		// released at once.
		if(Global_Info.temp_select_bmp!=null)
		{
			Global_Info.temp_select_bmp.recycle();
			Global_Info.temp_select_bmp=null;
		}
		Global_Info.temp_angle=0;
		Global_Info.load_ad=false;
		Global_Info.p1=null;
		Global_Info.p2=null;
		Global_Info.pen_type=0;
		Global_Info.state=0;
		Global_Info.load_image_draw_canvas=false;
		Global_Info.pen_alpha=255;
		Global_Info.current_shape=null;
		Global_Info.shape_type=0;
		Global_Info.text_size= 0;
		// Creates a fresh Paint in stroke style, so shapes draw as outlines until a caller changes
		// the style.
		shape_paint= new Paint();
		shape_paint.setStyle(Paint.Style.STROKE);
		Global_Info.mColorPickerDialog =null;
		colors=new int[7];
		for(int i=1;i<=6;i++){
			Global_Info.colors[i]=Color.BLACK;
		}
		Global_Info.border_color=Color.BLACK;
		Global_Info.shadow_color=Color.GRAY;
		Global_Info.text_color=Color.RED;
		Global_Info.grid_w=32;
		Global_Info.grid_h=32;
		Global_Info.show_grid=false;
		Global_Info.current_info=null;
		Global_Info.text_gradient=false;
		Global_Info.gradient_color_size=5;
		for(int i=0;i<Global_Info.gradient_colors.length;i++){
			Global_Info.gradient_colors[i]=Color.BLACK;
		}
		// The five set colours match the default gradient_color_size of 5.
		Global_Info.gradient_colors[0]=Color.parseColor("#F97C3C");
		Global_Info.gradient_colors[1]=Color.parseColor("#FDB54E");
		Global_Info.gradient_colors[2]=Color.parseColor("#64B678");
		Global_Info.gradient_colors[3]=Color.parseColor("#478AEA");
		Global_Info.gradient_colors[4]=Color.parseColor("#8446CC");
		}
	}
