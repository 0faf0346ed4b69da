package com.qihoo.cloudisk.function.member;

import static app.account4.SignedIn.next;
import static app.account4.SignedIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.folder.CreateFolderActivity;
import com.qihoo.cloudisk.function.company.CompanyInfoActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.member.invite.CheckInviteInfoActivity;
import com.qihoo.cloudisk.function.member.invite.MemberInviteActivity;
import com.qihoo.cloudisk.function.member.list.MemberListActivity;
import com.qihoo.cloudisk.permission.PermissionAddActivity;
import com.qihoo.cloudisk.permission.PermissionEditActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.upload.file.UploadFileActivity;
import com.qihoo.cloudisk.widget.indeterminate.IndeterminateCheckBox;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account4.SignedIn;
import app.file.ui.share.SharedFolderFragment;
import app.cloud.client.feature.account.AccountManager;
import app.member.api.MemberApi;
import app.member.depart.InviteInfo;
import app.member.depart.UserListResponse;
import cloudserver.CloudServer;
import cloudserver.FeedShareSafeBoxMethods;

/**
 * Team jobs from the screens, against the server stand-in: switch to another enterprise's space, edit the company info
 * with its captcha, invite a member and share the invite, see/edit/delete members and pending invites, set who may view
 * a shared folder; a new shared folder is the company's for the members its rights name until its sharing is cancelled; an invite without
 * a name is refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
    static int testCount;
    CloudServer server;
    CloudServer.Account admin;
    Application application;
    SignedIn signedIn;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // the server stand-in keeps each enterprise's members and rights by admin for the whole run: one admin a test
        String qid = String.valueOf(7001 + (testCount++));
        admin = server.addUser(qid, "e" + qid, "Admin");
        FeedShareSafeBoxMethods.paidPackageForTest(server, admin);
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        signedIn.close();
    }

    void logIn() throws Exception {
        signedIn = SignedIn.start(server, admin);
    }

    /** The text of the curtain toast (App's toaster shows it on top of the current screen). */
    static String curtain(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(R.id.tvContent);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static View rowWithText(RecyclerView list, String text) {
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the rows as the screen lays them out
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (SignedIn.findText(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void tapAt(View root, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    String invite(String name) throws Exception {
        return invite(name, "0");
    }

    String invite(String name, String did) throws Exception {
        SignedIn.Answer<InviteInfo> info = new SignedIn.Answer<>();
        MemberApi.getInstance().inviteUser(info, admin.qid, admin.eid, "{\"name\":\"" + name + "\",\"did\":\"" + did + "\",\"total_size\":\"1073741824\"}");
        return info.value().getInvitee().getQid();
    }

    /** A member of the department did who took the invite and signs in to the company. */
    CloudServer.Account member(String name, String did) throws Exception {
        String qid = invite(name, did);
        FeedShareSafeBoxMethods.acceptInvite(server, admin, qid);
        CloudServer.Account member = server.addUser(qid, admin.eid, name);
        FeedShareSafeBoxMethods.paidPackageForTest(server, member);
        return member;
    }

    List<UserListResponse.UserItem> members() throws Exception {
        SignedIn.Answer<UserListResponse> list = new SignedIn.Answer<>();
        MemberApi.getInstance().getUsersList(admin.qid, admin.eid, "0", "0", "100", list);
        return list.value().getUsers();
    }

    @Test
    public void switchesToTheSpaceOfAnotherEnterprise() throws Exception {
        FeedShareSafeBoxMethods.joinEnterprise(server, admin, "e9001", "Partner Co");
        logIn();
        com.qihoo.cloudisk.function.main.MainActivity main = SignedIn.startMain();
        main.getTabHelper().selectTabAt(4);   // the Me tab's header offers the switch
        settle(1500);
        View me = main.getTabHelper().getCurrentFragment().getView();
        SignedIn.resetClickClock();
        SignedIn.tapShown(SignedIn.shownWith(me.findViewById(R.id.btnSwitchSpace), "Switch account"));
        settle(1500);

        // the list covers the Me tab: a tap on it where the tab's settings button lies opens nothing
        int[] at = new int[2];
        me.findViewById(R.id.btnSetting).getLocationInWindow(at);
        SignedIn.resetClickClock();
        shadowOf(main).clearNextStartedActivities();
        tapAt(main.getWindow().getDecorView(), at[0] + 5, at[1] + 5);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        RecyclerView list = main.findViewById(R.id.company_list_recycler_view);
        SignedIn.tapRow(list, list.getChildAdapterPosition(rowWithText(list, "Partner Co")));
        settle(3000);

        assertEquals("e9001", FeedShareSafeBoxMethods.currentEid(server, admin));
        assertEquals("e9001", AccountManager.getInstance().getUserId());
    }

    @Test
    public void afterSwitchingTeamTheShareTabListsThatTeamsSharedFiles() throws Exception {
        server.putSharedFile(admin, "/ours/plan.doc", "o".getBytes());
        server.putSharedFile(server.addUser("9001", "e9001", "Partner"), "/theirs/plan.doc", "t".getBytes());
        FeedShareSafeBoxMethods.joinEnterprise(server, admin, "e9001", "Partner Co");
        logIn();
        SharedFolderFragment shared = shareTab();
        MainActivity main = (MainActivity) shared.getActivity();
        SignedIn.sharedRow(shared, "/ours/");

        main.getTabHelper().selectTabAt(4);   // the Me tab's switch
        settle(1500);
        SignedIn.resetClickClock();
        SignedIn.tapShown(main.getTabHelper().getCurrentFragment().getView().findViewById(R.id.btnSwitchSpace));
        settle(1500);
        RecyclerView list = main.findViewById(R.id.company_list_recycler_view);
        SignedIn.tapRow(list, list.getChildAdapterPosition(rowWithText(list, "Partner Co")));
        SignedIn.waitFor(() -> "e9001".equals(AccountManager.getInstance().getUserId()));
        settle(1500);
        main.getTabHelper().selectTabAt(2);
        SignedIn.waitFor(() -> SignedIn.shown(shared.getFileListFragment()).contains("/theirs/"));
        assertFalse(SignedIn.shown(shared.getFileListFragment()).contains("/ours/"));
    }

    /** The main screen on its Share tab. */
    static SharedFolderFragment shareTab() {
        MainActivity main = SignedIn.open(MainActivity.class, null);
        main.getTabHelper().selectTabAt(2);
        SharedFolderFragment shared = (SharedFolderFragment) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> shared.getFileListFragment() != null);
        return shared;
    }

    /** On the rights screen: the right's chooser, the member or department ticked, saved; the rights reload with it. */
    static void grant(PermissionEditActivity edit, int right, String who) {
        SignedIn.tapShown(edit.findViewById(right));
        Intent add = shadowOf(edit).getNextStartedActivityForResult().intent;
        PermissionAddActivity chooser = SignedIn.open(PermissionAddActivity.class, add);
        settle(1500);
        ((IndeterminateCheckBox) rowWithText((RecyclerView) chooser.findViewById(R.id.member_list), who)
                .findViewById(R.id.check_box)).setState(true);
        SignedIn.tapShown(chooser.findViewById(R.id.confirm_button));
        SignedIn.waitFor(chooser::isFinishing);
        shadowOf(edit).receiveResult(add, Activity.RESULT_OK, null);
        SignedIn.waitFor(() -> SignedIn.findText(edit.findViewById(right), who) != null);
    }

    @Test
    public void aNewSharedFolderIsTheCompanysForItsMembersWithRightsUntilItsSharingIsCancelled() throws Exception {
        FeedShareSafeBoxMethods.addDepart(server, admin, "d1", "Sales", "0");
        logIn();
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);   // uploads wait for wifi
        CloudServer.Account lin = member("Lin", "0");
        CloudServer.Account ann = member("Ann", "d1");
        CloudServer.Account mo = member("Mo", "0");

        // the admin's Share tab: New shared folder, its name, then Lin may manage it and Sales may view it
        SharedFolderFragment shared = shareTab();
        SignedIn.waitFor(() -> shared.getView().findViewById(R.id.btn_new_share_folder) != null);
        SignedIn.tapShown(shared.getView().findViewById(R.id.btn_new_share_folder));
        Intent create = SignedIn.nextIntent(CreateFolderActivity.class);
        CreateFolderActivity naming = SignedIn.open(CreateFolderActivity.class, create);
        naming.nameEdit.setText("Plans");
        SignedIn.resetClickClock();   // ClickUtils' last tap was an earlier test's
        SignedIn.tapShown(naming.dialog.getPositiveButton());
        Intent rights = SignedIn.nextIntent(PermissionEditActivity.class);
        PermissionEditActivity edit = SignedIn.open(PermissionEditActivity.class, rights);
        settle(1500);
        grant(edit, R.id.permission_edit, "Lin");
        grant(edit, R.id.permission_read, "Sales");
        // each screen's result goes back as the system hands it: back closes the naming dialog, the tab reloads
        edit.onBackPressed();
        shadowOf(naming).receiveResult(rights, shadowOf(edit).getResultCode(), null);
        shadowOf(shared.getActivity()).receiveResult(create, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        SignedIn.sharedRow(shared, "/Plans/");
        assertFalse("not among the admin's own files", server.exists(admin, "/Plans/"));

        // Lin's Share tab lists it; she opens it and uploads a file of her phone's storage into it
        String storage = application.getExternalFilesDirs(null)[0].getAbsolutePath();
        java.nio.file.Files.write(new File(storage.substring(0, storage.indexOf("/Android/data/")), "notes.txt").toPath(), "minutes".getBytes());
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signedIn = SignedIn.start(server, lin);
        SharedFolderFragment hers = shareTab();
        hers.openNode(SignedIn.sharedRow(hers, "/Plans/"));
        SignedIn.waitFor(() -> "/Plans/".equals(hers.getFileListFragment().getCurrentNode().filePath));
        SignedIn.tapShown(hers.getActivity().findViewById(R.id.btn_upload));
        SignedIn.resetClickClock();
        SignedIn.tapShown(hers.getActivity().getWindow().getDecorView().findViewById(R.id.all_file));
        UploadFileActivity picker = SignedIn.open(UploadFileActivity.class, SignedIn.nextIntent(UploadFileActivity.class));
        SignedIn.waitFor(() -> picker.adapter.getItemCount() > 0);
        picker.listView.findViewHolderForAdapterPosition(0).itemView.performClick();   // the phone's storage
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "notes.txt") != null);
        SignedIn.clickText(picker.listView, "notes.txt");
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));
        SignedIn.waitFor(() -> SignedIn.shown(hers.getFileListFragment()).contains("/Plans/notes.txt"));
        assertFalse("not among Lin's own files", server.exists(lin, "/Plans/notes.txt"));

        // Mo, whom the rights do not name, sees what was shared without rights, not Plans
        server.putSharedFile(admin, "/Handbook/rules.txt", "r".getBytes());
        signedIn = SignedIn.start(server, mo);
        SharedFolderFragment mos = shareTab();
        SignedIn.sharedRow(mos, "/Handbook/");
        assertFalse(SignedIn.shown(mos.getFileListFragment()).contains("/Plans/"));

        // Ann, of Sales, opens it but may only view: upload gives her no entries, so none to make a folder
        signedIn = SignedIn.start(server, ann);
        SharedFolderFragment anns = shareTab();
        anns.openNode(SignedIn.sharedRow(anns, "/Plans/"));
        SignedIn.waitFor(() -> SignedIn.shown(anns.getFileListFragment()).contains("/Plans/notes.txt"));
        SignedIn.tapShown(anns.getActivity().findViewById(R.id.btn_upload));
        View newFolder = anns.getActivity().getWindow().getDecorView().findViewById(R.id.create_folder);
        assertTrue(newFolder == null || !newFolder.isShown());
        assertEquals(anns.getString(R.string.upload_no_permission), curtain(anns.getActivity()));

        // the admin cancels its sharing on its rights screen: off the Share tab, back among the admin's files
        signedIn = SignedIn.start(server, admin);
        SharedFolderFragment mine = shareTab();
        SignedIn.sharedRow(mine, "/Plans/");
        SignedIn.tick(mine.getFileListFragment(), "/Plans/");
        View decor = mine.getActivity().getWindow().getDecorView();
        if (SignedIn.findText(decor, mine.getString(R.string.edit_shared)) == null) {
            SignedIn.clickText(decor, "更多");   // the bar's fourth cell holds the entries past the third
        }
        SignedIn.clickText(decor, mine.getString(R.string.edit_shared));
        Intent again = SignedIn.nextIntent(PermissionEditActivity.class);
        PermissionEditActivity rightsScreen = SignedIn.open(PermissionEditActivity.class, again);
        SignedIn.waitFor(() -> rightsScreen.findViewById(R.id.cancel_button).isShown());
        SignedIn.tapShown(rightsScreen.findViewById(R.id.cancel_button));
        SignedIn.waitFor(rightsScreen::isFinishing);
        shadowOf(mine.getActivity()).receiveResult(again, shadowOf(rightsScreen).getResultCode(), null);
        SignedIn.waitFor(() -> !SignedIn.shown(mine.getFileListFragment()).contains("/Plans/"));
        assertEquals("minutes", new String(server.fileContent(admin, "/Plans/notes.txt")));
    }

    @Test
    public void theCompanyInfoIsSavedWithTheCaptchaSentToTheMobile() throws Exception {
        logIn();
        CompanyInfoActivity screen = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        TitleBarLayout titleBar = screen.findViewById(R.id.title_bar);
        assertFalse("no clear button before a field has focus", screen.findViewById(R.id.clear_name).isShown());
        SignedIn.tapShown(titleBar.getRightButton()); // edit
        ((EditText) screen.findViewById(R.id.et_company_name)).setText("Admin Works");
        ((EditText) screen.findViewById(R.id.et_contact_name)).setText("Admin");
        ((EditText) screen.findViewById(R.id.et_email)).setText("admin@example.org");
        ((EditText) screen.findViewById(R.id.et_mobile_input)).setText("13800000000");
        SignedIn.tapShown(screen.findViewById(R.id.btnSendCaptcha));
        settle(1500);
        assertFalse("the send button waits for the countdown", screen.findViewById(R.id.btnSendCaptcha).isEnabled());

        ((EditText) screen.findViewById(R.id.et_captcha)).setText("123456");
        SignedIn.tapShown(titleBar.getRightButton()); // save
        settle(1500);
        SignedIn.Answer<enterprise.EnterpriseSummary> list = new SignedIn.Answer<>();
        app.enterprise.EnterpriseApi.getInstance().getEnterpriseList(admin.qid, admin.eid, list);
        assertEquals("Admin Works", list.value().owner.get(0).name);
    }

    @Test
    public void anInviteIsSentAndItsLinkShared() throws Exception {
        FeedShareSafeBoxMethods.addDepart(server, admin, "d1", "Sales", "0");
        logIn();
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        settle(1500);
        SignedIn.tapShown(list.findViewById(R.id.btnInvite));
        settle(500);
        MemberInviteActivity form = next(list, MemberInviteActivity.class);
        ((EditText) form.findViewById(R.id.et_input1)).setText("Lin");
        ((EditText) form.findViewById(R.id.et_input_space)).setText("2");
        SignedIn.tapShown(form.findViewById(R.id.layout_team)); // the department the member joins
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        com.qihoo.cloudisk.function.member.invite.departs.BelongDepartChooseActivity chooser = Robolectric.buildActivity(
                com.qihoo.cloudisk.function.member.invite.departs.BelongDepartChooseActivity.class, pick.intent).setup().get();
        settle(1500);
        SignedIn.tapShown(rowWithText((RecyclerView) chooser.findViewById(R.id.recycler_view), "Sales").findViewById(R.id.checkbox));
        SignedIn.tapShown(chooser.findViewById(R.id.btn_confirm));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        SignedIn.tapShown(form.findViewById(R.id.btn_share));
        settle(1500);

        CheckInviteInfoActivity check = next(form, CheckInviteInfoActivity.class);
        boolean listed = false;
        for (UserListResponse.UserItem m : members()) {
            listed |= "Lin".equals(m.getName()) && "1".equals(m.getStatus()) && "d1".equals(m.getDepartId());
        }
        assertTrue("the invite is pending on the server", listed);

        SignedIn.tapShown(check.findViewById(R.id.btn_share));
        settle(500);
        SignedIn.tapShown(check.getWindow().getDecorView().findViewById(R.id.btn_share_link));
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/_me/invite/"));
    }

    @Test
    public void membersAndPendingInvitesAreListedAndAMemberIsDeleted() throws Exception {
        logIn();
        String joined = invite("Joined");
        FeedShareSafeBoxMethods.acceptInvite(server, admin, joined);
        invite("Pending");
        MemberListActivity screen = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        settle(2000);
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        View joinedRow = rowWithText(rows, "Joined");
        View pendingRow = rowWithText(rows, "Pending");
        assertNotNull(pendingRow.findViewById(R.id.tv_info)); // shown as an invite not yet taken

        ((android.widget.CheckBox) joinedRow.findViewById(R.id.checkbox)).setChecked(true);
        screen.onMenuItemClicked(1); // delete
        SignedIn.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)); // confirm
        settle(2000);
        for (UserListResponse.UserItem m : members()) {
            assertFalse("Joined".equals(m.getName()));
        }
    }

    @Test
    public void aMemberIsRenamedFromTheList() throws Exception {
        logIn();
        FeedShareSafeBoxMethods.acceptInvite(server, admin, invite("Joined"));
        MemberListActivity screen = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        settle(2000);
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        ((android.widget.CheckBox) rowWithText(rows, "Joined").findViewById(R.id.checkbox)).setChecked(true);
        screen.onMenuItemClicked(2); // modify
        com.qihoo.cloudisk.function.member.invite.ModifyMemberInfoActivity edit =
                next(screen, com.qihoo.cloudisk.function.member.invite.ModifyMemberInfoActivity.class);
        ((EditText) edit.findViewById(R.id.et_input1)).setText("Joined Lee");
        SignedIn.tapShown(edit.findViewById(R.id.btn_share)); // save
        settle(1500);

        assertTrue(edit.isFinishing());
        boolean renamed = false;
        for (UserListResponse.UserItem m : members()) {
            renamed |= "Joined Lee".equals(m.getName());
        }
        assertTrue(renamed);
    }

    @Test
    public void aMemberOfATeamWithoutSubTeamsIsMovedToAnotherTeam() throws Exception {
        FeedShareSafeBoxMethods.addDepart(server, admin, "d1", "Sales", "0");
        FeedShareSafeBoxMethods.addDepart(server, admin, "d2", "Support", "0");
        logIn();
        SignedIn.Answer<InviteInfo> info = new SignedIn.Answer<>();
        MemberApi.getInstance().inviteUser(info, admin.qid, admin.eid, "{\"name\":\"Lin\",\"did\":\"d1\",\"total_size\":\"1073741824\"}");
        FeedShareSafeBoxMethods.acceptInvite(server, admin, info.value().getInvitee().getQid());
        MemberListActivity screen = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        settle(2000);
        ((android.widget.CheckBox) rowWithText((RecyclerView) screen.findViewById(R.id.recycler_view), "Lin").findViewById(R.id.checkbox)).setChecked(true);
        screen.onMenuItemClicked(2); // modify
        com.qihoo.cloudisk.function.member.invite.ModifyMemberInfoActivity edit =
                next(screen, com.qihoo.cloudisk.function.member.invite.ModifyMemberInfoActivity.class);
        SignedIn.tapShown(edit.findViewById(R.id.layout_team));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        com.qihoo.cloudisk.function.member.invite.departs.BelongDepartChooseActivity chooser = Robolectric.buildActivity(
                com.qihoo.cloudisk.function.member.invite.departs.BelongDepartChooseActivity.class, pick.intent).setup().get();
        settle(1500);   // opens on the member's team: Sales, with no sub-teams

        chooser.onBackPressed(); // up to the company's teams
        SignedIn.tapShown(rowWithText((RecyclerView) chooser.findViewById(R.id.recycler_view), "Support").findViewById(R.id.checkbox));
        SignedIn.tapShown(chooser.findViewById(R.id.btn_confirm));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        SignedIn.tapShown(edit.findViewById(R.id.btn_share)); // save
        settle(1500);

        boolean moved = false;
        for (UserListResponse.UserItem m : members()) {
            moved |= "Lin".equals(m.getName()) && "d2".equals(m.getDepartId());
        }
        assertTrue(moved);
    }

    @Test
    public void aWrongCaptchaLeavesTheCompanyInfoAsItWas() throws Exception {
        logIn();
        CompanyInfoActivity screen = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        TitleBarLayout titleBar = screen.findViewById(R.id.title_bar);
        SignedIn.tapShown(titleBar.getRightButton()); // edit
        ((EditText) screen.findViewById(R.id.et_company_name)).setText("Other Works");
        ((EditText) screen.findViewById(R.id.et_contact_name)).setText("Admin");
        ((EditText) screen.findViewById(R.id.et_email)).setText("admin@example.org");
        ((EditText) screen.findViewById(R.id.et_mobile_input)).setText("13800000000");
        SignedIn.tapShown(screen.findViewById(R.id.btnSendCaptcha));
        settle(1000);
        ((EditText) screen.findViewById(R.id.et_captcha)).setText("000000");
        SignedIn.tapShown(titleBar.getRightButton()); // save
        settle(1500);

        assertFalse(screen.isFinishing());
        assertFalse("Other Works".equals(AccountManager.getInstance().getAccountInfo().getEnterpriseName()));
        SignedIn.Answer<enterprise.EnterpriseSummary> list = new SignedIn.Answer<>();
        app.enterprise.EnterpriseApi.getInstance().getEnterpriseList(admin.qid, admin.eid, list);
        assertFalse("Other Works".equals(list.value().owner.get(0).name));

        // the zone picker opens on the field's zone (+86); its Confirm takes that zone
        SignedIn.tapShown(screen.findViewById(R.id.btnPickZone));
        android.app.Dialog zones = ShadowDialog.getLatestDialog();
        SignedIn.shownWith(zones.findViewById(R.id.picker_confirm), screen.getString(R.string.confirm)).performClick();
        assertFalse(zones.isShowing());
        assertEquals("中国大陆", ((TextView) screen.findViewById(R.id.btnPickZone)).getText().toString());
    }

    @Test
    public void aSharedFolderGetsAViewerChosenFromTheDepartments() throws Exception {
        FeedShareSafeBoxMethods.addDepart(server, admin, "d1", "Sales", "0");
        server.mkdirs(admin, "/Team");
        logIn();
        String viewer = invite("Viewer");
        FeedShareSafeBoxMethods.acceptInvite(server, admin, viewer);
        NodeModel folder = new NodeModel();
        folder.filePath = "/Team/";
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionEditActivity.start(caller, folder, false);
        PermissionEditActivity edit = next(caller, PermissionEditActivity.class);
        settle(1500);

        SignedIn.tapShown(edit.findViewById(R.id.permission_read));
        Intent add = shadowOf(edit).getNextStartedActivityForResult().intent;
        PermissionAddActivity chooser = Robolectric.buildActivity(PermissionAddActivity.class, add).setup().get();
        settle(1500);
        RecyclerView rows = chooser.findViewById(R.id.member_list);
        ((IndeterminateCheckBox) rowWithText(rows, "Viewer").findViewById(R.id.check_box)).setState(true);
        ((IndeterminateCheckBox) rowWithText(rows, "Sales").findViewById(R.id.check_box)).setState(true);
        SignedIn.tapShown(chooser.findViewById(R.id.confirm_button));
        settle(1500);

        assertTrue(chooser.isFinishing());
        // the edit screen, opened again, names the viewer and the department the server keeps
        PermissionEditActivity.start(caller, folder, false);
        View readers = next(caller, PermissionEditActivity.class).findViewById(R.id.permission_read);
        SignedIn.waitFor(() -> SignedIn.findText(readers, "Viewer") != null && SignedIn.findText(readers, "Sales") != null);
    }

    @Test
    public void aViewerGivenFullRightsNoLongerCountsAsViewer() throws Exception {
        server.mkdirs(admin, "/Team");
        logIn();
        String member = invite("Viewer");
        FeedShareSafeBoxMethods.acceptInvite(server, admin, member);
        SignedIn.Answer<app.common.network.NetResponse> saved = new SignedIn.Answer<>();
        cloud.valvovik.api.FileApiClient.getInstance().setSharePermission(saved, "/Team/", "{\"0\":{\"depart\":[],\"user\":[{\"qid\":\"" + member + "\"}]},\"read_all\":false,"
                + "\"1\":{\"depart\":[],\"user\":[]},\"upload_all\":false,\"2\":{\"depart\":[],\"user\":[]},\"edit_all\":false}");
        saved.value();

        NodeModel folder = new NodeModel();
        folder.filePath = "/Team/";
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionEditActivity.start(caller, folder, false);
        PermissionEditActivity edit = next(caller, PermissionEditActivity.class);
        settle(1500);
        SignedIn.tapShown(edit.findViewById(R.id.permission_edit)); // full rights
        Intent add = shadowOf(edit).getNextStartedActivityForResult().intent;
        PermissionAddActivity chooser = Robolectric.buildActivity(PermissionAddActivity.class, add).setup().get();
        settle(1500);
        ((IndeterminateCheckBox) rowWithText((RecyclerView) chooser.findViewById(R.id.member_list), "Viewer")
                .findViewById(R.id.check_box)).setState(true);
        SignedIn.tapShown(chooser.findViewById(R.id.confirm_button));
        android.app.Dialog conflict = ShadowDialog.getLatestDialog();
        if (conflict != null && conflict.isShowing() && SignedIn.findText(conflict.getWindow().getDecorView(), "继续保存") != null) {
            SignedIn.tapShown(conflict.findViewById(R.id.btn_ok)); // save anyway: the highest right wins
        }
        settle(1500);

        SignedIn.Answer<app.department.model.PermissionInfo> read = new SignedIn.Answer<>();
        cloud.valvovik.api.FileApiClient.getInstance().getPermission(read, "/Team/");
        boolean manages = false;
        for (app.department.model.PermissionInfo.UserItem user : read.value().permissions.editScope.users) {
            manages |= member.equals(user.getQid());
        }
        assertTrue(manages);
        assertTrue("one right per member: the view right is gone", read.value().permissions.readScope.users.isEmpty());
    }

    @Test
    public void anInviteWithoutANameIsRefusedOnTheForm() throws Exception {
        logIn();
        int before = members().size();
        MemberInviteActivity form = Robolectric.buildActivity(MemberInviteActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_input_space)).setText("2");
        SignedIn.tapShown(form.findViewById(R.id.btn_share));
        assertEquals(form.getString(R.string.input_invite_name), curtain(form));
        settle(500);
        assertEquals("no invite reached the server", before, members().size());
    }

    @Test
    public void anInviteAskingMoreSpaceThanTheTeamHasIsRefusedOnTheForm() throws Exception {
        logIn();
        int before = members().size();
        MemberInviteActivity form = Robolectric.buildActivity(MemberInviteActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_input1)).setText("Lin");
        ((EditText) form.findViewById(R.id.et_input_space)).setText("10000000000");
        SignedIn.tapShown(form.findViewById(R.id.btn_share));
        assertEquals(form.getString(R.string.space_too_large), curtain(form));
        settle(500);
        assertEquals("no invite reached the server", before, members().size());
    }
}
