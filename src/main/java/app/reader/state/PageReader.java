/*
 * Defines the contract between a page-reading view and its host. The host opens a chapter and asks
 * for page turns, relayouts and refreshes. The reader reports the shown page through
 * OnPageChangedListener and routes taps to MenuRequestListener or PageController. PageView2
 * implements it, and a new reader can take over an existing reader's state through these getters.
 */
package app.reader.state;

import android.view.View;
import app.reader.PageLayout.ChapterLayout;

public interface PageReader {
	
	public interface MenuRequestListener {
		boolean onMenuRequest(MenuItem menu);

		enum MenuItem {
			Menu,
			AUTO_REFRESH,
			AUTO_SPEEK,
			EXIT_AUTO_SPEEK,
			CHANGE_SOURCE,
			EXIT_CONTENT,
			JUMP,
		}	
	}
	
	public interface OnPageChangedListener {
		void onPageChanged(final int chapterNum, final int pageNum);
	}	
	
	enum ReaderMode {
		NORMAL,
		UN_LOGIN,
		UN_PAYED,
		TIME_UP,
		UN_LOGIN_MIGU,
		UN_PAYED_MIGU
	}		
	
	enum PageTurn {
		NEXT_PAGE,
		PRE_PAGE,
		JUMP_PAGE
	}	
	
	public interface PageController {
		void nextPage();
		void prevPage();
	}	
	
	public View getModeView();
	
	public ChapterLayout getCurChapter();
	
	public int getCurPageIdx();
	
	public ReaderMode getReaderMode();
	
	public int getTotalChapterNum();
	
	public int getTotalPageNum();
	
	public void goToPage(int pageIdx, PageTurn turn);
	
	public void relayout();
	
	public void refresh();
	
	public void openChapter(ChapterLayout chapter, int totalChapterNum);
	
	public void unregisterBatteryReceiver();
	
	/**
	 * In PageView2 both return false when the neighbouring page lies outside the current chapter.
	 */
	public boolean goNextPage();
	
	public boolean goPrevPage();
	
	public void setOnPageChangedListener(OnPageChangedListener listener);
	
	public void setMenuRequestListener(MenuRequestListener listener);
	
	public void setPageController(PageController controller);
}
