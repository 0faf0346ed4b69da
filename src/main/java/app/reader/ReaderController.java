/*
 * Contract for the reader's controller: it is handed a ReaderView, loads and reloads chapters by
 * index, reports chapter titles and counts, records progress with a title and ratio, seeks to a
 * position, lists chapters and bookmarks, removes bookmarks and saves state.
 */
package app.reader;

import com.privelin.model.LocalBookChapter;
import com.privelin.model.LocalBookMark;

import java.util.List;

public interface ReaderController {
    public void save();

    public void setView(ReaderView view);

    public String getChapterTitle(int index);

    public boolean loadChapter(int index);

    public void reload();

    public int getCurrentChapter();

    public boolean hasChapters();

    public int getTotalChapterNum();

    public boolean updateProgress(int progress, String title, double ratio);

    public boolean isLocalBook();

    public List<LocalBookMark> getBookmarks();

    public List<LocalBookChapter> getChapters();

    public void seek(int chapterNo, int chapterIndex);

    public boolean removeBookmark(LocalBookMark item1);

    public void tryGetNextChapter();

    public void tryGetPreChapter();
}
