/*
 * Runs a subclass's byte-loading work off the main thread and hands the bytes back through a
 * callback. Each loadAsync call builds and starts its own AsyncTask, so overlapping calls run
 * independently.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncLoader {
    public void loadAsync(final Context context, final Callback callback) {
        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
            @Override
            public byte[] doInBackground(Void... voids) {
                // Runs on a worker thread, and the returned array reaches onPostExecute on the
                // main thread.
                return loadBytes(context);
            }

            @Override
            public void onPostExecute(byte[] bytes) {
                // A null callback simply discards the loaded bytes.
                if (callback != null) {
                    callback.onCallback(bytes);
                }
            }
        };

        task.execute();
    }

    abstract public byte[] loadBytes(Context context);

    public interface Callback {
        void onCallback(byte[] bytes);
    }

}
