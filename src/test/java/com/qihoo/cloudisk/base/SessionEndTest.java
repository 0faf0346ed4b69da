package com.qihoo.cloudisk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.LoginActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo360.accounts.QihooAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.account2.SessionManager;
import app.account4.SignedIn;
import app.manager.GlobalManager;
import cloudserver.AccountMethods;

/**
 * Logging out and an expired session both return to the splash, which opens the login
 * screen; signing in again there brings the managers back.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    SignedIn session;
    Application application;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7301");
        application = RuntimeEnvironment.getApplication();
        // the login button ignores a tap within ClickUtils' interval of an earlier test's last one
        SignedIn.resetClickClock();
    }

    @After
    public void tearDown() {
        session.close();
    }

    final java.util.List<Intent> starts = new java.util.ArrayList<>();

    /** The latest start of that screen so far, or null. */
    private Intent started(Class<?> screen) {
        for (Intent next; (next = shadowOf(application).getNextStartedActivity()) != null; ) {
            starts.add(0, next);
        }
        for (Intent start : starts) {
            if (screen.getName().equals(start.getComponent().getClassName())) {
                return start;
            }
        }
        return null;
    }

    /** Waits for the splash that a logout starts, runs it, and opens the login screen it asks for. */
    private LoginActivity theSplashOpensTheLogin() {
        SignedIn.waitFor(() -> started(SplashActivity.class) != null);
        Intent splash = started(SplashActivity.class);
        assertEquals(SplashActivity.ACTION_FROM_LOGOUT, splash.getAction());
        SplashActivity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(splashScreen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
    }

    @Test
    public void afterLogoutTheLoginOpensAndSigningInAgainRestartsTheManagers() {
        SessionManager.logoutAndShowSplash(application);
        LoginActivity login = theSplashOpensTheLogin();
        assertFalse(GlobalManager.getInstance().isLoggedIn());

        login.findViewById(R.id.login_click).performClick();
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        QihooAccount account = new QihooAccount("user7301", "7301", "q-7301", "t-7301", false, null);
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("data", account));
        SignedIn.waitFor(() -> started(MainActivity.class) != null);
        assertTrue(GlobalManager.getInstance().isLoggedIn());
        assertFalse("the backup manager runs for the new session", GlobalManager.getInstance().getTransferManager().isDestroyed());
        assertFalse("the download manager runs for the new session", GlobalManager.getInstance().getLegacyStore().isDestroyed());
    }

    @Test
    public void anExpiredSessionReturnsToTheLogin() {
        AccountMethods.endSession(session.server, "7301");
        // the main screen's Files tab asks the server for the root folder: 2006, the relogin is refused
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        theSplashOpensTheLogin();
        assertFalse(app.account.AccountManager.getInstance().isLoggedIn());
        main.pause().stop().destroy(); // its tabs leave the event bus, which outlives the test
    }
}
