/*
 * Relays every BackupListener event to a synchronized set of registered listeners. Each callback
 * is wrapped in a Runnable and handed to MainThreadUtils.post, so listeners run later on the
 * posting thread, not on the caller's thread. onTaskFinish also does work on the caller's thread
 * before posting: it clears the upload cache and saves the queue's identity and progress to
 * backupStore. Listeners can be added or removed at any time from any thread.
 */
package com.qihoo.cloudisk.sdk.core.backup.listener;

import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.utils.MainThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Forwards events to all registered BackupListener instances.
 */
public class BackupNotifier implements BackupListener {

    /**
     * A HashSet wrapped by synchronizedSet: add and remove are thread-safe, and a listener equal
     * to one already present is not added twice. The order in which listeners are notified is
     * unspecified. Iterating the set needs a manual lock on the set itself, which each posted
     * Runnable takes.
     */
    private final Set<BackupListener> listeners;

    public BackupNotifier() {
        listeners = Collections.synchronizedSet(new HashSet<BackupListener>());
    }

    public void addListener(BackupListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BackupListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onPrepare() {
        // The event reaches listeners only after this method returns, so a caller cannot assume
        // any listener has run yet.
        postTask(new Runnable() {
            @Override
            public void run() {
                // Holding the set's own monitor while iterating makes add or remove calls from
                // other threads wait until the loop ends.
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onPrepare();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onResume();
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onCancel();
                    }
                }
            }
        });
    }

    @Override
    public void onError(final Throwable error) {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onError(error);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskStart(final UploadTaskQueue task) {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onTaskStart(task);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskStop(final UploadTaskQueue task) {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onTaskStop(task);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskFinish(final UploadTaskQueue task) {
        // The three store writes run synchronously, before the post, so they are complete before
        // any listener sees the finish event. Each write has its own try block, so a failure in
        // one still lets the others and the notification happen.
        clearUploadCache();

        saveTaskIdentity(task);
        saveTaskProgress(task);

        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    // Iterating a copy lets a listener add or remove listeners inside onTaskFinish
                    // without changing the set under the loop, which would throw
                    // ConcurrentModificationException. The monitor is reentrant, so those calls on
                    // the same thread do not block.
                    for (BackupListener listener : new ArrayList<BackupListener>(listeners)) {
                        listener.onTaskFinish(task);
                    }
                }
            }
        });
    }

    @Override
    public void onJobInfo(final UploadJobInfo jobInfo) {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BackupListener listener : listeners) {
                        listener.onJobInfo(jobInfo);
                    }
                }
            }
        });
    }

    /**
     * Any exception is swallowed, including one from the GlobalManager.getSdkContext() chain, so a
     * store failure never stops event delivery.
     */
    private void clearUploadCache() {
        try {
            GlobalManager.getSdkContext().backupStore.clearUploadCache();
        } catch (Exception e) {
            // ignore
        }
    }

    private void saveTaskIdentity(UploadTaskQueue taskQueue) {
        try {
            GlobalManager.getSdkContext().backupStore.saveTaskIdentity(taskQueue.identity);
        } catch (Exception e) {
            // ignore
        }
    }

    private void saveTaskProgress(UploadTaskQueue taskQueue) {
        try {
            GlobalManager.getSdkContext().backupStore.saveTaskProgress(taskQueue.progress);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * This is the single point where events move to the main-thread queue.
     */
    private void postTask(Runnable task) {
        MainThreadUtils.post(task);
    }

}
