// Stand-in for the stats (analytics) SDK core: the SDK can't be had; listeners are kept but no app-state events are sent.
package app.stats.sdk.core.common;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AppStateMonitor {
    private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private AppStateMonitor() {
    }

    public interface Listener {
        void onStateChanged(boolean foreground, int count);

        void onEvent();

        void onStateUpdated(boolean foreground, int count);
    }

    public static void register(Context context, Listener listener) {
        LISTENERS.add(listener);
    }
}
