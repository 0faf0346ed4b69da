package sdk.account.core.ui.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A page's work put off until the page is on screen: a registered task runs once, posted to the
 * main thread after the call that registered it (e.g. onResume) has returned.
 */
public class PendingTask {

    public interface Callback {
        void execute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void register(final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.execute();
            }
        });
    }
}
