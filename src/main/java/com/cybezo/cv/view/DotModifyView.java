/*
 * Lets the user adjust a four-corner crop quad, drawn over an image, by touch. setScanInfo loads
 * the corners into points, rotated into display orientation, and computes a fit-center scale and
 * offset. onDraw maps points to view pixels, dims everything outside the quad, and draws the
 * outline and round handles. A press selects a corner within 60dp, or else a side within 40dp.
 * Each move then drags that corner, that side along one axis, or the whole quad, and undoes or
 * skips steps that leave the image or break convexity. getModifiedPoints rotates the edited
 * corners back to the unrotated image frame.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.ScanInfo;

import com.qihoo.cloudisk.R;
import app.scan.geometry.ScanGeometry;

import d.e.util.Logger2;
import d.e.util.SystemUtils;
import d.e.util.VectorMath;

import org.opencv.core.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于修改原始框点位置，比如裁剪编辑器
 */
public class DotModifyView extends View {
    /**
     * Times each onDraw pass under one label.
     */
    public Logger2 logger = new Logger2(DotModifyView.class.getSimpleName());
    /**
     * Guards initPaints so the paints and sizes are built only once, even if it is called again.
     */
    public boolean initialized = false;
    public ScanInfo scanInfo;

    /**
     * Receives corner drags in view pixels; when it is null, notifyChange does nothing.
     */
    public OnDotChangeListener dotChangeListener;

    public Path polygonPath = new Path();
    public Path maskPath = new Path();
    /**
     * Scratch path that isValidQuad resets and reuses on each move, so no new Path is allocated
     * per event.
     */
    public Path convexPath = new Path();
    /**
     * Stroke width for the quad outline, read from a dimension resource; lineWidth (1dp) strokes
     * the handle rings and handleRadius (10dp) sizes them.
     */
    public int selectLineWidth;
    public Paint maskPaint;
    public Paint linePaint;
    public Paint dimPaint;
    public int lineWidth;
    public int handleRadius;

    /**
     * 移动修改模式-点曾经按下的坐标
     */
    public PointD touchPoint;
    /**
     * 当前移动的点（移动点时使用），要去监听他的回调修改点的位置
     */
    public PointD selectedPoint;
    /**
     * 当前被拖动的边
     */
    public Side selectedSide;

    /**
     * 与原图坐标系的映射
     */
    public float scale = 1f;
    /**
     * Added after scaling to turn image coordinates into view pixels: viewX = x * scale +
     * offset.x. It centers the fitted image and does not include padding.
     */
    public PointF offset = new PointF();
    public int contentWidth, contentHeight;

    /**
     * 当前的四个框点（原图坐标系）
     */
    public final List<PointD> points = new ArrayList<>();

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnDotChangeListener(OnDotChangeListener l) {
        this.dotChangeListener = l;
    }

    /**
     * 校验四个点位置合法性
     * 规定：
     * 1. 四个点都在有效范围内（整个方框都在图片内）
     * 2. 四个点必须是凸的，不能有凹陷
     *
     * @param points     当前的四个定位点
     * @param imageSize  原图尺寸
     * @param convexPath 用于凸性检查的路径
     * @return 校验是否通过
     */
    public static boolean isValidQuad(List<PointD> points, Size imageSize, Path convexPath) {
        // Bounds are inclusive, so a corner lying exactly on an edge (x == width) passes. The
        // convexity step reads indices 0 to 3, so the list must hold at least four points.
        for (PointD p : points)
            if (p.x < 0 || p.x > imageSize.width || p.y < 0 || p.y > imageSize.height)
                return false; //如果某个点超出边缘，校验失败

        boolean isConvex;
        // Path.isConvex needs API 21, so older devices fall back to ScanGeometry; the passed path
        // is overwritten on the newer route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convexPath.reset();
            convexPath.moveTo((float)points.get(0).x, (float)points.get(0).y);
            convexPath.lineTo((float)points.get(1).x, (float)points.get(1).y);
            convexPath.lineTo((float)points.get(2).x, (float)points.get(2).y);
            convexPath.lineTo((float)points.get(3).x, (float)points.get(3).y);
            convexPath.close();
            isConvex = convexPath.isConvex();
        } else {
            isConvex = ScanGeometry.isConvex(points.toArray(new PointD[0]));
        }
        return isConvex;
    }

    /**
     * 强制框点四个回原图尺寸
     */
    public void clampPoints(List<PointD> points, Size imageSize) {
        // A list that does not hold exactly four points is left untouched.
        if (points.size() != 4) return;

        // Each coordinate is pinned to [0, width] or [0, height] on its own, so a corner at (-5,
        // 1200) in a 1000x1000 frame becomes (0, 1000).
        for (PointD p : points) {
            if (p.x < 0) p.x = 0;
            if (p.x > imageSize.width) p.x = imageSize.width;

            if (p.y < 0) p.y = 0;
            if (p.y > imageSize.height) p.y = imageSize.height;
        }
    }

    /**
     * 根据视图大小与图像尺寸，重新计算缩放比例与偏移
     */
    public final void updateScale() {
        // This is a fit-center mapping from image coordinates to view pixels. For example, content
        // 1000x800 and image 4000x3000 at 0 degrees give scale min(0.25, 0.267) = 0.25, offset.x 0
        // and offset.y (800 - 750) / 2 = 25. At 90 or 270 degrees the image sides are swapped
        // first. A view that has not been laid out yet gives scale 0, so onSizeChanged runs this
        // again once the view has its size.
        Size imageSize = this.scanInfo.getImageSize();
        int degrees = scanInfo.getRotation().getDegrees();
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        double viewWidth, viewHeight;
        if (degrees == 90 || degrees == 270) {
            viewWidth = imageSize.height;
            viewHeight = imageSize.width;
        } else {
            viewWidth = imageSize.width;
            viewHeight = imageSize.height;
        }

        scale = (float)Math.min(contentWidth * 1f / viewWidth, contentHeight * 1f / viewHeight);

        offset.x = (float)((contentWidth - viewWidth * scale) / 2f);
        offset.y = (float)((contentHeight - viewHeight * scale) / 2f);

    }

    /**
     * 通知回调，将原图坐标转换为屏幕上的点坐标后回调
     */
    public final void notifyChange() {
        if (this.dotChangeListener == null) return;
        // With no corner selected the listener gets (null, null); this happens on a press that
        // misses every corner and on each release.
        if (selectedPoint == null) {
            this.dotChangeListener.onChange(null, null);
            return;
        }

        List<PointD> screenPoints = new ArrayList<>();
        PointD selectPoint = null;
        //将原图数据拷贝到屏幕坐标系
        for (PointD p : points) {
            // New PointD objects are built, so the listener can change them without touching
            // points. The == test finds the selected corner by identity, since selectedPoint is
            // one of the objects in points.
            PointD screenPoint = new PointD(p.x * scale + offset.x, p.y * scale + offset.y);
            if (p == selectedPoint) {
                screenPoints.add(screenPoint);
                selectPoint = screenPoint;
            } else {
                screenPoints.add(screenPoint);
            }
        }

        this.dotChangeListener.onChange(selectPoint, screenPoints);
    }

    /**
     * 查找触点附近的边，没有就返回null
     */
    public final Side findSide(PointD touchPoint) {
        if (points.size() != 4) return null;

        // touchPoint is in image coordinates, so the 40dp screen radius is divided by scale.
        double distance = SystemUtils.dpToPx(getContext(), 40) / scale;
        PointD p1, p2;
        p1 = points.get(0);
        p2 = points.get(1);

        // Sides are tried in the order AB, BC, CD, DA, and the first hit wins. If 40dp is 80 px
        // and scale is 0.25, the reach is 320 image units.
        if (isNearSegment(touchPoint, p1, p2, distance)) return Side.AB;
        if (isNearSegment(touchPoint, points.get(1), points.get(2), distance)) return Side.BC;
        if (isNearSegment(touchPoint, points.get(2), points.get(3), distance)) return Side.CD;
        if (isNearSegment(touchPoint, points.get(3), points.get(0), distance)) return Side.DA;
        return null;
    }

    /**
     * 判断当前原图坐标点是否接近某个框点，没有就返回null
     */
    public final PointD findNearPoint(PointD p) {
        // This returns the first corner within 60dp on screen in list order, which is not
        // necessarily the nearest one. p is in image coordinates, so the radius is divided by scale.
        for (int i = 0; i < points.size(); i++) {
            PointD dot = points.get(i);
            // The first corner within range is returned. If 60dp is 120 px and scale is 0.5, a
            // corner counts when it lies within 240 image units.
            if (VectorMath.distance(p.x, p.y, dot.x, dot.y) < SystemUtils.dpToPx(getContext(), 60) / scale)
                return dot;
        }
        return null;
    }

    public final void initPaints() {
        if (initialized) return;
        initialized = true;

        selectLineWidth = getResources().getDimensionPixelOffset(R.dimen.select_line_width_in_modify);
        lineWidth = SystemUtils.dpToPx(getContext(), 1);
        handleRadius = SystemUtils.dpToPx(getContext(), 10);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.select_line));
        linePaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent white (127 of 255) fills each handle disc under its ring.
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(127);

        //黑色遮罩
        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // About 30% black (76 of 255) darkens the area outside the quad.
        dimPaint.setColor(Color.BLACK);
        dimPaint.setAlpha(76);

    }

    /**
     * Each constructor builds the paints at once, so onDraw can use them without null checks.
     */
    public DotModifyView(Context context) {
        super(context);
        initPaints();
    }

    public DotModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DotModifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 获取修改后的四个定位点
     */
    public List<PointD> getModifiedPoints() {
        Size imageSize = scanInfo.getImageSize();
        int rotate = scanInfo.getRotation().getDegrees();
        double imageWidth, imageHeight;
        if (rotate == 90 || rotate == 270) {
            imageWidth = imageSize.height;
            imageHeight = imageSize.width;
        } else {
            imageWidth = imageSize.width;
            imageHeight = imageSize.height;
        }
        // points are kept in the rotated display frame. The frame sides are therefore swapped for
        // 90 or 270 degrees, and the corners are turned back by the opposite angle: 90 becomes
        // 270, and 0 stays 0 through the modulo.
        return ScanGeometry.rotatePoints(this.points, imageWidth, imageHeight, (360 - rotate) % 360);
    }

    /**
     * 检查点 p 是否在线段附近（距离小于某个阈值）
     * 同时点(touch) 与 (p1,p2) 构成的三角形的面积的折合高也要小于这个距离阈值
     *
     * @param p  参与碰撞的点
     * @param p1 线段点1
     * @param p2 线段点2
     * @return 三个坐标是否符合要求：线段附近
     */
    public boolean isNearSegment(PointD p, PointD p1, PointD p2, double threshold) {
        // 计算三点之间的距离
        final double a = VectorMath.distance(p.x, p.y, p1.x, p1.y);
        final double b = VectorMath.distance(p.x, p.y, p2.x, p2.y);
        final double c = VectorMath.distance(p1.x, p1.y, p2.x, p2.y);

        // 使用海伦公式计算三角形面积
        double s = (a + b + c) / 2;
        // The height is the perpendicular distance from p to the line through p1 and p2. For
        // example, p1 (0,0), p2 (100,0) and p (50,10) give a = b ≈ 50.99, c = 100, area 500 and
        // height 10. The second test keeps p near the span: with threshold 20, a and b must each
        // be at most sqrt(400 + 10000) ≈ 101.98.
        double area = Math.sqrt(s * (s - a) * (s - b) * (s - c));

        // 计算高
        double height = (2 * area) / c;

        // 检查高的长度是否在阈值内
        if (height <= threshold) {
            // 检查点是否在线段之间
            return (a <= Math.sqrt(threshold * threshold + c * c)) && (b <= Math.sqrt(threshold * threshold + c * c));
        }
        // When p1 and p2 coincide, c is 0 and the height is 0/0 = NaN, which fails the comparison
        // and ends here.
        return false; // 点不在线段附近
    }


    /**
     * Corners must be in polygon order, and there must be at least four. A point on an edge gives
     * a zero cross product and counts as inside. Because both sign patterns are accepted, a convex
     * quad works in clockwise or counter-clockwise order.
     */
    public final boolean isPointInQuad(double x, double y, List<PointD> quadPoints) {
        PointD p1 = quadPoints.get(0);
        PointD p2 = quadPoints.get(1);
        PointD p3 = quadPoints.get(2);
        PointD p4 = quadPoints.get(3);

        // 计算点与四边形每条边的叉积
        double cross1 = (p2.x - p1.x) * (y - p1.y) - (p2.y - p1.y) * (x - p1.x);
        double cross2 = (p3.x - p2.x) * (y - p2.y) - (p3.y - p2.y) * (x - p2.x);
        double cross3 = (p4.x - p3.x) * (y - p3.y) - (p4.y - p3.y) * (x - p3.x);
        double cross4 = (p1.x - p4.x) * (y - p4.y) - (p1.y - p4.y) * (x - p4.x);

        // 如果所有叉积结果都同号，则点在四边形内部
        return (cross1 >= 0 && cross2 >= 0 && cross3 >= 0 && cross4 >= 0) ||
                (cross1 <= 0 && cross2 <= 0 && cross3 <= 0 && cross4 <= 0);
    }

    /**
     * touchPoint holds the previous event position in view pixels, so each call applies only the
     * motion since that event. A corner found by handleDown wins over a side; with neither found,
     * the whole quad moves.
     */
    public final void handleMove(MotionEvent event) {
        // Without a page (not loaded yet, or cleared) there are no corners to move.
        if (scanInfo == null) return;
        double dx, dy;
        if (this.selectedPoint != null) {//如果选中了某个点
            // The copy lets the corner be put back if the move is rejected.
            PointD lastPoint = selectedPoint.clone();

            // Dividing by scale turns screen motion into image units: 20 px at scale 0.25 moves
            // the corner 80 units.
            dx = (event.getX() - touchPoint.x) / scale;
            dy = (event.getY() - touchPoint.y) / scale;
            selectedPoint.x += dx;
            selectedPoint.y += dy;
            // touchPoint advances even when the move is later undone, so a rejected step is
            // dropped rather than carried into the next event.
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            Size imageSize = scanInfo.getImageSize();
            int degrees = scanInfo.getRotation().getDegrees();
            double imageWidth, imageHeight;
            // points live in the display frame, so at 90 or 270 degrees the bounds use the swapped
            // image sides.
            if (degrees == 90 || degrees == 270) {
                imageWidth = imageSize.height;
                imageHeight = imageSize.width;
            } else {
                imageWidth = imageSize.width;
                imageHeight = imageSize.height;
            }
            // A corner move is not clamped; any step that leaves the frame or makes the quad
            // non-convex is undone in full.
            if (!isValidQuad(this.points, new Size(imageWidth, imageHeight), convexPath)) {
                this.selectedPoint.x = lastPoint.x;
                this.selectedPoint.y = lastPoint.y;
                return;
            } else {
                postInvalidate();
                // Only corner drags notify the listener; side and whole-quad moves just redraw.
                notifyChange();
            }
        } else if (this.selectedSide != null) {//点了边
            dx = (event.getX() - touchPoint.x) / scale;
            dy = (event.getY() - touchPoint.y) / scale;
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            Size imageSize = scanInfo.getImageSize();
            int degrees = scanInfo.getRotation().getDegrees();
            double imageWidth, imageHeight;
            if (degrees == 90 || degrees == 270) {
                imageWidth = imageSize.height;
                imageHeight = imageSize.width;
            } else {
                imageWidth = imageSize.width;
                imageHeight = imageSize.height;
            }
            // The corners are copied before moving so a result that is not a valid quad can be
            // rolled back.
            List<PointD> lastPoints = new ArrayList<>();
            for (PointD p : points) lastPoints.add(p.clone());
            // AB and CD slide only horizontally, while BC and DA slide only vertically, so each
            // side drag moves two corners along one axis.
            switch (selectedSide) {
                case AB:
                    this.points.get(0).x += dx;
                    this.points.get(1).x += dx;
                    break;
                case BC:
                    this.points.get(1).y += dy;
                    this.points.get(2).y += dy;
                    break;
                case CD:
                    this.points.get(2).x += dx;
                    this.points.get(3).x += dx;
                    break;
                case DA:
                    this.points.get(3).y += dy;
                    this.points.get(0).y += dy;
                    break;
            }

            // 边界检查

            clampPoints(this.points, new Size(imageWidth, imageHeight));

            // In this branch the quad is checked after the move and the clamp, so a side dragged
            // into a concave or crossed shape is undone and later drags still work.
            if (!isValidQuad(this.points, new Size(imageWidth, imageHeight), convexPath)) {
                for (int i = 0; i < points.size(); i++) {
                    points.get(i).x = lastPoints.get(i).x;
                    points.get(i).y = lastPoints.get(i).y;
                }
                return;
            }

            postInvalidate();
        } else {//拖动了整个四边形
            dx = (event.getX() - touchPoint.x) / scale;
            dy = (event.getY() - touchPoint.y) / scale;
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            Size imageSize = scanInfo.getImageSize();
            int degrees = scanInfo.getRotation().getDegrees();
            double imageWidth, imageHeight;
            if (degrees == 90 || degrees == 270) {
                imageWidth = imageSize.height;
                imageHeight = imageSize.width;
            } else {
                imageWidth = imageSize.width;
                imageHeight = imageSize.height;
            }

            isPointInQuad(event.getX(), event.getY(), this.points);

            // Whole-quad moves are checked before they are applied, and the result is then
            // clamped into the image.
            if (!isValidQuad(this.points, new Size(imageWidth, imageHeight), convexPath)) {
                return; //不满足一个约束条件，就不生效
            }

            // All four corners shift by the same delta, so the shape is kept unless the clamp
            // below pins corners that crossed an edge.
            this.points.get(0).x += dx;
            this.points.get(1).x += dx;
            this.points.get(2).x += dx;
            this.points.get(3).x += dx;

            this.points.get(0).y += dy;
            this.points.get(1).y += dy;
            this.points.get(2).y += dy;
            this.points.get(3).y += dy;

            // 边界检查

            clampPoints(this.points, new Size(imageWidth, imageHeight));

            postInvalidate();
        }
    }

    public final void handleDown(MotionEvent event) {
        // touchPoint is kept in view pixels. The lookups convert it to image units: a touch at x
        // 125 with offset.x 25 and scale 0.25 gives image x 400.
        touchPoint = new PointD(event.getX(), event.getY());
        selectedPoint = findNearPoint(new PointD(
                (touchPoint.x - offset.x) / scale, //touchPoint的位置要减xy，表示到底图内的坐标
                (touchPoint.y - offset.y) / scale));
        // The side is looked up even when a corner was found; handleMove checks selectedPoint
        // first, so the corner takes precedence.
        selectedSide = findSide(new PointD(
                (touchPoint.x - offset.x) / scale, //touchPoint的位置要减xy，表示到底图内的坐标
                (touchPoint.y - offset.y) / scale));

        // Sends the selected corner to the listener, or (null, null) when no corner was hit.
        notifyChange();
    }

    public final void handleUp() {
        // With touchPoint cleared, onTouchEvent treats a later ACTION_MOVE without a fresh
        // ACTION_DOWN as a new press.
        this.selectedPoint = null;
        touchPoint = null;
        selectedSide = null;
        notifyChange();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setScanInfo has supplied corners.
        if (scanInfo == null || points.isEmpty()) return;

        logger.startTimer("绘制选中区域");
        // Each corner maps to view pixels as x * scale + offset.x, the same mapping notifyChange
        // uses.
        polygonPath.reset();
        polygonPath.moveTo(offset.x + (float)points.get(0).x * scale, offset.y + (float)points.get(0).y * scale);
        polygonPath.lineTo(offset.x + (float)points.get(1).x * scale, offset.y + (float)points.get(1).y * scale);
        polygonPath.lineTo(offset.x + (float)points.get(2).x * scale, offset.y + (float)points.get(2).y * scale);
        polygonPath.lineTo(offset.x + (float)points.get(3).x * scale, offset.y + (float)points.get(3).y * scale);
        polygonPath.close();

        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD); //maskPath = 屏幕大矩形-四边形
        // The rectangle covers the padded content area. With even-odd filling the quad inside it
        // becomes a hole, so dimPaint darkens only the outside.
        maskPath.addRect(getPaddingLeft(), getPaddingTop(), contentWidth + getPaddingLeft(), contentHeight + getPaddingTop(), Path.Direction.CW);
        maskPath.addPath(polygonPath);
        canvas.drawPath(maskPath, dimPaint);

        // linePaint is shared, so the thick width is set for the outline before the thin width for
        // the handle rings; this order must hold.
        linePaint.setStrokeWidth(selectLineWidth);
        canvas.drawPath(polygonPath, linePaint);

        linePaint.setStrokeWidth(lineWidth);
        for (PointD point : points) {
            // Each handle is a half-transparent white disc with a thin ring drawn on top.
            canvas.drawCircle(offset.x + (float)point.x * scale, offset.y + (float)point.y * scale, handleRadius, maskPaint);
            canvas.drawCircle(offset.x + (float)point.x * scale, offset.y + (float)point.y * scale, handleRadius, linePaint);
        }
        logger.printCost("绘制选中区域");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the mapping once the view has a real size; before setScanInfo there is
        // nothing to map.
        if (scanInfo != null) updateScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture's moves and release coming to this
        // view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives with no recorded press is treated as a new press.
                if (touchPoint == null)
                    handleDown(event);
                else handleMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a release, so the selection and the listener state are
            // cleared.
            case MotionEvent.ACTION_UP:
                handleUp();

                break;
        }
        return true;
    }

    public void setScanInfo(ScanInfo scanInfo) {
        // Old corners are dropped even when null is passed, which leaves the editor empty.
        this.points.clear();

        this.scanInfo = scanInfo;

        if (scanInfo != null) {
            updateScale();
            Size imageSize = scanInfo.getImageSize();
            int degrees = scanInfo.getRotation().getDegrees();
            // Corners are turned by the page rotation, using the unrotated image size;
            // getModifiedPoints applies the inverse.
            this.points.addAll(ScanGeometry.rotatePoints(scanInfo.getCornerInfo().getPoints(), imageSize.width, imageSize.height, degrees));
        }
        // Before layout there is no size to draw into; the first layout pass draws the view.
        if (getWidth() > 0 && getHeight() > 0) {
            postInvalidate();
        }
    }


    /**
     * Sides are named by their corner pairs in list order: AB is points 0–1, BC is 1–2, CD is 2–3
     * and DA is 3–0.
     */
    public enum Side {
        AB, BC, CD, DA
    }

    public interface OnDotChangeListener {
        /**
         * 框点发生变化时回调，坐标均为屏幕坐标；没有点被选中时两个参数都为null
         *
         * @param selectedPoint 当前选中的点，null表示没有点被选中
         * @param pointList     当前编辑的四个点list
         */
        void onChange(PointD selectedPoint, List<PointD> pointList);
    }
}
