/*
 * Receives the results of one folder-listing request and passes them to the SelectFolderActivity
 * that issued it. Each callback acts only while its requestId still equals the activity's
 * loadToken, and every loadFolder call advances that token, so replies to older requests are
 * dropped. A failure ends the refresh with an unsuccessful result. It then shows a clickable error
 * view if the list is empty, or a toast if the list has items. The error view retries through
 * RetryClickListener.
 */
package com.qihoo.cloudisk.folder;

import android.text.TextUtils;

import app.common.dialog.ToastUtils;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

// Results of a request that a newer load has superseded are ignored.
public class LoadCallback implements NodeListener {
    public final SelectFolderActivity activity;
    public final int pageIndex;
    public final int pageSize;
    public final int requestId;
    public final boolean showLoading;

    public LoadCallback(SelectFolderActivity activity, int requestId, boolean showLoading, int pageIndex, int pageSize) {
        this.activity = activity;
        this.requestId = requestId;
        this.showLoading = showLoading;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public boolean shouldRetry(int code, String desc) {
        // An empty description is replaced by a fixed message with the numeric code appended, so
        // the user always sees some text.
        if (TextUtils.isEmpty(desc)) {
            desc = "未知错误 " + code;
        }
        if (this.requestId == this.activity.loadToken) {
            this.activity.refreshLayout.refreshComplete(false);
            if (this.activity.folderAdapter.getItemCount() <= 0) {
                this.activity.statusView.showErrorWithClick(desc, new RetryClickListener(this));
            } else {
                ToastUtils.showErrorText(this.activity, desc);
            }
        }
        // Returns true in every case, whether the request is current or stale.
        return true;
    }

    @Override
    public void onComplete() {
        if (this.requestId == this.activity.loadToken && this.showLoading) {
            this.activity.statusView.showLoading();
        }
    }

    @Override
    public void onNodesLoaded(List<NodeModel> nodeList) {
        if (this.requestId == this.activity.loadToken) {
            // Only a full load ends the pull-to-refresh; onNodesRefreshed delivers the list
            // without touching the refresh layout.
            this.activity.refreshLayout.refreshComplete(true);
            this.activity.onFolderListLoaded(nodeList);
        }
    }

    @Override
    public void onNodesRefreshed(List<NodeModel> nodeList) {
        if (this.requestId == this.activity.loadToken) {
            this.activity.onFolderListLoaded(nodeList);
        }
    }
}
