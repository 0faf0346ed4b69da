package com.qihoo.cloudisk.function.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import account.api.RegisterRequester;
import account.api.SmsCodeRequest;
import app.account.api.entry.AccountEntry;
import app.net.callback.ApiListener;
import app.net.callback.FullCallback;
import app.net.callback.TokenCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import cloudserver.AccountMethods;
import cloudserver.CloudServer;

/**
 * LoginActivity's two buttons open the account SDK's screen on its log-in or register page; the
 * account that screen returns (as the SDK screen returns it: its TokenInfo as a QihooAccount under
 * "data") logs into the cloud and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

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
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Collects the token the SDK's requests report. */
    static class Token implements ApiListener, TokenCallback, FullCallback {
        volatile boolean done;
        TokenInfo token;
        String error = "";

        @Override public void onStart() { done = true; }
        @Override public void onJsonResponse(int errno, String message, JSONObject response) { done = true; }
        @Override public void onJsonResponseWithCode(int errno, int subCode, String message, JSONObject response) { error = errno + "/" + subCode + " " + message; done = true; }
        @Override public void onTokenReceived(TokenInfo token) { this.token = token; done = true; }
        @Override public void onKeyValue(String key, String value) { done = true; }
        @Override public void onComplete() { done = true; }
        @Override public void onError(int errno, int subCode, String message) { error = errno + "/" + subCode + " " + message; done = true; }
        @Override public void onWarning(int errno, int subCode, String message) { done = true; }
        @Override public void onTokenInfo(TokenInfo token) { this.token = token; done = true; }
        @Override public void onFinish() { done = true; }
        @Override public void onUserInfo(ExtendedResponse data) { done = true; }
        @Override public void onSuccess() { done = true; }
        @Override public void onCancel() { done = true; }

        TokenInfo await() throws InterruptedException {
            waitFor(() -> done);
            assertNotNull("no token: " + error, token);
            return token;
        }
    }

    /** What the SDK screen hands back when it finishes with a token (AppViewActivity.finishWithResult). */
    static Intent sdkResult(TokenInfo token) {
        Intent data = new Intent();
        data.putExtra("data", token.toQihooAccount());
        return data;
    }

    private void assertMainOpensAfter(LoginActivity login, ShadowActivity.IntentForResult sdk, TokenInfo token)
            throws InterruptedException {
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, sdkResult(token));
        waitFor(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(token.qid, app.cloud.client.feature.account.AccountManager.getInstance().getSdkUser().qid);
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
    public void registerByPhoneThroughTheSdkScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_click).performClick();
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AccountEntry.REGISTER_PAGE, sdk.intent.getStringExtra("qihoo_account_first_page"));

        Token sent = new Token();
        new SmsCodeRequest.SmsCodeBuilder(login).setListener(sent).build().sendSms("13800000012");
        waitFor(() -> sent.done);
        Token registered = new Token();
        new RegisterRequester(login, AppConfig.getInstance(), registered)
                .register("13800000012", "secret-12", AccountMethods.smsCodeFor("13800000012"), "q", null);
        assertMainOpensAfter(login, sdk, registered.await());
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

        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
