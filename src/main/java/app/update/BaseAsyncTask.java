package app.update;

import android.os.AsyncTask;

/**
 * AsyncTask started on the shared thread pool, so a long download does not hold up the serial
 * executor other tasks use.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void start(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
