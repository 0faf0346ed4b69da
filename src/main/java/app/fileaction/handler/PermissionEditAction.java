/*
 * Opens the permission editor for the first selected node once the VipChecker continuation runs.
 * The constructor picks a launcher that starts the editor from either an activity or a fragment,
 * always passing false as the third argument. The editor's result returns through
 * onActivityResult, which turns request code 360 into the callback's onCancel or onSuccess.
 * execute returns true even when the list is null or empty, and in that case nothing is launched.
 */
package app.fileaction.handler;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.permission.PermissionEditActivity;

import java.util.List;

/**
 * 权限编辑
 */
@FileAction(action = 3)
public class PermissionEditAction extends FileActionHandler {
    private PermissionLauncher launcher;
    private final Activity activity;

    public interface PermissionLauncher {
        void launch(NodeModel item);
    }

    public PermissionEditAction(final Activity activity) {
        this.activity = activity;
        launcher = new PermissionLauncher() {

            @Override
            public void launch(NodeModel item) {
                PermissionEditActivity.start(activity, item, false);
            }
        };
    }

    public PermissionEditAction(final Fragment fragment) {
        this.activity = fragment.getActivity();
        launcher = new PermissionLauncher() {

            @Override
            public void launch(NodeModel item) {
                PermissionEditActivity.startFromFragment(fragment, item, false);
            }
        };
    }

    @Override
    public boolean matchesAction(int action) {
        return super.matchesAction(action);
    }

    @Override
    public boolean execute(final List<NodeModel> items, Object data, final FileActionDelegate.FileActionCallback callback) {
        // 权限编辑
        if (items != null && !items.isEmpty()) {
            VipChecker checker = new VipChecker(activity);
            checker.append(new VipExpiryStep());
            checker.start(new VoidAction() {
                @Override
                public void call() {
                    // Only the first node is edited even when several are selected, but onStart
                    // still reports the whole list.
                    launcher.launch(items.get(0));
                    if (callback != null) {
                        callback.onStart(getAction(), items);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, FileActionDelegate.FileActionCallback callback) {
        // Request code 360 is always claimed by returning true, yet a result code other than
        // canceled or OK fires no callback. Any other request code returns false and is left
        // unhandled here.
        if (requestCode == 360) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onCancel(getAction());
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    // Success carries null instead of a node list, so the receiver learns only
                    // that the edit finished.
                    callback.onSuccess(getAction(), null);
                }
            }
            return true;
        }
        return false;
    }
}
