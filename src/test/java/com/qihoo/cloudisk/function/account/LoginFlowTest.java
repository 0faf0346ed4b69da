package com.qihoo.cloudisk.function.account;

import static app.account4.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.account.api.entry.AccountEntry;
import cloudserver.AccountMethods;
import cloudserver.CloudServer;

/**
 * LoginActivity's two buttons open the account SDK's screen (AddAccountActivity) on its log-in or
 * register page; the account made or logged in there, against the account server stand-in, comes
 * back to LoginActivity, logs into the cloud and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false)
                .putBoolean("user_privacy_protocol_agreed", true)
                .commit();
        AccountEntry.accounts.clear();
        // Signed out first: a session an earlier test left would refuse the log-in as a second user.
        app.cloud.client.feature.account.AccountManager.getInstance().logout();
        // The buttons ignore a tap within ClickUtils' interval of the last one; the last tap of an
        // earlier test (kept in a static, on a clock that starts again) must not count.
        java.lang.reflect.Field lastClick = app.common.util.ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        app.cloud.client.feature.account.AccountManager.getInstance().logout();
        AccountEntry.accounts.clear();
        server.close();
    }

    /** The SDK screen's answer reaches the login screen, the cloud login runs and the main screen opens for that account. */
    private void assertMainOpensAfter(LoginActivity login, ShadowActivity.IntentForResult sdk, Intent answer, String qid)
            throws InterruptedException {
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, answer);
        waitFor(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(qid, app.cloud.client.feature.account.AccountManager.getInstance().getSdkUser().qid);
    }

    @Test
    public void withoutTheAgreementThePrivacyPromptOpensAndDisagreeingClosesTheLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("user_privacy_protocol_agreed", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(com.qihoo.cloudisk.base.PrivacyProtocolActivity.class.getName(),
                prompt.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theSdkScreenLogsInWithAccountAndPassword() throws Exception {
        AccountEntry.register("13800000013", sdk.account.base.common.util.PasswordHasher.hash("secret-13"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_click).performClick();
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();

        Activity screen = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdk.intent).setup().get();
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_auto_complete_input)).setText("13800000013");
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret-13");
        screen.findViewById(R.id.login_btn).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        assertMainOpensAfter(login, sdk, shadowOf(screen).getResultIntent(), AccountEntry.find("13800000013").qid);
    }

    @Test
    public void theSdkScreenRegistersByPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_click).performClick();
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();

        com.qihoo360.accounts.ui.a.AddAccountActivity screen =
                Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdk.intent).setup().get();
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_phone_et)).setText("13800000014");
        screen.findViewById(R.id.protocol_checkbox).performClick();
        screen.findViewById(R.id.register_btn).performClick();
        waitFor(() -> AccountMethods.smsCodeFor("+8613800000014") != null && screen.findViewById(R.id.qihoo_accounts_sms_code) != null);

        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_sms_code)).setText(AccountMethods.smsCodeFor("+8613800000014"));
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret-14a");
        screen.findViewById(R.id.register_btn).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertMainOpensAfter(login, sdk, shadowOf(screen).getResultIntent(), AccountEntry.find("+8613800000014").qid);
    }

    @Test
    public void theForgottenPasswordIsFoundByPhone() throws Exception {
        String phone = "+8613800000015";
        AccountEntry.register(phone, sdk.account.base.common.util.PasswordHasher.hash("old-15"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_click).performClick();
        ShadowActivity.IntentForResult sdkScreen = shadowOf(login).getNextStartedActivityForResult();

        Activity screen = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdkScreen.intent).setup().get();
        screen.findViewById(R.id.qihoo_accounts_forget_pwd).performClick();
        waitFor(() -> screen.findViewById(R.id.qihoo_accounts_phone_et) != null);
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_phone_et)).setText("13800000015");
        screen.findViewById(R.id.reset_pwd_btn).performClick();
        waitFor(() -> AccountMethods.smsCodeFor(phone) != null && screen.findViewById(R.id.qihoo_accounts_sms_code) != null);

        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_sms_code)).setText(AccountMethods.smsCodeFor(phone));
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("new-15a");
        screen.findViewById(R.id.reset_pwd_btn).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertMainOpensAfter(login, sdkScreen, shadowOf(screen).getResultIntent(), AccountEntry.find(phone).qid);

        assertTrue(AccountEntry.login(phone, sdk.account.base.common.util.PasswordHasher.hash("new-15a")).isSuccess());
        assertEquals(5009, AccountEntry.login(phone, sdk.account.base.common.util.PasswordHasher.hash("old-15")).errorCode);
    }

    @Test
    public void aRegisteredPhoneLogsInWithAnSmsCode() throws Exception {
        String phone = "+8613800000016";
        AccountEntry.register(phone, sdk.account.base.common.util.PasswordHasher.hash("secret-16"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_click).performClick();
        ShadowActivity.IntentForResult sdkScreen = shadowOf(login).getNextStartedActivityForResult();

        Activity screen = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdkScreen.intent).setup().get();
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_phone_et)).setText("13800000016");
        screen.findViewById(R.id.protocol_checkbox).performClick();
        screen.findViewById(R.id.register_btn).performClick();
        // The phone is registered already: the SDK offers the SMS log-in instead.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.login_btn) != null);
        android.view.View smsPage = (android.view.View) screen.findViewById(R.id.login_btn).getParent();
        smsPage.findViewById(R.id.protocol_checkbox).performClick();
        smsPage.findViewById(R.id.login_btn).performClick();
        waitFor(() -> AccountMethods.smsCodeFor(phone) != null && screen.findViewById(R.id.qihoo_accounts_sms_code) != null);

        android.widget.TextView code = screen.findViewById(R.id.qihoo_accounts_sms_code);
        code.setText(AccountMethods.smsCodeFor(phone));
        ((android.view.View) code.getParent().getParent()).findViewById(R.id.login_btn).performClick(); // the code page's own button
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertMainOpensAfter(login, sdkScreen, shadowOf(screen).getResultIntent(), AccountEntry.find(phone).qid);
    }

    @Test
    public void theMainScreenShowsTheServersNoticeAndItsButtonOpensItsPage() throws Exception {
        AccountMethods.holdNotice("Maintenance", "The service pauses tonight.", "Details", "https://notice.invalid/maintenance");
        try (app.account4.SignedIn s = app.account4.SignedIn.start("10041")) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_login", false).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.ui.dialog.CustomDialog);
            app.ui.dialog.CustomDialog dialog = (app.ui.dialog.CustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Maintenance", dialog.titleView.getText().toString());
            dialog.getPositiveButton().performClick();
            Intent jump = shadowOf(main).getNextStartedActivity();
            while (jump != null && !com.qihoo.cloudisk.base.UriJumpActivity.class.getName().equals(jump.getComponent().getClassName())) {
                jump = shadowOf(main).getNextStartedActivity();
            }
            assertEquals("https://notice.invalid/maintenance", jump.getStringExtra("uri"));
            main.finish();
        } finally {
            AccountMethods.dropNotice();
        }
    }
}
