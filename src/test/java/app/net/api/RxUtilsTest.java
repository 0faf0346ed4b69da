package app.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.common.dialog.ApiException2;
import app.common.network.NetResponse;

import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Observable;

/** Rules of the app.net.api result delivery that every API job rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxUtilsTest {

    static final class Recorder<T> implements ResultCallback<T> {
        T success;
        Integer code;
        String message;

        @Override
        public void onSuccess(T result) {
            success = result;
        }

        @Override
        public boolean onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            return true;
        }

        boolean done() {
            return success != null || code != null;
        }
    }

    private static void await(Recorder<?> recorder) throws InterruptedException {
        for (int i = 0; i < 500 && !recorder.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback not called", recorder.done());
    }

    @Test
    public void errnoZeroIsSuccessOtherErrnoIsFailureWithServerMessage() throws Exception {
        NetResponse ok = new NetResponse();
        Recorder<NetResponse> good = new Recorder<>();
        RxUtils.subscribeWithCallback(Observable.just(ok), good);
        await(good);
        assertSame(ok, good.success);
        assertNull(good.code);

        NetResponse expired = new NetResponse();
        expired.errorCode = 2008;
        expired.errorMessage = "session expired";
        Recorder<NetResponse> bad = new Recorder<>();
        RxUtils.subscribeWithCallback(Observable.just(expired), bad);
        await(bad);
        assertNull(bad.success);
        assertEquals(Integer.valueOf(2008), bad.code);
        assertEquals("session expired", bad.message);
    }

    @Test
    public void transportErrorsGiveMinusOneAndBlockingCallsKeepTheCause() throws Exception {
        Recorder<NetResponse> failed = new Recorder<>();
        RxUtils.subscribeWithCallback(Observable.<NetResponse>error(new SocketTimeoutException("timeout")), failed);
        await(failed);
        assertEquals(Integer.valueOf(-1), failed.code);

        try {
            RxUtils.firstBlocking(Observable.<NetResponse>error(new SocketTimeoutException("timeout")));
        } catch (ApiException2 e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
            return;
        }
        throw new AssertionError("no ApiException2");
    }
}
