// Stand-in for the analytics SDK's event recorder: the SDK can't be had, so events are accepted and dropped.
package com.qihoo.cloudisk.utils;

import android.content.Context;

import java.util.Map;

public final class StatHelper {

    private StatHelper() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void recordEvent(Context context, String eventId) {
    }

    public static void recordEventWithParams(Context context, String eventId, Map<String, ?> params) {
    }
}
