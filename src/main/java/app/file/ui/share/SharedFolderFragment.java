/*
 * Shows the shared-folder tree and keeps it in step with event-bus events. Login and refresh
 * events reload the list. Sharing or unsharing a folder sends the view back to the root. The space
 * type is 2 at the root and 3 inside a folder.
 */
package app.file.ui.share;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.function.main.ShareActivity;

import weltatro.account.model.WeltatroUser;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.SimpleFileFragment;

import java.io.File;

public class SharedFolderFragment extends SimpleFileFragment {
    @Override
    public int getSpaceType() {
        // Reads currentNode, which pushNode sets before calling this, so the result is the type of
        // the node being pushed.
        return File.separator.equals(currentNode.filePath) ? 2 : 3;
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Subscribe(tags = @Tag("login_success"))
    public void onLoginSuccess(WeltatroUser user) {
        reload(true);
    }

    @Subscribe(tags = @Tag("node_refresh"))
    public void onRefresh(Object event) {
        reload(false);
        // After a refresh, a ShareActivity host is also told to show its upload button.
        if (getActivity() instanceof ShareActivity) {
            ((ShareActivity) getActivity()).showUploadButton();
        }
    }

    @Subscribe(tags = @Tag("share_folder"))
    public void onShareFolder(NodeModel node) {
        if (getCurrentNode().filePath.equals(File.separator)) {
            popToRootWhenReady();
        }
    }


    @Subscribe(tags = @Tag("un_share_folder"))
    public void onUnshareFolder(NodeModel node) {
        String name = getCurrentNode().filePath;
        // For example, unsharing /a while viewing /a/b sends the view back to the root.
        if (name.startsWith(node.filePath) || name.equals(File.separator)) {
            popToRootWhenReady();
        }
    }

    public final void popToRootWhenReady() {
        // When the fragment is not added, the pop is queued for onResume, and the queued action
        // also reloads the list.
        if (isAdded()) {
            popToNode(NodeModel.ROOT_NODE);
        } else {
            pendingActions.add(new PendingAction() {
                @Override
                public void action() {
                    SharedFolderFragment.this.popToNode(NodeModel.ROOT_NODE);
                    AbstractFileListFragment listFragment = getFileListFragment();
                    if (listFragment != null) {
                        listFragment.reloadList();
                    }
                }
            });
        }
    }


}
