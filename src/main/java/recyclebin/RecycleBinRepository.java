/*
 * Backs the recycle bin with an in-memory list of chosen FileNode objects and the shared
 * RecycleApi. Account and session values are read once at construction and sent with every
 * request. Delete and recover turn the list into a '|'-joined id string and skip the request when
 * it is empty. List loading forwards results to the caller's callback through a wrapper.
 */
package recyclebin;

import android.text.TextUtils;

import app.cloud.client.feature.account.AccountManager;
import app.net.api.ResultCallback;
import app.recycle.api.RecycleApi;
import app.recycle.model.DeleteResult;
import app.recycle.model.FileListResult;
import app.recycle.model.FileNode;
import app.recycle.model.RecoverResult;

import java.util.ArrayList;
import java.util.List;

public class RecycleBinRepository implements RecycleBinModel {

    /**
     * Ordered and kept free of duplicates by addFiles; getFiles returns this same list, so callers
     * see later changes.
     */
    public ArrayList<FileNode> files;
    public RecycleApi api;
    public String accountId;
    public String sessionId;

    public RecycleBinRepository() {
        this.files = new ArrayList<FileNode>();
        // Read once here; later account changes do not reach this instance.
        this.accountId = AccountManager.getInstance().getEmail();
        this.sessionId = AccountManager.getInstance().getUserId();
        this.api = RecycleApi.getInstance();
    }

    @Override
    public boolean containsFile(FileNode node) {
        // Relies on FileNode.equals, which also governs the duplicate check in addFiles and
        // removal in removeFiles.
        return files.contains(node);
    }

    @Override
    public void deleteFiles(ResultCallback<DeleteResult> callback) {
        String ids = joinIds(files);

        // With an empty selection no request is sent and the callback is never called.
        if (TextUtils.isEmpty(ids)) {
            return;
        }

        api.deleteFiles(callback, accountId, sessionId, ids);
    }

    @Override
    public void loadFiles(final ResultCallback<FileListResult> callback, int pageIndex, int pageSize) {
        // The wrapper passes failure and success straight through and returns the caller's
        // onFailure result.
        api.listFiles(new ResultCallback<FileListResult>() {
            @Override
            public boolean onFailure(int code, String error) {

                return callback.onFailure(code, error);
            }

            @Override
            public void onSuccess(FileListResult result) {
                callback.onSuccess(result);
            }
        }, accountId, sessionId, pageIndex, pageSize, "60_60");

    }

    @Override
    public void clearFiles() {
        this.files.clear();
    }

    @Override
    public List<FileNode> getFiles() {
        return files;
    }

    @Override
    public void recoverFiles(ResultCallback<RecoverResult> callback) {

        String ids = joinIds(files);

        if (TextUtils.isEmpty(ids)) {
            return;
        }

        api.recoverFiles(callback, accountId, sessionId, ids);
    }

    @Override
    public void addFiles(List<FileNode> nodes) {
        for (FileNode node : nodes) {
            // contains keeps the list free of duplicates, at the cost of a linear scan per node.
            if (!files.contains(node)) {
                files.add(node);
            }
        }
    }

    @Override
    public void removeFiles(List<FileNode> nodes) {
        for (FileNode node : nodes) {
            // remove(Object) drops the first equal element, the only one when nodes came in
            // through addFiles.
            files.remove(node);
        }
    }

    // joins the ids of the given files with '|'
    public final String joinIds(ArrayList<FileNode> fromList) {

        // Empty input yields an empty string, which delete and recover treat as nothing to send.
        if (fromList.size() < 1) {
            return "";
        }

        String result = "";

        for (FileNode node : fromList) {
            result += node.getNodeId() + "|";
        }

        // Trims the trailing separator, e.g. ids a, b, c build "a|b|c|" and return "a|b|c".
        return result.substring(0, result.length() - 1);
    }
}
