/*
 * Shares the selected nodes once the VipChecker continuation runs. A single node that is at most
 * 10 MiB, not a directory and not fileCategory 3 goes to the share dialog, together with a
 * TaskFileChecker for the current session. Every other case goes to the file-link share, including
 * any multi-node selection. The callback's onStart fires after either path is taken, and execute
 * returns true even for a null or empty list.
 */
package app.fileaction.handler;

import android.content.Context;

import androidx.fragment.app.Fragment;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.file.ui.FileListFragment;
import app.manager.GlobalManager;
import app.share.dialog.ShareHelper;
import app.sync.cache.TaskFileChecker;

import java.util.List;

/**
 * 生成链接
 */
@FileAction(action = 20)
public class OpenFileAction extends FileActionHandler {

    private Context context;
    /**
     * Passed unchanged to ShareHelper.showShareDialog; only the single small-file path uses it.
     */
    private int index;
    private Fragment fragment;

    public OpenFileAction(Context context, int index) {
        this.context = context;
        this.index = index;
    }

    public OpenFileAction(Fragment fragment, int index) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public boolean execute(final List<NodeModel> items, Object data, final FileActionDelegate.FileActionCallback callback) {
        // 生成链接
        if (items != null && !items.isEmpty()) {
            VipChecker checker = new VipChecker(context);
            checker.append(new VipExpiryStep());
            checker.start(new VoidAction() {
                @Override
                public void call() {
                    // ShareHelper gets the fragment only when it is a FileListFragment; the
                    // Context constructor leaves fragment null, so listFragment is null in that
                    // case.
                    FileListFragment listFragment = (fragment != null && fragment instanceof FileListFragment)
                            ? (FileListFragment) fragment : null;
                    if (items.size() == 1) { //分享单个文件
                        NodeModel item = items.get(0);
                        long size = item.countSize;
                        boolean isMedia = item.fileCategory == 3;
                        // 不超过 10M 的非媒体文件
                        if (size <= (1024 * 1024 * 10) && !isMedia && !item.isDir()) {
                            TaskFileChecker fileChecker = new TaskFileChecker(GlobalManager.getSession());
                            ShareHelper.showShareDialog(context, listFragment, index, fileChecker, item);
                        } else {
                            ShareHelper.shareFileLink(context, listFragment, items);
                        }
                    } else {
                        ShareHelper.shareFileLink(context, listFragment, items);
                    }
                    if (callback != null) {
                        callback.onStart(getAction(), items);
                    }
                }
            });
        }
        return true;
    }
}
