package com.qihoo.cloudisk.function.account;

import static app.account4.SignedIn.tapShown;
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
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;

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
        app.account4.SignedIn.pastTheGuideWithThePrivacyAgreed();
        AccountEntry.accounts.clear();
        // Signed out first: a session an earlier test left would refuse the log-in as a second user.
        app.cloud.client.feature.account.AccountManager.getInstance().logout();
        // The buttons ignore a tap within ClickUtils' interval of the last one; the last tap of an
        // earlier test (kept in a static, on a clock that starts again) must not count.
        app.account4.SignedIn.resetClickClock();
    }

    @After
    public void tearDown() {
        app.cloud.client.feature.account.AccountManager.getInstance().logout();
        AccountEntry.accounts.clear();
        server.close();
    }

    /**
     * The SDK screen finishes with RESULT_OK, its answer reaches the login screen, the cloud login runs and the main screen
     * opens for that account (as AccountEntry holds it).
     */
    private void assertMainOpensAfter(LoginActivity login, ShadowActivity.IntentForResult sdk, Activity screen, String account)
            throws InterruptedException {
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String qid = AccountEntry.find(account).qid;
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(qid, app.cloud.client.feature.account.AccountManager.getInstance().getSdkUser().qid);
    }

    /** A view of the SDK screen's top page (the pages under it stay in its container). */
    static <T extends android.view.View> T onTop(AppViewActivity screen, int id) {
        return screen.container.getChildAt(screen.container.getChildCount() - 1).findViewById(id);
    }

    static void waitForPage(AppViewActivity screen, String page) throws InterruptedException {
        waitFor(() -> page.equals(screen.pageStack.peek()));
    }

    /**
     * The SDK screen opened by the register button, moved on to the SMS log-in page the way the
     * register page offers it: a phone already registered is refused there (1106) and the dialog's
     * OK opens the SMS log-in page.
     */
    static AddAccountActivity smsLoginPage(ShadowActivity.IntentForResult sdkScreen, String localPhone) throws InterruptedException {
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class, sdkScreen.intent).setup().get();
        field(screen.findViewById(R.id.qihoo_accounts_phone_et), R.string.qihoo_accounts_sms_verify_phone_hit).setText(localPhone);
        tapShown(screen.findViewById(R.id.protocol_checkbox));
        tapShown(screen.findViewById(R.id.register_btn));
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPage(screen, "qihoo_account_sms_phone_login_view");
        return screen;
    }

    /** A field the user types into: shown with room, and its hint (the part's own string) tells it from the others. */
    static android.widget.TextView field(android.view.View view, int hint) {
        android.widget.TextView field = (android.widget.TextView) view;
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("no room to type", field.isShown() && field.getWidth() > 0);
        assertEquals(field.getContext().getString(hint), String.valueOf(field.getHint()));
        return field;
    }

    /** The row of the SDK's other-log-in panel named with this log-in's text, or null. */
    static android.view.View loginRow(app.account.ui.fragment.OtherLoginView panel, int nameId) {
        android.view.ViewGroup rows = panel.findViewById(R.id.auth_login_layout);
        String name = panel.getContext().getString(nameId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView text = rows.getChildAt(i).findViewById(R.id.auth_login_text);
            if (name.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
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
    public void agreeingToThePrivacyPromptKeepsTheLoginAndItsButtonOpensTheSdkScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("user_privacy_protocol_agreed", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertTrue(!login.isFinishing());
        tapShown(login.findViewById(R.id.login_click));
        assertEquals(AccountEntry.ACCOUNT_ACTIVITY, shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theSdkScreenLogsInWithAccountAndPassword() throws Exception {
        AccountEntry.register("13800000013", sdk.account.base.common.util.PasswordHasher.hash("secret-13"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.login_click));
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();

        Activity screen = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdk.intent).setup().get();
        android.widget.TextView account = app.account4.SignedIn.shownWith(screen.findViewById(R.id.qihoo_accounts_auto_complete_input), "");
        assertEquals(screen.getString(R.string.qihoo_accounts_register_email_input_hint), account.getHint().toString()); // the field the page reads shows its word
        account.setText("13800000013");
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret-13");
        tapShown(screen.findViewById(R.id.login_btn));
        assertMainOpensAfter(login, sdk, screen, "13800000013");
    }

    @Test
    public void theSdkScreenRegistersByPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.register_click));
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();

        com.qihoo360.accounts.ui.a.AddAccountActivity screen =
                Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdk.intent).setup().get();
        field(screen.findViewById(R.id.qihoo_accounts_phone_et), R.string.qihoo_accounts_sms_verify_phone_hit).setText("13800000014");
        tapShown(screen.findViewById(R.id.protocol_checkbox));
        tapShown(screen.findViewById(R.id.register_btn));
        waitFor(() -> AccountMethods.smsCodeFor("+8613800000014") != null && screen.findViewById(R.id.qihoo_accounts_sms_code) != null);

        field(onTop(screen, R.id.qihoo_accounts_sms_code), R.string.qihoo_accounts_sms_code_input_hint_mobile)
                .setText(AccountMethods.smsCodeFor("+8613800000014"));
        field(onTop(screen, R.id.qihoo_accounts_password), R.string.qihoo_accounts_findpwd_by_mobile_hint).setText("secret-14a");
        tapShown(screen.findViewById(R.id.register_btn));
        assertMainOpensAfter(login, sdk, screen, "+8613800000014");
    }

    @Test
    public void theForgottenPasswordIsFoundByPhone() throws Exception {
        String phone = "+8613800000015";
        AccountEntry.register(phone, sdk.account.base.common.util.PasswordHasher.hash("old-15"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.login_click));
        ShadowActivity.IntentForResult sdkScreen = shadowOf(login).getNextStartedActivityForResult();

        Activity screen = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.AddAccountActivity.class, sdkScreen.intent).setup().get();
        tapShown(screen.findViewById(R.id.qihoo_accounts_forget_pwd));
        waitFor(() -> screen.findViewById(R.id.qihoo_accounts_phone_et) != null);
        field(screen.findViewById(R.id.qihoo_accounts_phone_et), R.string.qihoo_accounts_sms_verify_phone_hit).setText("13800000015");
        tapShown(screen.findViewById(R.id.reset_pwd_btn));
        waitFor(() -> AccountMethods.smsCodeFor(phone) != null && screen.findViewById(R.id.qihoo_accounts_sms_code) != null);

        field(screen.findViewById(R.id.qihoo_accounts_sms_code), R.string.qihoo_accounts_sms_code_input_hint_mobile).setText(AccountMethods.smsCodeFor(phone));
        field(screen.findViewById(R.id.qihoo_accounts_password), R.string.qihoo_accounts_findpwd_by_mobile_hint).setText("new-15a");
        tapShown(screen.findViewById(R.id.reset_pwd_btn));
        assertMainOpensAfter(login, sdkScreen, screen, phone);

        assertTrue(AccountEntry.login(phone, sdk.account.base.common.util.PasswordHasher.hash("new-15a")).isSuccess());
        assertEquals(5009, AccountEntry.login(phone, sdk.account.base.common.util.PasswordHasher.hash("old-15")).errorCode);
    }

    @Test
    public void theForgottenPasswordIsLookedUpByEmail() throws Exception {
        String email = "reader22@mail.invalid";
        AccountEntry.register(email, sdk.account.base.common.util.PasswordHasher.hash("old-22"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.login_click));
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        tapShown(screen.findViewById(R.id.qihoo_accounts_forget_pwd));
        waitForPage(screen, "qihoo_account_find_pwd_input");
        tapShown(app.account4.SignedIn.shownWith(onTop(screen, R.id.other_way_btn), screen.getString(R.string.qihoo_accounts_findpwd_by_other)));
        waitForPage(screen, "qihoo_account_find_pwd_other_input");

        field(onTop(screen, R.id.qihoo_accounts_auto_complete_input), R.string.qihoo_accounts_register_email_input_hint).setText(email);
        tapShown(onTop(screen, R.id.reset_pwd_btn));
        // The code is sent to the address and the page for it and the new password opens.
        waitForPage(screen, "qihoo_account_find_pwd_other");
        assertTrue(AccountMethods.smsCodeFor(email) != null);
        field(onTop(screen, R.id.qihoo_accounts_sms_code), R.string.qihoo_accounts_email_input_hint).setText(AccountMethods.smsCodeFor(email));
        field(onTop(screen, R.id.qihoo_accounts_password), R.string.qihoo_accounts_findpwd_by_mobile_hint).setText("new-22a");
        tapShown(onTop(screen, R.id.reset_pwd_btn));
        waitFor(() -> AccountMethods.smsCodeFor(email) == null); // the code is used up by the reset
        assertTrue(AccountEntry.login(email, sdk.account.base.common.util.PasswordHasher.hash("new-22a")).isSuccess());
    }

    @Test
    public void aRegisteredPhoneLogsInWithAnSmsCode() throws Exception {
        String phone = "+8613800000016";
        AccountEntry.register(phone, sdk.account.base.common.util.PasswordHasher.hash("secret-16"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.register_click));
        ShadowActivity.IntentForResult sdkScreen = shadowOf(login).getNextStartedActivityForResult();

        // The phone is registered already: the register page offers the SMS log-in instead.
        AddAccountActivity screen = smsLoginPage(sdkScreen, "13800000016");
        tapShown(onTop(screen, R.id.protocol_checkbox));
        tapShown(onTop(screen, R.id.login_btn));
        waitForPage(screen, "qihoo_account_sms_verify_view");

        field(onTop(screen, R.id.qihoo_accounts_sms_code), R.string.qihoo_accounts_sms_code_input_hint_mobile).setText(AccountMethods.smsCodeFor(phone));
        tapShown(onTop(screen, R.id.login_btn));
        assertMainOpensAfter(login, sdkScreen, screen, phone);
    }

    @Test
    public void theSdkScreenRegistersByEmail() throws Exception {
        String email = "reader17@mail.invalid";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.register_click));
        ShadowActivity.IntentForResult sdkScreen = shadowOf(login).getNextStartedActivityForResult();

        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class, sdkScreen.intent).setup().get();
        tapShown(screen.findViewById(R.id.email_register_btn)); // the phone register page offers the e-mail register
        waitForPage(screen, "qihoo_account_email_register_input");
        field(onTop(screen, R.id.qihoo_accounts_auto_complete_input), R.string.qihoo_accounts_register_email_input_hint).setText(email);
        tapShown(onTop(screen, R.id.protocol_checkbox));
        tapShown(onTop(screen, R.id.register_btn));
        waitForPage(screen, "qihoo_account_email_register");

        field(onTop(screen, R.id.qihoo_accounts_sms_code), R.string.qihoo_accounts_email_input_hint).setText(AccountMethods.smsCodeFor(email));
        field(onTop(screen, R.id.qihoo_accounts_password), R.string.qihoo_accounts_findpwd_by_mobile_hint).setText("secret-17a");
        tapShown(onTop(screen, R.id.register_btn));
        assertMainOpensAfter(login, sdkScreen, screen, email);
    }

    @Test
    public void aRegisteredPhoneLogsInWithItsPasswordFromTheOtherLogInPanel() throws Exception {
        String phone = "+8613800000018";
        AccountEntry.register(phone, sdk.account.base.common.util.PasswordHasher.hash("secret-18"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.register_click));
        ShadowActivity.IntentForResult sdkScreen = shadowOf(login).getNextStartedActivityForResult();
        AddAccountActivity screen = smsLoginPage(sdkScreen, "13800000018");

        tapShown(onTop(screen, R.id.qihoo_accounts_umc_more_way));
        app.account.ui.fragment.SmsLoginFragment2 smsPage =
                (app.account.ui.fragment.SmsLoginFragment2) screen.pageInstances.get(screen.pageStack.peek());
        loginRow(smsPage.authDialog, app.res2.StringIds.qihoo_accounts_auth_phone_pwd).performClick();
        waitForPage(screen, "qihoo_account_phone_pwd_login_view");

        field(onTop(screen, R.id.qihoo_accounts_phone_et), R.string.qihoo_accounts_sms_verify_phone_hit).setText("13800000018");
        field(onTop(screen, R.id.qihoo_accounts_password), R.string.qihoo_accounts_login_password_hint).setText("secret-18");
        tapShown(onTop(screen, R.id.protocol_checkbox));
        tapShown(onTop(screen, R.id.login_btn));
        assertMainOpensAfter(login, sdkScreen, screen, phone);
    }

    @Test
    public void theLogInPageShowsTheSdksMessagesForAnEmptyAccountAndAWrongPassword() throws Exception {
        AccountEntry.register("13800000019", sdk.account.base.common.util.PasswordHasher.hash("secret-19"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.login_click));
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        android.widget.TextView account = screen.findViewById(R.id.qihoo_accounts_auto_complete_input);
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret-19");

        account.setText("   ");
        tapShown(screen.findViewById(R.id.login_btn));
        assertEquals(screen.getString(R.string.qihoo_accounts_valid_login_error_empty_username),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        account.setText("13800000019");
        ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("wrong-19");
        tapShown(screen.findViewById(R.id.login_btn));
        // The server tells the tries left; the SDK joins its two strings around them into one sentence.
        waitFor(() -> "Wrong password, tries left: 4.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing() && "qihoo_account_login_view".equals(screen.pageStack.peek()));
    }

    @Test
    public void theOtherLogInPanelOffersOnlyWeChatOfTheThirdPartyLogInsAndItsRefusalIsShown() throws Exception {
        AccountEntry.register("+8613800000020", sdk.account.base.common.util.PasswordHasher.hash("secret-20"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.register_click));
        AddAccountActivity screen = smsLoginPage(shadowOf(login).getNextStartedActivityForResult(), "13800000020");
        tapShown(onTop(screen, R.id.protocol_checkbox)); // agreed: the panel's third-party log-ins start at once
        tapShown(onTop(screen, R.id.qihoo_accounts_umc_more_way));
        app.account.ui.fragment.OtherLoginView panel =
                ((app.account.ui.fragment.SmsLoginFragment2) screen.pageInstances.get(screen.pageStack.peek())).authDialog;

        // The app registers only WeChat with the social SDK (AppInitializer): QQ and Weibo stay hidden;
        // no carrier one-key log-in is offered (the options name none, and its pages are absent).
        assertEquals(android.view.View.GONE, loginRow(panel, app.res2.StringIds.qihoo_accounts_auth_qq).getVisibility());
        assertEquals(android.view.View.GONE, loginRow(panel, app.res2.StringIds.qihoo_accounts_auth_sina).getVisibility());
        assertEquals(5, ((android.view.ViewGroup) panel.findViewById(R.id.auth_login_layout)).getChildCount()); // account, phone+password, QQ, WeChat, Weibo
        android.view.View weChat = loginRow(panel, app.res2.StringIds.qihoo_accounts_auth_wechat);
        assertEquals(android.view.View.VISIBLE, weChat.getVisibility());

        weChat.performClick();
        // The social SDK (stand-in) refuses the authorization; the SDK shows its message and the page stays.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(sdk.account.core.ui.base.util.ErrorMessages.getErrorMessage(screen, app.core.share.Guard.ERROR_TYPE_UNAVAILABLE,
                app.core.share.Guard.ERROR_CODE_UNAVAILABLE, "third-party sign-in is not available"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing() && "qihoo_account_sms_phone_login_view".equals(screen.pageStack.peek()));
    }

    @Test
    public void theAccountLogInPageShowsTheOtherLogInPanelWhenAsked() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapShown(login.findViewById(R.id.login_click));
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        waitForPage(screen, "qihoo_account_login_view");
        ((app.account.ui.fragment.AccountLoginFragment) screen.pageInstances.get(screen.pageStack.peek())).showOtherLoginDialog();
        // The panel is on screen with its rows (SMS and phone+password at least).
        android.view.ViewGroup rows = screen.getWindow().getDecorView().findViewById(R.id.auth_login_layout);
        assertTrue(rows != null && rows.isShown() && rows.getChildCount() > 0);
    }

    @Test
    public void aCountryPickedFromTheServersListPutsItsCodeOnThePhonePage() throws Exception {
        // The SDK's overseas entry opens the phone register page with the country picker shown.
        Intent overseas = new Intent(RuntimeEnvironment.getApplication(), com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity.class)
                .putExtra("qihoo_account_first_page", "qihoo_account_overseas_mobile_register_input")
                .putExtra("support_oversea_type", true);
        AppViewActivity screen = Robolectric.buildActivity(com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity.class, overseas)
                .setup().get();
        tapShown(onTop(screen, R.id.country_code_layout));
        waitForPage(screen, "qihoo_account_select_country");
        android.widget.ListView list = onTop(screen, R.id.qihoo_accounts_select_country_list);
        waitFor(() -> list.getAdapter().getCount() > 0);

        int hongKong = -1;
        for (int i = 0; i < list.getAdapter().getCount() && hongKong < 0; i++) {
            com.qihoo360.accounts.ui.base.model.Country c = (com.qihoo360.accounts.ui.base.model.Country) list.getAdapter().getItem(i);
            hongKong = !c.isTitle() && "Hong Kong".equals(c.getCountryName()) ? i : -1;
        }
        list.performItemClick(null, hongKong, hongKong);
        waitForPage(screen, "qihoo_account_overseas_mobile_register_input");
        assertEquals("+852", ((android.widget.TextView) onTop(screen, R.id.qihoo_accounts_country_code)).getText().toString().trim());
    }

    @Test
    public void theMainScreenShowsTheServersNoticeAndItsButtonOpensItsPage() throws Exception {
        AccountMethods.holdNotice("Maintenance", "The service pauses tonight.", "Details", "Later", "https://notice.invalid/maintenance");
        try (app.account4.SignedIn s = app.account4.SignedIn.start("10041")) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_login", false).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.ui.dialog.CustomDialog);
            app.ui.dialog.CustomDialog dialog = (app.ui.dialog.CustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Maintenance", dialog.titleView.getText().toString());
            app.account4.SignedIn.shownWith(dialog.negativeButton, "Later");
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
