package com.qihoo.cloudisk.function.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoZFBModel;
import com.qihoo.cloudisk.function.pay.record.BuyDetailActivity;
import com.qihoo.cloudisk.function.pay.record.BuyRecordActivity;
import com.qihoo.cloudisk.function.pay.result.PayFailActivity;
import com.qihoo.cloudisk.function.pay.result.PaySuccessActivity;
import com.qihoo.cloudisk.wxapi.WXPayEntryActivity;
import com.qihoo360pp.wallet.QPWalletPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.account4.SignedIn;
import cloudserver.MeMethods;

/**
 * The buy page's JS bridge creates an order on the server and hands it to the wallet; the wallet stand-in
 * answers unpaid, so no result screen opens; a failed payment opens the failure screen (back to the buy page), a paid
 * one the success screen, from which the purchase records and a record's details open; WeChat Pay's callback screen.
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
    public void anOrderWithoutPayDataIsNotHandedToTheWallet() {
        PayWebViewActivity page = openBuyPage();
        Object before = QPWalletPlugin.getLastRequest();
        page.alipayCallback.onSuccess(new PayOrderInfoZFBModel());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, QPWalletPlugin.getLastRequest());
    }

    @Test
    public void aNewLinkToTheOpenPageLoadsItsType() {
        PayWebViewActivity page = openBuyPage();
        page.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cloudisk://pay?type=renew")));
        assertEquals("https://cloud-drive.example/mapp/goon/mtype/ecs_android", page.pageUrl);
    }

    @Test
    public void aFailedPaymentOpensTheFailureScreenAndAPaidOneTheSuccessScreen() {
        PayWebViewActivity page = openBuyPage();
        QPWalletPlugin.setNextPayStateForTest(200);
        page.new PayWebJsInterface().pay("{\"bank_code\":\"MOBILE_ZFB\",\"pid\":\"110\"}");
        SignedIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        PayFailActivity failScreen = SignedIn.next(page, PayFailActivity.class);
        android.widget.TextView said = SignedIn.findText(failScreen.getWindow().getDecorView(), "Payment failed");
        assertTrue("the screen says the payment failed", said != null && said.isShown());
        SignedIn.shownWith(failScreen.findViewById(com.qihoo.cloudisk.R.id.btn_back), "Back").performClick();
        assertEquals(PayWebViewActivity.class.getName(),
                shadowOf(failScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(failScreen.isFinishing());

        PayWebViewActivity again = openBuyPage();
        QPWalletPlugin.setNextPayStateForTest(100);
        again.new PayWebJsInterface().pay("{\"bank_code\":\"MOBILE_ZFB\",\"pid\":\"110\"}");
        SignedIn.waitFor(() -> {
            Intent next = shadowOf(again).peekNextStartedActivity();
            return next != null && PaySuccessActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void weChatPaysCallbackScreenIsFoundByItsNameAndClosesAtOnce() throws Exception {
        // WeChat opens <package>.wxapi.WXPayEntryActivity by name after a payment
        Intent fromWeChat = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity");
        ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(fromWeChat.getComponent(), 0);
        assertTrue(declared.exported);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }

    @Test
    public void aPaidOrderShowsOnTheSuccessScreenAndInThePurchaseRecords() {
        PayWebViewActivity page = openBuyPage();
        QPWalletPlugin.setNextPayStateForTest(100);
        page.new PayWebJsInterface().pay("{\"bank_code\":\"MOBILE_ZFB\",\"pid\":\"110\"}");
        SignedIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        MeMethods.markOrderPaidForTest(session.account.qid, page.orderId);
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SignedIn.waitFor(() -> "VIP package".contentEquals(success.packageText.getText()));

        SignedIn.tapShown(success.recordButton);
        BuyRecordActivity records = Robolectric.buildActivity(BuyRecordActivity.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> records.adapter.getItemCount() == 1 && records.recyclerView.getChildCount() == 1);
        SignedIn.tapRow(records.recyclerView, 0);
        BuyDetailActivity shown = SignedIn.next(records, BuyDetailActivity.class);
        assertEquals(page.orderId, shown.orderIdText.getText().toString());
        assertEquals("VIP package", shown.productNameText.getText().toString());
    }
}
