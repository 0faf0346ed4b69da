package com.qihoo.browserreader.localreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.function.BooleanSupplier;

import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.manager.GlobalManager;
import cloud.valvovik.api.FileApiClient;
import app.account4.SignedIn;
import cloudserver.CloudServer;
import reader.toolbar.ReaderToolbarDialog;

/** Local book reader jobs, from a signed-in start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookJobsTest {
    CloudServer server;
    CloudServer.Account alice;
    SignedIn signedIn;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        alice = server.addUser("10001", "20001", "alice");
        signedIn = SignedIn.start(server, alice);
        assertTrue(GlobalManager.getInstance().isLoggedIn());
        // on wifi (transfers and previews on mobile data ask first), announced: the signed-in transfer managers start
        SignedIn.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        signedIn.close();   // with the screens the test opened
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // the clock moves too, so page-turn animations run to their end
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    NodeModel put(String path, byte[] content) throws Exception {
        server.putFile(alice, path, content);
        SignedIn.Answer<SyncResponse> list = new SignedIn.Answer<>();
        FileApiClient.getInstance().getNodeList(list, alice.qid, "/", "", "", false, 0, 100);
        for (NodeModel n : list.value().nodeList) if (path.equals(n.filePath)) return n;
        throw new AssertionError(path);
    }

    static String novel() {
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            sb.append("第").append(c).append("章 开始\n");
            for (int i = 0; i < 200; i++) sb.append("这是第").append(c).append("章的第").append(i).append("段文字。\n");
        }
        return sb.toString();
    }

    @Test
    public void aTextFileFromTheCloudOpensInTheReaderSplitIntoChapters() throws Exception {
        NodeModel book = put("/novel.txt", novel().getBytes(Charset.forName("GBK")));
        LocalBookContentActivity reader = open(book);
        assertEquals(3, reader.contentController.getTotalChapterNum());
        // the GBK bytes were read as GBK: the titles are the file's own
        assertEquals("第2章 开始", reader.contentController.getChapterTitle(1).trim());
    }

    @Test
    public void aTextWithoutChapterHeadingsIsSplitIntoNumberedParts() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 3000; i++) text.append("这是第").append(i).append("行文字。\n");
        LocalBookContentActivity reader = open(put("/plain.txt", text.toString().getBytes(Charset.forName("GBK"))));
        assertTrue(reader.contentController.getTotalChapterNum() > 1);
        assertEquals("Part 2", reader.contentController.getChapterTitle(1).trim());
    }

    @Test
    public void aDamagedEpubIsReportedAndTheReaderCloses() throws Exception {
        // an epub whose copy broke off inside its first entry
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("OEBPS/chapter1.xhtml"));
            out.write(novel().getBytes(Charset.forName("UTF-8")));
        }
        byte[] broken = java.util.Arrays.copyOf(zip.toByteArray(), zip.size() / 2);
        LocalBookContentActivity reader = SignedIn.open(LocalBookContentActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LocalBookContentActivity.class)
                        .putExtra("INTENT_NODE", put("/broken.epub", broken)).putExtra("extras.SPACE_TYPE", 1));
        waitFor(reader::isFinishing);
        assertEquals("该文件已损坏或被修改,无法打开", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    LocalBookContentActivity open(NodeModel book) throws Exception {
        LocalBookContentActivity reader = SignedIn.open(LocalBookContentActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LocalBookContentActivity.class)
                        .putExtra("INTENT_NODE", book).putExtra("extras.SPACE_TYPE", 1));
        waitFor(() -> reader.contentController != null && reader.pageView != null
                && reader.pageView.getCurChapter() != null);
        return reader;
    }

    @Test
    public void turnPagesJumpToAChapterKeepBookmarksAndReopenWhereReadingStopped() throws Exception {
        NodeModel book = put("/novel.txt", novel().getBytes(Charset.forName("GBK")));
        LocalBookContentActivity reader = open(book);
        assertEquals(0, reader.pageView.getCurPageIdx());
        reader.nextPage();
        // the turn animation moves on each frame the page view draws
        android.view.View page = (android.view.View) reader.pageView;
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            page.draw(canvas);
            return reader.pageView.getCurPageIdx() == 1;
        });

        // the chapter list, then the third chapter
        reader.showChapterList();
        assertTrue(reader.chapterListPopup != null);
        reader.onChapterSelected(2);
        waitFor(() -> {
            page.draw(canvas);
            return reader.contentController.getCurrentChapter() == 2 && reader.pageView.getCurChapter().index == 2;
        });

        // a bookmark on this page (the toolbar's add), listed, then removed
        reader.isFullScreen();
        assertEquals(1, reader.contentController.getBookmarks().size());
        assertTrue(reader.getBookmark() != null);
        reader.removeBookmark(reader.getBookmark());
        waitFor(() -> reader.getBookmark() == null);

        // a larger font lays the chapter out again
        int level = app.reader.ReadSettings.getInstance().getFontSizeLevel();
        reader.onFontSizeLevelChanged(level + 1);
        assertEquals(level + 1, app.reader.ReadSettings.getInstance().getFontSizeLevel());

        // opened again: back in the third chapter, where reading stopped
        LocalBookContentActivity again = open(book);
        waitFor(() -> again.contentController.getCurrentChapter() == 2);
    }

    /** A finger on the scrolling page's list drags it far past the pull threshold, down or up, and lets go. */
    static void pull(LocalBookContentActivity reader, boolean down) {
        View list = ((app.reader.state.VerticalReaderView) reader.pageView).refreshList;
        float x = list.getWidth() / 2f, from = down ? 10 : list.getHeight() - 10;
        float by = (down ? 1 : -1) * 200 * list.getResources().getDisplayMetrics().density;
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(list, x, from, x, from + by);
    }

    interface ReaderCheck {
        void run(LocalBookContentActivity reader) throws Exception;
    }

    /** The novel opened in the scrolling mode; the page animation that was set is put back after. */
    void inTheScrollingMode(ReaderCheck check) throws Exception {
        app.reader.ReadSettings settings = app.reader.ReadSettings.getInstance();
        app.reader.ReadSettings.PageAnimation before = settings.getAnimation();
        settings.setAnimation(app.reader.ReadSettings.PageAnimation.Shangxia);
        try {
            LocalBookContentActivity reader = open(put("/novel.txt", novel().getBytes(Charset.forName("GBK"))));
            assertTrue(reader.pageView instanceof app.reader.state.VerticalReaderView);
            check.run(reader);
        } finally {
            settings.setAnimation(before);
        }
    }

    @Test
    public void inTheScrollingModeAPullUpAtAChaptersEndOpensTheNextAndAPullDownAtItsTopGoesBack() throws Exception {
        inTheScrollingMode(reader -> {
            // the first chapter's last page (wherever an earlier reading stopped), then a pull up at the end of the list
            reader.onChapterSelected(0);
            waitFor(() -> reader.contentController.getCurrentChapter() == 0 && reader.pageView.getCurChapter().index == 0);
            reader.pageView.goToPage(reader.pageView.getTotalPageNum() - 1, app.reader.state.PageReader.PageTurn.JUMP_PAGE);
            shadowOf(Looper.getMainLooper()).idle();
            pull(reader, false);
            waitFor(() -> reader.contentController.getCurrentChapter() == 1 && reader.pageView.getCurChapter().index == 1);
            // the second chapter opened at its top: a pull down goes back to the first
            pull(reader, true);
            waitFor(() -> reader.contentController.getCurrentChapter() == 0 && reader.pageView.getCurChapter().index == 0);
        });
    }

    @Test
    public void inTheScrollingModeAShorterScreenOfTheSameWidthSplitsTheChapterIntoMorePages() throws Exception {
        inTheScrollingMode(reader -> {
            int pages = reader.pageView.getTotalPageNum();
            // the screen loses height only (the width stays), and the reader is told of the new size
            RuntimeEnvironment.setQualifiers("+h300dp");
            reader.onConfigurationChanged(reader.getResources().getConfiguration());
            assertEquals(app.common.util.ScreenUtil.getScreenHeight(), ((View) reader.pageView).getLayoutParams().height);
            assertTrue(reader.pageView.getTotalPageNum() > pages);
        });
    }

    /** A finger taps the middle of the page; the toolbar's bars come in. */
    static ReaderToolbarDialog middleTap(LocalBookContentActivity reader) throws Exception {
        View page = (View) reader.pageView;
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ReaderToolbarDialog toolbar = (ReaderToolbarDialog) reader.toolBar;
        waitFor(() -> toolbar.isShowing() && toolbar.bottomBar.isShown());
        return toolbar;
    }

    @Test
    public void aMiddleTapOpensTheToolbarWhoseBookmarkIsListedInTheChapterWindow() throws Exception {
        LocalBookContentActivity reader = open(put("/novel.txt", novel().getBytes(Charset.forName("GBK"))));
        ReaderToolbarDialog toolbar = middleTap(reader);
        View mark = toolbar.findViewById(R.id.bookmark);
        SignedIn.shownWith(mark, null);
        mark.performClick();
        assertEquals(1, reader.contentController.getBookmarks().size());
        // the bars slide out over the frames drawn (one asked for each round, as a device draws them), then the toolbar closes
        View bars = toolbar.getWindow().getDecorView();
        waitFor(() -> {
            bars.invalidate();
            return !toolbar.isShowing();
        });

        View chapters = middleTap(reader).findViewById(R.id.button_chapter_list);
        SignedIn.shownWith(chapters, "Chapters");
        chapters.performClick();
        View window = reader.chapterListPopup.getContentView();
        View tab = window.findViewById(R.id.btn_bookmark);
        waitFor(() -> tab.isShown() && tab.getWidth() > 0);
        SignedIn.shownWith(tab, "Bookmarks");
        tab.performClick();
        // the bookmarks' page, whose row shows the bookmarked page's first line, then "..."
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) window.findViewById(R.id.content_vPager)).getCurrentItem());
        String excerpt = reader.contentController.getBookmarks().get(0).getContent().trim() + "...";
        waitFor(() -> {
            View row = SignedIn.findText(window, excerpt);
            return row != null && row.isShown() && row.getWidth() > 0;
        });
    }

    /** The chapter bar dragged to its end names the last chapter, and its release opens that chapter. */
    @Test
    public void theChapterBarDraggedToTheLastChapterNamesItAndOpensItOnRelease() throws Exception {
        LocalBookContentActivity reader = open(put("/novel.txt", novel().getBytes(Charset.forName("GBK"))));
        reader.onChapterSelected(0);
        waitFor(() -> reader.contentController.getCurrentChapter() == 0 && reader.pageView.getCurChapter().index == 0);
        ReaderToolbarDialog toolbar = middleTap(reader);
        android.widget.SeekBar bar = toolbar.chapterSeekBar;
        float y = bar.getHeight() / 2f;
        com.qihoo.cloudisk.videoplayer.VideoPlayTest.drag(bar, 0, y, bar.getWidth(), y);
        assertEquals(reader.contentController.getChapterTitle(2), ((android.widget.TextView) toolbar.findViewById(R.id.progress_chapter_title)).getText().toString());
        waitFor(() -> reader.contentController.getCurrentChapter() == 2);
    }
}
