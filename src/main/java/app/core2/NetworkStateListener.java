/*
 * Turns network state callbacks into a toast when connectivity changes, showing it only while the
 * app is in the foreground. The connected field remembers the last state, so repeated reports of
 * the same state show nothing.
 */
package app.core2;

import android.content.Context;

import app.common.dialog.ToastUtils;
import app.task.net.ContextCallback;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

/**
 * 监听网络状态变化
 */

public class NetworkStateListener implements ContextCallback {

    public boolean connected;

    public NetworkStateListener(boolean isConnected) {
        this.connected = isConnected;
    }

    @Override
    public void onInit(Context context, String state) {
        // Any state other than exactly disconnected, including null, counts as connected.
        if ("disconnected".equals(state)) {
            if (connected) {
                connected = false;
                if (App.getInstance().isInForeground()) {
                    ToastUtils.showRes(context, R.string.notification_network_unavailable, 3);
                }
            }
        } else {
            if (!connected) {
                connected = true;
                if (App.getInstance().isInForeground()) {
                    ToastUtils.showRes(context, R.string.notification_network_available, 4);
                }
            }
        }
    }
}
