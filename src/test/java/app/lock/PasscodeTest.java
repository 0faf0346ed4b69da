package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.mine.SettingActivity;
import com.qihoo.cloudisk.function.set.lock.activity.InputPasswordActivity;
import com.qihoo.cloudisk.function.set.lock.activity.CloseActivity;
import com.qihoo.cloudisk.function.set.lock.activity.ModifyPasswordActivity;
import com.qihoo.cloudisk.function.set.lock.activity.LockActivity;
import com.qihoo.cloudisk.function.set.lock.activity.LockGuideActivity;
import com.qihoo.cloudisk.function.set.lock.activity.SetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.account4.SignedIn;

/** Set a 4-digit passcode, the lock screen when the app comes back, a wrong code refused; change it, turn it off. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("6201");
    }

    @After
    public void tearDown() {
        ScreenLock.setLockCode("");
        session.close();
    }

    static final int[] KEYS = {R.id.imageButton0, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
            R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8,
            R.id.imageButton9};

    static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            SignedIn.shownWith(screen.findViewById(KEYS[c - '0']), String.valueOf(c)).performClick();
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aPasscodeIsSetTwiceThenAskedForWhenTheAppComesBack() {
        ActivityController<LockGuideActivity> guideScreen = Robolectric.buildActivity(LockGuideActivity.class).setup();
        LockGuideActivity guide = guideScreen.get();
        SignedIn.assertAbove(guide.findViewById(R.id.title_bar), guide.findViewById(R.id.btnOpen));
        SignedIn.shownWith(guide.findViewById(R.id.btnOpen), "Turn on the lock").performClick();
        ShadowActivity.IntentForResult set = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(SetPasswordActivity.class.getName(), set.intent.getComponent().getClassName());

        ActivityController<SetPasswordActivity> setterScreen = Robolectric.buildActivity(SetPasswordActivity.class, set.intent).setup();
        SetPasswordActivity setter = setterScreen.get();
        type(setter, "1357");
        assertFalse(ScreenLock.isLockEnabled());
        type(setter, "1357");
        assertTrue(setter.isFinishing());
        assertTrue(ScreenLock.isLockEnabled());

        setterScreen.pause().stop().destroy();
        guideScreen.pause().stop().destroy();
        // the app goes to the background and comes back: the lock screen is shown
        ActivityController<SettingActivity> app = Robolectric.buildActivity(SettingActivity.class).setup();
        while (shadowOf(app.get()).getNextStartedActivity() != null) {
            // earlier starts
        }
        app.pause().stop();
        app.restart().start().resume();
        Intent lock = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(InputPasswordActivity.class.getName(), lock.getComponent().getClassName());

        InputPasswordActivity unlock = Robolectric.buildActivity(InputPasswordActivity.class, lock).setup().get();
        type(unlock, "7531");
        assertFalse("a wrong code is refused", unlock.isFinishing());
        type(unlock, "1357");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void theLockScreenStaysAwayWhileTheUserGoesFromScreenToScreen() {
        assertTrue(ScreenLock.setLockCode("1357"));
        long timeout = ScreenLock.lockTimeout;
        try {
            ActivityController<SettingActivity> app = Robolectric.buildActivity(SettingActivity.class).setup();
            ScreenLock.lockTimeout = 2000;   // the lock's 10 minutes, shortened once the user is in the settings
            app.pause().stop();
            app.restart().start().resume();   // back from the background: the lock screen
            InputPasswordActivity unlock = Robolectric.buildActivity(InputPasswordActivity.class,
                    SignedIn.nextIntent(InputPasswordActivity.class)).setup().get();
            type(unlock, "1357");
            assertTrue(unlock.isFinishing());

            SignedIn.settle(3000);   // the user works in the settings longer than the timeout
            app.pause();
            Robolectric.buildActivity(LockActivity.class).setup();   // then opens another screen
            assertEquals(null, SignedIn.started(InputPasswordActivity.class));
        } finally {
            ScreenLock.lockTimeout = timeout;
        }
    }

    @Test
    public void thePasscodeIsChangedThenTurnedOff() {
        assertTrue(ScreenLock.setLockCode("1357"));
        LockActivity settings = Robolectric.buildActivity(LockActivity.class).setup().get();
        SignedIn.assertAbove(settings.findViewById(R.id.title_bar), settings.findViewById(R.id.btnChangePass));
        SignedIn.shownWith(settings.findViewById(R.id.btnChangePass), "Change password").performClick();
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        type(change, "1357"); // the old code first
        type(change, "2468");
        type(change, "2468");
        assertTrue(change.isFinishing());
        assertTrue(ScreenLock.verifyCode("2468"));
        assertFalse(ScreenLock.verifyCode("1357"));

        SignedIn.shownWith(settings.findViewById(R.id.btnCloseLock), "Turn off the lock").performClick();
        CloseActivity close = Robolectric.buildActivity(CloseActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        type(close, "2468");
        assertTrue(close.isFinishing());
        assertFalse(ScreenLock.isLockEnabled());
    }
}
