package com.qihoo.cloudisk.function.main;

import static app.account4.SignedIn.open;
import static app.account4.SignedIn.startMain;
import static app.account4.SignedIn.waitFor;
import static com.qihoo.cloudisk.function.safebox.SafeBoxJobsTest.findBound;
import static app.account4.SignedIn.shown;
import static app.account4.SignedIn.shownWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import app.account4.SignedIn;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.file.ui.share.SharedFolderFragment;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    CloudServer server;
    CloudServer.Account alice;
    SignedIn signedIn;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        alice = server.addUser("10001", "20001", "alice");
        server.putFile(alice, "/docs/a.txt", "a".getBytes());
        server.putFile(alice, "/c.txt", "c".getBytes());
        server.putSharedFile(alice, "/team/plan.doc", "p".getBytes());
        SignedIn.resetClickClock();
        signedIn = SignedIn.start(server, alice);
    }

    @After
    public void tearDown() {
        signedIn.close();
    }

    @Test
    public void theMainScreenOpensOnTheFilesTabWithTheServersFiles() throws Exception {
        server.putFile(alice, "/docs/sub/b.txt", "b".getBytes());
        MainActivity main = startMain();
        assertTrue(main.getTabHelper().getCurrentFragment() instanceof FileListFragment2);
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));

        // open a folder and the folder in it: the title bar's back returns to the first, then back to the root
        files.openNode(row(files, "/docs/"));
        waitFor(() -> shown(files.getFileListFragment()).contains("/docs/a.txt"));
        files.openNode(row(files, "/docs/sub/"));
        waitFor(() -> shown(files.getFileListFragment()).contains("/docs/sub/b.txt"));
        shownWith(((TitleBarLayout) files.getFileListFragment().getView().findViewById(R.id.file_title_bar)).getBackButton(), null).performClick();
        waitFor(() -> shown(files.getFileListFragment()).contains("/docs/a.txt"));
        assertTrue(files.interceptBackPress());
        waitFor(() -> shown(files.getFileListFragment()).contains("/c.txt"));
    }

    /** The shown row's node of path. */
    static NodeModel row(FileListFragment2 files, String path) {
        return files.getFileListFragment().fileListView.adapter.getDataList().get(shown(files.getFileListFragment()).indexOf(path));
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
    public void theMeTabOpensTheSharedSpace() throws Exception {
        MainActivity main = startMain();
        main.getTabHelper().selectTabAt(4);
        View me = main.getTabHelper().getCurrentFragment().getView();
        waitFor(() -> app.account4.SignedIn.findText(me, "共享文件") != null);
        app.account4.SignedIn.clickText(me, "共享文件");
        Intent open = shadowOf(main).getNextStartedActivity();
        ShareActivity share = open(ShareActivity.class, open);
        waitFor(() -> share.getShareFileFragment().getFileListFragment() != null
                && shown(share.getShareFileFragment().getFileListFragment()).contains("/team/"));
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
        SignedIn.shownWith(((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton(), main.getString(R.string.confirm_del_all_file)).performClick();
        waitFor(() -> !server.exists(alice, "/c.txt") && !shown(list).contains("/c.txt"));

        // the recycle bin (the Me tab's entry starts it this way) lists it (restoring needs a paid
        // account: VipExpiryStep; the restore itself is FileActionsTest's)
        RecycleBinListActivity.start(main);
        Intent open = shadowOf(main).getNextStartedActivity();
        RecycleBinListActivity bin = open(RecycleBinListActivity.class, open);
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
        open(CreateFolderActivity.class, open);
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
        SignedIn.tapShown(findBound(main.getWindow().getDecorView(), R.id.show_more_page));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolBoxActivity.class.getName(), open.getComponent().getClassName());
        ToolBoxActivity tools = open(ToolBoxActivity.class, open);
        SignedIn.shownWith(((com.qihoo.cloudisk.widget.titlebar.TitleBarLayout) tools.findViewById(R.id.title_bar)).getTitleView(), "工具");
        assertTrue(tools.findViewById(R.id.btn_scan).hasOnClickListeners());
        // photo backup (for an admin the only way to it)
        SignedIn.shownWith((TextView) tools.findViewById(R.id.btn_backup_photos), "Photo backup").performClick();
        assertEquals(com.qihoo.cloudisk.backup.BackupSettingsActivity.class.getName(),
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDocumentsCategoryListsTheDocumentsOfAllFolders() throws Exception {
        MainActivity main = startMain();
        pickFromTheTitleMenu(main, R.id.category_doc, R.string.category_title_doc);
        Intent open = shadowOf(main).getNextStartedActivity();
        CategoryActivity category = open(CategoryActivity.class, open);
        AbstractFileListFragment list = (AbstractFileListFragment)
                category.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> shown(list).contains("/docs/a.txt") && shown(list).contains("/c.txt"));
    }

    @Test
    public void aDownloadIsToldOnACategoryWhileItIsShownAndNotOnceItIsPaused() throws Exception {
        server.putFile(alice, "/d.txt", "d".getBytes());
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);
        MainActivity main = startMain();
        pickFromTheTitleMenu(main, R.id.category_doc, R.string.category_title_doc);
        org.robolectric.android.controller.ActivityController<CategoryActivity> screen =
                org.robolectric.Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        java.util.List<NodeModel> nodes = filesAtTheRoot();
        downloadIsToldOnlyWhileShown(screen, main, nodes,
                () -> app.common.util.FileActionHelper.downloadFiles(main, 1, nodes.subList(0, 1), null, 2));
    }

    @Test
    public void aDownloadIsToldOnASearchHitsFolderWhileItIsShownAndNotOnceItIsPaused() throws Exception {
        server.putFile(alice, "/d.txt", "d".getBytes());
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);
        MainActivity main = startMain();
        Intent open = new Intent(main, com.qihoo.cloudisk.function.search.SearchJump2FolderActivity.class)
                .putExtra("EXTRA_NODE_PATH", "/docs/").putExtra("EXTRA_TITLE", "docs");
        org.robolectric.android.controller.ActivityController<com.qihoo.cloudisk.function.search.SearchJump2FolderActivity> screen =
                org.robolectric.Robolectric.buildActivity(com.qihoo.cloudisk.function.search.SearchJump2FolderActivity.class, open).setup();
        java.util.List<NodeModel> nodes = filesAtTheRoot();
        downloadIsToldOnlyWhileShown(screen, main, nodes,
                () -> app.common.util.FileActionHelper.downloadFiles(main, 1, nodes.subList(0, 1), null, 2));
    }

    @Test
    public void photosOpenOnTheTimeline() throws Exception {
        server.putFile(alice, "/Photos/p1.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        MainActivity main = startMain();
        pickFromTheTitleMenu(main, R.id.category_pic, R.string.category_title_image);
        Intent open = shadowOf(main).getNextStartedActivity();
        TimelineActivity timeline = open(TimelineActivity.class, open);
        ImageTimelineFragment photos = (ImageTimelineFragment)
                timeline.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        waitFor(() -> photos.adapter != null && photos.adapter.getItemCount() > 0);
    }

    @Test
    public void deletingTheLastImageOfTheTimelineGalleryRemovesItFromItsDay() throws Exception {
        server.putFile(alice, "/Photos/a.jpg", new byte[]{1});
        server.putFile(alice, "/Photos/b.jpg", new byte[]{2});
        server.putFile(alice, "/Photos/c.jpg", new byte[]{3});
        SignedIn.Answer<app.cloud.disk.sdk.net.bean.node.SyncResponse> listed = new SignedIn.Answer<>();
        cloud.valvovik.api.FileApiClient.getInstance().getNodeList(listed, alice.qid, "/Photos/", "", "name", false, 0, 100);
        java.util.List<NodeModel> nodes = listed.value().nodeList;   // a, b, c
        app.ui.calendar.CalendarDay later = new app.ui.calendar.CalendarDay(2024, 5, 2, 0);
        app.ui.calendar.CalendarDay earlier = new app.ui.calendar.CalendarDay(2024, 5, 1, 0);
        GalleryActivity.groupedData = new java.util.TreeMap<>();
        GalleryActivity.groupedData.put(later, new java.util.ArrayList<>(nodes.subList(0, 2)));
        GalleryActivity.groupedData.put(earlier, new java.util.ArrayList<>(nodes.subList(2, 3)));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("key.data.type", nodes.get(2));
        intent.putExtra("key.from_timeline", true);
        GalleryActivity gallery = open(GalleryActivity.class, intent);
        androidx.viewpager.widget.ViewPager pager = gallery.findViewById(R.id.gallery_view_pager);
        assertEquals(2, pager.getCurrentItem());

        // the last page, c.jpg, is deleted: its day goes, the other day keeps both its images
        gallery.showDeleteConfirm();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertTrue(!server.exists(alice, "/Photos/c.jpg"));
        assertEquals(1, GalleryActivity.groupedData.size());
        assertEquals(nodes.subList(0, 2), GalleryActivity.groupedData.get(later));
    }

    @Test
    public void aDownloadIsToldOnTheTimelineWhileItIsShownAndNotOnceItIsPaused() throws Exception {
        server.putFile(alice, "/Photos/p1.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        server.putFile(alice, "/Photos/p2.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 2});
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);
        MainActivity main = startMain();
        pickFromTheTitleMenu(main, R.id.category_pic, R.string.category_title_image);
        org.robolectric.android.controller.ActivityController<TimelineActivity> screen =
                org.robolectric.Robolectric.buildActivity(TimelineActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TimelineActivity timeline = screen.get();
        ImageTimelineFragment photos = (ImageTimelineFragment)
                timeline.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        waitFor(() -> photos.adapter != null && photos.adapter.getItemCount() > 0);
        SignedIn.Answer<app.cloud.disk.sdk.net.bean.node.SyncResponse> listed = new SignedIn.Answer<>();
        cloud.valvovik.api.FileApiClient.getInstance().getNodeList(listed, alice.qid, "/Photos/", "", "", false, 0, 100);
        java.util.List<NodeModel> nodes = listed.value().nodeList;
        downloadIsToldOnlyWhileShown(screen, main, nodes, () -> photos.downloadItems(nodes.subList(0, 1)));
    }

    /** The files (not folders) that the server lists at alice's root. */
    java.util.List<NodeModel> filesAtTheRoot() throws Exception {
        SignedIn.Answer<app.cloud.disk.sdk.net.bean.node.SyncResponse> listed = new SignedIn.Answer<>();
        cloud.valvovik.api.FileApiClient.getInstance().getNodeList(listed, alice.qid, "/", "", "", false, 0, 100);
        java.util.List<NodeModel> nodes = new java.util.ArrayList<>();
        for (NodeModel node : listed.value().nodeList) if (!node.isDir()) nodes.add(node);
        return nodes;
    }

    /**
     * Shown, the screen's download (startFirst, of nodes[0]) is told on it when it finishes; paused, a
     * download of nodes[1] started elsewhere is not told on it.
     */
    static void downloadIsToldOnlyWhileShown(org.robolectric.android.controller.ActivityController<?> screen,
            MainActivity main, java.util.List<NodeModel> nodes, Runnable startFirst) throws Exception {
        java.util.List<CharSequence> toldOnScreen = new java.util.ArrayList<>();
        app.common.dialog.ToastUtils.setToaster((context, text, type) -> {
            if (context == screen.get()) toldOnScreen.add(text);
        });

        startFirst.run();
        waitFor(() -> toldOnScreen.contains(main.getString(R.string.file_complete_download)));

        screen.pause();
        toldOnScreen.clear();
        app.common.util.FileActionHelper.downloadFiles(main, 1, nodes.subList(1, 2), null, 2);
        app.sync.cache.TaskFileChecker checker = new app.sync.cache.TaskFileChecker(app.manager.GlobalManager.getSession(), 1, 2);
        waitFor(() -> checker.getStatus(nodes.get(1)) == 10000);
        SignedIn.settle(500);
        assertTrue(toldOnScreen.toString(), toldOnScreen.isEmpty());
        screen.stop().destroy();
    }

    /** The Files tab's title ("my files" with its arrow) opens the category menu (CategoryPopup); the entry showing word is picked. */
    static void pickFromTheTitleMenu(MainActivity main, int entry, int word) throws Exception {
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && files.getFileListFragment().getView() != null);
        ((View) files.getFileListFragment().getView().findViewById(R.id.arrow).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.shownWith((TextView) findBound(main.getWindow().getDecorView(), entry), main.getString(word)).performClick();
    }

}
