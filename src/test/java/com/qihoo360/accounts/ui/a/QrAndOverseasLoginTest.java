package com.qihoo360.accounts.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.cloudisk.R;
import com.qihoo360.accounts.QihooAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.api.entry.AccountEntry;
import app.account4.SignedIn;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;
import cloudserver.AccountQrMethods;
import cloudserver.AccountMethods;
import com.qihoo360.accounts.ui.base.AppViewActivity;

/**
 * The account SDK's hosts that its entry opens: the QR-code log-in confirm (a web page waits on the
 * code the phone scanned; the signed-in account confirms or leaves it) and the overseas log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrAndOverseasLoginTest {

    /** The confirm screen as the SDK entry opens it for a scanned code and the signed-in account. */
    private static QrcodeOkActivity openQrConfirm(String qrCode, String qid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeOkActivity.class);
        intent.putExtra("_quc_accounts_qr_code", qrCode);
        intent.putExtra("_quc_accounts_info", new QihooAccount("user" + qid, qid, "q-" + qid, "t-" + qid, true, new Bundle()));
        return Robolectric.buildActivity(QrcodeOkActivity.class, intent).setup().get();
    }

    private static String text(Activity screen) {
        return ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_remind_txt)).getText().toString();
    }

    @Test
    public void theSignedInAccountConfirmsAQrCodeLogin() throws Exception {
        try (SignedIn s = SignedIn.start("10001")) {
            String qr = AccountQrMethods.newQrCode();
            QrcodeOkActivity screen = openQrConfirm(qr, "10001");
            String confirm = screen.getString(R.string.qihoo_accounts_scan_confirm_login);
            SignedIn.waitFor(() -> "scanned:10001".equals(AccountQrMethods.stateOf(qr)) && text(screen).startsWith("user10001")
                    && SignedIn.findText(screen.getWindow().getDecorView(), confirm) != null); // the scan's answer has reached the screen
            SignedIn.clickText(screen.getWindow().getDecorView(), confirm);
            SignedIn.waitFor(screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("confirmed:10001", AccountQrMethods.stateOf(qr));
        }
    }

    @Test
    public void leavingTheConfirmSignsNothingInAndAnUnknownCodeIsRefused() throws Exception {
        try (SignedIn s = SignedIn.start("10002")) {
            String qr = AccountQrMethods.newQrCode();
            QrcodeOkActivity left = openQrConfirm(qr, "10002");
            SignedIn.waitFor(() -> "scanned:10002".equals(AccountQrMethods.stateOf(qr)));
            SignedIn.tapShown(left.findViewById(R.id.qihoo_accounts_top_back));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
            assertEquals("scanned:10002", AccountQrMethods.stateOf(qr));

            QrcodeOkActivity unknown = openQrConfirm("qrlogin://confirm?data=never-shown", "10002");
            SignedIn.waitFor(() -> text(unknown).equals("unknown QR code"));
            SignedIn.clickText(unknown.getWindow().getDecorView(), unknown.getString(R.string.qihoo_accounts_qrcode_re_scan));
            assertEquals(3, shadowOf(unknown).getResultCode());
        }
    }

    /** A scanned text that is no link: the screen says the code is no good and its button leaves, it does not crash. */
    @Test
    public void aScannedTextThatIsNoLinkIsRefused() throws Exception {
        try (SignedIn s = SignedIn.start("10004")) {
            QrcodeOkActivity screen = openQrConfirm("scanned text, not a link", "10004");
            assertEquals(screen.getString(R.string.qihoo_accounts_qrcode_expire), text(screen));
            SignedIn.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.qihoo_accounts_qrcode_re_scan));
            assertEquals(3, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void theOverseasScreenLogsInByEmailAndPassword() throws Exception {
        CloudServer server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        try {
            AccountEntry.register("ann@example.com", sdk.account.base.common.util.PasswordHasher.hash("secret-ann"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseasLoginActivity.class);
            intent.putExtra("qihoo_account_overseas_login", new String[]{"mobilelogin", "emaillogin"});
            OverseasLoginActivity overseas = Robolectric.buildActivity(OverseasLoginActivity.class, intent).setup().get();
            SignedIn.clickText(overseas.getWindow().getDecorView(), overseas.getString(R.string.qihoo_accounts_quick_login_email_pwd));

            Intent page = shadowOf(overseas).getNextStartedActivityForResult().intent;
            Activity screen = Robolectric.buildActivity(FullScreenAddAccountActivity.class, page).setup().get();
            ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_auto_complete_input)).setText("ann@example.com");
            ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret-ann");
            SignedIn.tapShown(screen.findViewById(R.id.login_btn));
            SignedIn.waitFor(() -> screen.isFinishing() && overseas.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(AccountEntry.find("ann@example.com").qid,
                    ((QihooAccount) shadowOf(screen).getResultIntent().getParcelableExtra("data")).qid);
        } finally {
            AccountEntry.accounts.clear();
            System.clearProperty(ApiHostOverride.PROPERTY);
            server.close();
        }
    }

    /** The page that the overseas screen's button with this word opens (the screen built with these ways under key). */
    private static AppViewActivity pageFromOverseas(String key, String way, int word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseasLoginActivity.class).putExtra(key, new String[]{way});
        OverseasLoginActivity overseas = Robolectric.buildActivity(OverseasLoginActivity.class, intent).setup().get();
        String text = overseas.getString(word);
        SignedIn.tapShown((android.view.View) SignedIn.shownWith(SignedIn.findText(overseas.getWindow().getDecorView(), text), text).getParent());
        Intent page = shadowOf(overseas).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FullScreenAddAccountActivity.class, page).setup().get();
    }

    /** The field on the top page, shown with its hint (the part's own string), given text. */
    private static void type(AppViewActivity screen, int id, int hint, String text) {
        android.widget.TextView field = onTop(screen, id);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertTrue("no room to type", field.isShown() && field.getWidth() > 0);
        assertEquals(screen.getString(hint), String.valueOf(field.getHint()));
        field.setText(text);
    }

    private static <T extends android.view.View> T onTop(AppViewActivity screen, int id) {
        return screen.container.getChildAt(screen.container.getChildCount() - 1).findViewById(id);
    }

    /** The account page finishes with the account logged in or registered under name. */
    private static void assertLoggedIn(Activity screen, String name) {
        SignedIn.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(AccountEntry.find(name).qid, ((QihooAccount) shadowOf(screen).getResultIntent().getParcelableExtra("data")).qid);
    }

    /** Runs body against the server stand-in (the account SDK's calls go to it), its accounts cleared after. */
    private static void withAccountServer(org.junit.function.ThrowingRunnable body) throws Throwable {
        CloudServer server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        try {
            body.run();
        } finally {
            AccountEntry.accounts.clear();
            System.clearProperty(ApiHostOverride.PROPERTY);
            server.close();
        }
    }

    @Test
    public void theOverseasScreenLogsInWithAnSmsCode() throws Throwable {
        withAccountServer(() -> {
            AccountEntry.register("+8613800000031", sdk.account.base.common.util.PasswordHasher.hash("secret-31"));
            AppViewActivity screen = pageFromOverseas("qihoo_account_overseas_login", "smslogin", R.string.qihoo_accounts_quick_login_phone);
            type(screen, R.id.qihoo_accounts_phone_et, R.string.qihoo_accounts_sms_verify_phone_hit, "13800000031");
            SignedIn.tapShown(SignedIn.shownWith(onTop(screen, R.id.login_btn), screen.getString(R.string.qihoo_accounts_login_sms_code_send)));
            SignedIn.waitFor(() -> "qihoo_account_sms_verify_view".equals(screen.pageStack.peek()));
            type(screen, R.id.qihoo_accounts_sms_code, R.string.qihoo_accounts_sms_code_input_hint_mobile, AccountMethods.smsCodeFor("+8613800000031"));
            SignedIn.tapShown(onTop(screen, R.id.login_btn));
            assertLoggedIn(screen, "+8613800000031");
        });
    }

    @Test
    public void theOverseasScreenLogsInWithPhoneAndPassword() throws Throwable {
        withAccountServer(() -> {
            AccountEntry.register("+8613800000032", sdk.account.base.common.util.PasswordHasher.hash("secret-32"));
            AppViewActivity screen = pageFromOverseas("qihoo_account_overseas_login", "mobilelogin", R.string.qihoo_accounts_login_phone_title);
            type(screen, R.id.qihoo_accounts_phone_et, R.string.qihoo_accounts_sms_verify_phone_hit, "13800000032");
            type(screen, R.id.qihoo_accounts_password, R.string.qihoo_accounts_login_password_hint, "secret-32");
            SignedIn.tapShown(SignedIn.shownWith(onTop(screen, R.id.login_btn), screen.getString(R.string.qihoo_accounts_login_btn_text)));
            assertLoggedIn(screen, "+8613800000032");
        });
    }

    @Test
    public void theOverseasScreenRegistersByEmail() throws Throwable {
        withAccountServer(() -> {
            AppViewActivity screen = pageFromOverseas("qihoo_account_overseas_register", "emailregister", R.string.qihoo_accounts_register_email);
            type(screen, R.id.qihoo_accounts_auto_complete_input, R.string.qihoo_accounts_register_email_input_hint, "reader33@mail.invalid");
            SignedIn.tapShown(onTop(screen, R.id.protocol_checkbox));
            SignedIn.tapShown(SignedIn.shownWith(onTop(screen, R.id.register_btn), screen.getString(R.string.qihoo_accounts_register_btn_text)));
            SignedIn.waitFor(() -> "qihoo_account_email_register".equals(screen.pageStack.peek()));
            type(screen, R.id.qihoo_accounts_sms_code, R.string.qihoo_accounts_email_input_hint, AccountMethods.smsCodeFor("reader33@mail.invalid"));
            type(screen, R.id.qihoo_accounts_password, R.string.qihoo_accounts_findpwd_by_mobile_hint, "secret-33a");
            SignedIn.tapShown(onTop(screen, R.id.register_btn));
            assertLoggedIn(screen, "reader33@mail.invalid");
        });
    }

    @Test
    public void aThirdPartyLogInFromTheOverseasScreenIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseasLoginActivity.class);
        intent.putExtra("qihoo_account_overseas_auth_login", new String[]{"weixin"});
        OverseasLoginActivity overseas = Robolectric.buildActivity(OverseasLoginActivity.class, intent).setup().get();
        android.view.ViewGroup icons = overseas.findViewById(R.id.qihoo_accounts_other_login_list);
        SignedIn.tapShown(SignedIn.shownWith(icons.getChildAt(0), null)); // on the screen, not pushed below it

        Intent page = shadowOf(overseas).getNextStartedActivityForResult().intent;
        assertEquals("qihoo_account_direct_oauth_login", page.getStringExtra("qihoo_account_first_page"));
        Activity host = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity.class, page).setup().get();
        SignedIn.waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
