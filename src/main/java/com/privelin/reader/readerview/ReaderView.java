/*
 * Declares what a reader page view offers: chapter and page navigation, listeners for page
 * changes, menu requests and page control, resource release, and the reader modes and page-turn
 * event types its implementations share.
 */
package com.privelin.reader.readerview;

import android.view.View;

import com.privelin.reader.ChapterPageFactory;

public interface ReaderView {

	void goToPage(int targetPage, EventType event);
	
	void setChapter(ChapterPageFactory.Chapter chapter, int chapterTotal);
	
	/**
	 * In HorizontalReaderView, true means the turn was handled or no chapter is loaded, and false
	 * means no page remains in that direction.
	 */
	boolean nextPage();

	boolean prevPage();

	int getCurPageIdx();

	ChapterPageFactory.Chapter getCurChapter();

	int getTotalPageNum();

	int getTotalChapterNum();

	void release();

	void setOnPageChangedListener(OnPageChangedListener listener);

	void setMenuRequestListener(OnMenuRequestListener listener);

	void setPageController(PageController controller);

	void refresh();

	void reloadChapter();
	
	/**
	 * HorizontalReaderView.goToPage animates NEXT_PAGE and PRE_PAGE and treats any other value as
	 * a jump without animation.
	 */
	static enum EventType {
		NEXT_PAGE, PRE_PAGE, JUMP_PAGE
	}
	
	/**
	 * Any value other than NORMAL stops forward turns in HorizontalReaderView and shows the mode
	 * view.
	 */
	static enum ReaderMode {
		NORMAL, UN_LOGIN,  UN_PAYED,  TIME_UP, UN_LOGIN_MIGU, UN_PAYED_MIGU
	}
	
	static interface OnPageChangedListener {
		public void onPageChanged(int chapterIdx, int pageIdx);
	}
	
	static interface PageController {
		public void goNext();

		public void goPrevious();
	}
	
	static interface OnMenuRequestListener {
		enum MenuPannelType {
			Menu, AUTO_REFRESH, AUTO_SPEEK, EXIT_AUTO_SPEEK, CHANGE_SOURCE, EXIT_CONTENT, JUMP
		}

		public boolean onMenuRequest(MenuPannelType type);
	}

	ReaderMode getReaderMode();

	View getModeView();
}
