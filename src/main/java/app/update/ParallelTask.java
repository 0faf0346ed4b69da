/*
 * Runs an AsyncTask on the shared thread pool, so several tasks can run at once instead of one
 * after another as with execute on 3.0 and above.
 */
package app.update;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.Executor;

public abstract class ParallelTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    @SuppressLint("NewApi")
    public final ParallelTask<Params, Progress, Result> executeParallel(Params... params){
        try{
            // Below 1.6 nothing runs and null is returned.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT){
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The executor is read by reflection from AsyncTask's static THREAD_POOL_EXECUTOR
                // field.
                Executor executor = (Executor) AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(null);
                return (ParallelTask<Params, Progress, Result>) super.executeOnExecutor(executor, params);
            } else {
                return (ParallelTask<Params, Progress, Result>) super.execute(params);
            }
        }catch(java.lang.Throwable e){
            // Any failure, including a rejected execution, is logged and swallowed, and the task
            // itself is returned.
            Log.d("ParallelAsyncTask", "Attention: ParallelAsyncTask executing rejected, will not crash.");
            e.printStackTrace();
        }
        return this;
    }


}
