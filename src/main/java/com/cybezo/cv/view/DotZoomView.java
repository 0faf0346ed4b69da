/*
 * Draws a circular magnifier that shows the image around a focus point at 2.5 times the fit-center
 * size, lifted 80dp upward. setImage stores the page and bitmap and computes the zoom and offsets.
 * setFocus stores the focus point and quad in view pixels and requests a redraw. onDraw does
 * nothing until both a bitmap and a focus point exist. It then draws the turned, zoomed bitmap and
 * the enlarged quad outline into an offscreen layer, erases everything outside a 61.5dp circle,
 * and strokes the circle's rim.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.ScanInfo;

import com.qihoo.cloudisk.R;

import d.e.util.Logger2;
import d.e.util.SystemUtils;

import java.util.List;

/**
 * 用于框点编辑时，移动焦点，中心显示一个放大的区域
 */
public class DotZoomView extends View {

    public Logger2 logger = new Logger2(DotZoomView.class.getSimpleName());
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * With an opaque paint, DST_OUT clears the layer wherever it draws.
     */
    public Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT); //涂抹抹除模式
    public Matrix matrix = new Matrix();
    public ScanInfo scanInfo;
    public Bitmap bitmap;
    public int rotation;
    public float zoom;

    //编辑相关数据
    public PointD focusPoint;

    public List<PointD> points; //只是用作画周框，不用改变
    public Path outlinePath = new Path();
    public Path maskPath = new Path();

    //绘制相关坐标参数
    public int canvasWidth, canvasHeight;
    /**
     * offsetY is the top padding minus 80dp, which lifts the magnified image and its circle above
     * the focus point.
     */
    public float offsetX, offsetY; //绘制偏移量
    public int contentWidth, contentHeight;

    public DotZoomView(Context context) {
        super(context);
    }

    public DotZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void updateLayout() {
        if (scanInfo == null || bitmap == null) return;
        rotation = scanInfo.getRotation().getDegrees();
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int bitmapWidth = rotation == 90 || rotation == 270 ? bitmap.getHeight() : bitmap.getWidth();
        int bitmapHeight = rotation == 90 || rotation == 270 ? bitmap.getWidth() : bitmap.getHeight();

        // The 2.5 factor must match the 2.5 in drawOutline; the 1.5 used in both places is that
        // factor minus one.
        zoom = Math.min(contentWidth * 1f / bitmapWidth, contentHeight * 1f / bitmapHeight) * 2.5f;
        offsetX = getPaddingLeft();
        offsetY = getPaddingTop() - SystemUtils.dpToPx(getContext(), 80);

    }

    public void setImage(ScanInfo scanInfo, Bitmap bit) {
        this.scanInfo = scanInfo;
        this.bitmap = bit;

        updateLayout();
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setFocus(PointD focusPoint, List<PointD> points) {
        this.focusPoint = focusPoint;
        this.points = points;
        postInvalidate();
    }

    public final void drawContent(Canvas canvas) {
        // The separate layer lets DST_OUT erase only the magnifier's own pixels, not what lies
        // under the view.
        int sc = canvas.saveLayer(0F, 0F, canvasWidth, canvasHeight, paint, Canvas.ALL_SAVE_FLAG);
        drawBitmap(canvas); //图像
        drawOutline(canvas); //框
        drawCircleMask(canvas, sc); //圆形遮罩
    }

    /**
     * 绘制放大后的图像
     */
    public final void drawBitmap(Canvas canvas) {
        matrix.reset();
        // The bitmap is centered on the origin, rotated, zoomed and then moved. Assume the same
        // fit-center placement at 1x, a content center of 500 and a focus x of 600. The spot under
        // the focus sits 250 from the center at 2.5x, so it lands at 750. Subtracting 1.5 * (600 -
        // 500) = 150 brings it back to 600, before offsetX is added.
        matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(zoom, zoom);
        matrix.postTranslate(contentWidth / 2f + offsetX - (float) (focusPoint.x * 1.5 - contentWidth * 1.5f / 2.f), contentHeight / 2f + offsetY - (float) (focusPoint.y * 1.5 - contentHeight * 1.5f / 2.f));
        canvas.drawBitmap(bitmap, matrix, paint);

    }

    /**
     * 绘制四边形轮廓
     */
    public final void drawOutline(Canvas canvas) {
        if (points == null)
            return;
        float adjustX = (float) (focusPoint.x * 1.5), adjustY = (float) (focusPoint.y * 1.5);
        outlinePath.reset();
        boolean isFirst = true;
        for (PointD point : points) {
            // Each corner is scaled by 2.5 about the focus, so the focus itself maps to (focus.x,
            // focus.y + offsetY).
            PointD newPoint = new PointD(point.x * 2.5 - adjustX,
                    point.y * 2.5 - adjustY + offsetY);
            if (isFirst) {
                outlinePath.moveTo((float) newPoint.x, (float) newPoint.y);
                isFirst = false;
            } else
                outlinePath.lineTo((float) newPoint.x, (float) newPoint.y);
        }
        outlinePath.close();

        paint.setColor(ContextCompat.getColor(getContext(), R.color.select_line));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SystemUtils.dpToPx(getContext(), 2.5f));

        canvas.drawPath(outlinePath, paint);
    }

    public final void drawCircleMask(Canvas canvas, int saveLayerCount) {
        // The reset clears the stroke style and color left by drawOutline.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        //把中间圆形丢到蒙版掉
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD); //maskPath = 屏幕区域矩形 - 中间圆形
        // Even-odd filling turns the circle into a hole, so everything in the layer except the
        // circle is erased.
        maskPath.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        maskPath.addCircle((float) focusPoint.x, (float) focusPoint.y + offsetY, SystemUtils.dpToPx(getContext(), 61.5f), Path.Direction.CW);//中心透明效果
        paint.setXfermode(clearMode);
        canvas.drawPath(maskPath, paint);
        paint.setXfermode(null);
        // Restoring composites the layer onto the canvas. The rim is drawn after this, outside the
        // layer, so it is not erased.
        canvas.restoreToCount(saveLayerCount);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SystemUtils.dpToPx(getContext(), 3));
        canvas.drawCircle((float) focusPoint.x, (float) focusPoint.y + offsetY, SystemUtils.dpToPx(getContext(), 61.5f), paint); //中心圆圈
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null || focusPoint == null) return;
        logger.startTimer("绘制放大镜");

        // drawContent sizes its layer from these values, so they are set before it runs.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        paint.reset();
        paint.setAntiAlias(true);

        drawContent(canvas);

        logger.printCost("绘制放大镜");
    }
}
