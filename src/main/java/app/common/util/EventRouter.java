package app.common.util;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Carries one-off events from a preview screen back to the list that opened it. A screen
 * subscribes for an event (again on every resume); report(event) runs and then drops every
 * callback waiting for that event, so each subscription fires at most once.
 */
public final class EventRouter {

    public static final Companion Companion = new Companion();

    /** The callbacks waiting per event (public: a test clears those of the screens it closed). */
    public static final Map<StatsEvent, List<Function0<Unit>>> WAITING = new EnumMap<>(StatsEvent.class);

    public enum StatsEvent {
        EditFile,
        MoveFileInPreview,
        DeleteFileInPreview,
        RenameFileInPreview,
        FileToSafeBoxInPreview,
        FileFromSafeBoxInPreview
    }

    private final StatsEvent event;

    public EventRouter(StatsEvent event) {
        this.event = event;
    }

    public void subscribe(Function0<Unit> callback) {
        synchronized (WAITING) {
            List<Function0<Unit>> list = WAITING.get(event);
            if (list == null) {
                list = new ArrayList<>();
                WAITING.put(event, list);
            }
            list.add(callback);
        }
    }

    public void register(Function0<Unit> callback) {
        subscribe(callback);
    }

    public void observe(Function0<Unit> callback) {
        subscribe(callback);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Runs, on the calling thread, every callback waiting for the event, then forgets them.
         */
        public static void report(StatsEvent event) {
            List<Function0<Unit>> list;
            synchronized (WAITING) {
                list = WAITING.remove(event);
            }
            if (list != null) {
                for (Function0<Unit> callback : list) {
                    callback.invoke();
                }
            }
        }
    }
}
