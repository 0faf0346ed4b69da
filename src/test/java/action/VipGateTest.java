package action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.safebox.SafeBoxJobsTest;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.safebox.open.SafeBoxOpenActivity;
import com.qihoo.cloudisk.function.trial.NewUserGetFreeTrialDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account4.SignedIn;
import cloudserver.MeMethods;

/**
 * The VIP gate before an action (the Me tab's share records): an account that never bought is offered the free trial,
 * an expired package (here a free trial that ran out, nothing bought) is told so with a link to the buy page (a paid package passes: ShareJobsTest); the safe box sends an
 * account that never bought to the buy page; the main screen
 * reminds an expired package once with a link to renew it.
 */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    /** Opens the Me tab and taps its share-records row; returns the main screen. */
    static MainActivity tapShareRecords() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.tapMeRow(main, main.getString(R.string.share_record));
        SignedIn.settle(300);
        return main;
    }

    /** The gate dialog shows message; its button is pressed; the buy page opens and nothing else. */
    static void pressAndExpectBuyPage(MainActivity main, int message, int button) {
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertNotNull(SignedIn.findText(gate.getWindow().getDecorView(), main.getString(message)));
        SignedIn.clickText(gate.getWindow().getDecorView(), main.getString(button));
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getStringExtra("key.url").contains("/mapp/buy/"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anAccountThatNeverBoughtIsOfferedTheFreeTrial() throws Exception {
        try (SignedIn s = SignedIn.start("6411")) {
            tapShareRecords();
            assertNotNull(SignedIn.nextIntent(NewUserGetFreeTrialDialogActivity.class));
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void anAccountThatNeverBoughtIsSentToBuyInsteadOfOpeningTheSafeBox() throws Exception {
        try (SignedIn s = SignedIn.start("6415")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.waitFor(() -> SafeBoxJobsTest.findBound(main.getWindow().getDecorView(), R.id.show_safe_box_page) != null);
            SafeBoxJobsTest.findBound(main.getWindow().getDecorView(), R.id.show_safe_box_page).performClick();
            SignedIn.next(SafeBoxCheckOpenActivity.class);
            SafeBoxOpenActivity open = SignedIn.next(SafeBoxOpenActivity.class); // the box was never opened
            SignedIn.shownWith(open.findViewById(R.id.btn_open), "Open the safe box").performClick();
            assertTrue(SignedIn.nextIntent(PayWebViewActivity.class).getStringExtra("key.url").contains("/mapp/buy/"));
        }
    }

    @Test
    public void anEndedTrialIsToldItExpiredAndLinkedToTheBuyPage() throws Exception {
        MeMethods.trialLifetimeSeconds = 0;
        MeMethods.freeTrialForTest("6412");
        try (SignedIn s = SignedIn.start("6412")) {
            MainActivity main = tapShareRecords();
            pressAndExpectBuyPage(main, R.string.vip_expire_hit, R.string.vip_expire_buy);
        }
    }

    @Test
    public void anExpiredPackageIsRemindedOnTheMainScreenWithARenewLink() throws Exception {
        MeMethods.expirePackageForTest("6414");
        try (SignedIn s = SignedIn.start("6414")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String notice = "Your package has expired. Renew it to keep your files.";
            SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && SignedIn.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notice) != null);
            shadowOf(main).clearNextStartedActivities();
            SignedIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Renew now");
            Intent buy = shadowOf(main).getNextStartedActivity();
            assertEquals(PayWebViewActivity.class.getName(), buy.getComponent().getClassName());
            assertTrue(buy.getStringExtra("key.url").contains("/mapp/buy/"));
        }
    }
}
