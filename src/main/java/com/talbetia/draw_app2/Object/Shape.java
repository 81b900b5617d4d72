/*
 * Shape holds one drawn figure as a numeric type code, its paint attributes and a list of points,
 * and renders it onto an Android Canvas. Both draw_bitmap overloads build a fresh Paint from
 * paint_info and read the first three points of p_list. They sort the first two points into a
 * bounding box and then switch on type to emit a line, rectangle, oval, cubic curve, heart,
 * triangle, arrow, rounded rectangle, the outline labelled as a file, or a diamond. The first
 * overload draws in the stored coordinates. The second maps every point through x*ratio_x+offset_x
 * and y*ratio_y+offset_y and scales the stroke before drawing. Neither overload changes the
 * fields.
 */
package com.talbetia.draw_app2.Object;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The fields are plain and public with no checks, so callers set type and fill p_list before
 * drawing. Both draw methods read them again on every call, so edits show on the next draw.
 */
public class Shape {
    /**
     * This selects the switch case in both draw_bitmap overloads. The code handles 0 to 9: 5 is a
     * triangle, 6 an arrow, 7 a rounded rectangle, 8 a file outline and 9 a diamond. The default
     * -1, or any other value, matches no case, so nothing is drawn.
     */
    public int type = -1;//图形的种类 0代表直线,1代表矩形,2代表椭圆,3代表贝塞尔曲线,4代表心形
    /**
     * Style, stroke width, colour, transfer mode, colour filter and mask filter are copied from
     * here onto a new Paint on each draw, so changing this object restyles the shape on the next
     * draw.
     */
    public Paint_Info paint_info = new Paint_Info();//画笔的属性值
    /**
     * Indices 0, 1 and 2 are read unconditionally, so the list must hold at least three points
     * even for shapes that use two. Points 0 and 1 are opposite corners of the box; point 2 is
     * used only by the curve.
     */
    public ArrayList<PointF> p_list = new ArrayList<>();//保存图形对应点的坐标list

//不放缩不修正在全局视图画图形
    public void draw_bitmap(Canvas canvas) {
        // A new Paint per call keeps no drawing state in the object. Round joins and caps soften
        // every stroked corner and line end.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(paint_info.style);
        paint.setStrokeWidth(paint_info.stroke_width);
        paint.setColor(paint_info.color);
        paint.setXfermode(paint_info.xfermode);
        paint.setColorFilter(paint_info.filter);
        paint.setMaskFilter(paint_info.mask);

        // These hold the sorted box. _top receives the larger y and _bottom the smaller, so on
        // Android's downward y axis _top is the lower edge on screen, and every formula below is
        // written against that convention.
        float _left = 0.0f;
        float _right = 0.0f;
        float _top = 0.0f;
        float _bottom = 0.0f;
        float _cHeight = 0.0f;
        // These reads run before the switch, so fewer than three points throws
        // IndexOutOfBoundsException for any type, even one that draws nothing.
        PointF start_point = p_list.get(0);
        PointF end_point = p_list.get(1);
        PointF control_point = p_list.get(2);
        Path tPath = new Path();

        switch (type) {
            case 0://绘制直线
                canvas.drawLine(start_point.x, start_point.y, end_point.x, end_point.y, paint);
                break;
            case 1://绘制矩形
                 // Sorting each axis makes the box independent of drag direction. For example,
                 // start (120,40) and end (20,90) give _left 20, _right 120, _top 90 and _bottom
                 // 40.
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                canvas.drawRect(_left, _top, _right, _bottom, paint);
                break;
            case 2://绘制椭圆
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                RectF oval = new RectF();
                oval.left = _left;
                oval.right = _right;
                oval.top = _top;
                oval.bottom = _bottom;
                canvas.drawOval(oval, paint);
                break;
            case 3://绘制贝塞尔曲线
                // The first handle equals the start point, end_point acts as the second handle,
                // and control_point is where the curve finishes. The curve therefore leaves
                // p_list[0] heading toward p_list[1] and ends at p_list[2].
                tPath.moveTo(start_point.x, start_point.y);
                tPath.cubicTo(start_point.x, start_point.y, end_point.x, end_point.y,
                        control_point.x, control_point.y);
                canvas.drawPath(tPath, paint);
                break;
            case 4://绘制心形
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                RectF rectF = new RectF();
                rectF.left = _left;
                rectF.right = _right;
                rectF.top = _top;
                rectF.bottom = _bottom;

                // 心形高度
                int height = (int)rectF.height();
                // 心形宽度
                int width = (int)rectF.width();

                // 开始绘制
                // 第1步画A点
                tPath.moveTo(rectF.left + width / 2, rectF.top + height / 5);

                // 第2步画B点
                tPath.cubicTo(rectF.left + width *5/14,
                        rectF.top,
                        rectF.left,
                        rectF.top + height/ 15,

                        rectF.left  + width/28,
                        rectF.top + height* 2/5

                );

                // 第3步画C点
                tPath.cubicTo(rectF.left  + width/14,
                        rectF.top + height* 2/3,
                        rectF.left +width* 3/7,
                        rectF.top + height*5/6,

                        rectF.left + width/2,
                        rectF.top + height
                );

                // 第4步画D点
                tPath.cubicTo(rectF.left+ width*4/7,
                        rectF.top + height*5/6,

                        rectF.left + width*13/14,
                        rectF.top + height* 2/3,
                        rectF.left + width*27/28,
                        rectF.top + height *2/5);

                // 第5步画E点
                tPath.cubicTo(rectF.left + width,
                        rectF.top+height /15 ,
                        rectF.left +width*9/14,
                        rectF.top,
                        rectF.left+ width/2 ,
                        rectF.top + height/ 5);

                // 以路径中心旋转180度
                Matrix matrix = new Matrix();
                // Rotating 180 degrees about the centre of the path's own bounds turns the tip-up
                // heart tip-down and keeps it within the same bounds.
                RectF rectF1 = new RectF();
                tPath.computeBounds(rectF1,true);
                matrix.postRotate(180,rectF1.centerX(),rectF1.centerY());
                tPath.transform(matrix);

                // 绘制路径
                canvas.drawPath(tPath, paint);
                break;
            case 5://等腰三角形
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                tPath.reset();
                // The apex sits at the horizontal centre of _bottom (smaller y) and the base runs
                // along _top, so the triangle points up on screen. For example, box x 0..100 and y
                // 0..60 gives apex (50,0) and base (0,60) to (100,60).
                tPath.moveTo((_left + _right) / 2, _bottom);
                tPath.lineTo(_left, _top); //adding a line to the path
                tPath.lineTo(_right, _top); //adding a line to the path
                tPath.lineTo((_left + _right) / 2, _bottom); //adding a line to the path
                tPath.close(); //path is close here

                canvas.drawPath(tPath, paint);
                break;
            case 6://箭头
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
              
                 // _cHeight is _bottom minus _top, so it is zero or negative, and adding fractions
                 // of it to _top moves toward smaller y.
                 _cHeight = _bottom - _top;


                // 计算五个相关坐标点
                float y1 = _top + _cHeight / 4;
                float y2 = _top + 3 * _cHeight / 4;
                float x2 = (_left + _right) / 2;
                float y3 = (_top + _bottom) / 2;
                float x3 = (_left + _right) / 2;
                // The tip is always at _right, so the arrow points toward larger x whichever way
                // the two points were dragged.
                tPath.moveTo(_left, y1);
                tPath.lineTo(_left, y2);
                tPath.lineTo(x2, y2);
                tPath.lineTo(x2, _bottom);
                tPath.lineTo(_right, y3);
                tPath.lineTo(x3, _top);
                tPath.lineTo(x3, y1);
                tPath.close();
                canvas.drawPath(tPath, paint);

                break;
            case 7://圆角矩形
                _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                RectF rectF2Rr = new RectF();
                rectF2Rr.left=_left;
                rectF2Rr.right=_right;
                rectF2Rr.top=_top;
                rectF2Rr.bottom=_bottom;
                // 圆角半径取宽度的十分之一,最小为30
                float radius = rectF2Rr.width()*0.1F;
                if (radius < 30.0F) {
                    radius = 30.0F;
                }
                // The eight values are the x and y radii of the four corners, all equal here.
                tPath.addRoundRect(rectF2Rr, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, Path.Direction.CW);
                canvas.drawPath(tPath, paint);
                break;

            case 8: //文件
                _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;

                RectF rectF2 = new RectF();
                rectF2.left=_left;
                rectF2.right=_right;
                rectF2.top=_top;
                rectF2.bottom=_bottom;
                // h1 is zero or negative and w2 zero or positive, both truncated to int, so
                // offsets such as h1/6 and w2/4 use integer division. Adding h1 fractions to top
                // moves toward smaller y; subtracting them from bottom moves toward larger y.
                int h1 = (int)rectF2.height();
                int w2 = (int)rectF2.width();

                // Each corner is rounded by a cubic whose first handle equals the current point
                // and whose second handle is the box corner. A raised tab sits on the top edge,
                // and the last lineTo returns here without close().
                tPath.moveTo(rectF2.left + w2 /6,rectF2.bottom);
                tPath.cubicTo(
                        rectF2.left + w2/6,
                        rectF2.bottom,
                        rectF2.left,
                        rectF2.bottom,

                        rectF2.left,
                        rectF2.bottom-h1/6

                );
                tPath.lineTo(rectF2.left, rectF2.top+h1/4);
                tPath.cubicTo(rectF2.left,
                        rectF2.top+h1/4,
                        rectF2.left,
                        rectF2.top+h1/8,

                        rectF2.left + w2/6,
                        rectF2.top +h1/8
                );

                // For w2 120 and h1 -120, the inner edge lies at top-15. The tab rises from
                // (left+20, top-15) to (left+30, top) and drops back at left+40.
                tPath.lineTo(rectF2.left + w2/4, rectF2.top);
                // The left terms inside the cast cancel, leaving w2/4 - w2/6, so the drop mirrors
                // the rise in x.
                tPath.lineTo(rectF2.left + w2/4 + (int)( rectF2.left + w2/4 - ( rectF2.left + w2/6) ), rectF2.top+h1/8);

                // The edge continues to where the right corner's rounding begins, w2/6 in from the
                // right.
                tPath.lineTo(rectF2.right - w2/6, rectF2.top+h1/8);
                tPath.cubicTo(rectF2.right - w2/6,
                        rectF2.top+h1/8,
                        rectF2.right,
                        rectF2.top+h1/8,

                        rectF2.right,
                        rectF2.top + h1/4

                );

                tPath.lineTo(rectF2.right, rectF2.bottom - h1/6);
                tPath.cubicTo(rectF2.right,
                        rectF2.bottom - h1/6,
                        rectF2.right,
                        rectF2.bottom,

                        rectF2.right - w2 /6,
                        rectF2.bottom
                );

                // This closing segment runs along the bottom edge back to the starting point.
                tPath.lineTo(rectF2.left + w2/6, rectF2.bottom);
                canvas.drawPath(tPath, paint);

                break;

            case 9://绘制菱形
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;

                // _mLeft and _mTop form the box centre, and the vertices are the edge midpoints.
                // For example, (0,0) and (80,40) give vertices (40,40), (0,20), (40,0) and
                // (80,20).
                float _mLeft = (_left + _right) / 2;
                float _mTop = (_top + _bottom) / 2;

                tPath.moveTo(_mLeft, _top);
                tPath.lineTo(_left, _mTop); //adding a line to the path
                tPath.lineTo(_mLeft, _bottom); //adding a line to the path
                tPath.lineTo(_right, _mTop); //adding a line to the path
                tPath.close(); //path is close here

                canvas.drawPath(tPath, paint);
        }
    }

//放大后的背景矩阵的变换后 的局域视图绘制
    public void draw_bitmap(Canvas canvas, float ratio_x, float ratio_y, int offset_x, int offset_y) {
        // This draws the same shapes as the overload above, but in mapped coordinates. The stroke
        // width is multiplied by ratio_x alone, so width 4 at ratio_x 2.5 becomes 10 even when
        // ratio_y differs.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(paint_info.style);
        paint.setStrokeWidth(paint_info.stroke_width * ratio_x);
        paint.setColor(paint_info.color);
        paint.setXfermode(paint_info.xfermode);
        paint.setColorFilter(paint_info.filter);
        paint.setMaskFilter(paint_info.mask);

        float _left = 0.0f;
        float _right = 0.0f;
        float _top = 0.0f;
        float _bottom = 0.0f;

        float _cHeight = 0.0f;

        // New PointF objects hold the mapped values, leaving p_list unchanged. Offsets are added
        // after scaling, so they are in view units: (10,20) with ratios 2 and offsets (-5,3)
        // becomes (15,43).
        PointF PS = p_list.get(0);
        PointF PE = p_list.get(1);
        PointF PD = p_list.get(2);
        PointF start_point = new PointF();
        start_point.x = PS.x * ratio_x + offset_x;
        start_point.y = PS.y * ratio_y + offset_y;

        PointF end_point = new PointF();
        end_point.x = PE.x * ratio_x + offset_x;
        end_point.y = PE.y * ratio_y + offset_y;

        PointF control_point = new PointF();
        control_point.x = PD.x * ratio_x + offset_x;
        control_point.y = PD.y * ratio_y + offset_y;
        Path tPath = new Path();

        // Every case mirrors the first switch but uses mapped points. A geometry change in one
        // switch must be repeated in the other for both views to agree.
        switch (type) {
            case 0://绘制直线
                canvas.drawLine(start_point.x, start_point.y, end_point.x, end_point.y, paint);
                break;
            case 1://绘制矩形
                 // The box is sorted after mapping, so _top is again the larger mapped y whatever
                 // the ratios' signs.
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                canvas.drawRect(_left, _top, _right, _bottom, paint);
                break;
            case 2://绘制椭圆
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                RectF oval = new RectF();
                oval.left =_left;
                oval.right = _right;
                oval.top = _top;
                oval.bottom = _bottom;
                canvas.drawOval(oval, paint);
                break;
            case 3://绘制贝塞尔曲线
                tPath.moveTo(start_point.x, start_point.y);
                tPath.cubicTo(start_point.x, start_point.y, end_point.x, end_point.y,
                        control_point.x, control_point.y);
                canvas.drawPath(tPath, paint);
                break;
            case 4://绘制心形
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                RectF rectF = new RectF();
                rectF.left = _left;
                rectF.right = _right;
                rectF.top = _top;
                rectF.bottom = _bottom;
                // 心形高度
                int height = (int)rectF.height();
                // 心形宽度
                int width = (int)rectF.width();
                // 开始绘制
                // 第1步画A点
                tPath.moveTo(rectF.left + width / 2, rectF.top + height / 5);

                // 第2步画B点
                tPath.cubicTo(rectF.left + width *5/14,
                        rectF.top,
                        rectF.left,
                        rectF.top + height/ 15,

                        rectF.left  + width/28,
                        rectF.top + height* 2/5

                );

                // 第3步画C点
                tPath.cubicTo(rectF.left + width/14,
                        rectF.top + height* 2/3,
                        rectF.left +width* 3/7,
                        rectF.top + height*5/6,

                        rectF.left + width/2,
                        rectF.top + height
                );

                // 第4步画D点
                tPath.cubicTo(rectF.left+ width*4/7,
                        rectF.top + height*5/6,

                        rectF.left + width*13/14,
                        rectF.top + height* 2/3,
                        rectF.left + width*27/28,
                        rectF.top + height *2/5);

                // 第5步画E点
                tPath.cubicTo(rectF.left + width,
                        rectF.top+height /15 ,
                        rectF.left +width*9/14,
                        rectF.top,
                        rectF.left+ width/2 ,
                        rectF.top + height/ 5);

                // 以路径中心旋转180度
                Matrix matrix = new Matrix();
                RectF rectF1 = new RectF();
                tPath.computeBounds(rectF1,true);
                matrix.postRotate(180,rectF1.centerX(),rectF1.centerY());
                tPath.transform(matrix);

                // 绘制路径
                canvas.drawPath(tPath, paint);
                break;
            case 5://等腰三角形
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                tPath.moveTo((_left + _right) / 2, _bottom);
                tPath.lineTo(_left, _top); //adding a line to the path
                tPath.lineTo(_right, _top); //adding a line to the path
                tPath.lineTo((_left + _right) / 2, _bottom); //adding a line to the path
                tPath.close(); //path is close here
                canvas.drawPath(tPath, paint);
                break;
            case 6://箭头
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
          
                 // As above, _cHeight is zero or negative because the box is sorted after mapping.
                 _cHeight = _bottom - _top;
               
                 
                // 计算五个相关坐标点
                float y1 = _top + _cHeight / 4;
                float y2 = _top + 3 * _cHeight / 4;
                float x2 = (_left + _right) / 2;
                float y3 = (_top + _bottom) / 2;
                float x3 = (_left + _right) / 2;
                tPath.moveTo(_left, y1);
                tPath.lineTo(_left, y2);
                tPath.lineTo(x2, y2);
                tPath.lineTo(x2, _bottom);
                tPath.lineTo(_right, y3);
                tPath.lineTo(x3, _top);
                tPath.lineTo(x3, y1);
                tPath.close();
                canvas.drawPath(tPath, paint);
                break;
            case 7://圆角矩形
                 _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                 _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                 _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                 _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;
                RectF rectF2Rr = new RectF();
                rectF2Rr.left=_left;
                rectF2Rr.right=_right;
                rectF2Rr.top=_top;
                rectF2Rr.bottom=_bottom;
                // 圆角半径取宽度的十分之一,最小为30
                float radius = rectF2Rr.width()*0.1F;
                if (radius < 30.0F) {
                    radius = 30.0F;
                }
                tPath.addRoundRect(rectF2Rr, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, Path.Direction.CW);
                canvas.drawPath(tPath, paint);
                break;
            case 8: //文件
                _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;

                RectF rectF2 = new RectF();
                rectF2.left=_left;
                rectF2.right=_right;
                rectF2.top=_top;
                rectF2.bottom=_bottom;
                // These are truncated after mapping, so the tab and corner offsets round in view
                // pixels.
                int h1 = (int)rectF2.height();
                int w2 = (int)rectF2.width();

                tPath.moveTo(rectF2.left + w2 /6,rectF2.bottom);
                tPath.cubicTo(
                        rectF2.left + w2/6,
                        rectF2.bottom,
                        rectF2.left,
                        rectF2.bottom,

                        rectF2.left,
                        rectF2.bottom-h1/6

                );
                tPath.lineTo(rectF2.left, rectF2.top+h1/4);
                tPath.cubicTo(rectF2.left,
                        rectF2.top+h1/4,
                        rectF2.left,
                        rectF2.top+h1/8,

                        rectF2.left + w2/6,
                        rectF2.top +h1/8
                );

                tPath.lineTo(rectF2.left + w2/4, rectF2.top);
                // As in the first overload, this reduces to w2/4 - w2/6, mirroring the tab's rise.
                tPath.lineTo(rectF2.left + w2/4 + (int)( rectF2.left + w2/4 - ( rectF2.left + w2/6) ), rectF2.top+h1/8);

                tPath.lineTo(rectF2.right - w2/6, rectF2.top+h1/8);
                tPath.cubicTo(rectF2.right - w2/6,
                        rectF2.top+h1/8,
                        rectF2.right,
                        rectF2.top+h1/8,

                        rectF2.right,
                        rectF2.top + h1/4

                );

                tPath.lineTo(rectF2.right, rectF2.bottom - h1/6);
                tPath.cubicTo(rectF2.right,
                        rectF2.bottom - h1/6,
                        rectF2.right,
                        rectF2.bottom,

                        rectF2.right - w2 /6,
                        rectF2.bottom
                );

                tPath.lineTo(rectF2.left + w2/6, rectF2.bottom);
                canvas.drawPath(tPath, paint);

                break;

            case 9:
                //绘制菱形
                _left = start_point.x <= end_point.x ? start_point.x : end_point.x;
                _right = start_point.x > end_point.x ? start_point.x : end_point.x;
                _top = start_point.y >= end_point.y ? start_point.y : end_point.y;
                _bottom = start_point.y < end_point.y ? start_point.y : end_point.y;

                // The vertices are the midpoints of the mapped box's edges.
                float _mLeft = (_left + _right) / 2;
                float _mTop = (_top + _bottom) / 2;

                tPath.moveTo(_mLeft, _top);
                tPath.lineTo(_left, _mTop); //adding a line to the path
                tPath.lineTo(_mLeft, _bottom); //adding a line to the path
                tPath.lineTo(_right, _mTop); //adding a line to the path
                tPath.close(); //path is close here

                canvas.drawPath(tPath, paint);
        }
    }
}
