/*
 * Turns raw touch events on a PageView2 into page turns or a menu request. onTouch records the
 * down point and marks a drag once movement passes the system touch slop. On release it either
 * turns by drag direction or, for a short tap, picks an action by screen region. Results go
 * through the view's pageController and menuRequestListener fields, and nothing happens while
 * those are null.
 */
package app.reader.state;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import app.common.util.ScreenUtil;

public class TouchHandler2 {

	public int downX;
	public int downY;
	
	public int touchSlopSquared;
	public boolean moving;
	public PageView2 readerView;
	
	public TouchHandler2(PageView2 readerView) {
		this.readerView = readerView;
		int touchSlop = ViewConfiguration.get(readerView.getContext())
				.getScaledTouchSlop();
		// Squared once so the tap test compares squared distances without a square root, e.g. a
		// slop of 8 px gives 64.
		touchSlopSquared = touchSlop * touchSlop;
	}
	
	public final void turnPageByTouch(int endX, int endY) {
		if (readerView.pageController == null) {
			return;
		}
		// Only horizontal direction counts: a rightward drag goes back, and any other release,
		// including no horizontal change, goes forward.
		if (endX > downX) {
			readerView.pageController.prevPage();
		} else {
			readerView.pageController.nextPage();
		}
	}
	
	// Top and left areas turn back, bottom and right areas turn forward, the center opens the menu.
	public final void handleTap(MotionEvent event) {
		// On a 1080 by 1920 screen reHeight is 384 and reWidth is 360, so the area left for the
		// menu spans roughly x 360 to 720 and y 384 to 1535; Rect.contains excludes the right and
		// bottom edges.
		int height = ScreenUtil.getScreenHeight();
		int width = ScreenUtil.getScreenWidth();
		int reHeight = height / 5;
		int reWidth = width/3;
		
		Rect rectPre = new Rect(0, 0, reWidth * 2, reHeight);
		final Rect rectPre1 = new Rect(0, reHeight + 1, reWidth, height);
		Rect rectNext = new Rect(reWidth + 1, height - reHeight, width, height);
		Rect rectNext1 = new Rect(reWidth * 2 + 1, 0, width, height - reHeight + 1);
		
		int testX = (int) event.getX();
		int testY = (int) event.getY();
		
		if (rectPre.contains(testX, testY) || rectPre1.contains(testX, testY)) {
			if (readerView.pageController != null) {
				readerView.pageController.prevPage();
			}
		} else if (rectNext.contains(testX, testY) || rectNext1.contains(testX, testY)) {
			if (readerView.pageController != null) {
				readerView.pageController.nextPage();
			}
		} else if (readerView.menuRequestListener != null) {
			readerView.menuRequestListener.onMenuRequest(PageReader.MenuRequestListener.MenuItem.Menu);
		}
	}
	
	public boolean onTouch(MotionEvent event) {
		int action = event.getActionMasked();
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			moving = false;
			break;
			
		case MotionEvent.ACTION_MOVE:
			int touchSlop = ViewConfiguration.get(readerView.getContext())
					.getScaledTouchSlop();
			boolean diff = Math.abs(downX - x) > touchSlop
					| Math.abs(downY - y) > touchSlop;
			// The drag flag is set once per gesture. onDragStart receives the down point, and
			// later moves go to onMove.
			if (!moving && diff) {
				moving = true;
				onDragStart(downX, downY);
			} else if (moving) {
				onMove(x, y);
			}
			break;

		case MotionEvent.ACTION_UP:
			// A drag turns the page. Without one, a tap counts only if the release lies within the
			// slop radius of the down point, so small movement that never set moving still
			// triggers nothing beyond that radius.
			if (moving) {
				turnPageByTouch(x, y);
			} else if(!moving
					&& ((x - downX) * (x - downX) + (y - downY) * (y - downY) < touchSlopSquared)) {
				handleTap(event);
			}
			moving = false;
			break;
		}
		
		return true;
	}

	public final void onDragStart(int x, int y) {
		
	}
	
	public final void onMove(int x, int y) {
		
	}	
}
