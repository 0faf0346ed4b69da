/*
 * Drives an update check through an UpdateChecker that is created on first use, and reacts to the
 * checker's callbacks. connect does nothing while a download is running. Otherwise it starts a
 * check and attaches a listener. That listener closes the checker's update dialog on every result.
 * It passes a found update on to checkUpdate only when a network is available and the check way is
 * 1.
 */
package app.update;

import android.content.Context;

import app.update.api.UpdateInfo;

/**
 * Starts an update check and handles its result.
 */
public class TransferController {

    public Context context;
    public UpdateChecker manager;

    public TransferController(Context context) {
        this.context = context;
        this.manager = getOrCreateManager();
    }

    public static TransferController create(Context context) {
        return new TransferController(context);
    }

    public void connect() {
        manager = getOrCreateManager();
        if (!manager.isDownloading()) {
            manager.checkForUpdate();
            // The listener is attached only after checkForUpdate has been called.
            manager.setListener(createListener());
        }
    }

    public UpdateChecker.UpdateListener createListener() {
        return new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdateFound(UpdateInfo info, int checkUpdateWay) {
                getManager(TransferController.this).dismissUpdateDialog();
                boolean hasNetwork = UpdateChecker.isNetworkAvailable(getContext(TransferController.this), info);

                if (!hasNetwork) { // 没有网络，就不去提示更新了
                    return;
                }

                // Any check way other than 1 only closes the dialog.
                if (checkUpdateWay != 1) {
                    return;
                }

                getManager(TransferController.this).checkUpdate(getContext(TransferController.this), info);
            }

            @Override
            public void onError(int tabId, String errMsg) {
                getManager(TransferController.this).dismissUpdateDialog();
            }

        };
    }

    public final UpdateChecker getOrCreateManager() {
        if (manager == null) {
            // Created with argument 1 on first use; later calls reuse the same instance.
            manager = new UpdateChecker(context, 1);
        }
        return manager;
    }

    public static UpdateChecker getManager(TransferController controller) {
        return controller.manager;
    }

    public static Context getContext(TransferController controller) {
        return controller.context;
    }
}
