package com.qihoo.cloudisk.function.account;

import static app.account4.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.api.entry.AccountEntry;
import cloudserver.AccountProfileMethods;
import cloudserver.CloudServer;
import sdk.account.base.common.util.PasswordHasher;

/**
 * The account SDK's pages for a signed-in account (modify the password, bind or change the phone
 * and e-mail, complete the user info). Nothing in the program links to them but the bind-phone
 * page (BindMobileActivity opens it from the wallet and the safe box): the SDK entry opens
 * its screen on such a page with the account's Q/T (AccountEntry.start with the page key), so each
 * test starts the screen with the intent that entry gives to LoginActivity (the bind-phone flow:
 * its own empty host; complete info: after a third-party authorization, which the app's platform
 * stand-in always refuses), and works the pages against the account server stand-in. Each ends
 * with what the server holds and includes a wrong code refused with the message the page shows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real text widths: a field squeezed to 0 px shows
public class AccountSecurityFlowTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        app.account4.SignedIn.pastTheGuideWithThePrivacyAgreed();
        AccountEntry.accounts.clear();
    }

    @After
    public void tearDown() {
        AccountEntry.accounts.clear();
        server.close();
    }

    /** The account screen the SDK entry opens from the log-in screen on this page, for this signed-in account. */
    public static AddAccountActivity openOn(String page, QihooAccount account, String key, Object value) {
        Bundle options = LoginActivity.buildLoginOptions();
        options.putString("qihoo_account_q", account.qValue);
        options.putString("qihoo_account_t", account.token);
        options.putString("qihoo_account_qid", account.qid);
        if (value instanceof Boolean) {
            options.putBoolean(key, (Boolean) value);
        } else {
            options.putString(key, (String) value);
        }
        return open(page, options);
    }

    /** The screen the SDK entry opens on this complete-info page after a WeChat authorization (token and open id "wx-...-" + n). */
    static AddAccountActivity openAfterThirdParty(String page, String n) {
        Bundle options = LoginActivity.buildLoginOptions();
        options.putAll(com.qihoo360.accounts.ui.base.p.CompleteUserInfoEnterPresenter.buildSubpageBundle("wx-token-" + n, "wx-open-" + n, true, "weixin"));
        return open(page, options);
    }

    private static AddAccountActivity open(String page, Bundle options) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountEntry.start(login, options, page, 3);
        return Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A code other than the one sent is refused with the SDK's message; then the code sent is typed and the button pressed again. */
    static void wrongCodeThenRight(AddAccountActivity screen, String sent, int button) {
        type(screen, R.id.qihoo_accounts_sms_code, "000000".equals(sent) ? "111111" : "000000");
        tap(screen, button);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.qihoo_accounts_sms_code, sent);
        tap(screen, button);
    }

    /** The page on top of the screen's page stack (the pages under it keep their views). */
    static android.view.View top(AddAccountActivity screen) {
        android.view.ViewGroup pages = screen.getRootContainer();
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    /**
     * Types into a field that has room on the page (the send-code button once squeezed the SMS-code field to 0 px) and
     * shows its hint, so a user can tell it from the page's other fields.
     */
    public static void type(AddAccountActivity screen, int id, String text) {
        TextView field = top(screen).findViewById(id);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no room to type", field.isShown() && field.getWidth() > 0);
        assertTrue("no hint", field.getHint() != null && field.getHint().toString().trim().length() > 0);
        field.setText(text);
    }

    public static void tap(AddAccountActivity screen, int id) {
        app.account4.SignedIn.tapShown(top(screen).findViewById(id));
    }

    @Test
    public void thePasswordIsModifiedWithAnSmsCode() throws Exception {
        String phone = "+8613800000021";
        AccountEntry.register(phone, PasswordHasher.hash("old-21"));
        AddAccountActivity screen = openOn("qihoo_account_modify_password_enter_view", AccountEntry.find(phone), "default_phone_number", phone);
        tap(screen, R.id.reset_pwd_phone_btn);
        waitFor(() -> top(screen).findViewById(R.id.qihoo_accounts_send_sms_code) != null);
        assertEquals(phone, ((TextView) top(screen).findViewById(R.id.mask_mobile)).getText().toString());
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor(phone) != null);

        type(screen, R.id.qihoo_accounts_password, "new-21a");
        wrongCodeThenRight(screen, AccountProfileMethods.codeFor(phone), R.id.reset_pwd_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AccountEntry.login(phone, PasswordHasher.hash("new-21a")).isSuccess());
        assertEquals(5009, AccountEntry.login(phone, PasswordHasher.hash("old-21")).errorCode);
    }

    @Test
    public void theBoundPhoneIsChangedAfterTheOldPhonesCode() throws Exception {
        String phone = "+8613800000031";
        String newPhone = "+8613800000032";
        AccountEntry.register(phone, PasswordHasher.hash("secret-31"));
        AddAccountActivity screen = openOn("qihoo_account_change_bind_mobile_view", AccountEntry.find(phone), "default_phone_number", phone);
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor(phone) != null);
        android.view.View oldPage = top(screen);
        wrongCodeThenRight(screen, AccountProfileMethods.codeFor(phone), R.id.btn_confirm);
        waitFor(() -> top(screen) != oldPage);

        type(screen, R.id.qihoo_accounts_phone_et, "13800000032");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> cloudserver.AccountMethods.smsCodeFor(newPhone) != null);
        type(screen, R.id.qihoo_accounts_sms_code, cloudserver.AccountMethods.smsCodeFor(newPhone));
        tap(screen, R.id.btn_confirm);
        waitFor(() -> screen.isFinishing());
        assertEquals(2834, shadowOf(screen).getResultCode());
        assertEquals(newPhone, AccountProfileMethods.mobileOf(phone));
    }

    @Test
    public void anEmailIsBoundWithTheCodeSentToIt() throws Exception {
        String phone = "+8613800000041";
        AccountEntry.register(phone, PasswordHasher.hash("secret-41"));
        AddAccountActivity screen = openOn("qihoo_account_bind_email_view", AccountEntry.find(phone), "user_head_icon_size", "s");
        type(screen, R.id.qihoo_accounts_auto_complete_input, "u41@example.com");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor("u41@example.com") != null);
        wrongCodeThenRight(screen, AccountProfileMethods.codeFor("u41@example.com"), R.id.reset_email_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("u41@example.com", shadowOf(screen).getResultIntent().getStringExtra("qihoo_account_setting_loginemail"));
        assertEquals("u41@example.com", AccountProfileMethods.emailOf(phone));
    }

    @Test
    public void theLoginEmailIsChangedAfterTheOldAddressesCode() throws Exception {
        String email = "u42@example.com";
        AccountEntry.register(email, PasswordHasher.hash("secret-42"));
        AddAccountActivity screen = openOn("qihoo_account_modify_email_view", AccountEntry.find(email), "qihoo_account_verify_email", email);
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor(email) != null);
        wrongCodeThenRight(screen, AccountProfileMethods.codeFor(email), R.id.reset_email_btn);
        waitFor(() -> top(screen).findViewById(R.id.qihoo_accounts_input_view_layout).getVisibility() == android.view.View.VISIBLE);

        type(screen, R.id.qihoo_accounts_auto_complete_input, "u42b@example.com");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor("u42b@example.com") != null);
        type(screen, R.id.qihoo_accounts_sms_code, AccountProfileMethods.codeFor("u42b@example.com"));
        tap(screen, R.id.reset_email_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("u42b@example.com", AccountProfileMethods.emailOf(email));
    }

    @Test
    public void aPhoneIsBoundWithItsCodeAndATakenOneIsRefused() throws Exception {
        String email = "u51@example.com";
        AccountEntry.register(email, PasswordHasher.hash("secret-51"));
        AccountEntry.register("+8613800000052", PasswordHasher.hash("secret-52"));
        AddAccountActivity screen = openOn("qihoo_account_bind_mobile", AccountEntry.find(email), "user_head_icon_size", "s");
        type(screen, R.id.qihoo_accounts_phone_et, "13800000052");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> screen.getString(R.string.qihoo_accounts_toast_mobileemploy).equals(ShadowToast.getTextOfLatestToast()));

        String phone = "+8613800000053";
        type(screen, R.id.qihoo_accounts_phone_et, "13800000053");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> cloudserver.AccountMethods.smsCodeFor(phone) != null);
        wrongCodeThenRight(screen, cloudserver.AccountMethods.smsCodeFor(phone), R.id.bind_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(2834, shadowOf(screen).getResultCode());
        assertEquals(phone, AccountProfileMethods.mobileOf(email));
    }

    /**
     * Complete the info of a third-party sign-in: the app's platform stand-in refuses every
     * authorization, so the screen is opened as the SDK entry would after one, on the phone page
     * with the platform's token and open id.
     */
    @Test
    public void aThirdPartySignInCompletesItsInfoWithAPhone() throws Exception {
        String phone = "+8613800000061";
        AddAccountActivity screen = openAfterThirdParty("qihoo_account_complete_user_input", "61");
        type(screen, R.id.qihoo_accounts_phone_et, "13800000061");
        android.view.View phonePage = top(screen);
        tap(screen, R.id.login_btn);
        waitFor(() -> cloudserver.AccountMethods.smsCodeFor(phone) != null && top(screen) != phonePage);
        waitFor(() -> top(screen).findViewById(R.id.qihoo_accounts_layout_password).getVisibility() == android.view.View.VISIBLE);

        type(screen, R.id.qihoo_accounts_password, "secret-61a");
        wrongCodeThenRight(screen, cloudserver.AccountMethods.smsCodeFor(phone), R.id.login_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(phone, AccountProfileMethods.linkedAccount("weixin", "wx-open-61"));
        assertTrue(AccountEntry.login(phone, PasswordHasher.hash("secret-61a")).isSuccess());
    }

    @Test
    public void thePasswordIsModifiedWithAnEmailCode() throws Exception {
        String email = "u71@example.com";
        AccountEntry.register(email, PasswordHasher.hash("old-71"));
        AddAccountActivity screen = openOn("qihoo_account_modify_password_enter_view", AccountEntry.find(email), "qihoo_account_verify_email", email);
        android.view.View chooser = top(screen);
        tap(screen, R.id.reset_pwd_email_btn);
        waitFor(() -> top(screen) != chooser);
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor(email) != null);

        type(screen, R.id.qihoo_accounts_password, "new-71a");
        wrongCodeThenRight(screen, AccountProfileMethods.codeFor(email), R.id.reset_pwd_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AccountEntry.login(email, PasswordHasher.hash("new-71a")).isSuccess());
        assertEquals(5009, AccountEntry.login(email, PasswordHasher.hash("old-71")).errorCode);
    }

    /** From the complete-info chooser, by e-mail: the identity is linked to the account registered under that address. */
    @Test
    public void aThirdPartySignInCompletesItsInfoWithAnEmail() throws Exception {
        String email = "u62@example.com";
        AccountEntry.register(email, PasswordHasher.hash("secret-62"));
        AddAccountActivity screen = openAfterThirdParty("qihoo_account_complete_user_enter_info", "62");
        android.view.View chooser = top(screen);
        tap(screen, R.id.complete_email_btn);
        waitFor(() -> top(screen) != chooser);
        type(screen, R.id.qihoo_accounts_auto_complete_input, email);
        android.view.View emailPage = top(screen);
        tap(screen, R.id.login_btn);
        waitFor(() -> cloudserver.AccountMethods.smsCodeFor(email) != null && top(screen) != emailPage);

        wrongCodeThenRight(screen, cloudserver.AccountMethods.smsCodeFor(email), R.id.login_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(email, AccountProfileMethods.linkedAccount("weixin", "wx-open-62"));
    }

    /** A phone another account holds: with the host's multi-bind option the tips page asks consent, then it is bound too. */
    @Test
    public void aPhoneOfAnotherAccountIsBoundAfterTheMultiBindConsent() throws Exception {
        String email = "u81@example.com";
        String phone = "+8613800000082";
        AccountEntry.register(email, PasswordHasher.hash("secret-81"));
        AccountEntry.register(phone, PasswordHasher.hash("secret-82"));
        AddAccountActivity screen = openOn("qihoo_account_bind_mobile", AccountEntry.find(email), "qihoo_account_support_multi_bind", true);
        android.view.View bindPage = top(screen);
        type(screen, R.id.qihoo_accounts_phone_et, "13800000082");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> top(screen) != bindPage);
        assertEquals("This phone is bound to another account.\nBind it to this account too?",
                ((TextView) top(screen).findViewById(R.id.prompt_content_view)).getText().toString());
        tap(screen, R.id.continue_btn);
        assertEquals(screen.getString(R.string.qihoo_accounts_multi_bind_protocol_toast), ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.protocol_checkbox);
        tap(screen, R.id.continue_btn);
        waitFor(() -> top(screen) == bindPage && cloudserver.AccountMethods.smsCodeFor(phone) != null);

        type(screen, R.id.qihoo_accounts_sms_code, cloudserver.AccountMethods.smsCodeFor(phone));
        tap(screen, R.id.bind_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(2834, shadowOf(screen).getResultCode());
        assertEquals(phone, AccountProfileMethods.mobileOf(email));
    }

    /**
     * The SDK's bind-phone flow (its empty host on the flow page, with the account's Q/T as
     * FlowBindMobilePresenter.buildBindArgs gives them) for an account with no phone but a login
     * e-mail: the account's security ways are fetched, the host opens the account screen on them.
     */
    @Test
    public void aPhoneIsBoundAfterTheLoginEmailIsProved() throws Exception {
        String email = "u91@example.com";
        String phone = "+8613800000091";
        AccountEntry.register(email, PasswordHasher.hash("secret-91"));
        QihooAccount account = AccountEntry.find(email);
        android.content.Intent flow = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity.class)
                .putExtras(com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter.buildBindArgs(null, account.qValue, account.token))
                .putExtra("qihoo_account_first_page", "qihoo_account_flow_bind_mobile_empty");
        Activity host = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity.class, flow).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the flow page waits 300 ms before it opens the next page
            return shadowOf(host).peekNextStartedActivityForResult() != null;
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("qihoo_account_sec_ways", opened.intent.getStringExtra("qihoo_account_first_page"));
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class, opened.intent).setup().get();
        android.view.View waysPage = top(screen);
        ((android.view.ViewGroup) waysPage.findViewById(R.id.sec_ways_container)).getChildAt(0).performClick();
        waitFor(() -> top(screen) != waysPage);
        assertEquals(email, ((TextView) top(screen).findViewById(R.id.selected_sec_way_email)).getText().toString());
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> AccountProfileMethods.codeFor(email) != null);
        android.view.View verifyPage = top(screen);
        wrongCodeThenRight(screen, AccountProfileMethods.codeFor(email), R.id.next_btn);
        waitFor(() -> top(screen) != verifyPage);

        type(screen, R.id.qihoo_accounts_phone_et, "13800000091");
        tap(screen, R.id.qihoo_accounts_send_sms_code);
        waitFor(() -> cloudserver.AccountMethods.smsCodeFor(phone) != null);
        type(screen, R.id.qihoo_accounts_sms_code, cloudserver.AccountMethods.smsCodeFor(phone));
        tap(screen, R.id.bind_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(2834, shadowOf(screen).getResultCode());
        assertEquals(phone, AccountProfileMethods.mobileOf(email));
        shadowOf(host).receiveResult(opened.intent, 2834, shadowOf(screen).getResultIntent());
        assertEquals(2834, shadowOf(host).getResultCode());
    }

    /** A log-in whose password the server counts as weak: the SDK's notice, whose OK opens its change-password page. */
    @Test
    public void aWeakPasswordsLogInOffersThePasswordChange() throws Exception {
        AccountEntry.register("13800000101", PasswordHasher.hash("123456"));
        AccountProfileMethods.markWeakPassword("13800000101");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        app.account4.SignedIn.tapShown(login.findViewById(R.id.login_click));
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        type(screen, R.id.qihoo_accounts_auto_complete_input, "13800000101");
        type(screen, R.id.qihoo_accounts_password, "123456");
        tap(screen, R.id.login_btn);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog notice = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.qihoo_accounts_weak_pwd), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        app.account4.SignedIn.tapShown(notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> top(screen).findViewById(R.id.web_view) != null);
        waitFor(() -> shadowOf((android.webkit.WebView) top(screen).findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((android.webkit.WebView) top(screen).findViewById(R.id.web_view)).getLastLoadedUrl().contains("chuserpwdwap"));
    }
}
