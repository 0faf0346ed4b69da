/*
 * Opens a document node passed in by intent, resolves it to a locally stored book, and pages
 * through its chapters as plain text. onCreate hands the node to DocumentOpener. On success,
 * loadBook(int) checks the stored record and file, and reloadBook asks the LocalBookReader built
 * in createReaderController to open the book. showModel uses the book's import status to decide
 * whether to start a background catalog import, whose shared callback refreshes and resumes the
 * reader. showChapter lays out each delivered chapter and picks its starting page from
 * navigationAction; page turns, saved progress and bookmarks are all matched by text offsets
 * within the current chapter layout.
 */
package com.qihoo.browserreader.localreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.privelin.model.LocalBook;
import com.privelin.model.LocalBookMark;
import com.privelin.reader.BookBaseContentActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.dialog.ToastUtils;
import app.common.util.Analytics;
import app.common.util.Preconditions;
import app.log.LogHelper;
import app.localbook.ChapterBookmarkWindow;
import app.localbook.DocumentOpener;
import app.localbook.LocalBookDao;
import app.localbook.LocalBookImporter;
import app.localbook.LocalBookReader;
import app.localbook.LocalBookToolbarDialog;
import app.model.ChapterContent;
import app.model.EmptyModel;
import app.model.StubModel;
import app.reader.PageLayout;
import app.reader.Popup;
import app.reader.ReadSettings;
import app.reader.ReaderController;
import app.reader.state.PageReader;
import app.reader.source.SourceManager;
import com.calladex.log.Logger2;

import java.io.File;
import java.util.List;

public class LocalBookContentActivity extends BookBaseContentActivity implements View.OnClickListener, ChapterBookmarkWindow.Listener {
    /**
     * Extra keys shared by launch and onCreate; onCreate reads the space type with
     * Integer.MIN_VALUE as the default, so an intent without it fails the precondition check.
     */
    private static final String INTENT_NODE = "INTENT_NODE";
    private static final String INTENT_SPACE_TYPE = "extras.SPACE_TYPE";

    public NodeModel bookNode;
    public int spaceType;

    /**
     * Null until createReaderController runs, which is why onPageChanged checks it before saving
     * progress.
     */
    public LocalBookReader contentController = null;
    public PageLayout chapterParser;
    /**
     * Set by loadBook(int) even when the id is negative, and reused by reloadBook to open the
     * book.
     */
    public int bookIndex;

    public LocalBookImporter catalogAnalyzer;
    /**
     * Set only when a bookmark in another chapter is chosen; showChapter reads it under
     * GO_TO_BOOKMARK once that chapter arrives.
     */
    public LocalBookMark pendingBookmark;
    /**
     * Built lazily by showChapterList and cleared in onSourceChanged, so the next request builds a
     * fresh window.
     */
    public ChapterBookmarkWindow chapterListPopup;
    /**
     * One listener instance is shared by every importer this activity starts, including the second
     * pass started from onSucceeded, so progress and finish events from any pass refresh the book.
     */
    public LocalBookImporter.ImportCallback analyzeListener = new LocalBookImporter.ImportCallback() {
        @Override
        public void onProgress() {
            contentController.refreshBook();
        }

        @Override
        public void onFinished() {
            contentController.refreshBook();
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onFailed(String reason) {
            hideMessage();
            Toast.makeText(LocalBookContentActivity.this, reason, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onSucceeded(boolean hasChpaters) {
            // Both branches refresh, resume reading and hide the loading message; only when
            // chapters were found is a further import pass started, and the no-chapter branch
            // posts its steps to the UI thread instead of running them inline.
            if (hasChpaters) {
                contentController.refreshBook();
                contentController.resumeReading();
                hideMessage();

                catalogAnalyzer = new LocalBookImporter();
                catalogAnalyzer.importInBackground(contentController.getBook(), analyzeListener);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentController.refreshBook();
                        contentController.resumeReading();
                        hideMessage();
                    }
                });
            }
        }
    };

    /**
     * launch always sets both extras, so the precondition in onCreate only fires for intents built
     * elsewhere.
     */
    public static void launch(Context context, NodeModel bookNode, int spaceType) {
        Intent intent = new Intent(context, LocalBookContentActivity.class);
        intent.putExtra(INTENT_NODE, bookNode);
        intent.putExtra(INTENT_SPACE_TYPE, spaceType);
        context.startActivity(intent);
    }

    @Override
    public ReaderController createReaderController() {
        contentController = new LocalBookReader();
        return contentController;
    }

    @Override
    public void onPageChanged(int chapterIndex, int curPage) {
        super.onPageChanged(chapterIndex, curPage);

        if (contentController == null) return;
        // Progress is computed from the page view's current state, so it must run after
        // super.onPageChanged has moved the view.
        double progress = getReadingProgress();
        contentController.saveProgress(chapterIndex, curPage, progress);
    }

    /**
     * 通过章节和当前在章节内的页数，计算阅读进度
     */
    public final double getReadingProgress() {
        PageLayout.ChapterLayout chapter = pageView.getCurChapter();

        PageLayout.Page page = chapter.getPage(pageView.getCurPageIdx());
        PageLayout.Line[] lines = chapter.lines;
        int endPos = lines[page.endLineIndex - 1].endOffset;
        int startPos = lines[0].startOffset;

        int curChapterEndPos = lines[lines.length - 1].endOffset;
        double percent = (double) (endPos - startPos) / (double) (curChapterEndPos - startPos);
        int numChapters = 100;
        if (contentController.getChapters() != null) {
            numChapters = contentController.getChapters().size();
        }
        double pos = (double)contentController.getCurrentChapter() + percent;
        return pos / (double)numChapters;
    }

    @Override
    public void loadBook() {
        setContentView(R.layout.activity_content);
        chapterParser = PageLayout.getInstance();
        chapterParser.setTextOnly(true);
        initViews();
    }

    /**
     * Returns true only when a record exists for the id and its file is still on disk. Otherwise
     * the record is deleted and, when the record was found, the title shows the book name with a
     * not-found message. Any exception is logged and yields false.
     */
    public final boolean loadBook(int bookId) {
        try {
            this.bookIndex = bookId;
            if (bookId < 0) return false;

            LocalBookDao dao = LocalBookDao.getInstance();
            LocalBook book = dao.queryBookById(bookIndex);
            if (book != null && new File(book.getBookPath()).exists()) return true;
            dao.deleteBook(book);
            if (book != null) {
                String message = "<" + book.getBname() + ">" + getString(R.string.message_file_not_exists);
                setTitle(message);
            }
            return false;
        } catch (Throwable t) {
            Logger2.error("LocalBookContentActivity", t.getMessage());
        }
        return false;
    }

    @Override
    public Popup createToolBar() {
        return new LocalBookToolbarDialog(this);
    }

    public final void showChapterList() {
        // Repeated calls reuse the existing window until onSourceChanged clears it.
        if (chapterListPopup != null) return;
        chapterListPopup = new ChapterBookmarkWindow(this, rootView, -1, displayMetrics.heightPixels, readerController);
        chapterListPopup.setListener(this);
    }

    @Override
    public void onChapterSelected(int chapterIdx) {
        readerController.loadChapter(chapterIdx);
    }

    @Override
    public void showChapter(EmptyModel model, ChapterContent data, int cid) {
        hideMessage();
        if (data == null) return;
        PageLayout.ChapterLayout chapter = chapterParser.layoutChapter(data, contentController.getCurrentChapter());
        pageView.openChapter(chapter, contentController.getTotalChapterNum());

        int curPageIndex = 0;
        switch (navigationAction) {
            // Reached when paging backward across a chapter boundary, so the previous chapter
            // opens on its last page.
            case GO_TO_LAST_PAGE:
                curPageIndex = pageView.getTotalPageNum() - 1;
                break;
            case GO_TO_BOOKMARK:
                if (pendingBookmark != null) {
                    curPageIndex = findChapterIndex(chapter, pendingBookmark.getStartOffset());
                }
                break;
            case GO_TO_ANOTHER_SOURCE:
            // The first load and a source change restore the page index stored on the book, with
            // negative values clamped to 0.
            case FIRST_LOAD:
                int pageIndex = 0;
                LocalBook book = contentController.getBook();
                pageIndex = book.getPageIndex();
                if (pageIndex < 0) pageIndex = 0;
                curPageIndex = pageIndex;
                break;
            // Other actions, such as moving forward into a new chapter, start at page 0.
            default:
                break;
        }

        // jumpToPage reads the same navigationAction to choose the turn direction.
        jumpToPage(curPageIndex);

        if (toolBar != null) {
            toolBar.setProgress2(chapter.index);
        }
    }

    public final int findChapterIndex(PageLayout.ChapterLayout curChapter, long startPos) {
        int curPageIndex = 0;
        if (curChapter == null) return curPageIndex;
        PageLayout.Line[] lines = curChapter.lines;
        List<PageLayout.Page> pages = curChapter.pages;
        if (lines == null || pages == null) return curPageIndex;

        //搜索到对应bookmark位置所对应的行
        int pageStartLine = 0;
        for (int i = 0; i < lines.length; i ++) {
            if (startPos >= lines[i].startOffset && startPos < lines[i].endOffset) {
                pageStartLine = i;
                break;
            }
        }

        //搜索到该chapter中，对应startPos所对应的page
        for (int i = 0; i < pages.size(); i ++) {
            if (pageStartLine >= pages.get(i).startLineIndex && pageStartLine < pages.get(i).endLineIndex) {
                curPageIndex = i;
                break;
            }
        }
        return curPageIndex;
    }

    @Override
    public void showDirectory() {
        boolean nightTheme = ReadSettings.getInstance().isNightTheme();
        ReadSettings.getInstance().setNightTheme(!nightTheme);
        onSourceChanged(getSourceManager().getCurrentSource());
    }

    /**
     * Backward moves use PRE_PAGE and forward moves use NEXT_PAGE; every other action jumps
     * directly.
     */
    public void jumpToPage(int pageIndex) {
        PageReader.PageTurn pageTurn = PageReader.PageTurn.JUMP_PAGE;
        if (navigationAction == NavigationAction.GO_TO_LAST_PAGE) {
            pageTurn = PageReader.PageTurn.PRE_PAGE;
        } else if (navigationAction == NavigationAction.GO_TO_NEXT_PAGE) {
            pageTurn = PageReader.PageTurn.NEXT_PAGE;
        }
        pageView.goToPage(pageIndex, pageTurn);
    }

    public void reloadBook() {
        showMessageView();
        // FIRST_LOAD must be set before opening so that showChapter restores the saved page index.
        navigationAction = NavigationAction.FIRST_LOAD;
        ((LocalBookReader)readerController).openBook(bookIndex);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.retry_btn){
            readerController.save();
        }
    }

    /**
     * Reads the text of the page's first line. On a chapter's first page, when that line contains
     * the chapter title and the page has another line, the second line is used instead. Progress
     * follows the same chapter-plus-fraction formula as getReadingProgress, but measured at that
     * line's start offset. The offset, text and progress go to updateProgress, and the method
     * returns true whenever a chapter is open.
     */
    @Override
    public boolean isFullScreen() {
        PageLayout.ChapterLayout curChapter = pageView.getCurChapter();
        if (curChapter == null) return false;

        PageLayout.Page page = curChapter.getPage(pageView.getCurPageIdx());
        PageLayout.Line[] lines = curChapter.lines;
        int startPos = lines[page.startLineIndex].startOffset;
        int endPos = lines[page.startLineIndex].endOffset;
        String pageText = curChapter.text.subSequence(startPos, endPos).toString().trim();
        if (pageView.getCurPageIdx() == 0 && pageText.contains(contentController.getCurrentChapter2().getTitle())) {
            if (page.startLineIndex + 1 < page.endLineIndex) {
                startPos = lines[page.startLineIndex + 1].startOffset;
                endPos = lines[page.startLineIndex + 1].endOffset;
                pageText = curChapter.text.subSequence(startPos, endPos).toString().trim();
            }
        }

        int curChapterStartPos = lines[0].startOffset;
        int curChapterEndPos = lines[lines.length - 1].endOffset;
        double percent = (double) (startPos - curChapterStartPos) / (double) (curChapterEndPos - curChapterStartPos);
        int numChapters = 100;
        if (contentController.getChapters() != null) {
            numChapters = contentController.getChapters().size();
        }
        double pos = (double)contentController.getCurrentChapter() + percent;
        double progress = pos / (double)numChapters;

        readerController.updateProgress(startPos, pageText, progress);
        return true;
    }

    @Override
    public String getBookPath() {
        return contentController.getBook().getBookPath();
    }

    @Override
    public String getBookName() {
        return contentController.getBook().getBname();
    }

    @Override
    public NodeModel getDisplayOptions() {
        return bookNode;
    }

    @Override
    public LocalBookMark getBookmark() {
        if (pageView.getCurChapter() == null) return null;
        PageLayout.Line[] lines = pageView.getCurChapter().lines;
        PageLayout.Page page = pageView.getCurChapter().pages.get(pageView.getCurPageIdx());
        int startOffset = lines[page.startLineIndex].startOffset;
        int endOffset = lines[page.endLineIndex - 1].endOffset;

        List<LocalBookMark> bookmarks = readerController.getBookmarks();
        if (bookmarks == null) return null;
        for (LocalBookMark bookMark : bookmarks) {
            if (bookMark.getStartOffset() >= startOffset && bookMark.getStartOffset() < endOffset && bookMark.getCidx() == readerController.getCurrentChapter()) {
                return bookMark;
            }
        }
        return null;
    }

    @Override
    public void nextPage() {
        // The action is set before turning, so that if the view cannot advance and the next
        // chapter is fetched, showChapter opens it at page 0 with a forward turn.
        navigationAction = NavigationAction.GO_TO_NEXT_PAGE;

        if (!pageView.goNextPage()) {
            contentController.tryGetNextChapter();
        }
    }

    @Override
    public void prevPage() {
        // Marking the move as backward makes a fetched previous chapter open on its last page.
        navigationAction = NavigationAction.GO_TO_LAST_PAGE;

        if (!pageView.goPrevPage()) {
            contentController.tryGetPreChapter();
        }
    }

    @Override
    public void showModel(StubModel model) {
        if (contentController.getBook() == null) return;
        switch (contentController.getBook().getImportStatus()) {
            case 0:
                if (contentController.getBook().getTotalChapter() == 0) {
                    catalogAnalyzer = new LocalBookImporter();
                    catalogAnalyzer.importInBackground(contentController.getBook(), analyzeListener);
                    LogHelper.debugWithTag(getClass().getName(), "analyze catalog show waiting");
                    showMessageResource(R.string.message_handle_chapters);
                } else {
                    contentController.resumeReading();
                }
                break;
            case 1:
                catalogAnalyzer = new LocalBookImporter();
                catalogAnalyzer.importInBackground(contentController.getBook(), analyzeListener);
                contentController.resumeReading();
                LogHelper.debugWithTag(getClass().getName(), "analyze catalog and load content");
                break;
            case 2:
                catalogAnalyzer = new LocalBookImporter();
                catalogAnalyzer.importInBackground(contentController.getBook(), analyzeListener);
                LogHelper.debugWithTag(getClass().getName(), "analyze catalog show waiting");
                showMessageResource(R.string.message_handle_chapters);
                break;
            default:
                break;
        }

    }

    /**
     * Looks up views from activity_content, so it must run after setContentView in loadBook().
     */
    public final void initViews() {
        rootView = (ViewGroup) findViewById(R.id.layout_content);
        pageContainer = (FrameLayout) findViewById(R.id.view_reader);
        messageView = findViewById(R.id.loading);
        messageText = (TextView) findViewById(R.id.loading_msg);
        if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
            String text = hintText.getText().toString();
        }

        hintView = findViewById(R.id.retry);
        hintText = (TextView) findViewById(R.id.error_text);
    }

    @Override
    public boolean onSourceChanged(SourceManager.ReadSource source) {
        // The chapter window is dropped after the base handling so that the next showChapterList
        // builds one against the new source.
        super.onSourceChanged(source);
        chapterListPopup = null;
        return true;
    }

    @Override
    public void refreshMarks() {
        navigationAction = NavigationAction.GO_TO_CHAPTER_LIST;
        // showChapterList guarantees the window exists before show2 is called on it.
        showChapterList();
        chapterListPopup.show2();
    }

    @Override
    public int getChapterIndex() {
        return spaceType;
    }

    @Override
    public void removeBookmark(LocalBookMark bookmark) {
        readerController.removeBookmark(bookmark);
    }

    @Override
    public void onBookmarkSelected(LocalBookMark bookmark) {
        if (bookmark.getCidx() == readerController.getCurrentChapter()) {
            PageLayout.ChapterLayout curChapter = pageView.getCurChapter();
            int pageIdx = findChapterIndex(curChapter, bookmark.getStartOffset());
            jumpToPage(pageIdx);
        } else {
            navigationAction = NavigationAction.GO_TO_BOOKMARK;
            pendingBookmark = bookmark;
            readerController.loadChapter(bookmark.getCidx());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent(this, "preview.text_epub");
        showMessageView();
        bookNode = (NodeModel) getIntent().getSerializableExtra(INTENT_NODE);
        spaceType = getIntent().getIntExtra(INTENT_SPACE_TYPE, Integer.MIN_VALUE);
        Preconditions.checkState(spaceType != Integer.MIN_VALUE, "space type must be set");
        DocumentOpener.openWithCellularWarning(this, spaceType, bookNode, new DocumentOpener.OpenCallback() {
            @Override
            public void onFail() {
                // The activity finishes first, and the toast then depends on whether the network
                // type reads "disconnected".
                LocalBookContentActivity.this.finish();
                if (NetworkMonitor.currentNetworkType().equals("disconnected")) {
                    ToastUtils.showErrorRes(LocalBookContentActivity.this, R.string.network_disabled);
                    return;
                }
                ToastUtils.showErrorText(LocalBookContentActivity.this, "打开失败");
            }

            @Override
            public void onSuccess(int localBookId) {
                LocalBookContentActivity.this.hideMessage();
                // canOpenBook records the id in bookIndex before reloadBook uses it; a failed
                // check shows an error and closes the screen.
                if (canOpenBook(LocalBookContentActivity.this, localBookId)) {
                    reloadBook();
                } else {
                    ToastUtils.showErrorRes(LocalBookContentActivity.this, R.string.message_localbook_open_error);
                    finish();
                }
            }
        });
    }

    /**
     * Static accessors expose the controller, importer and listener fields to outside callers;
     * setCatalogAnalyzer returns the importer it stores.
     */
    public static LocalBookReader getContentController(LocalBookContentActivity activity) {
        return activity.contentController;
    }

    public static LocalBookImporter getCatalogAnalyzer(LocalBookContentActivity activity) {
        return activity.catalogAnalyzer;
    }

    public static LocalBookImporter.ImportCallback getAnalyzeListener(LocalBookContentActivity activity) {
        return activity.analyzeListener;
    }

    public static LocalBookImporter setCatalogAnalyzer(LocalBookContentActivity activity, LocalBookImporter analyzer) {
        activity.catalogAnalyzer = analyzer;
        return analyzer;
    }

    /**
     * Delegates to loadBook(int), so it has the same side effects: it stores bookIndex and may
     * delete a stale record.
     */
    public static boolean canOpenBook(LocalBookContentActivity activity, int bookId) {
        return activity.loadBook(bookId);
    }
}
