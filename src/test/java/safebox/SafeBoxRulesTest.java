package safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.net.api.BasicServerException;
import app.safebox.state.SafeBoxPresenter;
import app.safebox.state.SafeBoxPresenterImpl;
import app.safebox.state.SafeBoxView;
import rx.Observable;
import safebox.info.SafeBoxInfo;
import safebox.pwd.verify.SafeBoxPwdPresenter;
import safebox.pwd.verify.SafeBoxPwdPresenterImpl;
import safebox.pwd.verify.SafeBoxPwdRepository;
import safebox.pwd.verify.SafeBoxPwdView;

/** Rules the safe-box screens rest on: the check-open routing and a refused password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeBoxRulesTest {

    /** Records what the check-open presenter asks of its screen. */
    static class RouterScreen implements SafeBoxView {
        final List<String> calls = new ArrayList<>();

        @Override public void setPresenter(SafeBoxPresenter presenter) { }
        @Override public void scrollTo(int resId, int type) { calls.add("toastRes"); }
        @Override public void setLoading(boolean b) { }
        @Override public void showNeedVerify() { calls.add("needVerify"); }
        @Override public void showOpen() { calls.add("open"); }
        @Override public void showNotOpen() { calls.add("notOpen"); }
        @Override public void finish() { calls.add("finish"); }
        @Override public void showError(String message, int type) { calls.add("error:" + message); }
    }

    /** Records what the password presenter asks of its screen. */
    static class PasswordScreen implements SafeBoxPwdView {
        final List<String> calls = new ArrayList<>();

        @Override public void setPresenter(SafeBoxPwdPresenter presenter) { }
        @Override public void scrollTo(int resId, int type) { calls.add("toastRes"); }
        @Override public void gotoSafeBoxFiles() { calls.add("files"); }
        @Override public void showAvatar(String avatarUrl) { }
        @Override public void setSubmitEnabled(boolean enabled) { }
        @Override public void showLoading(boolean loading) { }
        @Override public void showToast(String msg) { calls.add("toast:" + msg); }
        @Override public void gotoBindPhone() { calls.add("bindPhone"); }
        @Override public void finish() { calls.add("finish"); }
    }

    private static List<String> checkOpen(Observable<Boolean> status) {
        RouterScreen screen = new RouterScreen();
        new SafeBoxPresenterImpl(screen, () -> status).start();
        return screen.calls;
    }

    @Test
    public void checkOpenRoutesByServerAnswer() {
        assertEquals("[open, finish]", checkOpen(Observable.just(true)).toString());
        // opened but locked: the password screen
        assertEquals("[needVerify, finish]",
                checkOpen(Observable.<Boolean>error(new BasicServerException(1002, "enter the password"))).toString());
        // never opened: the open page
        assertEquals("[notOpen, finish]",
                checkOpen(Observable.<Boolean>error(new BasicServerException(31203, "not opened"))).toString());
        // any other server error closes the router with the server's message
        assertEquals("[finish, error:busy]",
                checkOpen(Observable.<Boolean>error(new BasicServerException(500, "busy"))).toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        final List<String> sent = new ArrayList<>();
        SafeBoxPwdRepository server = new SafeBoxPwdRepository() {
            @Override
            public Observable<SafeBoxInfo> verifyPassword(String pwdMD5) {
                sent.add(pwdMD5);
                // is_pass 1: refused, with the server's message
                return Observable.just(new SafeBoxInfo(false, "wrong password"));
            }

            @Override
            public Observable<String> encodePassword(String password) {
                return Observable.just("md5:" + password);
            }

            @Override
            public Observable<String> getBindPhone() {
                return Observable.empty();
            }
        };
        PasswordScreen screen = new PasswordScreen();
        SafeBoxPwdPresenterImpl presenter = new SafeBoxPwdPresenterImpl(screen, server);
        presenter.submitPassword("1234");
        ShadowLooper.idleMainLooper();

        assertEquals("[md5:1234]", sent.toString());
        assertTrue(screen.calls.contains("toast:wrong password"));
        assertFalse(screen.calls.contains("files"));
        assertFalse(screen.calls.contains("finish"));
    }
}
