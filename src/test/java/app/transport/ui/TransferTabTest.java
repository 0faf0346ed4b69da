package app.transport.ui;

import static app.account4.SignedIn.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.account4.SignedIn;
import app.britelin.moremenu.MenuItemData;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.manager.GlobalManager;
import cloudserver.DownloadMethods;

/** Downloads started from the Files tab and the Transfer tab that lists them. */
@RunWith(RobolectricTestRunner.class)
public class TransferTabTest {
    SignedIn session;
    byte[] big = new byte[1300000];

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7001", true);
        new Random(7).nextBytes(big);
        session.server.putFile(session.account, "/big.bin", big);
        SignedIn.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Waits on the condition, with a budget wide enough for a loaded machine (never unbounded). */
    static void waitFor(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static AbstractFileListFragment filesTab(MainActivity main, String shows) {
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && SignedIn.shown(files.getFileListFragment()).contains(shows));
        return files.getFileListFragment();
    }

    @Test
    public void selectedFilesAndFoldersDownloadWithTheCloudsBytes() throws Exception {
        MainActivity main = SignedIn.startMain();
        AbstractFileListFragment list = filesTab(main, "/big.bin");
        tick(list, "/Documents/");
        tick(list, "/big.bin");
        list.checkListener.onItemClick(2, new MenuItemData(2, 0, "download"));

        File dir = GlobalManager.getSession().userDirs.getDirByType(1, 0);
        File readme = new File(dir, "Documents/readme.txt");
        File bigFile = new File(dir, "big.bin");
        waitFor(() -> readme.isFile() && bigFile.isFile());
        assertArrayEquals(big, Files.readAllBytes(bigFile.toPath()));
        assertArrayEquals(session.server.fileContent(session.account, "/Documents/readme.txt"), Files.readAllBytes(readme.toPath()));
        // 3 blocks of big.bin and 1 of readme.txt, each checked against its hash (DownloadBlockStep)
        assertEquals(4, DownloadMethods.calls(session.server, "Download.downloadBlock"));
    }

    @Test
    public void theTransferTabListsDownloadsAndUploadsInProgressAndFinished() throws Exception {
        DownloadMethods.hold(session.server, "Download.getMetaInfo", "Upload.uploadFile"); // a slow link
        MainActivity main = SignedIn.startMain();
        File photo = new File(main.getExternalFilesDir(null), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GlobalManager.getInstance().getNetworkTaskByType(1).uploadFiles(session.account.qid,
                java.util.Collections.singletonList(photo), "/Photos");

        // both in the unfinished groups while the link holds them
        TransportFragment tab = download(main, "/big.bin");
        waitFor(() -> main.getString(R.string.ready_download)
                .equals(textOf(shownRow(tab.getPageFragment(0), "big.bin"), R.id.transport_status_hint)));
        tab.viewPager.setCurrentItem(1);
        waitFor(() -> main.getString(R.string.uploading)
                .equals(textOf(shownRow(tab.getPageFragment(1), "photo.jpg"), R.id.transport_status_hint)));

        // both finish and move to the finished groups
        DownloadMethods.release(session.server);
        waitFor(() -> textOf(shownRow(tab.getPageFragment(1), "photo.jpg"), R.id.file_path).endsWith(":/Photos"));
        tab.viewPager.setCurrentItem(0);
        waitFor(() -> finished(tab.getPageFragment(0), "big.bin"));
        assertTrue(session.server.exists(session.account, "/Photos/photo.jpg"));
    }

    @Test
    public void anUploadPausedWhileTheServerAddsItFinishesAfterResumeAll() throws Exception {
        DownloadMethods.hold(session.server, "MSync.addFile");
        MainActivity main = SignedIn.startMain();
        File photo = new File(main.getExternalFilesDir(null), "photo.jpg");
        Files.write(photo.toPath(), new byte[800]);
        GlobalManager.getInstance().getNetworkTaskByType(1).uploadFiles(session.account.qid,
                java.util.Collections.singletonList(photo), "/Photos");
        TransportFragment tab = transferTab(main);
        tab.viewPager.setCurrentItem(1, false);
        TransportListFragment uploads = tab.getPageFragment(1);
        waitFor(() -> DownloadMethods.calls(session.server, "MSync.addFile") > 0);

        // pause all on the group's header while the server adds the file; it answers after the pause
        SignedIn.tapShown(SignedIn.shownWith((TextView) uploads.recyclerView.findViewById(R.id.pause_button), main.getString(R.string.transport_pause_all)));
        waitFor(() -> main.getString(R.string.pause_upload).equals(textOf(shownRow(uploads, "photo.jpg"), R.id.transport_status_hint)));
        DownloadMethods.release(session.server);
        waitFor(() -> session.server.exists(session.account, "/Photos/photo.jpg"));

        // resume all: the upload asks to add its committed file again and ends finished
        SignedIn.tapShown(SignedIn.shownWith((TextView) uploads.recyclerView.findViewById(R.id.pause_button), main.getString(R.string.transport_resume_all)));
        app.cloud.transfer.TransportWrapper records = new app.cloud.transfer.TransportWrapper(GlobalManager.getSession(), 1);
        waitFor(() -> records.queryUploads(1).get(0).status == 10000 || records.queryUploads(1).get(0).status == 4444);
        assertEquals(10000, records.queryUploads(1).get(0).status);
        waitFor(() -> textOf(shownRow(uploads, "photo.jpg"), R.id.file_path).endsWith(":/Photos"));
    }

    static TransportFragment transferTab(MainActivity main) {
        main.getTabHelper().selectTabAt(3);
        shadowOf(Looper.getMainLooper()).idle();
        return (TransportFragment) main.getTabHelper().getCurrentFragment();
    }

    /** Whether the page, reloaded, shows a row with the text. */
    static boolean shows(TransportListFragment page, String text) {
        return row(page, text) != null;
    }

    /** The list's row (the view bound to an item now) that shows the text, after reloading the page. */
    static View row(TransportListFragment page, String text) {
        page.refresh();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.isShown() && SignedIn.findText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The row of the page's list that shows text, once the list has drawn it. */
    static View shownRow(TransportListFragment page, String text) {
        waitFor(() -> shows(page, text));
        return row(page, text);
    }

    /** The text of the row's view with the id ("" when the row has no such view: a finished row has no status). */
    static String textOf(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Edit mode (the title bar's select), tick the row, the bottom bar's delete and the dialog's confirm. */
    static void deleteRow(TransportFragment tab, String name) {
        tab.enterEditMode();
        shadowOf(Looper.getMainLooper()).idle();
        shownRow(tab.getCurrentPageFragment(), name).findViewById(R.id.edit_button).performClick();
        assertEquals(1, tab.getCurrentPageFragment().adapter.getCheckedCount());
        SignedIn.clickText(tab.bottomBar.menuManager.view, "删除");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
    }

    /** Selects the files in the Files tab, downloads them and opens the Transfer tab. */
    static TransportFragment download(MainActivity main, String... paths) {
        AbstractFileListFragment list = filesTab(main, paths[0]);
        for (String path : paths) {
            tick(list, path);
        }
        list.checkListener.onItemClick(2, new MenuItemData(2, 0, "download"));
        return transferTab(main);
    }

    static boolean finished(TransportListFragment page, String name) {
        return textOf(shownRow(page, name), R.id.file_path).startsWith("已下载至");
    }

    /** Pauses the in-progress download (held at its block list: "ready") with its row's button. */
    static void pause(MainActivity main, TransportListFragment page, String name) {
        waitFor(() -> main.getString(R.string.ready_download).equals(textOf(shownRow(page, name), R.id.transport_status_hint)));
        shownRow(page, name).findViewById(R.id.pause_button).performClick();
        waitFor(() -> main.getString(R.string.pause_download).equals(textOf(shownRow(page, name), R.id.transport_status_hint)));
    }

    @Test
    public void aDownloadIsPausedCancelledResumedAndDeletedInTheTransferTab() throws Exception {
        DownloadMethods.hold(session.server, "Download.getMetaInfo");
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/big.bin", "/Documents/");
        TransportListFragment downloads = tab.getPageFragment(0);
        pause(main, downloads, "big.bin");

        // cancel readme.txt while it downloads: its row goes, nothing of it is written
        deleteRow(tab, "readme.txt");
        waitFor(() -> !shows(downloads, "readme.txt"));
        DownloadMethods.release(session.server);

        // resume big.bin with the same button: it finishes with the cloud's bytes
        shownRow(downloads, "big.bin").findViewById(R.id.pause_button).performClick();
        waitFor(() -> finished(downloads, "big.bin"));
        File dir = GlobalManager.getSession().userDirs.getDirByType(1, 0);
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "big.bin").toPath()));
        assertTrue(!new File(dir, "Documents/readme.txt").exists());
        assertTrue(!shows(downloads, "readme.txt"));

        // delete the finished row: the record goes, the downloaded file stays
        deleteRow(tab, "big.bin");
        waitFor(() -> !shows(downloads, "big.bin"));
        assertTrue(new File(dir, "big.bin").isFile());
    }

    @Test
    public void aFileDownloadedAgainWhileItsFirstDownloadWaitsIsQueuedOnce() throws Exception {
        DownloadMethods.hold(session.server, "Download.getMetaInfo");
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/big.bin");
        waitFor(() -> main.getString(R.string.ready_download).equals(textOf(shownRow(tab.getPageFragment(0), "big.bin"), R.id.transport_status_hint)));

        // the same file again from the Files tab: the waiting record is queued again, no second one is added
        main.getTabHelper().selectTabAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        download(main, "/big.bin");
        SignedIn.settle(500);
        DownloadMethods.release(session.server);
        waitFor(() -> finished(tab.getPageFragment(0), "big.bin"));
        app.cloud.transfer.TransportWrapper records = new app.cloud.transfer.TransportWrapper(GlobalManager.getSession(), 1);
        assertEquals(1, records.queryDownloads(1).size());
        assertArrayEquals(big, Files.readAllBytes(new File(GlobalManager.getSession().userDirs.getDirByType(1, 0), "big.bin").toPath()));
    }

    @Test
    public void theEditBarCountsTheTickedRecords() throws Exception {
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/Documents/");
        waitFor(() -> finished(tab.getPageFragment(0), "readme.txt"));
        SignedIn.shownWith(tab.titleBar.getRightButton().findViewById(R.id.text_view), "选择");
        SignedIn.tapShown(tab.titleBar.getRightButton());
        shadowOf(Looper.getMainLooper()).idle();

        shownRow(tab.getCurrentPageFragment(), "readme.txt").findViewById(R.id.edit_button).performClick();
        assertEquals(main.getString(R.string.cloud_valvovik_browser_nums, 1), tab.jobController.hintText.getText().toString());
        assertTrue(tab.bottomBar.menuManager.isShowing());
        shownRow(tab.getCurrentPageFragment(), "readme.txt").findViewById(R.id.edit_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the bar slides away
        assertTrue("no delete bar with none ticked", !tab.bottomBar.menuManager.isShowing());
    }

    @Test
    public void aFinishedDownloadOpensInAnotherApp() throws Exception {
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/Documents/");
        waitFor(() -> finished(tab.getPageFragment(0), "readme.txt"));

        // a text viewer is installed
        android.content.IntentFilter viewsText = new android.content.IntentFilter(Intent.ACTION_VIEW);
        viewsText.addCategory(Intent.CATEGORY_DEFAULT);
        viewsText.addDataType("text/plain");
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, viewsText);

        shownRow(tab.getPageFragment(0), "readme.txt").performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().toString(), open.getData().toString().endsWith("/readme.txt"));
    }

    @Test
    public void theTransferListSurvivesARestartOfTheApp() throws Exception {
        DownloadMethods.hold(session.server, "Download.getMetaInfo");
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/big.bin", "/Documents/");
        pause(main, tab.getPageFragment(0), "big.bin");
        DownloadMethods.release(session.server);
        waitFor(() -> finished(tab.getPageFragment(0), "readme.txt"));

        // the process ends: its managers stop, the database closes, the singletons go
        GlobalManager.getInstance().markDestroyed();
        GlobalManager.getInstance().release();
        GlobalManager.instance = null;
        com.qihoo.cloudisk.database.DatabaseHelper.instance = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(app.common.util.AppInitializer.class, "initialized", false);

        // the app starts again: the splash signs in with the kept session and opens the main screen
        MainActivity again = SignedIn.startMain();
        SignedIn.network(ConnectivityManager.TYPE_WIFI); // the phone's sticky connectivity broadcast, which reaches the new receiver after the start
        TransportFragment tab2 = transferTab(again);
        View paused = shownRow(tab2.getPageFragment(0), "big.bin");
        assertEquals(again.getString(R.string.pause_download), textOf(paused, R.id.transport_status_hint));
        assertTrue(finished(tab2.getPageFragment(0), "readme.txt"));

        // the paused download resumes from its row and finishes
        shownRow(tab2.getPageFragment(0), "big.bin").findViewById(R.id.pause_button).performClick();
        waitFor(() -> finished(tab2.getPageFragment(0), "big.bin"));
        File dir = GlobalManager.getSession().userDirs.getDirByType(1, 0);
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "big.bin").toPath()));
    }

    @Test
    public void aBlockWhoseBytesDoNotMatchItsHashIsRetriedThenTheDownloadFails() throws Exception {
        DownloadMethods.damageBlock(session.server, session.account, "/big.bin", 2);
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/big.bin");
        app.cloud.transfer.TransportWrapper records = new app.cloud.transfer.TransportWrapper(GlobalManager.getSession(), 1);
        waitFor(() -> records.queryDownloads(1).get(0).status == 4444);

        // the bad block was asked for once and again up to the retry limit; the row tells of the failure
        assertEquals(1 + NetworkMonitor.getState().getMaxRetryCount(),
                DownloadMethods.blockCalls(session.server, session.account, "/big.bin", 2));
        waitFor(() -> !textOf(shownRow(tab.getPageFragment(0), "big.bin"), R.id.transport_status_hint).isEmpty());
        assertTrue(!new File(GlobalManager.getSession().userDirs.getDirByType(1, 0), "big.bin").exists());
    }

    @Test
    public void aFileDeletedFromTheCloudBeforeItsDownloadFailsInTheTransferTab() throws Exception {
        DownloadMethods.hold(session.server, "MSync.getDownloadInfo");
        MainActivity main = SignedIn.startMain();
        TransportFragment tab = download(main, "/big.bin");
        waitFor(() -> DownloadMethods.calls(session.server, "MSync.getDownloadInfo") > 0);
        DownloadMethods.removeFile(session.server, session.account, "/big.bin");
        DownloadMethods.release(session.server);

        app.cloud.transfer.TransportWrapper records = new app.cloud.transfer.TransportWrapper(GlobalManager.getSession(), 1);
        waitFor(() -> records.queryDownloads(1).get(0).status == 4444);
        // the row shows the server's refusal; no block was asked for
        waitFor(() -> textOf(shownRow(tab.getPageFragment(0), "big.bin"), R.id.transport_status_hint).startsWith("file does not exist"));
        assertEquals(0, DownloadMethods.calls(session.server, "Download.downloadBlock"));
    }
}
