package app.cloud.transfer;

import android.content.Context;

import app.backup.UserSession;
import app.task.net.ContextCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Network listener of the signed-in session (GlobalManager registers it with NetworkMonitor): on
 * every network change it restarts the transfer managers added to it, which then decide from the
 * new network state what may run (as BackupUploader does with startBackup).
 */
public class NetworkStateManager implements ContextCallback {
    public final UserSession session;

    private final List<TransferControl> listeners = new ArrayList<>();

    public NetworkStateManager(UserSession session) {
        this.session = session;
    }

    public void addListener(TransferControl listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void onInit(Context appContext, String networkType) {
        List<TransferControl> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (TransferControl listener : copy) {
            try {
                listener.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
