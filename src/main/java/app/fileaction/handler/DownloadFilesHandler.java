/*
 * Handles action 2 by starting a download of the selected nodes with
 * FileActionHelper.startDownload. Plain files are downloaded as they are. When the selection holds
 * folders, their contents are first fetched from the store for fileType and added to the file list
 * before the download starts.
 */
package app.fileaction.handler;

import android.content.Context;

import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.common.util.FileActionHelper;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.ui.dialog.CurrentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FileAction(action = 2)
public class DownloadFilesHandler extends FileActionHandler {

    public Context context;
    public final int fileType;

    public DownloadFilesHandler(Context context, int fileType) {
        this.context = context;
        this.fileType = fileType;
    }

    @Override
    public boolean execute(List<NodeModel> nodes, Object extra, FileActionCallback callback) {
        downloadFiles(nodes, callback);
        return true;
    }


    public final void downloadFiles(final List<NodeModel> nodes, final FileActionCallback callback) {
        // A null or empty selection does nothing and reports no callback.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        final List<NodeModel> folders = new ArrayList<>();

        final List<NodeModel> files = new ArrayList<>();

        // For nodes a, b and folder f, files becomes [a, b] and folders becomes [f].
        for (NodeModel node : nodes) {
            if (node.isDir()) {
                folders.add(node);
            } else {
                files.add(node);
            }
        }

        if (folders.size() > 0) {
            CurrentDialog.showLoading(context);

            // Folders are expanded to their files before the download starts
            GlobalManager.getInstance().getStoreForType(fileType).fetchFileInfo(new ResultCallback<NodeListResponse>() {
                @Override
                public void onSuccess(NodeListResponse response) {
                    final ArrayList<NodeModel> subNodes = response.nodes;
                    if (subNodes != null && !subNodes.isEmpty()) {
                        // If f yields nodes c and d, the download covers a, b, c and d; the
                        // folders themselves are never passed to startDownload.
                        files.addAll(response.nodes);
                    }
                    CurrentDialog.dismissCurrent();
                    // The analytics count uses the expanded list, which is 4 in that example.
                    trackDownloadEvent(files);
                    FileActionHelper.startDownload(context, fileType, files, null, 0);

                    if (callback != null) {
                        // Callbacks receive the original selection, folders included, not the
                        // expanded list. onStart and onSuccess fire together right after
                        // startDownload.
                        callback.onStart(getAction(), nodes);
                        callback.onSuccess(getAction(), nodes);
                    }
                }

                @Override
                public boolean onFailure(int errorCode, String errorMsg) {
                    CurrentDialog.dismissCurrent();
                    if (callback != null) {
                        callback.onFailure(getAction(), errorCode, errorMsg);
                    }
                    return false;
                }
            }, folders);
        } else {
            FileActionHelper.startDownload(context, fileType, files, null, 0);
            if (callback != null) {
                callback.onStart(getAction(), nodes);
                callback.onSuccess(getAction(), nodes);
            }
        }


    }

    /**
     * Sends the number of nodes as a string parameter of the download event.
     */
    public final void trackDownloadEvent(List<NodeModel> nodes) {
        HashMap<String, String> params = new HashMap<>();
        params.put("count", "" + nodes.size());
        Analytics.trackEventWithParams(context, "positive.download", params);
    }
}
