/*
 * Shows a chapter one page at a time and turns pages through an AnimationProvider picked from
 * ReadSetting, with touches handed to HorizontalTouchHandler. goToPage either starts a turn
 * animation or jumps straight to a page. onDraw advances the animation on each frame; when it
 * ends, finishAnimation commits the new page index and drawCurrentPage renders that page into the
 * bitmap held by AnimationContext, then notifies the page listener. curChapter, newChapter,
 * curPageIdx and targetPageIdx are shared across these steps, and a battery receiver keeps the
 * renderer's battery level current.
 */
package com.privelin.reader.readerview;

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

import app.common.util.ScreenUtil;
import com.privelin.log.AppLog;
import com.privelin.reader.ChapterPageFactory;
import com.privelin.reader.PageRenderer;
import com.privelin.reader.ReadSetting;
import com.privelin.reader.animation.AnimationContext;
import com.privelin.reader.animation.AnimationProvider;
import com.privelin.reader.animation.PageCurlAnimation;
import com.privelin.reader.animation.SlideAnimation;

public class HorizontalReaderView extends FrameLayout implements ReaderView {
	private static final String TAG = "HorizontalReaderView";
	/**
	 * Filled by the first setChapterWithMode call; later chapters wait in newChapter until a turn
	 * or jump swaps them in through switchToNewChapter.
	 */
	protected ChapterPageFactory.Chapter curChapter = null;
	protected ChapterPageFactory.Chapter newChapter = null;

	protected int totalChapterNum = 0;
	protected int curPageIdx = 0;

	protected ChapterPageFactory.ChapterPage pendingPage = null;
	/**
	 * Page requested by the last goToPage; drawCurrentPage resets it to -1, and nextPage and
	 * prevPage ignore a repeat request for the same page until then.
	 */
	private int targetPageIdx = -1;

	private PageRenderer renderer = null;

	private ChapterPageFactory pageFactory;
	/**
	 * Read by nextPage and prevPage, which report a turn past the chapter edge as handled while
	 * this is set.
	 */
	private boolean chapterChanging = false;

	private HorizontalTouchHandler gestureHandler;
	private ReaderView.OnPageChangedListener pageChangedListener;
	protected ReaderView.OnMenuRequestListener menuRequestListener;
	protected ReaderView.PageController pageController;

	private AnimationProvider animationProvider;
	private AnimationContext animController;

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null
					|| !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
				return;
			if (renderer != null) {
				// A missing level extra arrives as -1 and is passed to the renderer as is.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				renderer.setBatteryPercent(level);
			}
		}
	};

	private ReaderMode readerMode;
	private View modeView;
	/**
	 * When set, selects the smaller top margin for the mode view in UN_PAYED_MIGU mode.
	 */
	private boolean miguMode = false;

	public HorizontalReaderView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Takes over chapter, page, mode and mode view from another reader view, then calls release on
	 * it.
	 */
	public HorizontalReaderView(Context context, ReaderView pre) {
		super(context);
		initView();
		this.curChapter = pre.getCurChapter();
		this.totalChapterNum = pre.getTotalChapterNum();
		this.curPageIdx = pre.getCurPageIdx();
		readerMode = pre.getReaderMode();
		modeView = pre.getModeView();
		pre.release();

		// switchModeView detaches the view from its old parent before adding it here.
		if (modeView != null)
			switchModeView(null, modeView);
	}

	private void initView() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);

		renderer = new PageRenderer(this.getResources());

		pageFactory = ChapterPageFactory.getInstance();

		animController = new AnimationContext(this);
		gestureHandler = new HorizontalTouchHandler(this);

		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// the sticky battery intent gives the current level right away
		Intent batteryStatus = getContext().registerReceiver(batteryReceiver,
				batteryFilter);
		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
					-1);
			renderer.setBatteryPercent(level);
		}
		// ViewGroups skip onDraw by default; this turns drawing on so onDraw runs.
		setWillNotDraw(false);
	}

	/**
	 * Moves nv into this layout below a top margin and leaves it invisible; drawCurrentPage makes
	 * it visible outside NORMAL mode.
	 */
	private void switchModeView(View old, View nv) {
		if (old != null) {
			if (old.getParent() != null)
				((ViewGroup) old.getParent()).removeView(old);
		}

		FrameLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// One fifth of the display height in migu unpaid mode, otherwise one third: 1920 pixels
		// gives 384 or 640; readerMode must be non-null when miguMode is set.
		lp.topMargin = (miguMode&& readerMode.ordinal() == ReaderMode.UN_PAYED_MIGU.ordinal()) ? getContext()
				.getResources().getDisplayMetrics().heightPixels / 5 : getContext()
				.getResources().getDisplayMetrics().heightPixels / 3;

		if (nv.getParent() != null)
			((ViewGroup) nv.getParent()).removeView(nv);
		addView(nv, lp);
		nv.setVisibility(View.INVISIBLE);
	}

	public enum PageIndex {
		previous, current, next;

		/**
		 * Returns null past the last value, and getPrevious returns null before the first one.
		 */
		public PageIndex getNext() {
			switch (this) {
			case previous:
				return current;
			case current:
				return next;
			default:
				return null;
			}
		}

		public PageIndex getPrevious() {
			switch (this) {
			case current:
				return previous;
			case next:
				return current;
			default:
				return null;
			}
		}
	}

	public enum Direction {
		leftToRight(true), rightToLeft(true), up(false), down(false);

		public final boolean IsHorizontal;

		Direction(boolean isHorizontal) {
			IsHorizontal = isHorizontal;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (curChapter == null)
			return;
		// getAnimationProvider always returns an instance, so the null check never skips drawing.
		AnimationProvider animation = getAnimationProvider();
		if (animation != null) {
			if (animation.isAnimating()) {
				if (modeView != null) {
					modeView.setVisibility(View.INVISIBLE);
				}
				// Captured before advance because advance may stop the animation, while
				// finishAnimation needs the mode that was running.
				AnimationProvider.Mode oldMode = animation.getMode();
				animation.advance();
				if (animation.isAnimating()) {
					animation.draw(canvas);
					// Only auto modes schedule their own next frame.
					if (animation.getMode().Auto)
						postInvalidate();
				} else {
					finishAnimation(animation, oldMode);
					drawCurrentPage(canvas);
				}
			} else {
				drawCurrentPage(canvas);
			}
		}
	}

	@Override
	public void setChapter(ChapterPageFactory.Chapter chapter,
			int totalChapterNum) {
		setChapterWithMode(chapter, totalChapterNum, null, ReaderMode.NORMAL);
	}

	/**
	 * A null modeView removes any attached one; a different view is attached only outside NORMAL
	 * mode, otherwise the old one stays.
	 */
	public void setChapterWithMode(ChapterPageFactory.Chapter chapter, int totalChapterNum,
			View modeView, ReaderMode readerMode) {
		this.readerMode = readerMode;
		if (modeView == null) {
			if (this.modeView != null && this.modeView.getParent() != null)
				((ViewGroup) this.modeView.getParent()).removeView(this.modeView);
			this.modeView = null;
		} else if ((this.modeView != modeView)
				&& readerMode != ReaderMode.NORMAL) {
			switchModeView(this.modeView, modeView);
			this.modeView = modeView;
		}
		// The first chapter becomes current; any later one is held as pending.
		if (curChapter == null)
			curChapter = chapter;
		else
			newChapter = chapter;

		this.totalChapterNum = totalChapterNum;
		chapterChanging = false;

	}

	@Override
	public void goToPage(int targetPage, EventType event) {
		AppLog.debug(TAG, "go page:" + targetPage + " has new "
				+ (newChapter == null ? 0 : 1));
		// Recorded before anything else so nextPage and prevPage can spot a duplicate request.
		this.targetPageIdx = targetPage;

		AnimationProvider animation = getAnimationProvider();

		// A running turn is finished first, which commits its page before a new one starts.
		if (animation.isAnimating()) {
			finishAnimation(animation, animation.getMode());
		}
		MotionEvent lastE = gestureHandler.getLastEvent();
		switch (event) {
		case PRE_PAGE:
			// The curl animation turns back from left to right; the slide animation uses
			// rightToLeft for both directions and relies on the scroll start point to pick the
			// page.
			if (animation instanceof PageCurlAnimation) {
				animation.startAnimation(Direction.leftToRight, getWidth(),
						getHeight());
			} else {
				animation.startAnimation(Direction.rightToLeft, getWidth(),
						getHeight());
			}
			// Starts from the last touch point, or else from a point on the left quarter of the
			// page at mid height.
			if (lastE != null)
				animation.startScroll(PageIndex.previous, (int) lastE.getX(),
						(int) lastE.getY(), 2);
			else
				animation.startScroll(PageIndex.previous, getWidth() / 4,
						getHeight() / 2 - 10, 2);
			break;
		case NEXT_PAGE:
			animation.startAnimation(Direction.rightToLeft, getWidth(),
					getHeight());
			if (lastE != null)
				animation.startScroll(PageIndex.next, (int) lastE.getX(),
						(int) lastE.getY(), 2);
			else
				animation.startScroll(PageIndex.next, 3 * getWidth() / 4,
						getHeight() / 2 + 10, 2);
			break;
		// JUMP_PAGE and any other event switch in a pending chapter and show the clamped page
		// without animation.
		default:
			switchToNewChapter();
			curPageIdx = clampPageIdx(targetPage);
			animController.reset();
			break;
		}

		// invalidate may only be called on the main thread; other threads post the redraw instead.
		if (Looper.myLooper() == Looper.getMainLooper())
			invalidate();
		else
			postInvalidate();
	}

	@Override
	public boolean nextPage() {
		if (curChapter == null)
			return true;

		// Outside NORMAL mode no forward turn is made and false is returned.
		if (readerMode != ReaderMode.NORMAL) {
			return false;
		}
		int newPageIdx = curPageIdx + 1;
		if (!isPageValid(newPageIdx)) {
			// Past the last page, a pending chapter or chapter change counts as handled; false
			// means no turn was possible.
			if (newChapter != null || chapterChanging) {
				AppLog.error(TAG, "mNewChapter != null:"
						+ (newChapter != null) + "mIsChapterChanging:"
						+ chapterChanging);
				return true;
			}
			return false;
		}
		if (newPageIdx == targetPageIdx)
			return true;

		goToPage(newPageIdx, EventType.NEXT_PAGE);
		return true;
	}

	@Override
	public boolean prevPage() {
		if (curChapter == null)
			return true;

		int newPageIdx = curPageIdx - 1;
		// Unlike nextPage, backward turns are allowed in every reader mode.
		if (!isPageValid(newPageIdx)) {
			if (newChapter != null || chapterChanging)

				return true;
			return false;
		}
		if (newPageIdx == targetPageIdx)
			return true;

		goToPage(newPageIdx, EventType.PRE_PAGE);
		return true;
	}

	@Override
	public int getCurPageIdx() {
		return curPageIdx;
	}

	@Override
	public ChapterPageFactory.Chapter getCurChapter() {
		return this.curChapter;
	}

	public int getTotalPageNum() {
		return curChapter.getPageCount();
	}

	public int getTotalChapterNum() {
		return totalChapterNum;
	}

	/**
	 * Must be called once the view is no longer used, since the battery receiver stays registered
	 * until then.
	 */
	public void release() {

		animController.release();
		getContext().unregisterReceiver(batteryReceiver);
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	public void setMenuRequestListener(OnMenuRequestListener listener) {
		this.menuRequestListener = listener;
	}

	public void setPageController(PageController controller) {
		this.pageController = controller;
	}

	@Override
	public void refresh() {
		if (curChapter == null)
			return;
		animController.reset();
		postInvalidate();
	}

	@Override
	public void reloadChapter() {
		if (curChapter == null)
			return;
		int oldPageCount = curChapter.getPageCount();
		curChapter = ChapterPageFactory.getInstance()
				.layoutChapter(curChapter);
		// Keeps the reading position proportional after the layout changes the page count.
		curPageIdx = scaledPageIdx(curPageIdx, oldPageCount,
				curChapter.getPageCount());

		animController.reset();
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureHandler.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AppLog.debug(TAG, String.format("measure size w:%d h:%d",
				widthMeasureSpec, heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		AppLog.debug(TAG, "onlayout");
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		AppLog.debug(TAG, String.format("change size w:%d h:%d to oldw:%d oldh:%d", w, h, oldw, oldh));
		if (w == oldw && h == oldh)
			return;
		// Pages are laid out for the full screen size, not for w and h.
		int width = ScreenUtil.getScreenWidth();
		int height = ScreenUtil.getScreenHeight();

		renderer.setContentSize(width, height);
		animController.setSize(width, height);

		// Sizes are stored even with no chapter, so the first chapter is laid out for the right
		// size.
		if (curChapter == null)
			return;

		int oldPageCount = curChapter.getPageCount();
		curChapter = pageFactory.layoutChapter(curChapter, width,
				height);
		curPageIdx = scaledPageIdx(curPageIdx, oldPageCount,
				curChapter.getPageCount());

		postInvalidate();
	}

	// maps a page index onto a chapter laid out again with another page count
	private int scaledPageIdx(int oldPageIdx, int oldPageCount, int newPageCount)
	{
		// Maps an index by the ratio of page counts, rounding down when pages shrink and up when
		// they grow: index 5 of 10 becomes 3 of 7 (3.5 rounded down) or 7 of 13 (6.5 rounded up).
		if (oldPageCount == newPageCount)
			return oldPageIdx;
		float scaledIdx = (float) oldPageIdx * newPageCount / oldPageCount;
		if (oldPageCount > newPageCount)//多了
		{
			return (int)scaledIdx;
		}
		else
		{
			return (int)Math.ceil(scaledIdx);
		}
	}

	/**
	 * Keeps the current instance while it matches the chosen type and replaces it when the type
	 * changes; with no instance and any other type it falls back to SlideAnimation.
	 */
	protected AnimationProvider getAnimationProvider() {
		ReadSetting.AnimationType animationType = ReadSetting.getInstance()
				.getAnimationType();
		if (animationType == ReadSetting.AnimationType.Slide) {
			if (!(animationProvider instanceof SlideAnimation))
				animationProvider = new SlideAnimation(animController);
		} else if (animationType == ReadSetting.AnimationType.Fangzhen) {
			if (!(animationProvider instanceof PageCurlAnimation))
				animationProvider = new PageCurlAnimation(animController);
		}

		if (animationProvider == null)
			animationProvider = new SlideAnimation(animController);
		return animationProvider;
	}

	/**
	 * Requires curChapter to be non-null.
	 */
	private boolean isPageValid(int page) {
		if (page < 0)
			return false;
		return (page < curChapter.getPageCount());
	}

	/**
	 * Clamps to 0 and the last page; with a page count of 0 it returns -1.
	 */
	private int clampPageIdx(int idx) {
		if (idx < 0)
			return 0;
		else if (idx >= curChapter.getPageCount())
			return curChapter.getPageCount() - 1;
		return idx;
	}

	/**
	 * Wraps the bitmap in a canvas so the renderer draws straight into it; a null bitmap is
	 * skipped.
	 */
	private void renderPage(Bitmap bmp, ChapterPageFactory.ChapterPage page) {
		if (bmp == null)
			return;

		Canvas cacheCanvas = new Canvas(bmp);

		renderer.draw(cacheCanvas, page, modeView, readerMode);
	}

	/**
	 * Renders the page at type relative to curPageIdx; with a pending chapter, next shows its
	 * first page and previous shows its last page.
	 */
	public void drawPageAt(Bitmap bmp, PageIndex type) {
		AppLog.debug(TAG, "draw type:" + type + " idx:" + curPageIdx + " new :"
				+ ((newChapter == null) ? 0 : 1));
		switch (type) {
		case current:
			ChapterPageFactory.ChapterPage curPage = curChapter
					.getPage(curPageIdx);

			renderPage(bmp, curPage);

			break;
		case next:
			if (newChapter != null)
				renderPage(bmp, newChapter.getPage(0));
			else if (curPageIdx + 1 < curChapter.getPageCount()) {
				ChapterPageFactory.ChapterPage nextPage = curChapter
						.getPage(curPageIdx + 1);
				renderPage(bmp, nextPage);
			} else
				AppLog.debug(TAG, "err1!");
			break;
		case previous:
			if (newChapter != null)
				renderPage(bmp,
						newChapter.getPage(newChapter.getPageCount() - 1));
			else if (curPageIdx > 0) {
				ChapterPageFactory.ChapterPage preChapterPage = curChapter
						.getPage(curPageIdx - 1);
				renderPage(bmp, preChapterPage);
			} else
				AppLog.debug(TAG, "err2!");
			break;
		}
	}

	/**
	 * Commits a finished auto scroll: the page index moves toward the target page, switching in
	 * any pending chapter, and the animation context records the direction.
	 */
	protected void finishAnimation(AnimationProvider animation,
			AnimationProvider.Mode oldMode) {
		if (animation.isAnimating())
			animation.stop();
		if (oldMode == AnimationProvider.Mode.AnimatedScrollingForward
				|| oldMode == AnimationProvider.Mode.AnimatedScrollingBackward) {
			PageIndex index = animation.getTargetPage();
			if (index == PageIndex.next) {
				if (newChapter != null) {
					switchToNewChapter();
					curPageIdx = 0;
				} else {
					// At the chapter edge the index stays and setForward is not called.
					if (curPageIdx + 1 >= curChapter.getPageCount())
						return;
					curPageIdx++;
				}
				animController.setForward(true);
			} else if (index == PageIndex.previous) {
				if (newChapter != null) {
					switchToNewChapter();
					curPageIdx = curChapter.getPageCount() - 1;
				} else {
					if (curPageIdx - 1 < 0)
						return;
					curPageIdx--;
				}
				// Outside NORMAL mode a backward turn always lands on page 0.
				if (readerMode != ReaderMode.NORMAL)
					curPageIdx = 0;
				animController.setForward(false);
			}
			AppLog.debug(TAG, "pageidx:" + curPageIdx);
		}
	}

	/**
	 * Shows or hides the mode view, updates progress, renders the current page and reports it to
	 * the listener on every call.
	 */
	private void drawCurrentPage(Canvas canvas) {
		// 显示模式块
		if (modeView != null) {
			if (readerMode != ReaderMode.NORMAL)
				modeView.setVisibility(View.VISIBLE);
			else
				modeView.setVisibility(View.INVISIBLE);
		}
		if (curChapter == null)
			return;
		// Progress over the whole book as a percentage: chapter offset 2 of 10 with page index 4
		// of 20 gives 20 + 5 * 100 / 20 / 10 = 22.5.
		renderer.setProgress((float) (curChapter.offset * 100) / totalChapterNum
		// 整书进度
				+ (curPageIdx + 1) * 100.0F / curChapter.getPageCount()
				/ totalChapterNum);

		Bitmap bitmap = animController.getPageBitmap(PageIndex.current);

		drawPageAt(bitmap, PageIndex.current);
		// 最终绘制
		canvas.drawBitmap(bitmap, 0, 0, pageFactory.getTextPaint());

		AppLog.debug(TAG, "PAGE CHANGE:" + curPageIdx + " c:"
				+ curChapter.offset);
		// Clears the pending target so the next turn is no longer taken as a duplicate.
		targetPageIdx = -1;

		if (pageChangedListener != null)
			pageChangedListener.onPageChanged(curChapter.offset, curPageIdx);
	}

	private void switchToNewChapter() {
		if (newChapter == null)
			return;
		curChapter = newChapter;
		newChapter = null;
	}

	public boolean isNormalMode() {
		return readerMode == ReaderMode.NORMAL;
	}

	@Override
	public ReaderMode getReaderMode() {
		return readerMode;
	}

	@Override
	public View getModeView() {
		return modeView;
	}

	public void setMiguReaderMode(boolean miguReaderMode) {
		miguMode = miguReaderMode;
		renderer.setShowBrand(miguReaderMode);
	}

	/**
	 * Matches the speed that goToPage passes to startScroll.
	 */
	public int getAnimationSpeed() {
		return 2;
	}

}
