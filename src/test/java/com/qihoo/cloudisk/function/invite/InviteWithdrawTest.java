package com.qihoo.cloudisk.function.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.AccountSecurityFlowTest;
import com.qihoo.cloudisk.function.invite.withdraw.WithdrawActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.account4.SignedIn;
import app.account.api.entry.AccountEntry;
import cloudserver.AccountMethods;
import cloudserver.CloudServer;
import cloudserver.FeedShareSafeBoxMethods;
import cloudserver.MeMethods;
import sdk.account.base.common.util.PasswordHasher;

/**
 * Invite cash back from the Me tab: the balance and the invited friends, the invite page once a mobile is bound
 * (its QR picture from the server, which a friend's scanner reads as the account's own invite link; a later visit goes
 * straight to it; another account's picture reads as its own link), a withdrawal of the balance and the withdraw history.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteWithdrawTest {

    static final String NAME = "u65@example.com";
    SignedIn session;

    @Before
    public void setUp() throws Exception {
        // the cloud account of an account SDK account, whose bind page binds its phone
        String qid = AccountEntry.register(NAME, PasswordHasher.hash("secret-65")).account.qid;
        session = SignedIn.start(qid);
        MeMethods.addInvitedFriendForTest(qid, "Friend Lin");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void inviteCashBackShowsTheBalanceInvitesOnceAMobileIsBoundAndWithdraws() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.tapMeRow(main, main.getString(R.string.text_invite_cash_back));
        WithdrawActivity wallet = Robolectric.buildActivity(WithdrawActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> "20.00".contentEquals(wallet.tvBalance.getText()) && wallet.config != null);
        assertEquals(View.GONE, wallet.tvEmpty.getVisibility());
        SignedIn.waitFor(() -> SignedIn.scrollToText(wallet.recyclerView, "Friend Lin") != null);
        SignedIn.assertAbove(ShadowDialog.getLatestDialog().findViewById(R.id.tv_message),
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)); // the offer, then Invite now
        ShadowDialog.getLatestDialog().dismiss(); // the first-time invite prompt

        // inviting needs a bound mobile: the bind screen first, the invite page once it reports success
        SignedIn.shownWith(wallet.inviteLayout.findViewById(R.id.btnInvite), "Invite friends").performClick();
        ShadowActivity.IntentForResult toBind = shadowOf(wallet).getNextStartedActivityForResult();
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, toBind.intent).setup().get();
        // it hands over to the account SDK's bind page, which binds the phone
        ShadowActivity.IntentForResult toPage = shadowOf(bind).getNextStartedActivityForResult();
        AddAccountActivity page = Robolectric.buildActivity(AddAccountActivity.class, toPage.intent).setup().get();
        AccountSecurityFlowTest.type(page, R.id.qihoo_accounts_phone_et, "13800000065");
        AccountSecurityFlowTest.tap(page, R.id.qihoo_accounts_send_sms_code);
        SignedIn.waitFor(() -> AccountMethods.smsCodeFor("+8613800000065") != null);
        AccountSecurityFlowTest.type(page, R.id.qihoo_accounts_sms_code, AccountMethods.smsCodeFor("+8613800000065"));
        AccountSecurityFlowTest.tap(page, R.id.bind_btn);
        SignedIn.waitFor(page::isFinishing);
        shadowOf(bind).receiveResult(toPage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(bind.isFinishing());
        shadowOf(wallet).receiveResult(toBind.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        String link = "http://127.0.0.1:" + session.server.port() + "/_me/invite/K" + session.account.qid;
        assertEquals(link, sharedLink(SignedIn.next(wallet, InviteFriendActivity.class)));

        // withdraw the whole balance to an account
        SignedIn.shownWith(wallet.tvBalance.getRootView().findViewById(R.id.btnWithdraw), "Withdraw").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_account)).setText("pay@example.com");
        ((EditText) input.findViewById(R.id.et_input_name)).setText("Lin");
        SignedIn.assertAbove(input.findViewById(R.id.et_input_name), input.findViewById(R.id.btn_confirm));
        int screen = wallet.getWindow().getDecorView().getWidth();
        assertTrue("the fields have no room to type in", input.findViewById(R.id.et_input_account).getWidth() * 2 >= screen
                && input.findViewById(R.id.et_input_name).getWidth() * 2 >= screen);
        SignedIn.shownWith(input.findViewById(R.id.btn_confirm), input.getContext().getString(R.string.confirm)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        SignedIn.assertAbove(confirm.findViewById(R.id.tvRealName), confirm.findViewById(R.id.btn_confirm)); // what it confirms, then the button
        SignedIn.shownWith(confirm.findViewById(R.id.btn_confirm), confirm.getContext().getString(R.string.confirm)).performClick();
        SignedIn.waitFor(() -> "0.00".contentEquals(wallet.tvBalance.getText()));

        Dialog success = ShadowDialog.getLatestDialog();
        wallet.tvBalance.getRootView().findViewById(R.id.btnWithdraw).performClick(); // nothing left: a tip only
        assertSame(success, ShadowDialog.getLatestDialog());

        SignedIn.clickText(wallet.getWindow().getDecorView(), "提现记录");
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> records.adapter.getItemCount() == 1);

        // the next visit reads the phone as bound: the invite button opens the invite page at once
        assertEquals(link, sharedLink(invitePage()));

        // another account (its mobile bound) shares a code of its own invite key
        CloudServer.Account other = session.server.addUser("6502", "e6502", "user6502");
        FeedShareSafeBoxMethods.bindMobile(session.server, other, "13800006502");
        session = SignedIn.start(session.server, other);
        assertEquals("http://127.0.0.1:" + session.server.port() + "/_me/invite/K6502", sharedLink(invitePage()));
    }

    /** From the Me tab through the wallet's Invite friends, for an account whose mobile is bound: the invite page. */
    static InviteFriendActivity invitePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.tapMeRow(main, main.getString(R.string.text_invite_cash_back));
        WithdrawActivity wallet = Robolectric.buildActivity(WithdrawActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> wallet.config != null && wallet.multiStatusView.currentStatus == 0); // the content shows once the account info answers
        SignedIn.shownWith(wallet.inviteLayout.findViewById(R.id.btnInvite), "Invite friends").performClick();
        return SignedIn.next(wallet, InviteFriendActivity.class);
    }

    /** What a friend's scanner reads from the picture the invite page shares (share.jpg, which each share button sends). */
    static String sharedLink(InviteFriendActivity invite) throws Exception {
        File shared = new File(invite.getExternalFilesDir(null), "share.jpg");
        SignedIn.waitFor(() -> shared.length() > 0 && invite.findViewById(R.id.tv_wechat).hasOnClickListeners());
        BufferedImage picture = ImageIO.read(shared);
        int w = picture.getWidth();
        int h = picture.getHeight();
        return SignedIn.scanQr(picture.getRGB(0, 0, w, h, null, 0, w), w, h);
    }
}
