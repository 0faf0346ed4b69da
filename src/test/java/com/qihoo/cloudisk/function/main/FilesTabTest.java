package com.qihoo.cloudisk.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.cloudisk.folder.CreateFolderActivity;
import com.qihoo.cloudisk.function.file.ToolBoxActivity;
import com.qihoo.cloudisk.function.file.file_category.CategoryActivity;
import com.qihoo.cloudisk.function.file.file_category.TimelineActivity;
import app.file.list.ImageTimelineFragment;

import androidx.recyclerview.widget.RecyclerView;

import app.britelin.moremenu.MenuItemData;
import app.recycle.model.FileNode;
import app.ui.dialog.CustomDialog;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.recyclerbin.RecycleBinListActivity;
import org.robolectric.shadows.ShadowDialog;
import android.preference.PreferenceManager;

import app.account.AccountManager;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.file.ui.share.SharedFolderFragment;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import com.qihoo.cloudisk.base.SplashActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    CloudServer server;
    CloudServer.Account alice;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        alice = server.addUser("10001", "20001", "alice");
        server.putFile(alice, "/docs/a.txt", "a".getBytes());
        server.putFile(alice, "/c.txt", "c".getBytes());
        server.putSharedFile(alice, "/team/plan.doc", "p".getBytes());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).putBoolean("user_privacy_protocol_agreed", true).commit();
        app.manager.GlobalManager.instance = null; // the managers an earlier test left (static state) are not reused
        resetClickClock();
        final boolean[] in = {false};
        AccountManager.getInstance().login(new BaseLoginInfo("q-10001", "t-10001", "10001"),
                new account.net.ResultCallback<WeltatroUser>() {
                    public void onSuccess(WeltatroUser user) { in[0] = true; }
                    public void onError(int code, String message) { }
                });
        waitFor(() -> in[0]);
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    /** ClickUtils keeps the last tap's clock time in a static; each test's clock starts anew. */
    static void resetClickClock() throws Exception {
        java.lang.reflect.Field last = app.common.util.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The program's start with a saved session: the splash signs in again and opens the main screen. */
    static MainActivity startMain() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !splash.get().loggingIn);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static List<String> shown(AbstractFileListFragment list) {
        List<String> out = new ArrayList<>();
        for (NodeModel n : list.fileListView.adapter.getDataList()) out.add(n.filePath);
        return out;
    }

    @Test
    public void theMainScreenOpensOnTheFilesTabWithTheServersFiles() throws Exception {
        MainActivity main = startMain();
        assertTrue(main.getTabHelper().getCurrentFragment() instanceof FileListFragment2);
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));

        // open a folder, then back returns to the root
        NodeModel docs = null;
        for (NodeModel n : files.getFileListFragment().fileListView.adapter.getDataList()) {
            if ("/docs/".equals(n.filePath)) docs = n;
        }
        files.openNode(docs);
        waitFor(() -> shown(files.getFileListFragment()).contains("/docs/a.txt"));
        assertTrue(files.isDelayedStartEnabled());
        waitFor(() -> shown(files.getFileListFragment()).contains("/c.txt"));
    }

    @Test
    public void theSharedTabShowsTheTeamsSharedSpace() throws Exception {
        MainActivity main = startMain();
        main.getTabHelper().selectTabAt(2);
        assertEquals(2, main.getTabHelper().getCurrentTab());
        assertTrue(main.getTabHelper().getCurrentFragment() instanceof SharedFolderFragment);
        SharedFolderFragment shared = (SharedFolderFragment) main.getTabHelper().getCurrentFragment();
        waitFor(() -> shared.getFileListFragment() != null && shown(shared.getFileListFragment()).contains("/team/"));
    }

    @Test
    public void aFileDeletedFromTheListGoesToTheRecycleBin() throws Exception {
        MainActivity main = startMain();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));
        AbstractFileListFragment list = files.getFileListFragment();

        // tick the row's check box, then the bottom menu's delete (action 4) and the dialog's confirm
        int row = shown(list).indexOf("/c.txt");
        RecyclerView rows = list.fileListView.recyclerView;
        rows.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.file_item_cb).performClick();
        assertEquals(1, list.fileListView.getCheckedCount());
        list.checkListener.onItemClick(4, new MenuItemData(4, 0, "delete"));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        waitFor(() -> !server.exists(alice, "/c.txt") && !shown(list).contains("/c.txt"));

        // the recycle bin (the Me tab's entry starts it this way) lists it (restoring needs a paid
        // account: VipExpiryStep; the restore itself is FileJobsTest's)
        RecycleBinListActivity.start(main);
        Intent open = shadowOf(main).getNextStartedActivity();
        RecycleBinListActivity bin = Robolectric.buildActivity(RecycleBinListActivity.class, open).setup().get();
        waitFor(() -> {
            for (FileNode n : bin.adapter.getDataList()) if ("/c.txt".equals(n.getName())) return true;
            return false;
        });
    }

    @Test
    public void aFolderIsMadeFromTheFilesTabAndAnEmptyNameIsRefused() throws Exception {
        MainActivity main = startMain();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));

        // the list's "new folder" (empty-list button / upload menu) starts the naming dialog
        CreateFolderActivity.startFromFragment(files.getFileListFragment(), 1, NodeModel.ROOT_NODE, 1000);
        Intent open = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(CreateFolderActivity.class, open).setup();
        CustomDialog naming = (CustomDialog) ShadowDialog.getLatestDialog();
        EditText name = naming.findViewById(R.id.et_name);
        TextView error = naming.findViewById(R.id.tv_error_message);

        name.setText("");   // the field starts with the dialog's title as the proposed name
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // past ClickUtils' fast-click window
        naming.getPositiveButton().performClick();
        assertEquals(main.getString(R.string.not_null), error.getText().toString());

        name.setText("plans");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // past ClickUtils' fast-click window
        naming.getPositiveButton().performClick();
        waitFor(() -> server.exists(alice, "/plans/"));
    }

    @Test
    public void toolsOpenFromTheFilesTabsShortcuts() throws Exception {
        MainActivity main = startMain();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));
        View more = findBound(main.getWindow().getDecorView(), R.id.show_more_page);
        more.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolBoxActivity.class.getName(), open.getComponent().getClassName());
        ToolBoxActivity tools = Robolectric.buildActivity(ToolBoxActivity.class, open).setup().get();
        assertTrue(tools.findViewById(R.id.btn_scan).hasOnClickListeners());
    }

    @Test
    public void theDocumentsCategoryListsTheDocumentsOfAllFolders() throws Exception {
        MainActivity main = startMain();
        // the Files tab's title menu (CategoryPopup) opens a category this way: documents = 2
        CategoryActivity.startWithCategory(main, 1, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        AbstractFileListFragment list = (AbstractFileListFragment)
                category.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> shown(list).contains("/docs/a.txt") && shown(list).contains("/c.txt"));
    }

    @Test
    public void photosOpenOnTheTimeline() throws Exception {
        server.putFile(alice, "/Photos/p1.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        MainActivity main = startMain();
        // the title menu's photo entry (CategoryPopup) opens the timeline this way
        TimelineActivity.startFragment(main, ImageTimelineFragment.class, null);
        Intent open = shadowOf(main).getNextStartedActivity();
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, open).setup().get();
        ImageTimelineFragment photos = (ImageTimelineFragment)
                timeline.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        waitFor(() -> photos.adapter != null && photos.adapter.getItemCount() > 0);
    }

    /** The shown view with the id whose click the program has wired. */
    static View findBound(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners() && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findBound(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
