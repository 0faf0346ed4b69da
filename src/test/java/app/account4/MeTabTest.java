package app.account4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.H5Activity;
import com.qihoo.cloudisk.feedback.FeedbackActivity;
import com.qihoo.cloudisk.function.invite.coupon.MyCouponActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.mine.SettingActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.recyclerbin.RecycleBinListActivity;
import com.qihoo.cloudisk.function.set.lock.activity.LockGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.util.SizeFormatter;
import app.member.api.MemberApi;
import app.member.depart.InviteInfo;
import cloudserver.FeedShareSafeBoxMethods;
import cloudserver.MeMethods;

/** The Me tab of the main screen shows the signed-in account, its package state and storage, and opens its entries. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    static int testCount;
    SignedIn session;

    @Before
    public void setUp() throws Exception {
        // the server stand-in keeps each account's package and members for the whole run: one account a test
        session = SignedIn.start(String.valueOf(6001 + testCount++));
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void theMeTabShowsTheAccountItsPackageAndStorageAndOpensSettings() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.getTabHelper().selectTabAt(4);
        SignedIn.settle(1500);
        AccountFragment me = (AccountFragment) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> me.getView() != null
                && SignedIn.findText(me.getView(), session.account.name) != null);

        TextView deadline = me.getView().findViewById(R.id.selfinfo_deadline);
        assertEquals(main.getString(R.string.mine_not_buy), deadline.getText().toString());

        shadowOf(main).clearNextStartedActivities();
        SignedIn.shownWith(me.getView().findViewById(R.id.btnSetting), null).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        // with a package bought, the tab shows the storage used when the app comes back
        FeedShareSafeBoxMethods.paidPackageForTest(session.server, session.account);
        screen.pause().resume();
        SignedIn.waitFor(() -> me.getView().findViewById(R.id.tv_size_info) != null);
        String used = ((TextView) me.getView().findViewById(R.id.tv_size_info)).getText().toString();
        assertTrue(used, used.matches(".*\\d.* of .*\\d.* used"));   // usage_percent: used of total
        SignedIn.waitFor(() -> deadline.getText().toString().startsWith("Expires on "));   // the package's end, no longer "not bought"
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);   // past ClickUtils' fast-click window
        SignedIn.shownWith(me.getView().findViewById(R.id.tv_expand), "Add space").performClick();   // buy more space
        assertTrue(SignedIn.started(PayWebViewActivity.class) != null);
    }

    /** Opens the Me tab of the main screen and waits until a storage row (tv_size_info) reads text. */
    static void waitForUsage(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHelper().selectTabAt(4);
        SignedIn.settle(1500);
        AccountFragment me = (AccountFragment) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> me.getView() != null && SignedIn.findText(me.getView(), text) != null);
    }

    static String usage(long used, long total) {
        return RuntimeEnvironment.getApplication().getString(R.string.usage_percent,
                SizeFormatter.formatFileSize(used), SizeFormatter.formatFileSize(total));
    }

    @Test
    public void duringTheTrialTheMeTabReadsThePackagesSpace() {
        MeMethods.freeTrialForTest(session.account.qid);
        waitForUsage("个人容量：" + usage(0, 100L * 1024 * 1024 * 1024));
    }

    @Test
    public void aCompanyWithAMemberShowsTheCompanySpace() throws Exception {
        FeedShareSafeBoxMethods.paidPackageForTest(session.server, session.account);
        SignedIn.Answer<InviteInfo> invite = new SignedIn.Answer<>();
        MemberApi.getInstance().inviteUser(invite, session.account.qid, session.account.eid, "{\"name\":\"Lin\",\"did\":\"0\"}");
        FeedShareSafeBoxMethods.acceptInvite(session.server, session.account, invite.value().getInvitee().getQid());
        waitForUsage("企业容量：" + usage(0, 100L * 1024 * 1024 * 1024));
    }

    @Test
    public void theMeTabEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHelper().selectTabAt(4);
        SignedIn.settle(1500);
        AccountFragment me = (AccountFragment) main.getTabHelper().getCurrentFragment();
        String[][] entries = {
                {main.getString(R.string.mine_trash), RecycleBinListActivity.class.getName()},
                {main.getString(R.string.set_password), LockGuideActivity.class.getName()},
                {"常见问题", H5Activity.class.getName()},
                {"意见反馈", FeedbackActivity.class.getName()},
                {"我的红包", MyCouponActivity.class.getName()},
        };
        for (String[] entry : entries) {
            SignedIn.waitFor(() -> me.getView() != null && SignedIn.scrollToText(me.getView(), entry[0]) != null);
            shadowOf(main).clearNextStartedActivities();
            SignedIn.clickText(me.getView(), entry[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(entry[0], entry[1], next.getComponent().getClassName());
        }
    }
}
