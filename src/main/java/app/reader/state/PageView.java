/*
 * Shows one page of a chapter at a time and turns pages through an animation that draws bitmaps
 * the bitmap provider fills via drawPage. Page state is curChapter and curPageIdx, plus
 * newChapter, a chapter that has been loaded but is held back until a turn or a direct jump
 * commits it. onDraw advances any running animation each frame. When the animation stops,
 * handleAnimationEnd moves the page index, then drawCurrentPage paints the page and reports
 * progress and the page change. Turns start either from TouchHandler or from goNextPage,
 * goPrevPage and goToPage. A battery receiver registered in initView feeds the renderer until
 * unregisterBatteryReceiver is called.
 */
package app.reader.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.reader.PageLayout;
import app.reader.PageLayout.ChapterLayout;
import app.reader.PageLayout.Page;
import app.reader.PageRenderer;
import app.reader.ReadSettings;
import app.reader.anim.CurlAnimation;
import app.reader.anim.PageAnimation;
import app.reader.anim.PageBitmapProvider;
import app.reader.anim.SlideAnimation;
import app.common.util.ScreenUtil;
import com.calladex.log.Logger2;

public class PageView extends FrameLayout implements PageReader {
    public static final String tag = PageView.class.getSimpleName();
    public PageAnimation animationProvider;
    public PageBitmapProvider pageDrawer;
    public PageLayout pageFactory;

    public ChapterLayout curChapter = null;
    public ChapterLayout newChapter = null;
    public int totalChapterNum = 0;
    public int curPageIdx = 0;
    public int targetPageIdx = -1;
    public PageRenderer pageDecorator = null;
    public TouchHandler touchHandler;
    public OnPageChangedListener onPageChangedListener;
    public boolean chapterChanging = false;
    public MenuRequestListener menuRequestListener;
    public PageController pageController;

    /**
     * Passes the battery level to the renderer. Intents other than a battery change are ignored.
     * If the level extra is missing, the -1 default is passed on unchanged.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                if (pageDecorator == null) {
                    return;
                }
                int electric = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                pageDecorator.setBatteryLevel(electric);
            }
        }
    };

    public View modeView;
    public ReaderMode readerMode;
    public boolean miguReaderMode = false;

    public PageView(Context context) {
        super(context);
        initView();
    }

    /**
     * The renderer used here is created in initView, so it exists once either constructor has
     * returned.
     */
    public void setMiguReaderMode(boolean m) {
        miguReaderMode = m;
        pageDecorator.setShowExtra(miguReaderMode);
    }

    /**
     * Takes over another reader's chapter, page index, mode and mode view, then calls the source's
     * unregisterBatteryReceiver. newChapter is not copied. switchModeView runs while
     * miguReaderMode is still false, so the mode view gets the one-third top margin.
     */
    public PageView(Context context, PageReader srcView) {
        super(context);
        initView();
        curChapter = srcView.getCurChapter();
        totalChapterNum = srcView.getTotalChapterNum();
        curPageIdx = srcView.getCurPageIdx();

        readerMode = srcView.getReaderMode();
        modeView = srcView.getModeView();
        srcView.unregisterBatteryReceiver();
        if (modeView != null) {
            switchModeView(null, modeView);
        }
    }

    /**
     * 每次转向新页面时, 把新页面的内容复制到目标bitmap
     *
     */
    public void drawPage(Bitmap bitmap, PageType type) {
        // For next, a pending newChapter wins and its first page is drawn; for previous, its last
        // page is drawn. With no pending chapter at a chapter bound (for example index 4 of a
        // 5-page chapter for next), nothing is drawn and the bitmap keeps its old content.
        Logger2.debug(tag, "draw type:" + type + " idx:" + curPageIdx + " new :" + (newChapter == null ? 0 : 1));
        switch (type) {
            case current:
                drawPageOnBitmap(bitmap, curChapter.getPage(curPageIdx));
                break;
            case next:
                if (newChapter != null) {
                    drawPageOnBitmap(bitmap, newChapter.getPage(0));
                } else if (curPageIdx + 1 < curChapter.getPageCount()) {
                    drawPageOnBitmap(bitmap, curChapter.getPage(curPageIdx + 1));
                } else {
                    Logger2.debug(tag, "err1!");
                }
                break;
            case previous:
                if (newChapter != null) {
                    drawPageOnBitmap(bitmap, newChapter.getPage(newChapter.getPageCount() - 1));
                } else if (curPageIdx > 0) {
                    drawPageOnBitmap(bitmap, curChapter.getPage(curPageIdx - 1));
                } else {
                    Logger2.debug(tag, "err2!");
                }
                break;
        }
    }

    public final void drawPageOnBitmap(Bitmap bitmap, Page page) {
        if (bitmap == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        pageDecorator.drawPage(canvas, page, modeView, readerMode);
    }

    @Override
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    /**
     * Promotes the pending chapter and leaves curPageIdx alone; each caller sets the index
     * afterwards. Does nothing when no chapter is pending.
     */
    public final void commitNewChapter() {
        if (newChapter == null) {
            return;
        }

        curChapter = newChapter;
        newChapter = null;
    }

    /**
     * Aborts a still-running animation so its state is final. Only the forward and backward
     * animated states change the page; any other state leaves the index as it is. Example: a next
     * turn at index 3 of 10 pages gives 4. A previous turn into a pending chapter lands on its
     * last page. When a turn hits a chapter bound with no pending chapter, the method returns
     * without notifying the bitmap provider.
     */
    public void handleAnimationEnd(PageAnimation animationProvider, PageAnimation.ScrollState status) {
        if (animationProvider.isRunning()) {
            animationProvider.abortAnimation();
        }

        if (status != PageAnimation.ScrollState.AnimatedScrollingForward && status !=
                PageAnimation.ScrollState.AnimatedScrollingBackward) {
            return;
        }

        PageType curType = animationProvider.getPageType();
        if (curType == PageType.next) {
            if (newChapter != null) {
                commitNewChapter();
                curPageIdx = 0;
            } else if (curPageIdx + 1 < curChapter.getPageCount()) {
                curPageIdx += 1;
            } else {
                return;
            }
            pageDrawer.onPageTurned(true);
        } else if (curType == PageType.previous) {
            if (newChapter != null) {
                commitNewChapter();
                curPageIdx = curChapter.getPageCount() - 1;
            } else if (curPageIdx - 1 >= 0) {
                curPageIdx -= 1;
            } else {
                return;
            }
            // Outside NORMAL mode, a backward turn always lands on page 0.
            if (readerMode != ReaderMode.NORMAL) {
                curPageIdx = 0;
            }
            pageDrawer.onPageTurned(false);
        }

        Logger2.debug(tag, "pageidx:" + curPageIdx);
    }

    /**
     * Reads the setting on every call, so a changed setting swaps the animation on the next frame.
     * An instance that already matches is kept, along with its running state. Any other setting
     * keeps the current instance, or creates a slide animation if there is none.
     */
    public PageAnimation getAnimationProvider() {
        ReadSettings.PageAnimation animType = ReadSettings.getInstance().getAnimation();
        if (animType == ReadSettings.PageAnimation.Slide) {
            if (!(animationProvider instanceof SlideAnimation)) {
                animationProvider = new SlideAnimation(pageDrawer);
            }
        } else if (animType == ReadSettings.PageAnimation.Fangzhen) {
            if (!(animationProvider instanceof CurlAnimation)) {
                animationProvider = new CurlAnimation(pageDrawer);
            }
        }

        if (animationProvider == null) {// 默认使用滑动动画
            animationProvider = new SlideAnimation(pageDrawer);
        }
        return animationProvider;
    }

    /**
     * Fixed speed that settleTo passes to the fling.
     */
    public int getAnimationSpeed() {
        return 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (curChapter == null) {
            return;
        }

        PageAnimation provider = getAnimationProvider();
        if (provider == null) {
            return;
        }

        if (provider.isRunning()) {
            if (null != modeView) {
                modeView.setVisibility(INVISIBLE);
            }
            // The state is captured before computeScroll because handleAnimationEnd needs the
            // state the animation had before it stopped.
            PageAnimation.ScrollState oldStatus = provider.getScrollState();
            provider.computeScroll();
            if (provider.isRunning()) {
                provider.draw(canvas);
                if (provider.getScrollState().animated) {
                    // Schedules the next frame only while the state is animated, which keeps the
                    // draw loop going until the animation finishes.
                    postInvalidate();
                }
            } else {
                // 支持播放完毕后回调一次, 修改 当前页号
                handleAnimationEnd(provider, oldStatus);

                drawCurrentPage(canvas);
            }
        } else {
            drawCurrentPage(canvas);
        }
    }

    /**
     * Shows the mode view outside NORMAL mode and hides it in NORMAL mode.
     */
    public final void drawCurrentPage(Canvas canvas) {

        if (null != modeView) {
            if (readerMode != ReaderMode.NORMAL) {
                modeView.setVisibility(VISIBLE);
            } else {
                modeView.setVisibility(INVISIBLE);
            }
        }

        if (curChapter == null) {
            return;
        }
        // Progress is the completed chapters plus the fraction of this chapter. Example: index 2
        // of 10 chapters, page index 4 of 5 gives 2*100/10 + 100*5/5/10 = 20 + 10 = 30.
        float percent = (curChapter.index * 100 / (float) totalChapterNum
                + 100f * (curPageIdx + 1) / curChapter.getPageCount() / totalChapterNum);
        pageDecorator.setPercent(percent);
        Bitmap bitmap = pageDrawer.getBitmap(PageType.current);
        drawPage(bitmap, PageType.current);
        canvas.drawBitmap(bitmap, 0, 0, pageFactory.getPaint());
        Logger2.debug(tag, "PAGE CHANGE:" + curPageIdx + " c:" + curChapter.index);
        // Clearing the target lets goNextPage and goPrevPage request that index again once it has
        // been drawn.
        targetPageIdx = -1;
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(curChapter.index, curPageIdx);
        }
    }

    /**
     * A View can have only one parent, so newView is detached from any old parent before addView.
     * The top margin is a fifth of the screen height in migu mode for UN_PAYED_MIGU and a third
     * otherwise; at 1920 px that is 384 or 640. The view starts invisible, and drawCurrentPage
     * shows it when needed.
     */
    public final void switchModeView(View oldView, View newView) {
        if (oldView != null && oldView.getParent() != null) {
            ((ViewGroup) oldView.getParent()).removeView(oldView);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (miguReaderMode && readerMode.ordinal() == ReaderMode.UN_PAYED_MIGU.ordinal()) {
            params.topMargin = getContext().getResources().getDisplayMetrics().heightPixels / 5;
        } else {
            params.topMargin = getContext().getResources().getDisplayMetrics().heightPixels / 3;
        }
        if (newView.getParent() != null) {
            ((ViewGroup) newView.getParent()).removeView(newView);
        }
        addView(newView, params);
        newView.setVisibility(INVISIBLE);
    }

    // 设置正文数据
    public void setChapterData(ChapterLayout wrapper, int totalChapter, View v, ReaderMode mode) {
        readerMode = mode;
        if (v == null) {
            if (modeView != null) {
                removeView(modeView);
            }
            modeView = null;
        } else if (modeView != v) {
            if (mode != ReaderMode.NORMAL) {
                switchModeView(modeView, v);
                modeView = v;
            }
        }

        if (curChapter == null) {
            curChapter = wrapper;
        } else {
            newChapter = wrapper;
        }
        totalChapterNum = totalChapter;

        chapterChanging = false;
    }

    @Override
    public void setMenuRequestListener(MenuRequestListener l) {
        this.menuRequestListener = l;
    }

    @Override
    public void setPageController(PageController controller) {
        pageController = controller;
    }

    /**
     * Keeps the position proportional when the page count changes. Growing rounds up: 3 of 10
     * pages becomes 6 of 20. Shrinking truncates: 7 of 20 gives 3.5, which becomes 3 of 10. For
     * old below oldc, the result stays below newc.
     */
    public final int scalePageIdx(int old, int oldc, int newc) {
        if (oldc == newc) {
            return old;
        }

        float ratio = (float) old * newc / oldc;
        return oldc > newc ? (int) ratio : (int) Math.ceil(ratio);
    }

    @Override
    public void relayout() {
        if (curChapter == null) {
            return;
        }
        int oldPageNum = curChapter.getPageCount();
        curChapter = PageLayout.getInstance().relayout(curChapter);
        curPageIdx = scalePageIdx(curPageIdx, oldPageNum, curChapter.getPageCount());
        pageDrawer.reset();
        postInvalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger2.debug(tag, "onlayout");
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger2.debug(tag, String.format("measure size w:%d h:%d", widthMeasureSpec, heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger2.debug(tag, String.format("change size w:%d h:%d to oldw:%d oldh:%d", w, h, oldw, oldh));
        if (w == oldw && h == oldh) {
            return;
        }

        w = ScreenUtil.getScreenWidth();
        h = ScreenUtil.getScreenHeight();

        pageDecorator.setSize(w, h);
        pageDrawer.setSize(w, h);

        if (curChapter == null) {
            return;
        }
        int oldPageNum = curChapter.getPageCount();
        curChapter = pageFactory.relayoutWithSize(curChapter, w, h);
        curPageIdx = scalePageIdx(curPageIdx, oldPageNum, curChapter.getPageCount());
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouch(event);
    }

    public enum Direction {
        leftToRight(true),
        rightToLeft(true),
        up(false),
        down(false);

        /**
         * True for left and right directions, false for up and down.
         */
        public final boolean horizontal;

        Direction(boolean b) {
            horizontal = b;
        }

    }

    public enum PageType {
        previous,
        current,
        next;

        /**
         * Returns null past the last type; getPrevType does the same before the first.
         */
        public PageType getNextType() {
            switch (this) {
                case previous:
                    return current;
                case current:
                    return next;
                case next:
                default:
                    return null;
            }
        }

        public PageType getPrevType() {
            switch (this) {
                case next:
                    return current;
                case current:
                    return previous;
                case previous:
                default:
                    return null;
            }
        }
    }

    /**
     * Registering for the sticky battery broadcast returns the last battery intent at once, so the
     * level is known before the first update. setWillNotDraw(false) is needed because FrameLayout
     * otherwise skips onDraw.
     */
    public final void initView() {
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);

        pageDecorator = new PageRenderer(getResources());
        pageFactory = PageLayout.getInstance();
        pageDrawer = new PageBitmapProvider(this);
        touchHandler = new TouchHandler(this);

        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        Intent electric = getContext().registerReceiver(batteryReceiver, batteryIntentFilter);
        if (electric != null) {
            int electricLevel = electric.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            pageDecorator.setBatteryLevel(electricLevel);
        }
        this.setWillNotDraw(false);
    }

    public boolean isNormalMode() {
        return readerMode == ReaderMode.NORMAL;
    }

    /**
     * Checks against curChapter only, so it needs a chapter to be set.
     */
    public final boolean isPageValid(int idx) {
        if (idx < 0) {
            return false;
        }
        return idx < curChapter.getPageCount();
    }

    @Override
    public int getTotalChapterNum() {
        return totalChapterNum;
    }

    @Override
    public ChapterLayout getCurChapter() {
        return curChapter;
    }

    @Override
    public int getCurPageIdx() {
        return curPageIdx;
    }

    @Override
    public int getTotalPageNum() {
        return curChapter.getPageCount();
    }

    @Override
    public ReaderMode getReaderMode() {
        return readerMode;
    }

    @Override
    public View getModeView() {
        return modeView;
    }

    @Override
    public void goToPage(int pageIdx, PageTurn type) {
        Logger2.debug(tag, "go page:" + pageIdx + " has new " + (newChapter == null ? 0 : 1));
        targetPageIdx = pageIdx;

        PageAnimation animation = getAnimationProvider();
        if (animation.isRunning()) {
            handleAnimationEnd(animation, animation.getScrollState());
        }
        // The last touch event, if any, gives the animation its start point. Without one, fixed
        // points are used: left quarter for previous, right three-quarters for next.
        MotionEvent src = touchHandler.getEvent();

        switch (type) {
            case PRE_PAGE:
                // The curl animation runs a previous turn left to right; other animations use
                // right to left for both directions.
                if (animation instanceof CurlAnimation) {
                    animation.setup(Direction.leftToRight, getWidth(), getHeight());
                } else {
                    animation.setup(Direction.rightToLeft, getWidth(), getHeight());
                }
                if (src != null) {
                    animation.startAnimation(PageType.previous, (int) src.getX(),
                            (int) src.getY(), 2);
                } else {
                    animation.startAnimation(PageType.previous, getWidth()/4, getHeight()/2-10, 2);
                }
                break;
            case NEXT_PAGE:
                animation.setup(Direction.rightToLeft, getWidth(), getHeight());
                if (src != null) {
                    animation.startAnimation(PageType.next, (int) src.getX(),
                            (int) src.getY(), 2);
                } else {
                    animation.startAnimation(PageType.next, getWidth()*3/4, getHeight()/2+10, 2);
                }
                break;
            default:
                // Any other turn type jumps straight to the page: it commits a pending chapter and
                // clamps the target.
                commitNewChapter();
                curPageIdx = clampPageIdx(targetPageIdx);
                pageDrawer.reset();
                break;
        }
        // invalidate may only be called on the UI thread; from other threads a redraw is posted
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Example: -1 becomes 0, and 12 in a 10-page chapter becomes 9.
     */
    public final int clampPageIdx(int j) {
        if (j < 0) {
            j = 0;
        } else if (j >= curChapter.getPageCount()) {
            j = curChapter.getPageCount() - 1;
        }
        return j;
    }

    @Override
    public void unregisterBatteryReceiver() {
        // Releases the provider's bitmaps as well as removing the battery receiver.
        pageDrawer.release();
        getContext().unregisterReceiver(batteryReceiver);
    }

    @Override
    public boolean goNextPage() {
        if (curChapter == null) {
            return true;
        }
        if (readerMode != ReaderMode.NORMAL) {
            return false;
        }
        int idx = curPageIdx + 1;
        if (!isPageValid(idx)) {
            if (newChapter != null || chapterChanging) {
                Logger2.info(tag, "mNewChapter != null:" + (newChapter != null) + "mIsChapterChanging:" + chapterChanging);
                return true;
            }
            return false;
        }

        if (idx == targetPageIdx) {
            return true;
        }

        this.goToPage(idx, PageTurn.NEXT_PAGE);
        return true;
    }

    @Override
    public boolean goPrevPage() {
        if (curChapter == null) {
            return true;
        }

        int idx = curPageIdx - 1;
        if (!isPageValid(idx)) {
            return newChapter != null || chapterChanging;
        }

        if (idx == targetPageIdx) {
            return true;
        }

        this.goToPage(idx, PageTurn.PRE_PAGE);
        return true;
    }

    @Override
    public void openChapter(ChapterLayout layout, int totalSize) {
        this.setChapterData(layout, totalSize, null, ReaderMode.NORMAL);
    }

    @Override
    public void refresh() {
        if (curChapter == null) {
            return;
        }
        pageDrawer.reset();
        postInvalidate();
    }
}
