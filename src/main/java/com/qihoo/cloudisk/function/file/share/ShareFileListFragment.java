/*
 * Shows the file list of the share space and keeps it current from bus events. Share and unshare
 * events send the list back to the root when the open folder is affected. Login and node-refresh
 * events reload the list, and a node refresh also shows the upload button when hosted by
 * ShareActivity.
 */
package com.qihoo.cloudisk.function.file.share;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.accountlib.model.WeltatroUser;
import com.qihoo.cloudisk.function.file.BaseFileFragment;
import com.qihoo.cloudisk.function.file.FileListFragment;
import com.qihoo.cloudisk.function.file.SimpleFileFragment;
import com.qihoo.cloudisk.function.main.ShareActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;

public class ShareFileListFragment extends SimpleFileFragment {

    // 2 at the share root, 3 inside a single shared folder
    @Override
    public int getSpaceType() {
        // For example, a current path equal to File.separator gives 2, and any deeper path gives
        // 3.
        return File.separator.equals(currentNode.filePath)
                ? 2 : 3;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Subscribe(tags = {@Tag("share_folder")})
    public void onShareFolder(NodeModel mShareModel) {
        String sharePath = ( getCurrentNode()).filePath;
        // A new share only matters when the root listing is open, since that is where shared
        // folders appear.
        if (sharePath.equals(File.separator)) {
            refreshToRoot();
        }
    }

    @Subscribe(tags = {@Tag("un_share_folder")})
    public void onUnshareFolder(NodeModel cancelShareModel) {
        String currentFilePath = (getCurrentNode()).filePath;
        String cancelledFilePath = cancelShareModel.filePath;
        // Prefix matching also catches folders nested inside the cancelled one, e.g. current
        // "/a/b/" under cancelled "/a/".
        if (currentFilePath.startsWith(cancelledFilePath) || currentFilePath.equals(File.separator)) {
            refreshToRoot();
        }
    }

    private void refreshToRoot() {
        // When not resumed, navigation is queued in pendingActions, and the queued version also
        // refreshes the file fragment it lands on.
        if (isResumed()) {
            popToLocation(NodeModel.ROOT_NODE);
        } else {
            pendingActions.add(new BaseFileFragment.PendingAction() {
                @Override
                public void run() {
                    popToLocation(NodeModel.ROOT_NODE);
                    FileListFragment fragment = getCurrentFileFragment();
                    // getCurrentFileFragment can return null, so the refresh is skipped then.
                    if (fragment != null) {
                        fragment.refresh();
                    }
                }
            });
        }
    }

    @Subscribe(tags = {@Tag("login_success")})
    public void onLoginSuccess(WeltatroUser user) {
        refresh(true);
    }

    @Subscribe(tags = {@Tag("node_refresh")})
    public void onRefresh(Object object) {
        refresh(false);
        if (getActivity() instanceof ShareActivity) {
            ((ShareActivity) getActivity()).showUploadButton();
        }

    }
}
