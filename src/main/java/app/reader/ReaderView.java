/*
 * Contract for the reader screen that a ReaderController drives: it exposes its controller,
 * current bookmark, chapter index, book path and name, and display options. It accepts calls to
 * show models, chapters, messages and the directory, toggle the menu, refresh bookmarks, react to
 * font size changes and finish.
 */
package app.reader;

import com.privelin.model.LocalBookMark;
import com.privelin.reader.BookBaseContentActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.model.ChapterContent;
import app.model.EmptyModel;
import app.model.StubModel;

public interface ReaderView {
    LocalBookMark getBookmark();

    ReaderController getController();

    void showModel(StubModel content);

    void showDirectory();

    void setTitle(String title);

    void showChapter(EmptyModel m, ChapterContent data,
                     int chapter_index);

    int getChapterIndex();

    NodeModel getDisplayOptions();

    void toggleMenu();

    void finish();

    void showMessageResource(int resourceId);

    void hideSettings();

    void removeBookmark(LocalBookMark mark);

    void refreshMarks();

    void refresh();

    boolean isFullScreen();

    void setListener(BookBaseContentActivity.NavigationAction na);

    void onFontSizeLevelChanged(int level);

    String getBookPath();

    String getBookName();
}
