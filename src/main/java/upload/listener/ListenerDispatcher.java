/*
 * Passes queue events to the registered QueueListeners and task events to the registered
 * StateListeners. Each callback wraps the loop in a Runnable and hands it to ThreadUtils3.post, so
 * listeners are called from that Runnable rather than directly in the callback. Both sets are
 * synchronized HashSets: a listener is registered at most once, and the order in which listeners
 * are called is not defined. The dispatcher implements both interfaces itself, so it can stand
 * wherever a single listener is expected.
 */
package upload.listener;

import app.common.util.ThreadUtils3;
import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Dispatches upload events to registered listeners.
 */
public class ListenerDispatcher implements QueueListener, StateListener {
    /**
     * The event listeners
     */
    public final Set<QueueListener> eventListeners = Collections.synchronizedSet(new HashSet<QueueListener>());

    /**
     * The state listeners
     */
    public final Set<StateListener> stateListeners = Collections.synchronizedSet(new HashSet<StateListener>());

    /**
     * Adding a listener that is already present has no effect, because the set compares by equals
     * and hashCode.
     */
    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void addEventListener(QueueListener listener) {
        eventListeners.add(listener);
    }

    /**
     * clear takes the set's lock, so when called from another thread it waits until a running
     * dispatch finishes. Listeners cleared from inside a callback still get the current event,
     * because the loop walks its copy.
     */
    public void clearStateListeners() {
        stateListeners.clear();
    }

    public void clearEventListeners() {
        eventListeners.clear();
    }

    /**
     * Every event goes through this one hand-off, so changing it changes delivery for all
     * callbacks.
     */
    public final void dispatch(Runnable task){
        ThreadUtils3.post(task);
    }

    @Override
    public void onQueued(final UploadQueue queue) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Iterating a synchronizedSet requires holding its monitor. Without it, an add or
                // remove from another thread could make the loop throw
                // ConcurrentModificationException. The lock is reentrant, so a listener that
                // registers or removes listeners inside its callback changes the set at once;
                // the loop therefore walks a copy of the set.
                synchronized (eventListeners) {
                    for (QueueListener listener : new ArrayList<>(eventListeners)) {
                        listener.onQueued(queue);
                    }
                }
            }
        });
    }

    @Override
    public void onCompleted() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Queue events use the same monitor as add, remove and clear on eventListeners, so
                // those calls wait while a queue event is being delivered.
                synchronized (eventListeners) {
                    for (QueueListener listener : new ArrayList<>(eventListeners)) {
                        listener.onCompleted();
                    }
                }
            }
        });
    }

    @Override
    public void onStopped() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (eventListeners) {
                    for (QueueListener listener : new ArrayList<>(eventListeners)) {
                        listener.onStopped();
                    }
                }
            }
        });
    }

    @Override
    public void onStarted(final UploadJobInfo taskItem) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // State events lock stateListeners rather than eventListeners, so a slow state
                // listener does not hold up delivery of queue events.
                synchronized (stateListeners) {
                    for (StateListener listener : new ArrayList<>(stateListeners)) {
                        listener.onStarted(taskItem);
                    }
                }
            }
        });
    }

    @Override
    public void onBackupResult(final UploadJobInfo taskItem) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (stateListeners) {
                    for (StateListener listener : new ArrayList<>(stateListeners)) {
                        listener.onBackupResult(taskItem);
                    }
                }
            }
        });
    }

    @Override
    public void onResumed(final UploadJobInfo taskItem) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (stateListeners) {
                    for (StateListener listener : new ArrayList<>(stateListeners)) {
                        listener.onResumed(taskItem);
                    }
                }
            }
        });
    }

    @Override
    public void onCancelled(final UploadJobInfo taskItem) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (stateListeners) {
                    for (StateListener listener : new ArrayList<>(stateListeners)) {
                        listener.onCancelled(taskItem);
                    }
                }
            }
        });
    }

    @Override
    public void onFailed(final UploadJobInfo taskItem, final Throwable e) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (stateListeners) {
                    for (StateListener listener : new ArrayList<>(stateListeners)) {
                        // Every state listener receives the same Throwable instance.
                        listener.onFailed(taskItem, e);
                    }
                }
            }
        });
    }

    /**
     * Removing a listener that was never added has no effect, and a Runnable that has already
     * copied the set still calls it.
     */
    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void removeEventListener(QueueListener listener) {
        eventListeners.remove(listener);
    }
}
