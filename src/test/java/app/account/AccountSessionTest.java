package app.account;

import app.account4.SignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudserver.CloudServer;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;

/** The account core: composite login (token, user, enterprise), the saved session, a refused token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSessionTest {

    CloudServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager.init(new AccountManager.Builder().setContext(app).setAppKey("key")
                .setChannel("ecs_android").setAppSecret("3.1.4").build());
    }

    @After
    public void tearDown() {
        AccountManager.instance = null;
        server.close();
    }

    @Test
    public void loginLoadsTheWholeUserAndTheSessionSurvivesARestart() throws Exception {
        server.addUser("10001", "20001", "alice");
        SignedIn.Answer<WeltatroUser> login = new SignedIn.Answer<>();
        AccountManager.getInstance().login(new BaseLoginInfo("q-10001", "t-10001", "10001"), login);
        login.await();

        assertNotNull(login.data);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("20001", AccountManager.getInstance().getCurrentUser().getEid());
        assertEquals("alice", AccountManager.getInstance().getCurrentUser().getUserDetail().name);

        // a new process: the session is read back from the saved preferences
        AccountManager.instance = null;
        AccountManager.init(new AccountManager.Builder().setContext(app).build());
        WeltatroUser saved = AccountManager.getInstance().getCurrentUser();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("10001", saved.getQid());
        assertEquals(login.data.getToken(), saved.getToken());
    }

    @Test
    public void aRefusedTokenEndsTheRequestWithTheServerCode() throws Exception {
        server.addUser("10002", "20002", "bob");
        SignedIn.Answer<WeltatroUser> login = new SignedIn.Answer<>();
        AccountManager.getInstance().login(new BaseLoginInfo("q-10002", "t-10002", "10002"), login);
        login.await();
        AccountManager.getInstance().getCurrentUser().getLoginInfo().token = "expired";

        final int[] sessionEnded = {0};
        AccountManager.getInstance().addListener(new account.net.ErrorListener() {
            @Override
            public void onError(int code, String message) {
                sessionEnded[0] = code;
            }
        });
        SignedIn.Answer<UserDetail> user = new SignedIn.Answer<>();
        AccountManager.getInstance().getUserService().fetchUser(user);
        user.await();

        assertEquals(2006, user.code);
        assertFalse(user.data != null);
        assertEquals("the account manager's listeners are told the session ended", 2006, sessionEnded[0]);
    }
    @Test
    public void anotherAccountCannotLogInOverAStoredSessionUntilLogout() throws Exception {
        SignedIn.Answer<WeltatroUser> first = new SignedIn.Answer<>();
        AccountManager.getInstance().login(new BaseLoginInfo("q-10003", "t-10003", "10003"), first);
        first.await();

        try {
            AccountManager.getInstance().getLoginService().login(new BaseLoginInfo("q-10004", "t-10004", "10004"), null);
            fail("a second account logged in over the stored one");
        } catch (IllegalStateException expected) {
        }

        AccountManager.getInstance().reset();
        SignedIn.Answer<WeltatroUser> second = new SignedIn.Answer<>();
        AccountManager.getInstance().login(new BaseLoginInfo("q-10004", "t-10004", "10004"), second);
        second.await();
        assertEquals("10004", AccountManager.getInstance().getCurrentUser().getQid());
    }

    @Test
    public void aRefusedLoginTellsTheCallerOnce() throws Exception {
        server.addUser("10005", "20005", "carol");
        cloudserver.AccountMethods.endSession(server, "10005");
        final int[] errors = {0};
        AccountManager.getInstance().login(new BaseLoginInfo("q-10005", "t-10005", "10005"),
                new account.net.ResultCallback<WeltatroUser>() {
                    @Override
                    public void onSuccess(WeltatroUser result) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        errors[0]++;
                    }
                });
        SignedIn.waitFor(() -> errors[0] > 0);
        SignedIn.settle(500);

        assertEquals(1, errors[0]);
    }
}
