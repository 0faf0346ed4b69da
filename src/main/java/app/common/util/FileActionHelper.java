package app.common.util;

import android.content.Context;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

import app.manager.GlobalManager;

/**
 * Starts downloads of cloud files: the nodes go to the download manager of their space type
 * (GlobalManager.getSafeStoreByType), which queues one job per file.
 */
public class FileActionHelper {

    /**
     * tag is the download manager's job tag (null for none); type is its job type.
     */
    public static void startDownload(Context context, int spaceType, List<NodeModel> nodes, String tag, int type) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        GlobalManager.getInstance().getSafeStoreByType(spaceType).addDownloadTasks(nodes, tag, type);
    }

    public static void downloadFiles(Context context, int spaceType, List<NodeModel> nodes, String tag, int type) {
        startDownload(context, spaceType, nodes, tag, type);
    }

    /**
     * Told whether the files were queued for download.
     */
    public interface Callback {
        void onResult(boolean result);
    }

    /**
     * Queues the download like downloadFiles and reports the outcome: false when there was nothing
     * to queue or queueing failed.
     */
    public static void downloadFiles(Context context, int spaceType, List<NodeModel> nodes, String tag, int type, Callback callback) {
        boolean queued = nodes != null && !nodes.isEmpty();
        if (queued) {
            try {
                startDownload(context, spaceType, nodes, tag, type);
            } catch (RuntimeException e) {
                e.printStackTrace();
                queued = false;
            }
        }
        callback.onResult(queued);
    }
}
