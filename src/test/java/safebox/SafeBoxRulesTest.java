package safebox;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.net.api.BasicServerException;
import app.safebox.state.SafeBoxPresenter;
import app.safebox.state.SafeBoxPresenterImpl;
import app.safebox.state.SafeBoxView;
import rx.Observable;

/** Rules the safe-box screens rest on: the check-open routing. */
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
}
