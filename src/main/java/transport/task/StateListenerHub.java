/*
 * Fans each StateListener call out to every registered listener, running the loop as a task handed
 * to ThreadUtils3.execute. Listeners receive the same DualStats object the caller passed, not a
 * copy, so they read its fields as they stand when the task runs.
 */
package transport.task;

import app.common.util.ThreadUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StateListenerHub implements StateListener {

    public final Set<StateListener> listeners = Collections.synchronizedSet(new HashSet<StateListener>());

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Final, so no subclass can route callbacks around ThreadUtils3.execute.
     */
    public final void dispatch(Runnable runnable) {
        ThreadUtils3.execute(runnable);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void onStart(final DualStats stats) {
        dispatch(new Runnable() {
            @Override
            public void run() {

                // The set's lock is held while iterating, and the loop walks a copy, so a listener
                // that adds or removes itself during its callback does not disturb the loop.
                synchronized (listeners) {
                    for (StateListener listener : new ArrayList<>(listeners)) {
                        listener.onStart(stats);
                    }
                }
            }
        });
    }

    public void onStop(final DualStats stats) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (StateListener listener : new ArrayList<>(listeners)) {
                        listener.onStop(stats);
                    }
                }
            }
        });
    }

    public void onUpdate(final DualStats state) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (StateListener listener : new ArrayList<>(listeners))
                        listener.onUpdate(state);
                }
            }
        });
    }
}
