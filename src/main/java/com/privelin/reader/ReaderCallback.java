/*
 * Callbacks from the reader menu and controller to the reading screen: chapter list and content
 * delivery, page changes, bookmarks, messages, loading state, font size and lifecycle hooks.
 * ReadMenu.setListener and ReaderController.setListener each take an implementation.
 */
package com.privelin.reader;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.privelin.model.Book;
import com.privelin.model.LocalBookMark;

public interface ReaderCallback {
    void onPause2();
    ReaderController getReaderController();
    void setChapterList(Book.ChapterList chapterList);
    void setChapterContent(Book.ChapterMeta chapterMeta, Book.ChapterContent chapterContent, int offset);
    void onChangePage(BookBaseContentActivity.ChangePageEvent changePageEvent);
    void addBookMark(LocalBookMark localBookMark);
    void showMessage(String msg);
    void showToastRes(int id);
    void setFontSize(int fontSizeProgress);
    void finish();
    void onResume2();
    LocalBookMark getCurrentBookMark();
    boolean isLoading();
    void hideLoading();
    NodeModel getCurrentNode();
    int getCurrentPage();
    void refresh();
    void onDestroy2();
}
