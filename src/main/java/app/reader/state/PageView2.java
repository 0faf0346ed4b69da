/*
 * Displays one page of the current chapter at a time and draws it through a PageRenderer, keeping
 * the chapter, the page index and a reader mode as shared state. Navigation calls clamp or
 * validate the index and then request a redraw. onDraw renders the page, updates the progress
 * percentage, shows the mode view outside NORMAL mode and notifies the page-changed listener. Size
 * changes and relayout re-paginate the chapter and rescale the index. Touches go to a
 * TouchHandler2, which turns pages through the PageController or asks the menu listener, while a
 * battery receiver feeds the level to the renderer.
 */
package app.reader.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.reader.PageLayout;
import app.reader.PageLayout.ChapterLayout;
import app.reader.PageRenderer;
import com.calladex.log.Logger2;

public class PageView2 extends FrameLayout implements PageReader {
	public static final String TAG = PageView2.class.getSimpleName();
	
	/**
	 * Null until openChapter or the copying constructor sets it; drawing, relayout, refresh and
	 * page validation all bail out while it is null.
	 */
	public PageLayout.ChapterLayout curChapter = null;
	public int totalChapterNum = 0;
	public int curPageIdx = 0;
	
	public PageRenderer pageRenderer = null;
	public PageController pageController;
	public PageLayout chapterManager;
	public TouchHandler2 touchHandler;
	
	/**
	 * Reset to NORMAL by openChapter; any other value blocks goNextPage and makes onDraw show
	 * modeView.
	 */
	public ReaderMode readerMode;
	
	public View modeView;
	
	/**
	 * Registered in init; only ACTION_BATTERY_CHANGED intents reach the renderer, and a missing
	 * level extra arrives as -1.
	 */
	public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null ||
					!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				return;
			}
			
			if(pageRenderer != null) {
	            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	            pageRenderer.setBatteryLevel(level);
	        }			
		}
	};	

	public boolean miguReaderMode = false;
	
	@Override
	public void goToPage(int pageIdx, PageTurn turn) {
		Logger2.log(TAG, "go page:" + pageIdx);
		// Out-of-range indices are clamped rather than rejected, e.g. 7 in a five-page chapter
		// becomes 4; postInvalidate may be called off the UI thread, and the drawing itself
		// happens in onDraw.
		curPageIdx = clampPageIdx(pageIdx);
		postInvalidate();	
	}

	@Override
	public void refresh() {
		if (curChapter == null) {
			return;
		}
		postInvalidate();
	}	
	
	@Override
	public void relayout() {
		if (curChapter == null) {
			return;
		}
		// The old page count must be read before relayout replaces curChapter, since
		// scalePageIndex needs both counts.
		int preCount = curChapter.getPageCount();
		curChapter = PageLayout.getInstance().relayout(curChapter);
		curPageIdx = scalePageIndex(curPageIdx, preCount, curChapter.getPageCount());
		postInvalidate();
	}
	
	@Override
	public void openChapter(ChapterLayout chapter, int totalChapterNum) {
		if (chapter != null) {
			Logger2.log(TAG, "go new chapter:" + chapter.index);
		}
		// Only state is swapped here; nothing is redrawn, so the new chapter appears on the next
		// draw.
		this.curChapter = chapter;
		this.totalChapterNum = totalChapterNum;
		readerMode = ReaderMode.NORMAL;
	}	
	
	@Override
	public void unregisterBatteryReceiver() {
		// Must run only while the receiver is registered, because Context.unregisterReceiver
		// throws IllegalArgumentException for an unregistered receiver.
		getContext().unregisterReceiver(batteryReceiver);
	}
	
	@Override
	public boolean goNextPage() {
		if (curChapter == null) {
			return true;
		}
		
		// Forward turns are refused while a non-NORMAL mode is shown.
		if (readerMode != ReaderMode.NORMAL) {
			return false;
		}
		
		int nextPage = curPageIdx + 1;
		// At the last page the index stays unchanged and false is returned.
		if(isPageValid(nextPage)) {
			goToPage(nextPage, PageTurn.NEXT_PAGE);
			return true;
		}
		
		return false;
	}

	@Override
	public boolean goPrevPage() {
		if (curChapter == null) {
			return true;
		}
		
		int prePage = curPageIdx - 1;
		if(isPageValid(prePage)) {
			goToPage(prePage, PageTurn.PRE_PAGE);
			return true;
		}
		return false;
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
	public View getModeView() {
		return modeView;
	}

	@Override
	public ReaderMode getReaderMode() {
		return readerMode;
	}

	@Override
	public int getTotalChapterNum() {
		return totalChapterNum;
	}

	@Override
	public int getTotalPageNum() {
		// Requires an open chapter, because unlike the other getters this dereferences curChapter.
		return curChapter.getPageCount();
	}

	public PageView2(Context context) {
		super(context);
		init();
	}	
	
	/**
	 * Takes over a live reader: it copies that reader's position and mode, unregisters its battery
	 * receiver so only this view's receiver remains, and re-parents its mode view.
	 */
	public PageView2(Context context, PageReader reader) {
		super(context);
		init();
		curChapter = reader.getCurChapter();
		totalChapterNum = reader.getTotalChapterNum();
		curPageIdx = reader.getCurPageIdx();
		readerMode = reader.getReaderMode();
		modeView = reader.getModeView();
		reader.unregisterBatteryReceiver();
		if (modeView != null) {
			addModeView();
		}
	}
	
	public final int clampPageIdx(int page) {
		if (curChapter == null) {
			return 0;
		}
		
		if (page < 0) {
			return 0;
		}
		if (page >= curChapter.getPageCount()) {
			return curChapter.getPageCount() - 1;
		}
		
		return page;
	}	
	
	// Keeps the reading position proportional when the page count changes.
	public final int scalePageIndex(int index, int oldPage, int newPage) {
		// Shrinking truncates and growing rounds up: index 3 going from 10 pages to 4 gives 1.2,
		// stored as 1, while index 3 going from 4 pages to 10 gives 7.5, stored as 8.
		if (oldPage == newPage) {
			return index;
		}
		
		float ret = ((float)index * newPage / oldPage);
		if (oldPage > newPage){
			return (int)ret;
		}
		return (int)Math.ceil(ret);
	}

	public final boolean isPageValid(int pageNo) {
		if (curChapter == null) {
			return false;
		}

		if(pageNo < 0) {
			return false;
		}

		if(pageNo >= curChapter.getPageCount()) {
			return false;
		}		
		return true;
	}
	
	public OnPageChangedListener pageChangedListener;
	
	@Override
	public void setOnPageChangedListener(OnPageChangedListener listener) {
		pageChangedListener = listener;
	}	

	public final void init() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);

		pageRenderer = new PageRenderer(getResources());
		chapterManager = PageLayout.getInstance();
		touchHandler = new TouchHandler2(this);
		
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast at
	    // once, giving an initial level before any onReceive.
	    Intent batteryStatus = getContext().registerReceiver(batteryReceiver, ifilter);
	    if (batteryStatus != null) {
	    	int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    	pageRenderer.setBatteryLevel(level);
	    }
	    
	    // A ViewGroup such as FrameLayout skips onDraw by default; without this call no page would
	    // be drawn.
	    setWillNotDraw(false);
	}
	
	public final void addModeView() {
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The mode view sits a third of the display height from the top, e.g. 640 px on a 1920 px
		// display.
		params.topMargin = getContext()
				.getResources().getDisplayMetrics().heightPixels / 3;
		// A view may have only one parent, and addView throws if modeView is still attached to the
		// previous reader.
		if(modeView.getParent() != null) {
			((ViewGroup)(modeView.getParent())).removeView(modeView);
		}
		addView(modeView, params);
		modeView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (curChapter == null) {
			return;
		}
		
		if(modeView != null) {
			if ( readerMode != ReaderMode.NORMAL) {
				modeView.setVisibility(View.VISIBLE);
			} else {
				modeView.setVisibility(View.INVISIBLE);
			}
		}
		
		// overall progress: finished chapters plus the read share of the current one
		pageRenderer.setPercent((float) (curChapter.index * 100) / totalChapterNum
				+ (curPageIdx + 1) * 100.0F / curChapter.getPageCount()
				/ totalChapterNum);
		
		// With chapter index 2 of 10 and page 0 of 5, the percentage set above is 20 + 1 * 100 / 5
		// / 10 = 22. The page at curPageIdx is then drawn with the mode view and mode passed
		// along.
		pageRenderer.drawPage(canvas, curChapter.getPage(curPageIdx), modeView,
				readerMode);
		Logger2.log(TAG, "PAGE CHANGE:" + curPageIdx + " c:"
				+ curChapter.index);

		// The listener fires on every draw, including redraws from refresh, not only when the page
		// index changes.
		if (pageChangedListener != null) {
			pageChangedListener.onPageChanged(curChapter.index, curPageIdx);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		Logger2.log(TAG, String.format("change size w:%d h:%d to oldw:%d oldh:%d",
				w, h, oldw, oldh));
		// Equal sizes skip re-pagination entirely.
		if (w == oldw && h ==oldh) {
			return;
		}
		
		// The renderer size is set even when no chapter is open, so a chapter opened later draws
		// at the current size.
		pageRenderer.setSize(w, h);
		if (curChapter == null) {
			return;
		}

		int preCount = curChapter.getPageCount();
		curChapter = chapterManager.relayoutWithSize(curChapter, w, h);
		curPageIdx = scalePageIndex(curPageIdx, preCount, curChapter.getPageCount());
		postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each event goes to the touch handler, which always consumes it, so the view keeps
		// receiving the whole gesture after ACTION_DOWN.
		return touchHandler.onTouch(event);
	}	
	
	public MenuRequestListener menuRequestListener;
	
	@Override
	public void setMenuRequestListener(MenuRequestListener listener) {
		menuRequestListener = listener;
	}	

	public void setMiguReaderMode(boolean miguReaderMode) {
		this.miguReaderMode = miguReaderMode;
		
		pageRenderer.setShowExtra(miguReaderMode);
	}
	
	@Override
	public void setPageController(PageController controller) {
		this.pageController = controller;
	}
}
