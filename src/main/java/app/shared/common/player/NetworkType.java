package app.shared.common.player;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

/** The kind of connection a stream would use. */
public enum NetworkType {
    NO_NETWORK, WIFI, MOBILE;

    public static NetworkType getCurrentType() {
        if (NetworkMonitor.isWifiConnected()) {
            return WIFI;
        }
        if (NetworkMonitor.isMobileConnected()) {
            return MOBILE;
        }
        return NO_NETWORK;
    }
}
