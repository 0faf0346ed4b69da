/*
 * Shows one PDF page in a custom view. loadPage renders a bitmap fitted to the view on a
 * computation thread, computeFitRect places it as pageRect, and onDraw draws it through a canvas
 * shifted by translate and scaled by scale. Drag, fling, double-tap and pinch handlers change
 * translate and scale, either directly or through PageScroller animations, within bounds from
 * calcClipRect. Each requestRender sends an event into an Rx pipeline: at zoom 3 and above it cuts
 * the visible region into a Tile, renders it sharply, and hands it to tileSubscriber, which draws
 * it over the page bitmap as currentTile. reset starts loading once a PageSupplier is set, or
 * waits for onSizeChanged if the view has no size; the pipeline is subscribed on attach, and
 * detach cancels it along with pending page loads.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import app.pdf.error.PdfRenderException;
import app.pdf.render.PageFitRenderer;
import app.pdf.render.PdfPage;
import app.pdf.view.Defaults;
import app.pdf.view.PageScroller;
import app.pdf.view.PageScroller.ScrollListener;
import app.pdf.view.PageSupplier;
import app.pdf.view.PageView;
import app.common.util.Preconditions;

import com.qihoo.cloudisk.R;

import java.util.Comparator;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * PDF单页预览控件
 * 1. 整页位图按照适应屏幕的方式渲染并绘制，支持拖动、双击和手势缩放
 * 2. 放大到3倍及以上且滚动结束后，会按照可见区域额外渲染一块高清位图覆盖在整页位图上
 * 3. 双击在预设的缩放级别之间循环切换
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class PDFView extends OpaqueView implements PageView {

    // One sharp patch of the page. clip is the region in the scaled page's pixel space, measured
    // from the scaled pageRect corner, dest is the same region in scaled view coordinates, and
    // scale is the zoom it was cut at. onDraw rebuilds matrix each frame, so the patch stays
    // aligned when the zoom changes after rendering.
    public static class Tile {

        Bitmap bitmap;

        /**
         * NaN means unset: isValid rejects it and recycle restores it.
         */
        float scale = Float.NaN;//缩放比例

        Rect clip;  //原始位图上的保存范围

        Rect dest;  //在父view上的位置

        Matrix matrix;//缩放比例矩阵

        /**
         * Set true only around the renderBitmap call in the pipeline; equals and hashCode ignore
         * it, as they ignore bitmap.
         */
        boolean busy;//位图是否正在被渲染


        @Override
        public boolean equals(final Object o) {
            //noinspection SimplifiableIfStatement
            if (this == o) {
                return true;
            }

            if (o == null || Tile.class != o.getClass()) {
                return false;
            }

            final Tile tile = (Tile) o;

            // Float.compare treats two NaN scales as equal, unlike ==, so two cleared tiles
            // compare equal; the pipeline uses this equality to skip re-rendering a region already
            // shown.
            return Float.compare(tile.scale, scale) == 0 && (clip != null ? clip.equals(tile.clip) : tile.clip == null)
                    && (dest != null ? dest.equals(tile.dest) : tile.dest == null)
                    && (matrix != null ? matrix.equals(tile.matrix) : tile.matrix == null);
        }

        @Override
        public int hashCode() {
            int result = clip != null ? clip.hashCode() : 0;
            result = 31 * result + (dest != null ? dest.hashCode() : 0);
            result = 31 * result + (matrix != null ? matrix.hashCode() : 0);
            // Uses the same four fields as equals so equal tiles hash alike; floatToIntBits maps
            // every NaN to one value, consistent with Float.compare.
            result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
            return result;
        }


        public boolean isValid() {
            return clip != null && dest != null && matrix != null && !Float.isNaN(scale);
        }


        public boolean isBitmapRecycled() {
            // Returns false when bitmap is null, so a tile that was never rendered counts as not
            // recycled.
            return bitmap != null && bitmap.isRecycled();
        }

        /**
         * Afterwards isBitmapRecycled returns true for a tile that had a bitmap, which is the
         * check onDraw makes before touching matrix and dest, both nulled here; the bitmap
         * reference itself is kept.
         */
        public void recycle() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            clip = null;
            dest = null;
            matrix = null;
            scale = Float.NaN;
        }
    }

    // Scroll offset in scaled view pixels: a pageRect point p appears on screen at p * scale -
    // translate, as set up by the canvas transform in onDraw.
    private final Point translate  = new Point(0, 0);              //原始坐标，指向原始位置

    // onDraw compares translate with this after each frame and calls viewListener.onLayout only
    // when they differ.
    private final Point lastTranslate = new Point(0, 0);          //上一次的原始位置，用来判断是否需要回调


    private PageSupplier pageProvider;          //加载PDFPage的方法

    private PdfPage page;                       //PDF文件的某一页

    private PageView.PageEventListener pageListener;    //PDF页面加载事件的回调

    private PageView.PageLoadListener patchListener;    //PDF页面中点加载方法

    private PageView.PageViewEventListener viewListener;  //PDFPage View滚动之后的回调

    private Tile currentTile;                   //正在显示的块

    private Bitmap bitmap;                      //当前位图

    // Guards loadPage so only one full-page render runs at a time; cleared in every terminal
    // callback of that render.
    private final AtomicBoolean rendering = new AtomicBoolean(false); //整页位图是否正在渲染

    // Sorted so higher() in onDoubleTap finds the next step up; a TreeSet drops duplicates, so a
    // landscape fit scale of exactly 1 leaves only two levels.
    private final NavigableSet<Float> zoomLevels = new TreeSet<>(new Comparator<Float>() {
        @Override
        public int compare(final Float lhs, final Float rhs) {
            return Float.compare(lhs, rhs);
        }
    });                          //放大级别的集合

    // Fit rectangle of the page bitmap in view coordinates at scale 1, from computeFitRect; reset
    // nulls it so the next bitmap gets a fresh one.
    private Rect pageRect = null;               //原始位图在Canvas上的显示坐标


    // pageRect size divided by pageBounds size per axis; multiplied by a tile's scale it gives the
    // view pixels per page-bounds unit passed to renderBitmap.
    private float[] pageRatio = new float[]{1f, 1f};     //显示区域与页面原始尺寸的比例

    // Read from the page on the computation thread in loadPage, before the bitmap reaches onNext,
    // which divides by it.
    private RectF pageBounds;

    // Zoom applied in onDraw; changed by pinch, by scroller animations and by fitToSize.
    private float scale = 1.0f;                 //当前显示级别

    private float lastScale = 1.0f;             //上一次显示级别，纯粹用作是否需要回调的基准参数

    // Upper clamp in onScale and the top entry of zoomLevels.
    private float maxScale = 8f;                //最大显示级别

    // Lower clamp during a pinch; onScaleEnd animates back to baseScale when a pinch ends below
    // it.
    private float minScale = 0.7f;               //最小显示级别

    // Zoom that onScaleEnd returns to; fitToSize sets it to 1 in both branches.
    private float baseScale = 1.0f;             //当前最小的适应的缩放级别

    private Throwable error;                   //加载页面的Error

    // Offset onScaleEnd animates to when snapping back; fitToSize leaves it at (0,0) in both
    // branches.
    private Point pivot = new Point(0, 0);      //当发生放大后，缩放回去的最佳原始位置.

    // Set by reset when the view has no size yet; onSizeChanged then runs reset again.
    private boolean pendingRefresh = false;     //是否等待View有尺寸后再重置

    private final Paint borderPaint;

    private final Paint selectionPaint;

    private final Paint strokePaint;

    private final Paint bitmapPaint;

    private final Paint messagePaint;

    private PageScroller scroller;              //页面滚动辅助类

    private GestureDetectorCompat gestureDetector;        //页面手势辅助类

    private ScaleGestureDetector scaleDetector;   //页面缩放辅助类

    // Reused output of calcClipRect, so each result holds only until the next call.
    private Rect clipRect;

    // Built once in setupPipeline and subscribed on every attach; emits rendered tiles for the
    // visible area.
    private Observable<Tile> renderPipeline;    //渲染管道
    // Each requestRender pushes Defaults.INSTANCE here; the value carries no data and serves only
    // as a trigger.
    private PublishSubject<Defaults> pageEvents;//渲染事件 onNext触发渲染Tile


    // The last observeOn in the pipeline is the computation scheduler, so these callbacks run off
    // the main thread, hence postInvalidate rather than invalidate.
    private Subscriber<Tile> tileSubscriber = new Subscriber<Tile>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(final Throwable e) {
            // Only PdfRenderException reaches patchListener; other errors are dropped here.
            if (e instanceof PdfRenderException) {
                if (patchListener != null) {
                    patchListener.onPageLoaded((PdfRenderException) e);
                }
            }
        }

        @Override
        public void onNext(final Tile newTile) {
            // The previous patch is recycled before the swap, so at most one sharp patch is held.
            if (currentTile != null) {
                if (!currentTile.isBitmapRecycled()) {
                    currentTile.recycle();//回收中点位图
                }
            }
            currentTile = newTile;
            postInvalidate();

            if (patchListener != null) {
                patchListener.onLoadEnd();
            }
        }
    };//负责处理中点位图

    // Keeps the first subscriber object; onAttachedToWindow wraps it in a fresh Subscriber, since
    // an unsubscribed one cannot be subscribed again.
    private final Subscriber<Tile> tileHandler = tileSubscriber;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public PDFView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFView(final Context context) {
        this(context, null);
    }

    public PDFView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectionPaint = new Paint();
        selectionPaint.setStyle(Style.FILL);
        selectionPaint.setColor(0x802572AC);

        borderPaint = new Paint();
        borderPaint.setStyle(Style.FILL);
        borderPaint.setColor(0x20AC7225);
        borderPaint.setStrokeWidth(2);

        strokePaint = new Paint();
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(0x802572AC);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        messagePaint = new Paint();
        messagePaint.setTextSize(getResources().getDimension(R.dimen.pdf_preview_view_msg));
        messagePaint.setColor(Color.GRAY);
        messagePaint.setAntiAlias(true);
        messagePaint.setTextAlign(Align.CENTER);


        //设置滚动的监听器
        scroller = new PageScroller(context, new ScrollListener() {
            @Override
            public void onScrollEnd() {
                // When a scroll or fling animation ends, ask for a sharp tile of the new visible
                // area.
                requestRender();
            }

            @Override
            public void onScrollStart() {
            }
        });

        //设置手势解释器
        gestureDetector = new GestureDetectorCompat(context, new SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                    final float velocityX, final float velocityY) {
                // A running animation owns translate and scale, so a fling is ignored until it
                // finishes.
                if (!scroller.isDone()) {
                    return false;
                }

                if (bitmap == null || bitmap.isRecycled()) {
                    return false;
                }

                scroller.stop();

                // The fling is bounded by the allowed offset range at the current zoom.
                final Rect clip = calcClipRect(pageRect, scale);

                // Velocities are negated because translate moves opposite to the finger: dragging
                // content right lowers translate.x.
                scroller
                        .fling(translate.x, translate.y, (int) -velocityX, (int) -velocityY, clip.left,
                                clip.right, clip.top, clip.bottom, 200, 200);

                invalidate();

                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                    final float distanceY) {
                if (!scroller.isDone()) {
                    return false;//要求滚动操作set已经停止,停止了状态下,才去接收下次的滚动事件
                }

                // At the portrait fit state (translate 0,0, scale 1) drags are refused; the
                // landscape fit sets translate.x from pageRect.left, so dragging works there when
                // that is nonzero.
                if (translate.y == 0 && translate.x == 0 && Float.compare(1, scale) == 0) {
                    return false;//当启动的滚动是默认状态时，屏蔽掉滚动
                }

                if (bitmap == null) {
                    return false;
                }

                //更新原始显示坐标
                translate.x += distanceX;
                // No clamping here, so the view may go past the allowed range; ACTION_UP in
                // onTouchEvent springs it back.
                translate.y += distanceY;

                scroller.stop();
                invalidate();

                return true;
            }
        });

        gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {

                if (bitmap == null) {
                    return false;
                }

                if (!scroller.isDone()) {
                    return false;
                }

                // Cycle through zoomLevels: take the next level strictly above the current scale,
                // or wrap to the smallest after the largest, dropping the patch since it belongs
                // to the old zoom.
                Float newScale = zoomLevels.higher(scale);

                if (newScale == null) {
                    newScale = zoomLevels.first();

                    if (currentTile != null) {
                        if (!currentTile.isBitmapRecycled()) {
                            currentTile.recycle();
                        }
                    }

                }

                final float x = e.getX();
                final float y = e.getY();

                // Turns the tapped point into unscaled page coordinates, then picks an offset that
                // keeps it under the finger; e.g. scale 1, translate 0, tap x=300 and newScale 8
                // give focus 300 and newX 8*300-300=2100 before clamping.
                final float focusX = (translate.x + x) / scale;
                final float focusY = (translate.y + y) / scale;

                int newX = (int) (focusX * newScale - x);
                int newY = (int) (focusY * newScale - y);

                final Rect rect = calcClipRect(pageRect, newScale);

                // Clamp the target to the range at the new scale so the animation ends within the
                // page bounds.
                newX = Math.max(rect.left, Math.min(newX, rect.right));
                newY = Math.max(rect.top, Math.min(newY, rect.bottom));

                // Animates scale and translate together; onDraw reads both from the scroller each
                // frame.
                scroller.startScroll(scale, newScale, translate.x, translate.y, newX, newY);

                invalidate();

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // A tap on the error message retries the load.
                if (error != null && bitmap == null) {
                    reset();
                }

                // Returns whatever viewListener decides, or false when none is set.
                return viewListener != null && viewListener.onTouch(PDFView.this, e.getX(), e.getY());
            }

            @Override
            @SuppressWarnings("EmptyMethod")
            public boolean onDoubleTapEvent(final MotionEvent e) {
                return false;
            }
        });

        //设置缩放处理器
        scaleDetector = new ScaleGestureDetector(getContext(),
                new OnScaleGestureListener() {

                    @Override
                    public boolean onScale(final ScaleGestureDetector detector) {
                        if (bitmap == null) {
                            return false;
                        }

                        if (!scroller.isDone()) {
                            return false;
                        }

                        final float focusX = detector.getFocusX();
                        final float focusY = detector.getFocusY();

                        // Same math as double tap: the point under the pinch focus is found at the
                        // old scale and kept under the focus at the new, clamped scale.
                        final float newFocusX = (translate.x + focusX) / scale;
                        final float newFocusY = (translate.y + focusY) / scale;

                        scale *= detector.getScaleFactor();

                        if (scale < minScale) {
                            scale = minScale;
                        }

                        if (scale > maxScale) {
                            scale = maxScale;
                        }

                        translate.x = (int) (newFocusX * scale - focusX);

                        translate.y = (int) (newFocusY * scale - focusY);

                        scroller.stop();

                        invalidate();//重绘

                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(final ScaleGestureDetector detector) {
                        // Returning false while an animation runs makes the detector ignore this
                        // pinch.
                        return scroller.isDone();//当前如果正在滚动则不进行缩放操作,否则进行缩放操作
                    }

                    @Override
                    public void onScaleEnd(final ScaleGestureDetector detector) {
                        // Only a pinch ending below the fit level snaps back; zoom above it is
                        // kept.
                        if (scale < baseScale) {

                            scroller.stop();

                            scroller.startScroll(scale, baseScale, translate.x, translate.y,
                                    pivot.x, pivot.y);
                            invalidate();
                        }
                    }
                });

        // Creates the tile pipeline; it is subscribed later, in onAttachedToWindow.
        setupPipeline();//初始化中点位图渲染管道信息
    }


    /**
     * 根据本View的宽和高重置缩放、偏移和可用的缩放级别
     *
     * @param w 本View的宽
     * @param h 本View的高
     */
    private void fitToSize(final int w, final int h) {

        // pageRect must already exist, so this runs only after a page bitmap has been fitted.
        Preconditions.checkNotNull(pageRect);


        // Landscape: zoom so the page width fills the view and shift so its left edge lands at
        // x=0. E.g. a 1000x500 view with pageRect width 353 at left 323 gives scale 1000/353≈2.83
        // and translate.x=(int)(323*2.83)=915, so 323*2.83-915≈0.
        if (w > h) {
            scale = w / (float) pageRect.width();//以较大的宽度适应屏幕
            translate.x = (int) (pageRect.left * scale);
            translate.y = 0;
            baseScale = 1;

            pivot = new Point(0, 0);//设置原始点

            // Landscape levels are 1, the width-fit scale and maxScale, so double tap steps
            // through all three.
            zoomLevels.clear();//清空原有的缩放集合
            zoomLevels.add(1f);
            zoomLevels.add(scale);
            zoomLevels.add(maxScale);
        } else {

            // Portrait or square: pageRect already fills the width at scale 1, so the fit is the
            // identity transform and the levels are 1 and maxScale.
            translate.x = 0;
            translate.y = 0;
            baseScale = 1; //等于原始scale
            scale = 1;

            zoomLevels.clear();
            zoomLevels.add(1f);
            zoomLevels.add(maxScale);

            pivot = new Point(translate);
        }


    }

    /**
     * 计算在指定缩放级别下允许的偏移范围
     */
    private Rect calcClipRect(final Rect src, final float newScale) {

        if (clipRect == null) {
            clipRect = new Rect();
        }

        // Range for translate at newScale. When the scaled page is wider than the view, left
        // aligns the page's left edge with the view's; otherwise it is the centering offset. E.g.
        // a 500-wide view with pageRect 0..500 at scale 2 gives left 0 and right max(250,
        // 1000-500)=500, so translate.x may run 0..500.
        final int left = (int) (src.width() * newScale > getWidth() ? src.left * newScale
                : (getWidth() * newScale - getWidth()) / 2);
        final int top =
                (int) (src.height() * newScale > getHeight() ? src.top * newScale
                        : (getHeight() * newScale - getHeight()) / 2);
        // right and bottom take the larger of the centering offset and the offset that aligns the
        // page's far edge with the view's; at scale 1 with a width-fit page both left and right
        // come out 0.
        final int right = Math
                .max((int) ((getWidth() * newScale - getWidth()) / 2f), (int) (src.right * newScale
                        - getWidth()));
        final int bottom = Math
                .max((int) ((getHeight() * newScale - getHeight()) / 2f),
                        (int) (src.bottom * newScale - getHeight()));

        clipRect.set(left, top, right, bottom);
        return clipRect;
    }

    // Frees both bitmaps; called when loading or rendering fails.
    private void releaseResources() {
        if (currentTile != null) {
            if (!currentTile.isBitmapRecycled()) {
                currentTile.recycle();
                currentTile = null;
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 计算按照对应的边填充满屏幕bitmap的位置
     *
     * @param bitmap 源位图
     * @return 按照X边填充满屏幕bitmap的位置
     */
    private Rect computeFitRect(final Bitmap bitmap) {
        final Rect result = new Rect();

        // Height-to-width ratios; the smaller ratio is the relatively wider shape.
        final float sourceRatio = bitmap.getHeight() / (float) bitmap.getWidth();

        final float targetRatio = getHeight() / (float) getWidth();

        // View relatively wider than the bitmap: fill the height and center horizontally.
        if (targetRatio < sourceRatio) {//当前屏幕较宽,以Height为最接近边

            result.top = 0;
            result.bottom = getHeight();

            result.left = (int) (getHeight() / sourceRatio);

            result.left = (getWidth() - result.left) / 2;

            result.right = result.left + (int) (getHeight() / sourceRatio);
        } else {
            // Otherwise fill the width and center vertically; e.g. a 600x800 bitmap (ratio 1.333)
            // in a 1080x1920 view (ratio 1.778) gives height (int)(1080*1.333)=1440 and top
            // (1920-1440)/2=240, so pageRect is (0,240,1080,1680).
            result.left = 0;
            result.right = getWidth();

            result.top = (int) (getWidth() * sourceRatio);

            result.top = (getHeight() - result.top) / 2;

            result.bottom = result.top + (int) (getWidth() * sourceRatio);
        }

        return result;
    }

    /**
     * 重新加载所有资料
     */
    private boolean reset() {
        // Clearing pageRect makes loadPage's onNext compute a fresh fit rect; clearing error
        // removes the error text.
        pageRect = null;
        error = null;

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }

        if (currentTile != null) {
            if (!currentTile.isBitmapRecycled()) {
                currentTile.recycle();
            }
            currentTile = null;
        }

        // computeFitRect divides by the view width, so with no size the load waits for
        // onSizeChanged.
        if (getHeight() <= 0 || getWidth() <= 0) {
            pendingRefresh = true;
        } else {
            pendingRefresh = false;
            loadPage();
        }
        postInvalidate();
        // True when loading started now, false when it was deferred.
        return !pendingRefresh;
    }

    private boolean isDrawable() {
        return bitmap != null && !bitmap.isRecycled() && pageRect != null;
    }

    // Cuts the visible part of the scaled page out as a tile, or returns null when none of the
    // page is on screen.
    private Tile buildTile() {
        Preconditions.checkState(isDrawable());

        //位图在屏幕坐标上的位置
        final int left = (int) (pageRect.left * scale);
        final int right = (int) (pageRect.right * scale);
        final int top = (int) (pageRect.top * scale);
        final int bottom = (int) (pageRect.bottom * scale);

        // Intersects the scaled page with the view window [translate, translate+size]. E.g.
        // pageRect (0,240,1080,1680) at scale 3 is (0,720,3240,5040); with translate (1000,2000)
        // in a 1080x1920 view the overlap is (1000,2000,2080,3920).
        final int intersectLeft = Math.max(translate.x, left);
        final int intersectTop = Math.max(translate.y, top);
        final int intersectRight = Math.min(translate.x + getWidth(), right);
        final int intersectBottom = Math.min(translate.y + getHeight(), bottom);

        if (intersectLeft >= intersectRight || intersectTop >= intersectBottom) {
            return null;
        }

        //获取原始的显示图上的相对坐标点
        final Rect clip = new Rect(
                intersectLeft - left,
                intersectTop - top,
                intersectRight - left,
                intersectBottom - top
        );

        // clip is that overlap measured from the scaled page corner, (1000,1280,2080,3200) in the
        // example, so its size is the tile's pixel size; the matrix starts as identity and onDraw
        // fills it in.
        final Matrix matrix = new Matrix();

        final Tile tile = new Tile();

        tile.clip = clip;
        tile.matrix = matrix;
        tile.dest = new Rect(intersectLeft, intersectTop, intersectRight, intersectBottom);
        tile.scale = scale;

        return tile;
    }

    private void setupPipeline() {
        pageEvents = PublishSubject.create();
        // Stages in order: keep the last trigger per 100 ms; drop it unless zoom is 3 or more and
        // the view is settled and visible; cut the tile; drop it if equal to the shown one; render
        // it on a computation thread; keep only the latest result under backpressure.
        renderPipeline = pageEvents
                .observeOn(AndroidSchedulers.mainThread())
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .filter(new Func1<Defaults, Boolean>() {
                    @Override
                    public Boolean call(final Defaults nothing) {
                        // Below zoom 3 no tile is produced and only the fit bitmap is drawn; the
                        // other checks need a finished scroller, a loaded page and an attached,
                        // laid-out, shown view.
                        return isDrawable() && scale >= 3 && scroller.isFinished() && page != null && ViewCompat.isAttachedToWindow(
                                PDFView.this) && ViewCompat
                                .isLaidOut(PDFView.this) && isShown();
                    }
                })
                .map(new Func1<Defaults, Tile>() {
                    @Override
                    public Tile call(final Defaults nothing) {

                        // onLoadStart fires for each attempt, even when the next filter then drops
                        // the tile.
                        if (patchListener != null) {
                            patchListener.onLoadStart();
                        }

                        return buildTile();
                    }
                })
                .filter(new Func1<Tile, Boolean>() {
                    @Override
                    public Boolean call(final Tile newTile) {
                        // equals compares scale, clip, dest and matrix, so a region already
                        // rendered at this scale is not rendered again.
                        return newTile != null && newTile.isValid() && !newTile.equals(currentTile);
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1() {
                    // The render scale per axis is tile.scale * pageRatio, the view pixels per
                    // page-bounds unit; the output size is the clip size in pixels.
                    Tile renderTile(final Tile newTile) {
                        Preconditions.checkNotNull(newTile);
                        Preconditions.checkNotNull(page);
                        //开始渲染并反馈给当前图像
                        newTile.busy = true;
                        newTile.bitmap = page
                                .renderBitmap(newTile.clip, newTile.scale * pageRatio[0], newTile.scale * pageRatio[1],
                                        newTile.clip.width(), newTile.clip.height());

                        newTile.busy = false;

                        return newTile;
                    }

                    @Override
                    public Object call(Object newTile) {
                        return renderTile((Tile) newTile);
                    }

                })
                .onBackpressureLatest();
    }

    private void requestRender() {
        // Can be called on every touch-up; the 100 ms throttle collapses bursts into one trigger.
        pageEvents.onNext(Defaults.INSTANCE);
    }


    // Setting a supplier restarts loading; page is not cleared here, so loadPage reuses a page
    // already loaded.
    public void setPageSupplier(final PageSupplier pageProvider) {
        this.pageProvider = pageProvider;

        reset();
    }

    /**
     * 加载当前PDFView的page，按照默认： 以max(width, height)为适应屏幕来适应整个设备
     */
    private void loadPage() {

        // The page is fetched only while none is held; later calls only re-render the bitmap.
        if (page == null) {

            try {
                page = pageProvider.getPage();
            } catch (final Exception e) {

                e.printStackTrace();

                // Failures from the supplier are wrapped with a fixed code and reported like
                // render errors.
                final PdfRenderException error = new PdfRenderException(1007, e);

                if (pageListener != null) {
                    pageListener.onPageRendered(error);
                }

                this.error = error;

                releaseResources();

                postInvalidate();
            }
        }

        // Skipped while a render is running, so repeated resets do not start parallel renders.
        if (page != null && !rendering.get()) {
            rendering.set(true);
            error = null;
            if (pageListener != null) {
                pageListener.onPageSelected();
            }

            // One-shot job: wait 100 ms on a computation thread, drop it if the view was detached
            // meanwhile, render the page fitted to the view size, then deliver the bitmap on the
            // main thread.
            final Subscription subscription = Observable
                    .just(null)
                    .observeOn(Schedulers.computation())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .filter(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(final Object aVoid) {
                            // When this drops the item, only onCompleted runs, which still clears
                            // the rendering flag.
                            return ViewCompat.isAttachedToWindow(PDFView.this) && page != null;
                        }
                    })
                    .map(new Func1<Object, Bitmap>() {
                        @Override
                        public Bitmap call(final Object o) {
                            // pageBounds must be set before onNext, which divides pageRect size by
                            // it.
                            pageBounds = page.getBounds();

                            //获取以屏幕为基准的各项数据
                            return PageFitRenderer.renderFit(page, getWidth(), getHeight());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Bitmap>() {
                        @Override
                        public void onCompleted() {
                            rendering.set(false);
                        }

                        @Override
                        public void onError(final Throwable e) {
                            if (e instanceof PdfRenderException) {
                                if (pageListener != null) {
                                    pageListener.onPageRendered((PdfRenderException) e);
                                }
                            }
                            error = e;
                            rendering.set(false);
                            releaseResources();
                            postInvalidate();
                        }

                        @Override
                        public void onNext(final Bitmap newBitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();//释放之前的资源
                            }
                            bitmap = newBitmap;

                            // reset nulls pageRect, so a fresh load gets a new fit rect; otherwise
                            // the existing one is kept.
                            if (pageRect == null) {

                                //获取适配较大边的位图坐标
                                pageRect = computeFitRect(bitmap);
                            }

                            pageRatio[0] = pageRect.width() / pageBounds.width();
                            pageRatio[1] = pageRect.height() / pageBounds.height();

                            // Notifies the page listener once the new bitmap is in place.
                            if (pageListener != null) {
                                pageListener.onPageError();
                            }

                            rendering.set(false);

                            // Refitting puts zoom and offset back to the fit state for the new
                            // bitmap.
                            fitToSize(getWidth(), getHeight());

                            //强制重绘
                            postInvalidate();
                        }
                    });

            // Kept so onDetachedFromWindow can cancel a pending load.
            subscriptions.add(subscription);
        }
    }

    @Override
    public void recycle2() {
        if (!tileSubscriber.isUnsubscribed()) {
            tileSubscriber.unsubscribe();
        }

        releaseResources();

        if (page != null) {
            page.release();
            page = null;
        }

        pageListener = null;
        patchListener = null;
        viewListener = null;
    }


    /**
     * 获取当前错误
     *
     * @return 如果当前错误存在，返回错误，否则返回null
     */
    public Throwable getError() {
        return error;
    }

    public PdfPage getPage() {
        return page;
    }

    /**
     * 获取当前的页码
     *
     * @return 不为空时, 返回当前页码, 否则-1
     */
    public int getPageNumber() {
        // -1 when no page has been loaded.
        return page == null ? -1 : page.getPageNumber();
    }

    /**
     * 获取当前的缩放倍数
     *
     * @return 当前的缩放倍数
     */
    public float getScale() {
        return scale;
    }

    /**
     * 获取当前的页面高度
     *
     * @return 当前的页面高度
     */
    public int getScaledPageHeight() {
        // View height times zoom, not the page rect; e.g. a 1920-high view at scale 2 gives 3840.
        return (int) (getHeight() * scale);
    }

    /**
     * 获取当前的页面宽度
     *
     * @return 当前的页面宽度
     */
    public int getScaledPageWidth() {
        return (int) (getWidth() * scale);
    }

    /**
     * 获取当前的X轴的偏移量(像素)
     *
     * @return 当前的X轴的偏移量(像素)
     */
    public int getTranslateX() {
        return translate.x;
    }

    /**
     * 获取当前的Y轴的偏移量(像素)
     *
     * @return 当前的Y轴的偏移量(像素)
     */
    public int getTranslateY() {
        return translate.y;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An RxJava 1 subscriber cannot be reused after unsubscribe, so after a detach a new
        // wrapper is built that forwards to the original handler held in tileHandler.
        if (tileSubscriber.isUnsubscribed()) {
            tileSubscriber = new Subscriber<Tile>() {
                @Override
                public void onCompleted() {
                    tileHandler.onCompleted();
                }

                @Override
                public void onError(final Throwable e) {
                    tileHandler.onError(e);
                }

                @Override
                public void onNext(final Tile newTile) {
                    tileHandler.onNext(newTile);
                }
            };
        }
        renderPipeline.subscribe(tileSubscriber);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tileSubscriber.unsubscribe();
        // clear cancels pending page loads but keeps the composite usable for later adds, unlike
        // unsubscribe.
        subscriptions.clear();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The white fill comes before the edit-mode check, so layout previews show a blank page.
        canvas.drawColor(Color.WHITE);

        if (isInEditMode()) {
            return;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            if (pageRect == null) {
                pageRect = computeFitRect(bitmap);
            }

            //滚动进行中时，更新当前的偏移和缩放
            if (scroller.computeScroll()) {
                translate.x = scroller.getX();
                translate.y = scroller.getY();

                final float newScale = scroller.getAnimatedValue();

                if (!Float.isNaN(newScale)) {
                    scale = newScale;
                }
                // Keeps requesting frames until computeScroll returns false.
                invalidate();//保持滚动持续到滚动结束
            }

            // The canvas is shifted by -translate and then scaled, so the bitmap drawn into
            // pageRect lands at pageRect * scale - translate.
            final float left = -translate.x;//左上角的位置
            final float top = -translate.y;

            canvas.save();
            canvas.translate(left, top);//移动到指定的点

            canvas.scale(scale, scale);//缩放到指定的大小

            //按照pageRect绘制当前的bitmap
            canvas.drawBitmap(bitmap, null, pageRect, bitmapPaint);

            canvas.restore();

            if (currentTile != null) {
                if (!currentTile.isBitmapRecycled()) {

                    // The patch was rendered at currentTile.scale; this factor stretches it to the
                    // current zoom. E.g. rendered at 3 and now at 4, dest.left 1000 maps to 1333
                    // in scaled coordinates, where the page bitmap now has that point, and
                    // postTranslate then applies -translate.
                    final float patchScaleFactor = scale / currentTile.scale;

                    currentTile.matrix.setTranslate(currentTile.dest.left, currentTile.dest.top);//矩阵变化,按照patch的目的地位置

                    currentTile.matrix.postScale(patchScaleFactor, patchScaleFactor);//矩阵变化,按照patch的缩放比例缩放

                    currentTile.matrix.postTranslate(left, top);//矩阵变化,按照屏幕的移动到指定位置

                    //根据当前大图上的位置点，绘制Patch
                    canvas.drawBitmap(currentTile.bitmap, currentTile.matrix, bitmapPaint);
                }
            }

            // Listener callbacks fire only for changes since the last frame.
            if (viewListener != null) {
                if (translate.x != lastTranslate.x || translate.y != lastTranslate.y) {
                    viewListener.onLayout(translate.x, translate.y, lastTranslate.x, lastTranslate.y);
                }

                if (scale != lastScale) {
                    viewListener.onScroll(scale, lastScale);
                }
            }

            lastTranslate.x = translate.x;
            lastTranslate.y = translate.y;
            lastScale = scale;

        } else if (error != null) {
            error.printStackTrace();

            final int centerX = canvas.getWidth() / 2;
            // Puts the baseline half the text height below center: ascent is negative, so ascent
            // -30 and descent 8 give centerY = height/2 + 11.
            final int centerY = (int) (canvas.getHeight() / 2 - (messagePaint.descent() + messagePaint
                    .ascent()) / 2f);
            canvas.drawText(getResources().getString(R.string.pdf_preview_page_load_error),
                    centerX, centerY, messagePaint);
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A reset deferred for lack of size runs now.
        if (pendingRefresh) {
            pendingRefresh = false;
            reset();
        } else if (bitmap != null && !bitmap.isRecycled()) {

            // On a resize with a bitmap loaded, the same bitmap is refitted rather than
            // re-rendered; the patch is dropped because its coordinates belong to the old layout.
            pageRect = computeFitRect(bitmap);

            pageRatio[0] = pageRect.width() / pageBounds.width();
            pageRatio[1] = pageRect.height() / pageBounds.height();

            if (currentTile != null) {
                if (!currentTile.isBitmapRecycled()) {
                    currentTile.recycle();
                    currentTile = null;
                }
            }
            currentTile = null;

            requestRender();

            //关闭当前滚动
            scroller.stop();

            fitToSize(w, h);

            postInvalidate();

        }
    }

    @Override
    @SuppressWarnings({"SimplifiableIfStatement", "all"})
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The parent is kept from intercepting only when the zoomed page is at least 40 px
                // wider than the view, so swipes over a fitted page stay with the parent.
                if (pageRect != null && pageRect.width() * scale >= getWidth() + 40) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }


        // |= does not short-circuit, so the gesture detector sees every event even when the scale
        // detector handled it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);

        // Lifting a finger asks for a tile and, if no animation runs, springs the offset back when
        // the view rectangle at translate is not inside the allowed range.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestRender();
            if (scroller.isFinished()) {

                if (pageRect != null) {
                    final Rect clip = calcClipRect(pageRect, scale);
                    if (!clip.contains(translate.x, translate.y, translate.x + getWidth(),
                            translate.y + getHeight())) {
                        //回弹到指定的位置
                        scroller.springBack(translate.x, translate.y, clip.left, clip.right, clip.top, clip.bottom);
                        postInvalidate();
                    }
                }
            }
        }

        // Falls back to the default handling only when neither detector consumed the event.
        return handled || super.onTouchEvent(event);
    }


    public void setOnPageEventListener(final PageView.PageEventListener listener) {
        this.pageListener = listener;
    }

    public void setOnPagePatchEventListener(final PageLoadListener patchListener) {
        this.patchListener = patchListener;
    }

    public void setOnViewEventListener(final PageView.PageViewEventListener l) {
        this.viewListener = l;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // A hidden page drops its patch to free memory; a page becoming visible asks for a new
        // one.
        if (!isVisibleToUser) {
            //不可见的时候回收资源
            if (currentTile != null) {
                if (!currentTile.isBitmapRecycled()) {
                    currentTile.recycle();
                    currentTile = null;
                }
            }
        } else {
            requestRender();
        }
    }
}
