package safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.net.api.BasicServerException;
import app.safebox.state.SafeBoxPresenter;
import app.safebox.state.SafeBoxPresenterImpl;
import app.safebox.state.SafeBoxView;
import cloud.cyvizo.model.IntervalResponse;
import rx.Observable;
import rx.subjects.PublishSubject;
import safebox.captcha.CaptchaRemote;
import safebox.captcha.Countdown;
import safebox.captcha.SmsVerifyFragment;
import safebox.captcha.SmsVerifyPresenterImpl;

/** Rules the safe-box screens rest on: the check-open routing, the SMS code page's countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeBoxRulesTest {

    /** Records what the check-open presenter asks of its screen. */
    static class RouterScreen implements SafeBoxView {
        final List<String> calls = new ArrayList<>();

        @Override public void setPresenter(SafeBoxPresenter presenter) { }
        @Override public void showToast(int resId, int type) { calls.add("toastRes"); }
        @Override public void setLoading(boolean b) { }
        @Override public void showNeedVerify() { calls.add("needVerify"); }
        @Override public void showOpen() { calls.add("open"); }
        @Override public void showNotOpen() { calls.add("notOpen"); }
        @Override public void finish() { calls.add("finish"); }
        @Override public void showError(String message, int type) { calls.add("error:" + message); }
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
    public void leavingTheSmsCodePageEndsItsResendCountdown() {
        PublishSubject<Countdown> ticks = PublishSubject.create();
        CaptchaRemote remote = (CaptchaRemote) Proxy.newProxyInstance(CaptchaRemote.class.getClassLoader(),
                new Class<?>[] {CaptchaRemote.class}, (proxy, method, args) ->
                        method.getName().equals("countdown") ? ticks
                        : method.getName().equals("sendCaptcha") ? Observable.just(new IntervalResponse())
                        : Observable.never());
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SmsVerifyFragment page = new SmsVerifyFragment();
        SmsVerifyPresenterImpl presenter = new SmsVerifyPresenterImpl(page, remote);
        page.setPresenter(presenter);
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        presenter.sendCaptcha();   // the code is sent: the resend countdown runs
        assertTrue(ticks.hasObservers());
        screen.pause().stop().destroy();   // the user leaves the page
        assertFalse(ticks.hasObservers());
    }
}
