/*
 * Wraps Android logging under a fixed tag, with an on/off switch shared by all instances and named
 * timers kept per instance. startTimer records a start time under a name, and printCost later logs
 * the milliseconds elapsed since then. While logging is disabled, nothing is logged or recorded.
 */
package d.e.util;

import android.util.Log;

import java.util.HashMap;

public class Logger2 {
    /**
     * Static, so setEnabled switches every Logger2 instance at once.
     */
    public static boolean enabled = true;
    public final String tag;
    public final HashMap<String, Long> timers;

    public Logger2(String string) {
        timers = new HashMap<>();
        tag = string;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public void debug(Object... message) {
        if (!enabled) {
            return;
        }
        if (message == null || message.length <= 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();

        // Arguments are joined with no separator; e.g. debug("a", 1, null) logs a1null.
        for (Object val : message) {
            if (val == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(String.valueOf(val));
            }
        }

        Log.d(tag, stringBuilder.toString());
    }

    public void printCost(String name) {
        if (!enabled) {
            return;
        }
        Long start = timers.get(name);
        // Nothing is logged if the timer was never started, including when it was started while
        // logging was off. The entry is kept afterward, so later calls measure from the same
        // start.
        if (start != null) {
            Log.d(tag, name + "--cost spend time in mills : " + (System.currentTimeMillis() - start));
        }
    }

    public void info(Object... message) {
        if (!enabled) {
            return;
        }
        if (message == null || message.length <= 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (Object val : message) {
            if (val == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(String.valueOf(val));
            }
        }

        Log.i(tag, stringBuilder.toString());
    }

    public void startTimer(String name) {
        if (!enabled) {
            return;
        }
        timers.put(name, System.currentTimeMillis());
    }
}
