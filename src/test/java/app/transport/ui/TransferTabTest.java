package app.transport.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.account4.SignedIn;
import app.britelin.moremenu.MenuItemData;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.manager.GlobalManager;

/** Part D: downloads started from the Files tab and the Transfer tab that lists them. */
@RunWith(RobolectricTestRunner.class)
public class TransferTabTest {
    SignedIn session;
    byte[] big = new byte[1300000];

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7001", true);
        new Random(7).nextBytes(big);
        session.server.putFile(session.account, "/big.bin", big);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** The phone is on wifi: the system's connectivity broadcast reaches the app's network monitor. */
    static void wifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AbstractFileListFragment filesTab(MainActivity main, String shows) {
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> files.getFileListFragment() != null && row(files.getFileListFragment(), shows) >= 0);
        return files.getFileListFragment();
    }

    static int row(AbstractFileListFragment list, String path) {
        int i = 0;
        for (NodeModel n : list.fileListView.adapter.getDataList()) {
            if (path.equals(n.filePath)) return i;
            i++;
        }
        return -1;
    }

    static void tick(AbstractFileListFragment list, String path) {
        int row = row(list, path);
        RecyclerView rows = list.fileListView.recyclerView;
        rows.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.file_item_cb).performClick();
    }

    @Test
    public void selectedFilesAndFoldersDownloadWithTheCloudsBytes() throws Exception {
        wifi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbstractFileListFragment list = filesTab(main, "/big.bin");
        tick(list, "/Documents/");
        tick(list, "/big.bin");
        list.checkListener.onItemClick(2, new MenuItemData(2, 0, "download"));

        File dir = GlobalManager.getSession().userDirs.getDirByType(1, 0);
        File readme = new File(dir, "Documents/readme.txt");
        File bigFile = new File(dir, "big.bin");
        SignedIn.waitFor(() -> readme.isFile() && bigFile.isFile());
        assertArrayEquals(big, Files.readAllBytes(bigFile.toPath()));
        assertEquals("Files of user7001 kept by the stand-in server.\n",
                new String(Files.readAllBytes(readme.toPath()), "UTF-8"));
    }

    static TransportFragment transferTab(MainActivity main) {
        main.getTabHelper().selectTabAt(3);
        shadowOf(Looper.getMainLooper()).idle();
        return (TransportFragment) main.getTabHelper().getCurrentFragment();
    }

    /** Whether the page, reloaded, shows a row with the text. */
    static boolean shows(TransportListFragment page, String text) {
        page.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        View view = SignedIn.findText(page.recyclerView, text);
        return view != null && view.isShown();
    }

    /** The row of the page's list that shows text, once the list has drawn it. */
    static View shownRow(TransportListFragment page, String text) {
        SignedIn.waitFor(() -> shows(page, text));
        View view = SignedIn.findText(page.recyclerView, text);
        while (view.getParent() != page.recyclerView) view = (View) view.getParent();
        return view;
    }

    /** The text of the row's view with the id ("" when the row has no such view: a finished row has no status). */
    static String textOf(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void theTransferTabListsDownloadsAndUploadsWaitingAndFinished() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbstractFileListFragment list = filesTab(main, "/big.bin");
        tick(list, "/big.bin");
        list.checkListener.onItemClick(2, new MenuItemData(2, 0, "download"));
        File photo = new File(main.getExternalFilesDir(null), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GlobalManager.getInstance().getNetworkTaskByType(1).uploadFiles(session.account.qid,
                java.util.Collections.singletonList(photo), "/Photos");

        // no network event yet: both wait in the unfinished groups
        TransportFragment tab = transferTab(main);
        View row = shownRow(tab.getPageFragment(0), "big.bin");
        assertEquals(main.getString(R.string.job_waiting_down), textOf(row, R.id.transport_status_hint));
        tab.viewPager.setCurrentItem(1);
        row = shownRow(tab.getPageFragment(1), "photo.jpg");
        assertEquals(main.getString(R.string.job_waiting_up), textOf(row, R.id.transport_status_hint));

        // on wifi both finish and move to the finished groups
        wifi();
        SignedIn.waitFor(() -> session.server.exists(session.account, "/Photos/photo.jpg"));
        row = shownRow(tab.getPageFragment(1), "photo.jpg");
        assertTrue(textOf(row, R.id.file_path), textOf(row, R.id.file_path).endsWith(":/Photos"));
        tab.viewPager.setCurrentItem(0);
        row = shownRow(tab.getPageFragment(0), "big.bin");
        assertTrue(textOf(row, R.id.file_path).startsWith("已下载至"));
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

    @Test
    public void aDownloadIsPausedResumedCancelledAndDeletedInTheTransferTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbstractFileListFragment list = filesTab(main, "/big.bin");
        tick(list, "/big.bin");
        tick(list, "/Documents/");
        list.checkListener.onItemClick(2, new MenuItemData(2, 0, "download"));
        TransportFragment tab = transferTab(main);
        TransportListFragment downloads = tab.getPageFragment(0);

        // pause the waiting big.bin with its row's button
        View row = shownRow(downloads, "big.bin");
        row.findViewById(R.id.pause_button).performClick();
        SignedIn.waitFor(() -> main.getString(R.string.pause_download)
                .equals(textOf(shownRow(downloads, "big.bin"), R.id.transport_status_hint)));

        // cancel readme.txt before it runs: its row goes, and on wifi nothing of it is written
        deleteRow(tab, "readme.txt");
        SignedIn.waitFor(() -> !shows(downloads, "readme.txt"));
        wifi();

        // resume big.bin with the same button: it finishes with the cloud's bytes
        shownRow(downloads, "big.bin").findViewById(R.id.pause_button).performClick();
        row = shownRow(downloads, "big.bin");
        SignedIn.waitFor(() -> textOf(shownRow(downloads, "big.bin"), R.id.file_path).startsWith("已下载至"));
        File dir = GlobalManager.getSession().userDirs.getDirByType(1, 0);
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "big.bin").toPath()));
        assertTrue(!new File(dir, "Documents/readme.txt").exists());

        // delete the finished row: the record goes, the downloaded file stays
        deleteRow(tab, "big.bin");
        SignedIn.waitFor(() -> !shows(downloads, "big.bin"));
        assertTrue(new File(dir, "big.bin").isFile());
    }

    @Test
    public void aFinishedDownloadOpensInAnotherApp() throws Exception {
        wifi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbstractFileListFragment list = filesTab(main, "/Documents/");
        tick(list, "/Documents/");
        list.checkListener.onItemClick(2, new MenuItemData(2, 0, "download"));
        TransportFragment tab = transferTab(main);
        SignedIn.waitFor(() -> textOf(shownRow(tab.getPageFragment(0), "readme.txt"), R.id.file_path).startsWith("已下载至"));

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
}
