/*
 * Lets AsyncTask subclasses run their work on the shared thread pool instead of the serial
 * default. executeParallel looks up THREAD_POOL_EXECUTOR through reflection on HONEYCOMB and
 * later, and calls plain execute on older levels.
 */
package com.qihoo.cloudisk.function.set.check_update;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * 所有使用AsyncTask的地方，把父类改成这个ParallelAsyncTask,
 * 使用方法改为executeParallel,来实现真正的并发.
 */

@SuppressWarnings("unchecked")
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * @param params The parameter of the task.
     * @return A reference to this instance of ParallelAsyncTask.
     */
    public final ParallelAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        try {
            // Below DONUT nothing runs and null is returned, so callers should not count on
            // getting the task back.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
                // do nothing
                return null;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Field executorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
                Executor executor = (Executor) executorField.get(null);
                return (ParallelAsyncTask<Params, Progress, Result>) super.executeOnExecutor(executor, params);
            } else {
                return (ParallelAsyncTask<Params, Progress, Result>) super.execute(params);
            }
        } catch (Throwable e) {
            // Any throwable, for example from running a task twice, is logged rather than thrown,
            // and the method still returns this.
            Log.d("ParallelAsyncTask",
                    "Attention: ParallelAsyncTask executing rejected, will not crash.");
            e.printStackTrace();
        }
        return this;
    }

}
