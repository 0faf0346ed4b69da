package com.qihoo.cloudisk.function.main;

import static app.account4.SignedIn.shown;
import static app.account4.SignedIn.tick;
import static app.account4.SignedIn.startMain;
import static app.account4.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.folder.MoveFileToActivity;
import com.qihoo.cloudisk.function.file.share.CopyFilesToActivity;
import com.qihoo.cloudisk.function.file.CreateOnlineDocActivity;
import com.qihoo.cloudisk.function.file.coedit.CoEditActivity;
import com.qihoo.cloudisk.function.recyclerbin.RecycleBinListActivity;
import com.qihoo.cloudisk.function.safebox.SafeBoxJobsTest;
import com.qihoo.cloudisk.function.trial.NewUserGetFreeTrialDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.account4.SignedIn;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.file.ui.share.SharedFolderFragment;
import app.ui.dialog.CustomDialog;
import cloudserver.CloudServer;
import cloudserver.FeedShareSafeBoxMethods;

/**
 * Jobs from the Files tab's bottom menu: a file is ticked in the list, then the menu's entry is pressed.
 * Rename, move and copy pass the VIP gate (VipExpiryStep): a plain account is refused with the free-trial offer, an
 * account with a paid package (the server stand-in's test seeding) goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
    CloudServer server;
    CloudServer.Account me;
    SignedIn signedIn;

    /** Signs the account in with its files; a VIP account gets a paid package first. */
    void signIn(String qid, boolean vip) throws Exception {
        server = CloudServer.start();
        me = server.addUser(qid, "2" + qid, "alice");
        if (vip) {
            FeedShareSafeBoxMethods.paidPackageForTest(server, me);
        }
        server.putFile(me, "/docs/a.txt", "a".getBytes());
        server.putFile(me, "/b.txt", "b".getBytes());
        server.putFile(me, "/c.txt", "c".getBytes());
        SignedIn.resetClickClock();
        signedIn = SignedIn.start(server, me);
    }

    @After
    public void tearDown() {
        signedIn.close();
    }

    /** The main screen on the Files tab, its root listed. */
    static AbstractFileListFragment filesTab(MainActivity main) throws Exception {
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));
        return files.getFileListFragment();
    }

    /** Ticks the row's check box, then presses the bottom menu's entry with that title (under "more" if it is). */
    static void tickAndPress(MainActivity main, AbstractFileListFragment list, String path, int title)
            throws Exception {
        tick(list, path);
        press(main, title);
    }

    static void press(MainActivity main, int title) {
        android.view.View decor = main.getWindow().getDecorView();
        android.graphics.drawable.Drawable menu = ((View) decor.findViewById(R.id.menu_bar_view).getParent()).getBackground();
        assertTrue("the upload bar shows through the menu", menu != null && menu.getOpacity() == android.graphics.PixelFormat.OPAQUE);
        if (SignedIn.findText(decor, main.getString(title)) == null) {
            SignedIn.clickText(decor, "更多");   // the bar's fourth cell holds the entries past the third
            shadowOf(Looper.getMainLooper()).idle();
        }
        SignedIn.shownWith(SignedIn.findText(decor, main.getString(title)), main.getString(title));
        SignedIn.clickText(decor, main.getString(title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gate's answer to an account that never bought a package (no pay info): the free-trial offer is started. */
    static void assertTheTrialIsOffered() {
        assertTrue(SignedIn.nextIntent(NewUserGetFreeTrialDialogActivity.class) != null);
    }

    @Test
    public void renameIsRefusedWithTheTrialOfferForAnAccountWithoutAPaidPackage() throws Exception {
        signIn("10001", false);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        shadowOf(main).clearNextStartedActivities();
        tickAndPress(main, list, "/c.txt", R.string.rename);
        assertTheTrialIsOffered();
        // no naming dialog
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.et_name) == null);
        assertTrue(server.exists(me, "/c.txt"));
    }

    @Test
    public void aPackageHolderRenamesAFileAndATakenNameIsRefused() throws Exception {
        signIn("10051", true);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        tickAndPress(main, list, "/c.txt", R.string.rename);
        CustomDialog naming = (CustomDialog) ShadowDialog.getLatestDialog();
        EditText name = naming.findViewById(R.id.et_name);
        assertEquals("c.txt", name.getText().toString());

        name.setText("b.txt");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // past ClickUtils' fast-click window
        naming.getPositiveButton().performClick();
        SignedIn.settle(300);
        assertTrue(naming.isShowing());
        assertTrue(server.exists(me, "/c.txt"));

        name.setText("d.txt");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        naming.getPositiveButton().performClick();
        waitFor(() -> server.exists(me, "/d.txt") && shown(list).contains("/d.txt"));
        assertFalse(server.exists(me, "/c.txt"));
    }

    @Test
    public void aPackageHolderMovesAFileIntoAChosenFolder() throws Exception {
        signIn("10052", true);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        tickAndPress(main, list, "/c.txt", R.string.move);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MoveFileToActivity.class.getName(), open.getComponent().getClassName());
        MoveFileToActivity picker = SignedIn.open(MoveFileToActivity.class, open);
        SignedIn.waitFor(() -> SignedIn.findText(picker.getWindow().getDecorView(), "docs") != null);
        SignedIn.clickText(picker.getWindow().getDecorView(), "docs");
        SignedIn.settle(300);
        SignedIn.shownWith((TextView) picker.findViewById(R.id.btn_confirm), main.getString(R.string.confirm)).performClick();
        waitFor(() -> server.exists(me, "/docs/c.txt") && picker.isFinishing());
        assertFalse(server.exists(me, "/c.txt"));
        // the picker's result reaches the list, which reloads
        shadowOf(main).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> !shown(list).contains("/c.txt"));
    }

    /**
     * Deletes the files from the Files tab (ticked, the bottom menu's delete, confirm), then opens the recycle bin
     * from the Me tab; the first path's row of the bin is ticked.
     */
    RecycleBinListActivity trashAndOpenTheBin(MainActivity main, String... paths) throws Exception {
        AbstractFileListFragment list = filesTab(main);
        for (String path : paths) tick(list, path);
        press(main, R.string.delete);
        SignedIn.shownWith(((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton(), main.getString(R.string.confirm_del_all_file)).performClick();
        waitFor(() -> !server.exists(me, paths[0]) && !server.exists(me, paths[paths.length - 1]));
        String path = paths[0];
        main.getTabHelper().selectTabAt(4);
        SignedIn.settle(500);
        View meTab = main.getTabHelper().getCurrentFragment().getView();
        RecyclerView rows = meTab.findViewById(R.id.recycler_view);
        SignedIn.waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);   // the entry is far down the list
            shadowOf(Looper.getMainLooper()).idle();
            return SignedIn.findText(meTab, main.getString(R.string.mine_trash)) != null;
        });
        SignedIn.clickText(meTab, main.getString(R.string.mine_trash));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecycleBinListActivity.class.getName(), open.getComponent().getClassName());
        RecycleBinListActivity bin = SignedIn.open(RecycleBinListActivity.class, open);
        SignedIn.waitFor(() -> SignedIn.findText(bin.getWindow().getDecorView(), path) != null);
        SignedIn.clickText(bin.getWindow().getDecorView(), path);   // the row ticks its box
        SignedIn.assertTicked((android.widget.CheckBox) ((View) SignedIn.findText(bin.getWindow().getDecorView(), path).getParent())
                .findViewById(R.id.file_item_cb));
        return bin;
    }

    @Test
    public void restoringFromTheRecycleBinIsRefusedWithoutAPaidPackage() throws Exception {
        signIn("10001", false);
        MainActivity main = startMain();
        RecycleBinListActivity bin = trashAndOpenTheBin(main, "/c.txt");
        shadowOf(main).clearNextStartedActivities();
        SignedIn.shownWith((TextView) bin.popupView.findViewById(R.id.btn_recover), main.getString(R.string.restore)).performClick();
        assertTheTrialIsOffered();
        SignedIn.settle(300);
        assertFalse(server.exists(me, "/c.txt"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the tick's art as drawn
    public void aPackageHolderRestoresAFileFromTheRecycleBin() throws Exception {
        signIn("10053", true);
        MainActivity main = startMain();
        RecycleBinListActivity bin = trashAndOpenTheBin(main, "/c.txt");
        SignedIn.shownWith((TextView) bin.popupView.findViewById(R.id.btn_recover), main.getString(R.string.restore)).performClick();
        waitFor(() -> server.exists(me, "/c.txt") && bin.adapter.getDataList().isEmpty());
    }

    @Test
    public void aFileIsDeletedForGoodFromTheRecycleBin() throws Exception {
        signIn("10001", false);
        MainActivity main = startMain();
        RecycleBinListActivity bin = trashAndOpenTheBin(main, "/c.txt");
        SignedIn.shownWith((TextView) bin.popupView.findViewById(R.id.btn_delete), main.getString(R.string.delete)).performClick();
        SignedIn.shownWith(((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton(), main.getString(R.string.recyclerbin_confirm_delete)).performClick();
        waitFor(() -> bin.adapter.getDataList().isEmpty());
        // gone from the server's bin too: a fresh listing is empty
        bin.presenter.refresh();
        SignedIn.settle(500);
        assertTrue(bin.adapter.getDataList().isEmpty());
        assertFalse(server.exists(me, "/c.txt"));
    }

    @Test
    public void theSortMenuOrdersTheListBySizeBothWays() throws Exception {
        signIn("10001", false);
        server.putFile(me, "/big.txt", new byte[300]);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        SignedIn.tapShown(list.getView().findViewById(R.id.btnSort));
        shadowOf(Looper.getMainLooper()).idle();
        sortBySize(main);   // largest first
        waitFor(() -> shown(list).indexOf("/big.txt") >= 0 && shown(list).indexOf("/big.txt") < shown(list).indexOf("/b.txt"));
        SignedIn.tapShown(list.getView().findViewById(R.id.btnSort));
        shadowOf(Looper.getMainLooper()).idle();
        sortBySize(main);   // again: smallest first
        waitFor(() -> shown(list).indexOf("/big.txt") > shown(list).indexOf("/c.txt"));
    }

    /** The sort menu's size entry, tapped as shown with its word. */
    static void sortBySize(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        SignedIn.shownWith((TextView) decor.findViewById(R.id.tv_sort_size), "Size");
        SignedIn.tapShown(decor.findViewById(R.id.sort_size));
    }

    @Test
    public void pullingTheListDownShowsAFileAddedOnTheServer() throws Exception {
        signIn("10001", false);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        server.putFile(me, "/new.txt", "n".getBytes());
        SignedIn.settle(300);
        assertFalse(shown(list).contains("/new.txt"));
        list.fileListView.refreshLayout.autoRefresh();
        waitFor(() -> shown(list).contains("/new.txt"));
    }

    @Test
    public void aLongFolderLoadsItsNextPageAtTheEndOfTheList() throws Exception {
        signIn("10001", false);
        for (int i = 0; i < 2005; i++) server.putFile(me, String.format("/many/f%04d.txt", i), new byte[0]);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        com.qihoo.cloudisk.sdk.net.model.node.NodeModel many = null;
        for (com.qihoo.cloudisk.sdk.net.model.node.NodeModel n : list.fileListView.adapter.getDataList()) {
            if ("/many/".equals(n.filePath)) many = n;
        }
        files.openNode(many);
        waitFor(() -> shown(files.getFileListFragment()).size() == 2000);
        RecyclerView rows = files.getFileListFragment().fileListView.recyclerView;
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 20);
        shadowOf(Looper.getMainLooper()).idle();
        rows.scrollBy(0, 5000);   // the user scrolls on to the end of the first page
        waitFor(() -> shown(files.getFileListFragment()).size() == 2005);
        assertEquals(2005, new java.util.HashSet<>(shown(files.getFileListFragment())).size());
    }

    @Test
    public void anOnlineDocumentIsMadeFromTheFilesTabAndOpensInTheEditorWithItsInfo() throws Exception {
        signIn("10054", true);
        MainActivity main = startMain();
        filesTab(main);
        SafeBoxJobsTest.findBound(main.getWindow().getDecorView(), R.id.show_docs_page).performClick();
        androidx.appcompat.app.AlertDialog kinds = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(kinds.getListView()).performItemClick(0);   // a document
        Intent open = shadowOf(main).getNextStartedActivity();
        CreateOnlineDocActivity form = SignedIn.open(CreateOnlineDocActivity.class, open);
        ((EditText) form.findViewById(R.id.etTitle)).setText("minutes");
        SignedIn.shownWith(SignedIn.findText(form.findViewById(R.id.title_bar), "创建"), "创建");
        SignedIn.clickText(form.getWindow().getDecorView(), "创建");
        waitFor(() -> server.exists(me, "/minutes.docx") && form.isFinishing());

        // the editor opens on the new file; its info button shows the file's name
        Intent edit = shadowOf(form).getNextStartedActivity();
        assertEquals(CoEditActivity.class.getName(), edit.getComponent().getClassName());
        CoEditActivity editor = SignedIn.open(CoEditActivity.class, edit);
        View decor = editor.getWindow().getDecorView();
        assertTrue(decor.findViewById(R.id.tvInfo) == null);
        SignedIn.shownWith(editor.titleBar.getRightButton().findViewById(R.id.image_view), null);
        SafeBoxJobsTest.findBound(editor.titleBar, R.id.title_bar_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("minutes.docx", ((TextView) decor.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) decor.findViewById(R.id.tvInfo)).getText().toString().startsWith("大小：0"));
    }

    /** The Shared tab, its folder /team/ opened (the server seeds /team/plan.doc). */
    AbstractFileListFragment openTheSharedTeamFolder(MainActivity main) throws Exception {
        main.getTabHelper().selectTabAt(2);
        SharedFolderFragment shared = (SharedFolderFragment) main.getTabHelper().getCurrentFragment();
        shared.openNode(SignedIn.sharedRow(shared, "/team/"));
        waitFor(() -> shown(shared.getFileListFragment()).contains("/team/plan.doc"));
        return shared.getFileListFragment();
    }

    @Test
    public void moveIsRefusedWithTheTrialOfferWithoutAPaidPackage() throws Exception {
        signIn("10001", false);
        MainActivity main = startMain();
        AbstractFileListFragment list = filesTab(main);
        shadowOf(main).clearNextStartedActivities();
        tickAndPress(main, list, "/c.txt", R.string.move);
        assertTheTrialIsOffered();   // instead of the folder picker
        assertTrue(server.exists(me, "/c.txt"));
    }

    @Test
    public void aPackageHolderCopiesAFileOfTheSharedSpaceIntoAFolderOfTheirOwn() throws Exception {
        signIn("10055", true);
        server.putSharedFile(me, "/team/plan.doc", "p".getBytes());
        MainActivity main = startMain();
        tickAndPress(main, openTheSharedTeamFolder(main), "/team/plan.doc", R.string.copy);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CopyFilesToActivity.class.getName(), open.getComponent().getClassName());
        CopyFilesToActivity picker = SignedIn.open(CopyFilesToActivity.class, open);
        SignedIn.waitFor(() -> SignedIn.findText(picker.getWindow().getDecorView(), "docs") != null);
        SignedIn.clickText(picker.getWindow().getDecorView(), "docs");
        SignedIn.settle(300);
        SignedIn.shownWith((TextView) picker.findViewById(R.id.btn_confirm), main.getString(R.string.confirm)).performClick();
        waitFor(() -> server.exists(me, "/docs/plan.doc") && picker.isFinishing());
        assertEquals("p", new String(server.fileContent(me, "/docs/plan.doc")));
    }

    @Test
    public void theRecycleBinIsEmptied() throws Exception {
        signIn("10001", false);
        MainActivity main = startMain();
        RecycleBinListActivity bin = trashAndOpenTheBin(main, "/c.txt", "/b.txt");
        SignedIn.waitFor(() -> bin.adapter.getDataList().size() == 2);
        String selectAll = main.getString(R.string.recyclebin_select_all);
        SignedIn.shownWith(SignedIn.findText(bin.titleBar, selectAll), selectAll);
        SignedIn.clickText(bin.titleBar, selectAll);
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.shownWith((TextView) bin.popupView.findViewById(R.id.btn_delete), main.getString(R.string.delete)).performClick();
        SignedIn.shownWith(((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton(), main.getString(R.string.recyclerbin_confirm_delete)).performClick();
        waitFor(() -> bin.adapter.getDataList().isEmpty());
        bin.presenter.refresh();   // the server's bin is empty too
        SignedIn.settle(500);
        assertTrue(bin.adapter.getDataList().isEmpty());
    }
}
