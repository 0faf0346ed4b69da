/*
 * Supplies a book's chapters, bookmarks and saved progress to the reader, answers whether a next
 * or previous chapter exists and takes the page size; a ReaderCallback is registered through
 * setListener.
 */
package com.privelin.reader;

import com.privelin.model.LocalBookChapter;
import com.privelin.model.LocalBookMark;

import java.util.List;

public interface ReaderController {

    void close();

    List<LocalBookChapter> getChapters();

    int getCurrentChapter();

    String getChapterTitle(int chapterOffset);

    boolean saveProgress(int chapterOffset, String s, double percent);

    /**
     * 重新加载数据
     */
    void reload();

    boolean hasNext();

    boolean hasPrevious();

    List<LocalBookMark> getBookMarks();

    boolean hasBookMark(int chapterOffset);

    boolean removeBookMark(LocalBookMark localBookMark);

    void setListener(ReaderCallback readerCallback);

    void setPageSize(int screenWidth, int screenHeight);

    int getPageCount();
}
