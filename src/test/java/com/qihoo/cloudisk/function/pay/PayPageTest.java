package com.qihoo.cloudisk.function.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.cloudisk.function.pay.result.PayFailActivity;
import com.qihoo.cloudisk.function.pay.result.PaySuccessActivity;
import com.qihoo360pp.wallet.QPWalletPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account4.SignedIn;
import cloudserver.MeMethods;

/**
 * Part M: the buy page's JS bridge creates an order on the server and hands it to the wallet; the wallet stand-in
 * answers unpaid, so no result screen opens; a failed payment opens the failure screen, a paid one the success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("6301");
    }

    @After
    public void tearDown() {
        QPWalletPlugin.setNextPayStateForTest(null);
        session.close();
    }

    PayWebViewActivity openBuyPage() {
        PayWebViewActivity.launch(RuntimeEnvironment.getApplication(), "https://cloud-disk.example/mapp/buy/mtype/ecs_android");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PayWebViewActivity.class, open).setup().get();
    }

    @Test
    public void anOrderTheWalletLeavesUnpaidOpensNoResultScreen() {
        PayWebViewActivity page = openBuyPage();
        page.new PayWebJsInterface().pay("{\"bank_code\":\"MOBILE_ZFB\",\"pid\":\"110\"}");
        SignedIn.waitFor(() -> QPWalletPlugin.getLastRequest() != null && !page.orderId.isEmpty());
        SignedIn.settle(1000);

        assertEquals("MOBILE_ZFB", QPWalletPlugin.getLastChannel());
        assertTrue(MeMethods.orderIds(session.account.qid).contains(page.orderId));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aFailedPaymentOpensTheFailureScreenAndAPaidOneTheSuccessScreen() {
        PayWebViewActivity page = openBuyPage();
        QPWalletPlugin.setNextPayStateForTest(200);
        page.new PayWebJsInterface().pay("{\"bank_code\":\"MOBILE_ZFB\",\"pid\":\"110\"}");
        SignedIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(PayFailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        PayWebViewActivity again = openBuyPage();
        QPWalletPlugin.setNextPayStateForTest(100);
        again.new PayWebJsInterface().pay("{\"bank_code\":\"MOBILE_ZFB\",\"pid\":\"110\"}");
        SignedIn.waitFor(() -> {
            Intent next = shadowOf(again).peekNextStartedActivity();
            return next != null && PaySuccessActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
