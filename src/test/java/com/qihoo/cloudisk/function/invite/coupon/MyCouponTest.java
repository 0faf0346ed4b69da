package com.qihoo.cloudisk.function.invite.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account4.SignedIn;
import app.invite.redenvelope.RedEnvelopeFragment;
import cloudserver.MeMethods;

/** The Me tab's red packets: the coupon the account was given is listed, and using it opens the buy page. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponTest {

    @Test
    public void theRedPacketsAreListedAndUsingOneOpensTheBuyPage() throws Exception {
        MeMethods.giveCouponForTest("6601", "Welcome coupon", 15);
        try (SignedIn s = SignedIn.start("6601")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.tapMeRow(main, "我的红包");
            Intent open = shadowOf(main).getNextStartedActivity();
            MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, open).setup().get();
            View screen = coupons.getWindow().getDecorView();
            SignedIn.waitFor(() -> SignedIn.findText(screen, "Welcome coupon") != null);
            RedEnvelopeFragment list = (RedEnvelopeFragment) coupons.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(1, list.adapter.getItemCount()); // the given coupon only

            SignedIn.assertAbove(SignedIn.findText(screen, "Welcome coupon"), screen.findViewById(R.id.btnUse)); // the packet, then its Use
            SignedIn.shownWith(screen.findViewById(R.id.btnUse), "Use").performClick();
            Intent buy = shadowOf(coupons).getNextStartedActivity();
            assertEquals(PayWebViewActivity.class.getName(), buy.getComponent().getClassName());
        }
    }
}
