/*
 * Implements ReaderController for books stored on the device. It loads a book row, its chapters
 * and its bookmarks through LocalBookDao on a background thread, then reads one chapter at a time
 * in an AsyncTask and passes the result to the ReaderView. Book type 1 reads separate unzipped
 * HTML chapter files and keeps only the body text. Other types memory-map a byte range of the
 * single book file and decode it with the book's charset. currentChapterIndex is shared by
 * navigation and reading and changes only when a chapter is actually read. setView must come
 * before openBook, and loadChapter relies on the chapter list that loadBook fills.
 */
package app.localbook;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.privelin.model.LocalBook;
import com.privelin.model.LocalBookChapter;
import com.privelin.model.LocalBookMark;

import app.common.util.ThreadUtils2;
import app.model.ChapterContent;
import app.model.StubModel;
import app.reader.ReaderController;
import app.reader.ReaderView;
import com.privelin.storage.AppFileStorage;
import app.ui.messaging.UiDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalBookReader implements ReaderController {

    private ReaderView view;
    protected LocalBook book;
    protected LocalBookDao dao;
    /**
     * Null until loadBook finds the book; loadChapter and ChapterLoadTask both check for that.
     */
    List<LocalBookChapter> chapters;
    List<LocalBookMark> bookmarks;
    /**
     * Index of the chapter last read successfully; next and previous navigation count from it.
     */
    private int currentChapterIndex = 0;
    protected int bookId;
    /**
     * Counts chapter files found missing while reading unzipped chapters; it decides when the
     * whole book is unzipped again.
     */
    private int lostChapterCount;


    /**
     * Loads the book on a background thread, then calls view.showModel on the UI thread, so the
     * view must already be set.
     */
    public void openBook(int bookId) {
        this.bookId = bookId;
        ThreadUtils2.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadBook(LocalBookReader.this.bookId);

                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showModel(null);
                    }
                });
            }
        });

        // The reset runs on the calling thread at once and does not wait for the background load.
        lostChapterCount = 0;
    }

    public StubModel getPageStyle() {
        return null;
    }

    @Override
    public void seek(int pager, int percent) {
    }

    /**
     * copyFrom refreshes the existing book object in place, so anything holding that reference
     * sees the stored values.
     */
    public void refreshBook() {
        if (book != null) {
            chapters = dao.queryChapters(book.getBid());
            book.copyFrom(dao.queryBookById(book.getBid()));
        }
    }

    @Override
    public void save() {
    }

    /**
     * Stores chapter index, page index and fractional progress on the book row; resumeReading
     * later reopens at that chapter index.
     */
    public void saveProgress(int currentChapterIndex, int currentPageIndex, double progress) {

        book.setChapterIndex(currentChapterIndex);
        book.setPageIndex(currentPageIndex);
        book.setProgress(progress);

        dao.updateBook(book);

    }

    public void updateLastReadTime() {
        book.setLastReadTime(new Date(System.currentTimeMillis()));
        dao.updateBook(book);
    }

    @Override
    public void reload() {
    }

    @Override
    public void setView(ReaderView view) {
        this.view = view;
    }

    @Override
    public String getChapterTitle(int chapterIndex) {
        // Returns "" before chapters are loaded; an out-of-range index still throws.
        return chapters != null ? chapters.get(chapterIndex).getTitle() : "";
    }

    @Override
    public boolean loadChapter(int chapterIndex) {
        // A negative index, e.g. asking for the previous chapter from chapter 0, shows the
        // no-previous-page message and reads nothing.
        if (chapterIndex < 0) {
            view.showMessageResource(R.string.message_no_more_previous_page);
            return false;
        }

        // With 12 chapters, index 12 shows "no more next page" when import status is 0; any other
        // status means chapters are still being imported. When chapters is null this check is
        // skipped and the task simply returns null.
        if (chapters != null && chapterIndex >= chapters.size()) {
            // import status 0: all chapters have been imported
            if (book.getImportStatus() == 0) {
                view.showMessageResource(R.string.message_no_more_next_page);
            } else {
                view.showMessageResource(R.string.message_handle_next_chapters_not_done);
            }
            return false;
        }

        // Returns true once the task is started, not once the chapter is read; the result reaches
        // the view in onPostExecute.
        new ChapterLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chapterIndex);
        return true;
    }

    @Override
    public void tryGetNextChapter() {
        loadChapter(currentChapterIndex + 1);
    }

    @Override
    public void tryGetPreChapter() {
        loadChapter(currentChapterIndex - 1);
    }

    @Override
    public int getCurrentChapter() {
        return currentChapterIndex;
    }

    @Override
    public boolean isLocalBook() {
        return loadChapter(currentChapterIndex - 1);
    }

    /**
     * Assumes loadBook has already filled chapters.
     */
    @Override
    public int getTotalChapterNum() {
        return chapters.size();
    }

    /**
     * Adds a new bookmark at the given offset in the current chapter, storing the book id as a
     * string, then reloads the list so getBookmarks reflects it; it always returns true.
     */
    @Override
    public boolean updateProgress(int offset, String text, double progress) {
        LocalBookMark mark = new LocalBookMark();
        mark.setBid(book.getBid() + "");
        mark.setCidx(currentChapterIndex);
        mark.setStartOffset(offset);
        mark.setContent(text);
        mark.setAddtimestamp(new Date());
        mark.setProgress(progress);
        dao.insertMark(mark);
        bookmarks = dao.queryMarks(book.getBid());
        return true;

    }

    @Override
    public boolean hasChapters() {
        return loadChapter(currentChapterIndex + 1);
    }

    @Override
    public List<LocalBookMark> getBookmarks() {
        return bookmarks;
    }

    @Override
    public List<LocalBookChapter> getChapters() {
        return chapters;
    }

    @Override
    public boolean removeBookmark(LocalBookMark mark) {
        // Reloads the list after deleting so the cached bookmarks match the database.
        dao.deleteMark(mark);
        bookmarks = dao.queryMarks(book.getBid());
        return true;
    }

    /**
     * Runs the chapter read off the UI thread and returns null when the book or chapters are not
     * loaded or the book file is missing.
     */
    public class ChapterLoadTask extends AsyncTask<Integer, Void, ChapterContent> {
        @Override
        protected ChapterContent doInBackground(Integer... chapterIndex) {

            if (book == null || chapters == null) return null;
            File file = new File(book.getBookPath());
            if (!file.exists()) return null;

            ChapterContent content = null;
            // book type 1: epub, read from the unzipped chapter files
            if (book.getBookType() == 1) {
                try {
                    content = readChapterText(chapterIndex[0], null);
                } catch (Exception e) {
                    // The toast is shown only when the failure coincides with the book file having
                    // vanished; other failures are only printed.
                    if (!new File(book.getBookPath()).exists()) {
                        UiDispatcher.getInstance().send(UiDispatcher.MessageType.SHOWTOAST, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getInstance(), R.string.message_file_not_exists, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    e.printStackTrace();
                }
            } else {
                try {
                    content = readChapterBytes(chapterIndex[0], null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return content;
        }

        @Override
        protected void onPostExecute(ChapterContent content) {

            // A null result still reaches showChapter, with the title set to "error" first.
            if (content == null) {
                view.setTitle("error");
            }

            view.showChapter(null, content, 0);
        }
    }

    /**
     * Reopens the saved chapter index and falls back to chapter 0 when the stored index is
     * negative.
     */
    public void resumeReading() {

        if (book == null) return;
        int index = book.getChapterIndex();

        if (index >= 0) {
            loadChapter(index);
        } else {
            loadChapter(0);
        }
    }

    private ChapterContent readChapterText(int chapterIndex, ChapterContent content) throws IOException {

        final File epubFile = new File(book.getUnZipPath());

        // The re-unzip is posted to the UI dispatcher and not awaited, so this read continues and
        // relies on the single chapter extraction below.
        if (!epubFile.exists()) {
            Log.e("LocalBookContentTask", "epubFile lost");
            UiDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String targetDirStr = AppFileStorage.getInstance().getUnzipRootPath() + getBook().getBname();
                    try {
                        LocalBookUtils.unzipRecursive(getBook().getBookPath(), targetDirStr);
                        Log.e("LocalBookContentTask", "reUnzip epubFile success for not exist");
                    } catch (IOException e) {
                        Log.e("LocalBookContentTask", "reUnzip epubFile failed", e);
                    }

                }
            });

        }

        final LocalBookChapter chapter = chapters.get(chapterIndex);
        final File chapterFile = new File(chapter.getPath());


        if (!chapterFile.exists()) {
            // 重新解压到指定目录目录 可能要显示提示
            final String unzipDir = AppFileStorage.getInstance().getUnzipRootPath() + book.getBname();
            // Extracts just this chapter from the book archive before reading it, so the read
            // below can find the file.
            LocalBookUtils.extractEntry(book.getBookPath(), chapter.getPath(), unzipDir);

            lostChapterCount++;
            Log.e("LocalBookContentTask", "chapterFile lost. mLostChapters:" + lostChapterCount);

            // too many lost chapters: unzip the whole book again
            if ((lostChapterCount > 5 && book.getImportStatus() == 1) || (lostChapterCount > 3 && book.getImportStatus() == 0)) {
                UiDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LocalBookUtils.unzipRecursive(getBook().getBookPath(), unzipDir);
                            Log.e("LocalBookContentTask", "reUnzip epubFile success for lost a lot");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        }

        // Length is taken after the extraction attempt, so it covers a freshly extracted file.
        long size = chapterFile.length();

        RandomAccessFile chapterRaf = new RandomAccessFile(chapterFile, "r");
        FileChannel channel = chapterRaf.getChannel();
        MappedByteBuffer buffer;
        try {
            // A mapped buffer stays valid after its channel is closed, so closing the file in
            // finally does not affect the decode below.
            buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } finally {
            chapterRaf.close();
        }
        if (buffer != null) {
            String charset = LocalBookUtils.detectEncoding(chapterFile);

            Log.e("LocalBookContentManager", "path: " + chapter.getPath() + " charset:" + charset);

            CharBuffer charBuffer = Charset.forName(charset).decode(buffer);
            StringBuilder stringBuilder = new StringBuilder();
            // 直接匹配提取body的内容
            String html = charBuffer.toString();
            // Group 2 is the text between the opening body tag and the closing body tag; without a
            // body element a fixed placeholder message is used instead.
            Pattern pattern = Pattern.compile("([\\s\\S]*)<body.*?>([\\s\\S]*)</body>([\\s\\S]*)");
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                stringBuilder.append(matcher.group(2));
            } else {
                stringBuilder.append("该章节没有解析到内容...");
            }

            // Content is only built when a view is attached; otherwise null is returned even
            // though the chapter index still advances.
            if (view != null) {
                content = new ChapterContent();
                content.title = chapter.getTitle();
                content.content = LocalBookUtils.htmlToText(stringBuilder.toString());
                content.filePath = chapter.getPath();
            }

            currentChapterIndex = chapterIndex;
        }


        // The read time is saved even when nothing was decoded.
        updateLastReadTime();

        return content;
    }

    private ChapterContent readChapterBytes(int chapterIndex, ChapterContent content) throws IOException {
        // An index at or past the end of the chapter list yields null content but still updates
        // the last read time.
        if (chapterIndex < chapters.size()) {

            long startPos = chapters.get(chapterIndex).getStartOffset();
            long size = chapters.get(chapterIndex).getLength();

            // UTF－16编码中，两个字节组成一个代码单元
            // 起始位置和长度为奇数时向下取整为偶数
            if (book.getCharset().contains("UTF-16")) {

                if (startPos % 2 != 0) {
                    startPos = startPos - 1;
                }
                if (size % 2 != 0) {
                    size = size - 1L;
                }
            }

            RandomAccessFile chapterContentFile = new RandomAccessFile(book.getBookPath(), "r");
            MappedByteBuffer buffer;
            try {
                // Maps only this chapter's byte range, so a large book is never read whole.
                buffer = chapterContentFile.getChannel().map(FileChannel.MapMode.READ_ONLY, startPos, size);
            } finally {
                chapterContentFile.close();
            }
            if (buffer != null) {
                CharBuffer charBuffer = Charset.forName(book.getCharset()).decode(buffer);
                currentChapterIndex = chapterIndex;
                if (view != null) {
                    content = new ChapterContent();
                    content.title = chapters.get(chapterIndex).getTitle();
                    content.content = charBuffer.toString();
                }
            }
        }
        updateLastReadTime();

        return content;
    }


    /**
     * When no book matches, chapters and bookmarks keep their previous values.
     */
    protected void loadBook(int bookId) {
        this.bookId = bookId;
        dao = LocalBookDao.getInstance();
        book = dao.queryBookById(this.bookId);
        if (book != null) {
            chapters = dao.queryChapters(book.getBid());
            bookmarks = dao.queryMarks(book.getBid());
        }
    }

    public LocalBookChapter getCurrentChapter2() {
        // Throws when chapters is null or the current index is outside the list.
        return chapters.get(currentChapterIndex);
    }

    public LocalBook getBook() {
        return book;
    }
}
