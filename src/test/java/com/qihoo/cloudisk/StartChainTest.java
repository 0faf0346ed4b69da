package com.qihoo.cloudisk;


import static app.account4.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.account.LoginActivity;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import account.net.ResultCallback;
import cloudserver.CloudServer;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/** The start: App from the manifest, the splash, then the login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        app.account4.SignedIn.pastTheGuideWithThePrivacyAgreed();
    }

    @After
    public void tearDown() {
        server.close();
    }

    static String nextActivity(ActivityController<SplashActivity> splash) {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void appStarts() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
    }

    @Test
    public void withoutASavedSessionTheSplashLeadsToLogin() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void withASavedSessionTheSplashLeadsToMain() throws Exception {
        server.addUser("10001", "20001", "alice");
        final boolean[] loggedIn = {false};
        app.account.AccountManager.getInstance().login(new BaseLoginInfo("q-10001", "t-10001", "10001"),
                new ResultCallback<WeltatroUser>() {
                    @Override
                    public void onSuccess(WeltatroUser user) {
                        loggedIn[0] = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
        waitFor(() -> loggedIn[0]);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !splash.get().loggingIn);
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }
}
