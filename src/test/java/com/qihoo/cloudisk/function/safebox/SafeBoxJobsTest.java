package com.qihoo.cloudisk.function.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.safebox.open.SafeBoxOpenActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.forget.SafeBoxSmsVerifyActivity;
import com.qihoo.cloudisk.function.safebox.password.input.SafeBoxPwdInputActivity;
import com.qihoo.cloudisk.function.safebox.password.modify.SafeBoxPwdModifyVerifyActivity;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import account.net.ResultCallback;
import app.account4.SignedIn;
import app.common.dialog.DigestUtils;
import app.common.dialog.ToastUtils;
import app.fragment.SessionSyncHelper;
import app.manager.GlobalManager;
import cloudserver.CloudServer;
import cloudserver.GshjMethods;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/**
 * Part H from the program's screens, against the server stand-in: the Files tab's safe-box shortcut, first open (bind a
 * mobile number, set the password), unlock, change and reset the password, the box's files, moving files in and out.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxJobsTest {
    static int testCount;
    CloudServer server;
    CloudServer.Account me;
    final List<String> toasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        String qid = String.valueOf(9101 + (testCount++));
        me = server.addUser(qid, "e" + qid, "Box");
        GshjMethods.paidPackageForTest(server, me);   // the safe box is for paying enterprises (OpenPresenterImpl)
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).putBoolean("user_privacy_protocol_agreed", true).commit();
        app.account.AccountManager.getInstance().reset();
        final boolean[] done = {false};
        app.account.AccountManager.getInstance().login(new BaseLoginInfo("q-" + qid, "t-" + qid, qid),
                new ResultCallback<WeltatroUser>() {
                    public void onSuccess(WeltatroUser user) { done[0] = true; }
                    public void onError(int code, String message) { throw new AssertionError(code + " " + message); }
                });
        SignedIn.waitFor(() -> done[0]);
        com.qihoo.cloudisk.database.DatabaseHelper.instance = null;
        SessionSyncHelper.syncSession();
        ToastUtils.setToaster((context, text, type) -> toasts.add(String.valueOf(text)));
    }

    @After
    public void tearDown() {
        app.account.AccountManager.getInstance().reset();
        if (GlobalManager.getInstance().isLoggedIn()) {
            GlobalManager.getInstance().onUserLogout(RuntimeEnvironment.getApplication());
        }
        GlobalManager.instance = null;
        ToastUtils.setToaster(new ToastUtils.DefaultToaster());
        com.qihoo.cloudisk.database.DatabaseHelper.instance = null;
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    /** The next screen of that type started (from an activity or its application context: one record for both). */
    static <T extends Activity> T next(Class<T> type) {
        Intent[] got = new Intent[1];
        SignedIn.waitFor(() -> {
            for (Intent i; got[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) got[0] = i;
            }
            return got[0] != null;
        });
        return Robolectric.buildActivity(type, got[0]).setup().get();
    }

    static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> type) {
        // the for-result record also lists the plain starts: the first one of that type
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        SignedIn.waitFor(() -> {
            for (ShadowActivity.IntentForResult r; got[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName())) got[0] = r;
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** The shown view with the id whose click the program has wired. */
    static View findBound(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners() && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findBound(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Files tab shortcut -> check (SafeBoxCheckOpenActivity routes by the server's answer). */
    static void pressTheFilesTabShortcut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.waitFor(() -> findBound(main.getWindow().getDecorView(), R.id.show_safe_box_page) != null);
        SignedIn.settle(300);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }   // the new-user trial offer the main screen shows
        findBound(main.getWindow().getDecorView(), R.id.show_safe_box_page).performClick();
        next(SafeBoxCheckOpenActivity.class);
    }

    /** An opened box with this password: the shortcut leads to the password page. */
    SafeBoxPwdInputActivity passwordPage(String password) {
        GshjMethods.openSafeBoxForTest(server, me, "13812345678", DigestUtils.md5Hex(password));
        pressTheFilesTabShortcut();
        return next(SafeBoxPwdInputActivity.class);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The password setup page (started for a result from that screen) takes the new password twice. */
    static SafeBoxPwdSetupActivity setUpPassword(Activity from, String password) {
        ShadowActivity.IntentForResult setupIntent = nextForResult(from, SafeBoxPwdSetupActivity.class);
        SafeBoxPwdSetupActivity setup = Robolectric.buildActivity(SafeBoxPwdSetupActivity.class, setupIntent.intent).setup().get();
        type(setup, R.id.et_first, password);
        type(setup, R.id.et_second, password);
        setup.findViewById(R.id.btn_submit).performClick();
        SignedIn.waitFor(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        return setup;
    }

    @Test
    public void theFirstOpenBindsAMobileSetsThePasswordAndShowsTheBox() {
        pressTheFilesTabShortcut();
        SafeBoxOpenActivity open = next(SafeBoxOpenActivity.class);   // not opened yet
        open.findViewById(R.id.btn_open).performClick();

        // no mobile yet: the account SDK's bind page (outside) binds one and answers 1
        ShadowActivity.IntentForResult bindIntent = nextForResult(open, BindMobileActivity.class);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, bindIntent.intent).setup().get();
        ShadowActivity.IntentForResult sdkPage = shadowOf(bind).getNextStartedActivityForResult();
        GshjMethods.bindMobile(server, me, "13812345678");
        shadowOf(bind).receiveResult(sdkPage.intent, 1, null);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(open).receiveResult(bindIntent.intent, Activity.RESULT_OK, null);

        // then the password is set, twice the same
        SafeBoxPwdSetupActivity setup = setUpPassword(open, "246810");
        shadowOf(open).receiveResult(setup.getIntent(), Activity.RESULT_OK, null);

        // the box is opened on the server and the check asks for the password
        next(SafeBoxCheckOpenActivity.class);
        next(SafeBoxPwdInputActivity.class);
        assertEquals(DigestUtils.md5Hex("246810"), GshjMethods.safePassword(server, me));
    }

    @Test
    public void theBoxUnlocksWithItsPasswordAndAWrongOneIsRefused() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        type(unlock, R.id.et_pwd, "975310");
        unlock.findViewById(R.id.btn_submit).performClick();
        SignedIn.waitFor(() -> toasts.contains("wrong password"));
        assertFalse(unlock.isFinishing());

        type(unlock, R.id.et_pwd, "135790");
        unlock.findViewById(R.id.btn_submit).performClick();
        next(SafeBoxFileActivity.class);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void thePasswordIsChangedAfterTheOldOneIsGiven() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        unlock.findViewById(R.id.tv_change_pwd).performClick();
        SafeBoxPwdModifyVerifyActivity modify = next(SafeBoxPwdModifyVerifyActivity.class);
        type(modify, R.id.et_pwd, "135790");
        modify.findViewById(R.id.btn_submit).performClick();
        setUpPassword(modify, "864200");
        SignedIn.waitFor(() -> DigestUtils.md5Hex("864200").equals(GshjMethods.safePassword(server, me)));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        SafeBoxPwdInputActivity unlock = passwordPage("135790");
        unlock.findViewById(R.id.tv_forget_pwd).performClick();
        SafeBoxSmsVerifyActivity sms = next(SafeBoxSmsVerifyActivity.class);
        SignedIn.waitFor(() -> ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString().contains("5678"));
        sms.findViewById(R.id.btn_send).performClick();
        type(sms, R.id.et_captcha, "123456");   // the code the server stand-in sends
        sms.findViewById(R.id.btn_submit).performClick();
        setUpPassword(sms, "112233");
        SignedIn.waitFor(() -> DigestUtils.md5Hex("112233").equals(GshjMethods.safePassword(server, me)));
    }
}
