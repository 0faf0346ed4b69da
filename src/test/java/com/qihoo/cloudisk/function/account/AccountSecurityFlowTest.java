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
    static AddAccountActivity openOn(String page, QihooAccount account, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Bundle options = LoginActivity.buildLoginOptions();
        options.putString("qihoo_account_q", account.qValue);
        options.putString("qihoo_account_t", account.token);
        options.putString("qihoo_account_qid", account.qid);
        options.putString("default_phone_number", phone);
        AccountEntry.start(login, options, page, 3);
        return Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A code other than the one sent. */
    static String wrong(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void thePasswordIsModifiedWithAnSmsCode() throws Exception {
        String phone = "+8613800000021";
        AccountEntry.register(phone, PasswordHasher.hash("old-21"));
        AddAccountActivity screen = openOn("qihoo_account_modify_password_enter_view", AccountEntry.find(phone), phone);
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
}
