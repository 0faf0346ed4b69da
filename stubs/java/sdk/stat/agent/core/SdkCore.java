// Stand-in for the stat agent SDK core: the SDK can't be had; reports and events are dropped.
package sdk.stat.agent.core;

import android.content.Context;

import java.util.HashMap;

public final class SdkCore {
    private static String channelId = "";

    private SdkCore() {
    }

    public static void initContext(Context context) {
    }

    public static void setLogEnabled(Context context, boolean enabled) {
    }

    public static void setChannelId(Context context, String id) {
        channelId = id == null ? "" : id;
    }

    public static void initNetwork(Context context) {
    }

    public static void initStorage(Context context) {
    }

    public static void postRequest(Context context, String product, HashMap<String, String> data) {
    }

    /**
     * The source tag sent with reports: the channel id given to setChannelId.
     */
    public static String getSrc(Context context) {
        return channelId;
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void sendEvent(Context context, String event) {
    }

    public static void sendClick(Context context, String event) {
    }
}
