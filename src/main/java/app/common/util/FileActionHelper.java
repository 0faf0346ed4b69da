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
}
