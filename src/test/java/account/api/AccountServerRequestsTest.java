package account.api;

import app.account4.SignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.account.api.entry.AccountEntry;
import app.net.callback.ApiListener;
import app.net.callback.FullCallback;
import app.net.callback.TokenCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import cloudserver.AccountMethods;
import cloudserver.CloudServer;
import net.jalvovia.PostRequest;

/** The account SDK's own requests: a wrong password, an empty field and a wrong SMS code are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServerRequestsTest {

    /** Collects what the SDK's request callbacks report. */
    static class Answer implements ApiListener, TokenCallback, FullCallback {
        volatile boolean done;
        TokenInfo token;
        int errno;
        int code;

        @Override public void onStart() { }
        @Override public void onJsonResponse(int errno, String message, JSONObject response) { finish(errno, 0); }
        @Override public void onJsonResponseWithCode(int errno, int subCode, String message, JSONObject response) { finish(errno, subCode); }
        @Override public void onTokenReceived(TokenInfo token) { this.token = token; done = true; }
        @Override public void onKeyValue(String key, String value) { finish(-1, 0); }
        @Override public void onComplete() { done = true; }
        @Override public void onError(int errno, int subCode, String message) { finish(errno, subCode); }
        @Override public void onWarning(int errno, int subCode, String message) { finish(errno, subCode); }
        @Override public void onTokenInfo(TokenInfo token) { this.token = token; done = true; }
        @Override public void onFinish() { done = true; }
        @Override public void onUserInfo(ExtendedResponse data) { done = true; }
        @Override public void onSuccess() { done = true; }
        @Override public void onCancel() { done = true; }

        void finish(int errno, int code) {
            this.errno = errno;
            this.code = code;
            done = true;
        }

        Answer await() throws InterruptedException {
            SignedIn.waitFor(() -> done);
            return this;
        }
    }

    CloudServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        app = RuntimeEnvironment.getApplication();
        AccountEntry.accounts.clear();
    }

    @After
    public void tearDown() {
        AccountEntry.accounts.clear();
        server.close();
    }

    private Answer sendSms(String phone) throws InterruptedException {
        Answer sent = new Answer();
        new SmsCodeRequest.SmsCodeBuilder(app).setListener(sent).build().sendSms(phone);
        return sent.await();
    }

    private Answer loginWithPassword(String phone, String password) throws InterruptedException {
        Answer answer = new Answer();
        new LoginRequest(app, AppConfig.getInstance(), answer).loginWithPassword(phone, password, null, null, "q", null, null);
        return answer.await();
    }

    @Test
    public void wrongPasswordAndEmptyFieldAndWrongSmsCodeAreRefused() throws Exception {
        String phone = "13800000002";
        sendSms(phone);
        Answer registered = new Answer();
        new RegisterRequester(app, AppConfig.getInstance(), registered)
                .register(phone, "secret-2", AccountMethods.smsCodeFor(phone), "q", null);
        assertNotNull(registered.await().token);

        Answer wrong = loginWithPassword(phone, "not-it");
        assertEquals(null, wrong.token);
        assertEquals(10000, wrong.errno);
        assertEquals(AccountEntry.ERROR_WRONG_PASSWORD, wrong.code);

        Answer empty = loginWithPassword(phone, "");
        assertEquals(10002, empty.errno);
        assertEquals(20015, empty.code);

        Answer badCode = new Answer();
        new RegisterRequester(app, AppConfig.getInstance(), badCode).register("13800000003", "x", "000000", "q", null);
        assertEquals(10000, badCode.await().errno);
        assertEquals(AccountMethods.ERROR_WRONG_SMS_CODE, badCode.code);
    }

    @Test
    public void aRequestWithoutCookieStillSendsTheUserAgent() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1/intf.php").openConnection();
        new PostRequest().applyHeaders(conn);
        assertNotNull(conn.getRequestProperty("User-Agent"));
    }
}
