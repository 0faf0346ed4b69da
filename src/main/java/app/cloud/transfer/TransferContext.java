package app.cloud.transfer;

import android.os.Handler;

import app.async2.Lifecycle;

/**
 * What a transfer step (download step or upload job) needs from the manager that runs it: the
 * manager's lifecycle, the handler its results are posted to, the cloud API, the download data
 * source and the manager's flags (bit 0: apply the backup renaming rule).
 */
public interface TransferContext {
    Lifecycle getLifecycle();

    Handler getHandler();

    CloudApi getCloudApi();

    TransferRepository getRepository();

    int getFlags();
}
