package safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.common.dialog.DigestUtils;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.safebox.setup.PwdSetupModelImpl;
import app.safebox.setup.PwdSetupPresenter;
import app.safebox.setup.PwdSetupPresenterImpl;
import app.safebox.setup.PwdSetupView;
import app.safebox.state.SafeBoxPresenter;
import app.safebox.state.SafeBoxPresenterImpl;
import app.safebox.state.SafeBoxStatusSourceImpl;
import app.safebox.state.SafeBoxView;
import cloud.cyvizo.api.SafeBoxManager;
import cloud.cyvizo.model.PassCheckResponse;
import cloudserver.CloudServer;
import cloudserver.GshjMethods;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;
import rx.Observable;
import safebox.captcha.CaptchaRemoteImpl;
import safebox.captcha.SmsVerifyPresenter2;
import safebox.captcha.SmsVerifyPresenterImpl;
import safebox.captcha.SmsVerifyView;

/**
 * Safe-box jobs through the presenters, models and SafeBoxManager against the server stand-in: set the password and
 * open the box, unlock it (a wrong password is refused), reset it by SMS code, change it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeBoxFlowsTest {
    CloudServer server;
    CloudServer.Account me;
    Application app;

    /** Records calls of the screens these presenters drive. */
    abstract static class Recorder {
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void scrollTo(int resId, int type) { calls.add("toastRes"); }
        public void finish() { calls.add("finish"); }
        public void showLoading(boolean loading) { }
        public void setSubmitEnabled(boolean enabled) { }

        boolean waitFor(String call) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!calls.contains(call) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return calls.contains(call);
        }
    }

    static class RouterScreen extends Recorder implements SafeBoxView {
        @Override public void setPresenter(SafeBoxPresenter p) { }
        @Override public void setLoading(boolean b) { }
        @Override public void showNeedVerify() { calls.add("needVerify"); }
        @Override public void showOpen() { calls.add("open"); }
        @Override public void showNotOpen() { calls.add("notOpen"); }
        @Override public void showError(String message, int type) { calls.add("error:" + message); }
    }

    static class SetupScreen extends Recorder implements PwdSetupView {
        @Override public void setPresenter(PwdSetupPresenter p) { }
        @Override public void showError(String msg) { calls.add("error:" + msg); }
        @Override public void setTitleRes(int res) { }
        @Override public void onSetupSuccess() { calls.add("setupDone"); }
    }

    static class SmsScreen extends Recorder implements SmsVerifyView {
        @Override public void setPresenter(SmsVerifyPresenter2 p) { }
        @Override public void setPhoneText(CharSequence text) { calls.add("phone:" + text); }
        @Override public void navigateToSetup() { calls.add("toSetup"); }
        @Override public void showToast(String s) { calls.add("toast:" + s); }
        @Override public void startBindMobile() { calls.add("bindMobile"); }
        @Override public void setContentVisible(boolean visible) { }
        @Override public void showCountdown(int seconds) { calls.add("countdown"); }
        @Override public void setSendEnabled(boolean enable) { }
        @Override public boolean isAlive() { return true; }
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        me = server.addUser("10001", "20001", "alice");
        app = RuntimeEnvironment.getApplication();
        GlobalManager.init(app);
        SDKUser user = new SDKUser();
        user.qid = me.qid;
        user.eid = me.eid;
        user.token = me.token;
        GlobalManager.getInstance().setUser(user);
        GshjMethods.bindMobile(server, me, "13800001234");
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().setUser(null);
        GlobalManager.instance = null;
        SafeBoxManager.instance = null;
        server.close();
    }

    private String route() throws InterruptedException {
        RouterScreen router = new RouterScreen();
        new SafeBoxPresenterImpl(router, new SafeBoxStatusSourceImpl(SafeBoxManager.getInstance())).start();
        assertTrue(router.waitFor("finish"));
        return router.calls.get(0);
    }

    private boolean setPassword(int mode, String pwd) throws InterruptedException {
        SetupScreen setup = new SetupScreen();
        new PwdSetupPresenterImpl(setup, new PwdSetupModelImpl(SafeBoxManager.getInstance(), app), mode).submit(pwd, pwd);
        return setup.waitFor("setupDone");
    }

    private boolean unlock(String pwd) throws InterruptedException {
        final AtomicReference<PassCheckResponse> answer = new AtomicReference<>();
        SafeBoxManager.getInstance().checkPassword(DigestUtils.md5Hex(pwd), new ResultCallback<PassCheckResponse>() {
            @Override public void onSuccess(PassCheckResponse r) { answer.set(r); }
            @Override public boolean onFailure(int code, String msg) { return true; }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.get().isPass();
    }

    private void open() throws InterruptedException {
        final AtomicReference<Boolean> opened = new AtomicReference<>();
        SafeBoxManager.getInstance().openSafeBox(new ResultCallback<BooleanResponse>() {
            @Override public void onSuccess(BooleanResponse r) { opened.set(r.data); }
            @Override public boolean onFailure(int code, String msg) { opened.set(false); return true; }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (opened.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(opened.get());
    }

    @Test
    public void openSetPasswordAndUnlock() throws Exception {
        assertEquals("notOpen", route());
        assertTrue(setPassword(0, "abc123"));
        open();
        assertEquals("needVerify", route());
        assertFalse(unlock("wrong1"));
        assertEquals("needVerify", route());
        assertTrue(unlock("abc123"));
        assertEquals("open", route());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        assertTrue(setPassword(0, "abc123"));
        open();
        SmsScreen sms = new SmsScreen();
        SmsVerifyPresenterImpl verify = new SmsVerifyPresenterImpl(sms, new CaptchaRemoteImpl(SafeBoxManager.getInstance()));
        verify.start();
        assertTrue(sms.waitFor("phone:138****1234"));
        verify.sendCaptcha();
        assertTrue(sms.waitFor("countdown"));
        verify.submitCaptcha("000000");
        assertTrue(sms.waitFor("toast:wrong verification code"));
        verify.submitCaptcha("123456");
        assertTrue(sms.waitFor("toSetup"));

        assertTrue(setPassword(1, "xyz789"));
        assertFalse(unlock("abc123"));
        assertTrue(unlock("xyz789"));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        assertTrue(setPassword(0, "abc123"));
        SetupScreen modify = new SetupScreen();
        PwdSetupPresenterImpl change = new PwdSetupPresenterImpl(modify,
                new PwdSetupModelImpl(SafeBoxManager.getInstance(), app), 2);
        change.setOldPwd(DigestUtils.md5Hex("abc123"));
        change.submit("new456", "new456");
        assertTrue(modify.waitFor("setupDone"));
        open();
        assertTrue(unlock("new456"));
    }

    private <T> T first(Observable<T> call) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(v -> result.set(v), e -> result.set(e));
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError("failed: " + result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    @Test
    public void filesMoveIntoTheBoxAndBackOut() throws Exception {
        server.putFile(me, "/docs/secret.txt", "top secret".getBytes("UTF-8"));
        assertTrue(setPassword(0, "abc123"));
        open();
        assertTrue(unlock("abc123"));

        first(SafeBoxManager.getInstance().moveToSafeBox("/docs/secret.txt", "/"));
        assertFalse(server.exists(me, "/docs/secret.txt"));
        SyncResponse box = first(SafeBoxManager.getInstance().getFileApi()
                .getNodeList(me.qid, me.eid, me.qid, "/", "", "", false, 0, 0, 50));
        assertEquals(1, box.nodeList.size());
        assertEquals("/secret.txt", box.nodeList.get(0).filePath);

        NetResponse back = first(SafeBoxManager.getInstance().moveFromSafeBox("/secret.txt", "/docs/"));
        assertEquals(0, back.errorCode);
        assertTrue(server.exists(me, "/docs/secret.txt"));
    }
}
