package com.qihoo.cloudisk.function.safebox;

import static app.account4.SignedIn.next;
import static app.account4.SignedIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.folder.SafeBoxMoveOutActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxTransportActivity;
import com.qihoo.cloudisk.function.safebox.open.SafeBoxOpenActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.forget.SafeBoxSmsVerifyActivity;
import com.qihoo.cloudisk.function.safebox.password.input.SafeBoxPwdInputActivity;
import com.qihoo.cloudisk.function.safebox.password.modify.SafeBoxPwdModifyVerifyActivity;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;
import com.qihoo.cloudisk.upload.file.UploadFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.account4.SignedIn;
import app.britelin.moremenu.MenuItemData;
import app.cloud.transfer.TaskInfo;
import app.cloud.transfer.TransportWrapper;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.common.dialog.DigestUtils;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import cloudserver.CloudServer;
import cloudserver.DownloadMethods;
import cloudserver.FeedShareSafeBoxMethods;

/**
 * Safe-box jobs from the program's screens, against the server stand-in: the Files tab's safe-box shortcut, first open (bind a
 * mobile number, set the password), unlock, change and reset the password, the box's files, moving files in and out.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxJobsTest {
    static int testCount;
    CloudServer server;
    CloudServer.Account me;
    SignedIn signedIn;
    final List<String> toasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        String qid = String.valueOf(9101 + (testCount++));
        me = server.addUser(qid, "e" + qid, "Box");
        FeedShareSafeBoxMethods.paidPackageForTest(server, me);   // the safe box is for paying enterprises (OpenPresenterImpl)
        signedIn = SignedIn.start(server, me);
        ToastUtils.setToaster((context, text, type) -> toasts.add(String.valueOf(text)));
    }

    @After
    public void tearDown() {
        signedIn.close();
    }

    public static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> type) {
        // the for-result record also lists the plain starts: the first one of that type
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        SignedIn.waitFor(() -> {
            for (ShadowActivity.IntentForResult r; got[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName())) got[0] = r;
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** The shown view with the id whose click the program has wired. */
    public static View findBound(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners() && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findBound(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Files tab shortcut -> check (SafeBoxCheckOpenActivity routes by the server's answer). */
    MainActivity pressTheFilesTabShortcut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.waitFor(() -> findBound(main.getWindow().getDecorView(), R.id.show_safe_box_page) != null);
        SignedIn.settle(300);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }   // the new-user trial offer the main screen shows
        SignedIn.tapShown(findBound(main.getWindow().getDecorView(), R.id.show_safe_box_page));
        next(SafeBoxCheckOpenActivity.class);
        return main;
    }

    /** An opened box with this password: the shortcut leads to the password page. */
    SafeBoxPwdInputActivity passwordPage(String password) {
        FeedShareSafeBoxMethods.openSafeBoxForTest(server, me, "13812345678", DigestUtils.md5Hex(password));
        pressTheFilesTabShortcut();
        return next(SafeBoxPwdInputActivity.class);
    }

    /** The main screen after the box was unlocked from it with this password (the box's file list is shown). */
    MainActivity unlocked(String password) {
        FeedShareSafeBoxMethods.openSafeBoxForTest(server, me, "13812345678", DigestUtils.md5Hex(password));
        MainActivity main = pressTheFilesTabShortcut();
        SafeBoxPwdInputActivity unlock = next(SafeBoxPwdInputActivity.class);
        type(unlock, R.id.et_pwd, password);
        SignedIn.shownWith(unlock.findViewById(R.id.btn_submit), unlock.getString(R.string.confirm)).performClick();
        return main;
    }

    /** Ticks the row's check box, then the bottom menu's action. */
    public static void act(AbstractFileListFragment list, String path, int action) {
        SignedIn.tick(list, path);
        list.checkListener.onItemClick(action, new MenuItemData(action, 0, "action"));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The password setup page (started for a result from that screen) takes the new password twice. */
    static SafeBoxPwdSetupActivity setUpPassword(Activity from, String password) {
        ShadowActivity.IntentForResult setupIntent = nextForResult(from, SafeBoxPwdSetupActivity.class);
        SafeBoxPwdSetupActivity setup = Robolectric.buildActivity(SafeBoxPwdSetupActivity.class, setupIntent.intent).setup().get();
        SignedIn.assertAbove(setup.findViewById(R.id.title_bar), setup.findViewById(R.id.et_first));
        SignedIn.assertAbove(setup.findViewById(R.id.et_second), setup.findViewById(R.id.btn_submit));
        type(setup, R.id.et_first, password);
        type(setup, R.id.et_second, password);
        SignedIn.shownWith(setup.findViewById(R.id.btn_submit), setup.getString(R.string.confirm)).performClick();
        SignedIn.waitFor(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        return setup;
    }

    @Test
    public void theFirstOpenBindsAMobileSetsThePasswordAndShowsTheBox() {
        pressTheFilesTabShortcut();
        SafeBoxOpenActivity open = next(SafeBoxOpenActivity.class);   // not opened yet
        SignedIn.assertAbove(open.findViewById(R.id.title_bar), open.findViewById(R.id.btn_open));
        SignedIn.shownWith(open.findViewById(R.id.btn_open), "Open the safe box").performClick();

        // no mobile yet: the account SDK's bind page (outside) binds one and answers 1
        ShadowActivity.IntentForResult bindIntent = nextForResult(open, BindMobileActivity.class);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, bindIntent.intent).setup().get();
        ShadowActivity.IntentForResult sdkPage = shadowOf(bind).getNextStartedActivityForResult();
        FeedShareSafeBoxMethods.bindMobile(server, me, "13812345678");
        shadowOf(bind).receiveResult(sdkPage.intent, 1, null);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(open).receiveResult(bindIntent.intent, Activity.RESULT_OK, null);

        // then the password is set, twice the same
        SafeBoxPwdSetupActivity setup = setUpPassword(open, "246810");
        shadowOf(open).receiveResult(setup.getIntent(), Activity.RESULT_OK, null);

        // the box is opened on the server and the check asks for the password
        next(SafeBoxCheckOpenActivity.class);
        next(SafeBoxPwdInputActivity.class);
        assertEquals(DigestUtils.md5Hex("246810"), FeedShareSafeBoxMethods.safePassword(server, me));
    }

    @Test
    public void theBoxUnlocksWithItsPasswordAndAWrongOneIsRefused() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        SignedIn.assertAbove(unlock.findViewById(R.id.title_bar), unlock.findViewById(R.id.et_pwd));
        SignedIn.assertAbove(unlock.findViewById(R.id.et_pwd), unlock.findViewById(R.id.btn_submit));
        type(unlock, R.id.et_pwd, "975310");
        SignedIn.tapShown(unlock.findViewById(R.id.btn_submit));
        SignedIn.waitFor(() -> toasts.contains("wrong password"));
        assertFalse(unlock.isFinishing());

        type(unlock, R.id.et_pwd, "135790");
        SignedIn.tapShown(unlock.findViewById(R.id.btn_submit));
        next(SafeBoxFileActivity.class);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void thePasswordIsChangedAfterTheOldOneIsGiven() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        SignedIn.shownWith(unlock.findViewById(R.id.tv_change_pwd), "Change password").performClick();
        SafeBoxPwdModifyVerifyActivity modify = next(SafeBoxPwdModifyVerifyActivity.class);
        type(modify, R.id.et_pwd, "135790");
        SignedIn.assertAbove(modify.findViewById(R.id.et_pwd), modify.findViewById(R.id.btn_submit));
        SignedIn.shownWith(modify.findViewById(R.id.btn_submit), modify.getString(R.string.confirm)).performClick();
        setUpPassword(modify, "864200");
        SignedIn.waitFor(() -> DigestUtils.md5Hex("864200").equals(FeedShareSafeBoxMethods.safePassword(server, me)));
    }

    @Test
    public void leavingThePasswordChangeBeforeTheOldPasswordIsCheckedOpensNothingLater() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        SignedIn.shownWith(unlock.findViewById(R.id.tv_change_pwd), "Change password").performClick();
        ActivityController<SafeBoxPwdModifyVerifyActivity> screen = Robolectric.buildActivity(
                SafeBoxPwdModifyVerifyActivity.class, SignedIn.nextIntent(SafeBoxPwdModifyVerifyActivity.class)).setup();
        SafeBoxPwdModifyVerifyActivity modify = screen.get();
        DownloadMethods.hold(server, "Authority.checkPass");   // a slow link
        type(modify, R.id.et_pwd, "135790");
        SignedIn.shownWith(modify.findViewById(R.id.btn_submit), modify.getString(R.string.confirm)).performClick();
        SignedIn.waitFor(() -> DownloadMethods.calls(server, "Authority.checkPass") > 0);
        screen.pause().stop().destroy();   // the user leaves before the answer
        DownloadMethods.release(server);
        SignedIn.settle(1500);
        assertEquals(null, SignedIn.started(SafeBoxPwdSetupActivity.class));   // no password page opens over nothing
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        SignedIn.shownWith(unlock.findViewById(R.id.tv_forget_pwd), "Forgot password").performClick();
        SafeBoxSmsVerifyActivity sms = next(SafeBoxSmsVerifyActivity.class);
        SignedIn.waitFor(() -> ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString().contains("5678"));
        SignedIn.shownWith(sms.findViewById(R.id.btn_send), sms.getString(R.string.safe_box_send_captcha)).performClick();
        type(sms, R.id.et_captcha, "123456");   // the code the server stand-in sends
        SignedIn.assertAbove(sms.findViewById(R.id.et_captcha), sms.findViewById(R.id.btn_submit));
        SignedIn.shownWith(sms.findViewById(R.id.btn_submit), sms.getString(R.string.confirm)).performClick();
        setUpPassword(sms, "112233");
        SignedIn.waitFor(() -> DigestUtils.md5Hex("112233").equals(FeedShareSafeBoxMethods.safePassword(server, me)));
    }

    @Test
    public void aFileMovesIntoTheBoxFromTheFilesTabAndBackOut() {
        server.putFile(me, "/c.txt", "c".getBytes());
        MainActivity main = unlocked("135790");
        SafeBoxFileActivity box = next(SafeBoxFileActivity.class);

        // Files tab: tick the file, bottom menu "move to safe box" (SafeBoxImportAction, 7)
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> shown(files.getFileListFragment()).contains("/c.txt"));
        act(files.getFileListFragment(), "/c.txt", 7);
        SignedIn.waitFor(() -> FeedShareSafeBoxMethods.existsInSafeBox(server, me, "/c.txt") && !server.exists(me, "/c.txt"));

        // the box's list shows it; tick it, "move out" (MoveOutAction, 13) picks the root folder
        AbstractFileListFragment boxList = box.fragment.getFileListFragment();
        boxList.reloadList();
        SignedIn.waitFor(() -> shown(boxList).contains("/c.txt"));
        act(boxList, "/c.txt", 13);
        ShadowActivity.IntentForResult pick = nextForResult(box, SafeBoxMoveOutActivity.class);
        SafeBoxMoveOutActivity moveOut = Robolectric.buildActivity(SafeBoxMoveOutActivity.class, pick.intent).setup().get();
        SignedIn.settle(300);
        SignedIn.tapShown(moveOut.findViewById(R.id.btn_confirm));
        SignedIn.waitFor(() -> server.exists(me, "/c.txt") && !FeedShareSafeBoxMethods.existsInSafeBox(server, me, "/c.txt"));
    }

    @Test
    public void aFileStillMovesOutOfTheBoxAfterThePickerIsTurned() throws Exception {
        FeedShareSafeBoxMethods.putSafeFile(server, me, "/c.txt", "c".getBytes("UTF-8"));
        unlocked("135790");
        SafeBoxFileActivity box = next(SafeBoxFileActivity.class);
        AbstractFileListFragment boxList = box.fragment.getFileListFragment();
        SignedIn.waitFor(() -> shown(boxList).contains("/c.txt"));
        act(boxList, "/c.txt", 13);
        ShadowActivity.IntentForResult pick = nextForResult(box, SafeBoxMoveOutActivity.class);
        SafeBoxMoveOutActivity moveOut = Robolectric.buildActivity(SafeBoxMoveOutActivity.class, pick.intent)
                .setup().recreate().get(); // the screen turned: the picker is made again
        SignedIn.settle(300);
        SignedIn.tapShown(moveOut.findViewById(R.id.btn_confirm));
        SignedIn.waitFor(() -> server.exists(me, "/c.txt") && !FeedShareSafeBoxMethods.existsInSafeBox(server, me, "/c.txt"));
    }

    @Test
    public void theBoxListsItsFilesDownloadsOneAndShowsItsTransferList() throws Exception {
        FeedShareSafeBoxMethods.putSafeFile(server, me, "/plan.txt", "the plan".getBytes("UTF-8"));
        unlocked("135790");
        SafeBoxFileActivity box = next(SafeBoxFileActivity.class);
        AbstractFileListFragment boxList = box.fragment.getFileListFragment();
        SignedIn.waitFor(() -> shown(boxList).contains("/plan.txt"));

        act(boxList, "/plan.txt", 2);   // download (the box's own queue, space 4)
        GlobalManager.getInstance().userMeta.onInit(RuntimeEnvironment.getApplication(), "wifi");   // the network is up
        TransportWrapper transfers = new TransportWrapper(GlobalManager.getSession(), 4);
        SignedIn.waitFor(() -> {
            List<TaskInfo> rows = transfers.queryDownloads(4);
            return rows.size() == 1 && rows.get(0).status == 10000 && new File(rows.get(0).fileHash).isFile();
        });
        assertEquals("the plan", new String(Files.readAllBytes(new File(transfers.queryDownloads(4).get(0).fileHash).toPath()), "UTF-8"));

        // the title bar's transfer button opens the box's own transfer list
        SignedIn.tapShown(((View) box.findViewById(R.id.title_item_icon).getParent()));
        SafeBoxTransportActivity transferList = next(SafeBoxTransportActivity.class);
        assertEquals(4, transferList.fragment.spaceType);
        SignedIn.waitFor(() -> SignedIn.findText(transferList.getWindow().getDecorView(), "plan.txt") != null);

    }

    @Test
    public void theBoxAsksForThePasswordAgainAfterTheVerifyBroadcast() {
        unlocked("135790");
        SafeBoxFileActivity box = next(SafeBoxFileActivity.class);
        // nothing in the tree sends it (it came from outside the app's own code): the broadcast as BaseActivity hears it
        LocalBroadcastManager.getInstance(box).sendBroadcast(
                new Intent("com.qihoo.cloudisk.action.ACTION_VERIFY_SAFE_BOX_PASSWORD"));
        next(SafeBoxPwdInputActivity.class);
    }

    @Test
    public void theBoxAsksForThePasswordAgainOnceItsKeyHasRunOut() {
        unlocked("135790");
        SafeBoxFileActivity box = next(SafeBoxFileActivity.class);
        SignedIn.settle(300);
        long lifetime = FeedShareSafeBoxMethods.safeKeyLifetimeMillis;
        FeedShareSafeBoxMethods.safeKeyLifetimeMillis = 0;   // the safe key runs out: the server answers 1002
        try {
            box.fragment.getFileListFragment().fileListView.refreshLayout.autoRefresh();   // the open list, pulled down, shows the server's answer
            SignedIn.waitFor(() -> SignedIn.findText(box.getWindow().getDecorView(), "enter the safe box password") != null);
            pressTheFilesTabShortcut();
            next(SafeBoxPwdInputActivity.class);
        } finally {
            FeedShareSafeBoxMethods.safeKeyLifetimeMillis = lifetime;
        }
    }

    @Test
    public void aFileFromThePhoneIsUploadedIntoTheBox() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String external = app.getExternalFilesDirs(null)[0].getAbsolutePath();
        File dir = new File(external.substring(0, external.indexOf("/Android/data/")), "Notes");
        dir.mkdirs();
        Files.write(new File(dir, "memo.txt").toPath(), "keep it safe".getBytes("UTF-8"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);   // on wifi: no data warning
        unlocked("135790");
        // open(): the test's end closes the box, so its transfer listener hears no later upload event
        SafeBoxFileActivity box = SignedIn.open(SafeBoxFileActivity.class, SignedIn.nextIntent(SafeBoxFileActivity.class));
        SignedIn.settle(300);

        // the floating upload button, "all files": the phone-storage picker for the box (space 4)
        SignedIn.shownWith(box.uploadButton, box.getString(R.string.upload)).performClick();
        View sheet = box.getWindow().getDecorView();
        SignedIn.waitFor(() -> sheet.findViewById(R.id.all_file) != null);
        SignedIn.tapShown(sheet.findViewById(R.id.all_file));
        UploadFileActivity picker = next(UploadFileActivity.class);
        assertEquals(4, picker.spaceType);
        SignedIn.waitFor(() -> picker.adapter.getItemCount() > 0);
        picker.listView.scrollToPosition(0);
        SignedIn.settle(50);
        SignedIn.tapShown(picker.listView.findViewHolderForAdapterPosition(0).itemView);   // the storage root
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "Notes") != null);
        SignedIn.clickText(picker.listView, "Notes");
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "memo.txt") != null);
        SignedIn.clickText(picker.listView, "memo.txt");
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));
        GlobalManager.getInstance().userMeta.onInit(app, "wifi");   // the transfer managers start on the network
        SignedIn.waitFor(() -> FeedShareSafeBoxMethods.existsInSafeBox(server, me, "/memo.txt"));
        assertFalse(server.exists(me, "/memo.txt"));
    }
}
