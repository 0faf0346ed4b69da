/*
 * Handles the move-out action by launching the safe-box move-out screen with the root node as
 * parent and a copy of the selection. Each constructor fixes a launcher that starts that screen
 * from either an activity or a fragment. The launch and the callback's onStart both run inside the
 * VipChecker continuation, so nothing happens unless the checker invokes it. execute returns true
 * even for a null or empty list, which does nothing.
 */
package app.fileaction.handler;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.folder.SafeBoxMoveOutActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险箱导出
 */
@FileAction(action = 13)
public class MoveOutAction extends FileActionHandler {
    private final Activity activity;
    private MoveOutLauncher launcher;

    public interface MoveOutLauncher {
        void launch(NodeModel parent, ArrayList<NodeModel> items);
    }

    public MoveOutAction(final Activity activity) {
        this.activity = activity;
        launcher = new MoveOutLauncher() {

            @Override
            public void launch(NodeModel parent, ArrayList<NodeModel> items) {
                SafeBoxMoveOutActivity.start(activity, parent, items);
            }
        };
    }

    public MoveOutAction(final Fragment fragment) {
        this.activity = fragment.getActivity();
        launcher = new MoveOutLauncher() {

            @Override
            public void launch(NodeModel parent, ArrayList<NodeModel> items) {
                SafeBoxMoveOutActivity.startFromFragment(fragment, parent, items);
            }
        };
    }

    @Override
    public boolean execute(final List<NodeModel> items, Object data, final FileActionDelegate.FileActionCallback callback) {
        // 导出
        if (items != null && !items.isEmpty()) {
            VipChecker checker = new VipChecker(activity);
            checker.append(new VipExpiryStep());
            checker.start(new VoidAction() {
                @Override
                public void call() {
                    // A new ArrayList is built because launch takes an ArrayList while items may
                    // be any List, and the launched screen gets its own list rather than the
                    // caller's.
                    launcher.launch(NodeModel.ROOT_NODE, new ArrayList<>(items));
                    if (callback != null) {
                        callback.onStart(getAction(), items);
                    }
                }
            });
        }
        return true;
    }
}
