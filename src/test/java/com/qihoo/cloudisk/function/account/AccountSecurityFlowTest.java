package com.qihoo.cloudisk.function.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;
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
 * and e-mail, complete the user info). Nothing in the program links to them: the SDK entry opens
 * its screen on such a page with the account's Q/T (AccountEntry.start with the page key), so each
 * test starts the screen with the intent that entry gives to LoginActivity, and works the pages
 * against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityFlowTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false)
                .putBoolean("user_privacy_protocol_agreed", true)
                .commit();
        AccountEntry.accounts.clear();
    }

    @After
    public void tearDown() {
        AccountEntry.accounts.clear();
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) System.err.println("DBG toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(done.getAsBoolean());
    }

    /** The account screen the SDK entry opens from the log-in screen on this page, for this signed-in account. */
    static AddAccountActivity openOn(String page, QihooAccount account, String key, String value) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Bundle options = LoginActivity.buildLoginOptions();
        options.putString("qihoo_account_q", account.qValue);
        options.putString("qihoo_account_t", account.token);
        options.putString("qihoo_account_qid", account.qid);
        options.putString(key, value);
        AccountEntry.start(login, options, page, 3);
        return Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A code other than the one sent. */
    static String wrong(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** The page on top of the screen's page stack (the pages under it keep their views). */
    static android.view.View top(AddAccountActivity screen) {
        android.view.ViewGroup pages = screen.getRootContainer();
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    static void type(AddAccountActivity screen, int id, String text) {
        ((TextView) top(screen).findViewById(id)).setText(text);
    }

    static void tap(AddAccountActivity screen, int id) {
        top(screen).findViewById(id).performClick();
    }

    @Test
    public void thePasswordIsModifiedWithAnSmsCode() throws Exception {
        String phone = "+8613800000021";
        AccountEntry.register(phone, PasswordHasher.hash("old-21"));
        AddAccountActivity screen = openOn("qihoo_account_modify_password_enter_view", AccountEntry.find(phone), "default_phone_number", phone);
        screen.findViewById(R.id.reset_pwd_phone_btn).performClick();
        waitFor(() -> screen.findViewById(R.id.qihoo_accounts_send_sms_code) != null);
        assertEquals(phone, ((TextView) screen.findViewById(R.id.mask_mobile)).getText().toString());
        screen.findViewById(R.id.qihoo_accounts_send_sms_code).performClick();
        waitFor(() -> AccountProfileMethods.codeFor(phone) != null);

        type(screen, R.id.qihoo_accounts_sms_code, wrong(AccountProfileMethods.codeFor(phone)));
        type(screen, R.id.qihoo_accounts_password, "new-21a");
        screen.findViewById(R.id.reset_pwd_btn).performClick();
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.qihoo_accounts_sms_code, AccountProfileMethods.codeFor(phone));
        screen.findViewById(R.id.reset_pwd_btn).performClick();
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
        type(screen, R.id.qihoo_accounts_sms_code, wrong(AccountProfileMethods.codeFor(phone)));
        tap(screen, R.id.btn_confirm);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.qihoo_accounts_sms_code, AccountProfileMethods.codeFor(phone));
        android.view.View oldPage = top(screen);
        tap(screen, R.id.btn_confirm);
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
        type(screen, R.id.qihoo_accounts_sms_code, wrong(AccountProfileMethods.codeFor("u41@example.com")));
        tap(screen, R.id.reset_email_btn);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.qihoo_accounts_sms_code, AccountProfileMethods.codeFor("u41@example.com"));
        tap(screen, R.id.reset_email_btn);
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
        type(screen, R.id.qihoo_accounts_sms_code, wrong(AccountProfileMethods.codeFor(email)));
        tap(screen, R.id.reset_email_btn);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.qihoo_accounts_sms_code, AccountProfileMethods.codeFor(email));
        tap(screen, R.id.reset_email_btn);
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
        type(screen, R.id.qihoo_accounts_sms_code, wrong(cloudserver.AccountMethods.smsCodeFor(phone)));
        tap(screen, R.id.bind_btn);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.qihoo_accounts_sms_code, cloudserver.AccountMethods.smsCodeFor(phone));
        tap(screen, R.id.bind_btn);
        waitFor(() -> screen.isFinishing());
        assertEquals(2834, shadowOf(screen).getResultCode());
        assertEquals(phone, AccountProfileMethods.mobileOf(email));
    }
}
