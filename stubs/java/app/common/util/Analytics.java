// Stand-in for the analytics SDK facade: the SDK can't be had, so events are accepted and dropped.
package app.common.util;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public final class Analytics {

    private Analytics() {
    }

    public static void attachApplication(Application application) {
    }

    public static void init(Context context, String channel) {
    }

    public static void start(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> params) {
    }

    public static void onEventWithParams(Context context, String eventId, Map<String, ?> params) {
    }

    public static void logEvent(Context context, String eventId) {
    }

    public static void logEventWithParams(Context context, String eventId, Map<String, ?> params) {
    }

    public static void trackEvent(Context context, String eventId) {
    }

    public static void trackEvent(Context context, String eventId, Map<String, ?> params) {
    }

    public static void trackEventWithParams(Context context, String eventId, Map<String, ?> params) {
    }

    public static void track(Context context, String eventId) {
    }

    public static void report(Context context, String eventId) {
    }

    public static void report(Context context, String eventId, Map<String, ?> params) {
    }

    public static void reportEvent(Context context, String eventId) {
    }
}
