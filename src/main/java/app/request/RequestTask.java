package app.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request run off the main thread: doInBackground does the work on a worker thread, and its result
 * reaches the listener on the main thread. A listener set to null before the result arrives gets
 * nothing.
 */
public abstract class RequestTask {

    public interface ResultListener {
        void OnRecivedData(RequestTask task, Object result);
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public abstract Object doInBackground(Object... params);

    public void executeCompat(final Object... params) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        ResultListener l = listener;
                        if (l != null) {
                            l.OnRecivedData(RequestTask.this, result);
                        }
                    }
                });
            }
        });
    }
}
