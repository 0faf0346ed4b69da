package app.cloud.transfer;

import android.os.Handler;
import android.os.Message;

import app.async2.AsyncProxy;
import app.async2.Disposable;
import app.async2.Lifecycle;
import app.backup.UserSession;

import java.util.concurrent.Executors;

/**
 * Base of the download and upload managers. Commands arrive through the async proxy
 * (getTransferCallback) and run on the manager's thread pool; transfer steps run on the same pool
 * and post their results to the handler thread. Scheduling is one message (MSG_MAIN_LOOP) that
 * runs runMainLoop on the handler thread: load stored jobs, launch workers.
 */
public abstract class BaseUploadManager<T extends TransferControl> extends AsyncProxy<T>
        implements TransferControl, TransferContext {
    public static final int MSG_MAIN_LOOP = 1;

    public final String name;
    public UserSession session;
    /**
     * Set by pause(): no workers are launched until start() or resumeAll(). A new manager waits
     * for start(), which also loads the jobs stored by an earlier run.
     */
    public volatile boolean stopped = true;

    public BaseUploadManager(String name, UserSession session, int threadCount) {
        super(Executors.newFixedThreadPool(threadCount, new NamedThreadFactory(name)));
        this.name = name;
        this.session = session;
    }

    /** One pass of the scheduler, on the handler thread. */
    public abstract void runMainLoop();

    public int getType() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    public T getTransferCallback() {
        return getProxy();
    }

    @Override
    public CloudApi getCloudApi() {
        return CloudApiHolder.getInstance(0);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public TransferRepository getRepository() {
        return getCloudApi();
    }

    /** A batch of added jobs is done (or failed): it is disposed. */
    public void onAddJobFinished(Disposable<?> task) {
        task.markDestroyed();
    }

    public void submit(Runnable task) {
        executeTask(task);
    }

    /** Queues one scheduler pass; passes already queued are merged into it. */
    public void scheduleWork() {
        if (!stopped && !isDestroyed()) {
            cancelMessages(MSG_MAIN_LOOP);
            sendEmptyMessage(MSG_MAIN_LOOP);
        }
    }

    public void removeMessages(int what) {
        cancelMessages(what);
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Stops launching workers after an error that concerns every job (network gone, code 9999). */
    public void stopAll() {
        pause();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_MAIN_LOOP) {
            if (!stopped && !isDestroyed()) {
                runMainLoop();
            }
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        stopped = false;
        scheduleWork();
    }

    /** Subclasses then give the waiting and running jobs status 1000 (restartAll). */
    @Override
    public void pauseAll() {
        cancelMessages(MSG_MAIN_LOOP);
    }

    @Override
    public void resumeAll() {
        stopped = false;
        restartJobs(1000, 1010, 1020, 4444);
    }

    @Override
    public void pause() {
        stopped = true;
        cancelMessages(MSG_MAIN_LOOP);
    }
}
