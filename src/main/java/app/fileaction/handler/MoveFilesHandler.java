/*
 * Handles action 6 by launching the move destination picker at the root node once the VipChecker
 * with a VipExpiryStep runs the action. It treats the picker's result as success. Each constructor
 * sets a MoveLauncher that starts the picker from the fragment or activity it was given.
 */
package app.fileaction.handler;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.folder.MoveFileToActivity;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;

import java.util.ArrayList;
import java.util.List;

@FileAction(action = 6)
public class MoveFilesHandler extends FileActionHandler {

    /**
     * Lets the two constructors differ only in how the picker screen is started.
     */
    public interface MoveLauncher {
        void launch(int requestCode, NodeModel parent, ArrayList<NodeModel> nodes);
    }

    public final Activity activity;
    public MoveLauncher picker;
    public int fileType;


    public MoveFilesHandler(Fragment fragment, int fileType) {
        this.fileType = fileType;
        // The activity is taken from the fragment now, so the fragment must be attached; it is
        // used for the VIP check.
        this.activity = fragment.getActivity();
        this.picker = new MoveLauncher() {
            @Override
            public void launch(int requestCode, NodeModel parent, ArrayList<NodeModel> nodes) {
                MoveFileToActivity.startFromFragment(fragment, requestCode, parent, nodes);
            }
        };
    }

    public MoveFilesHandler(final Activity activity, final int fileType) {
        this.activity = activity;
        this.fileType = fileType;
        this.picker = new MoveLauncher() {
            @Override
            public void launch(int requestCode, NodeModel parent, ArrayList<NodeModel> nodes) {
                MoveFileToActivity.start(activity, requestCode, parent, nodes);
            }
        };
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, FileActionCallback callback) {
        // Request code 3000 is claimed and reported as success with a null node list, since the
        // moved nodes are not read from data.
        if (requestCode == 3000) {
            if (callback != null) {
                callback.onSuccess(getAction(), null);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean execute(final List<NodeModel> nodes, Object extra, final FileActionCallback callback) {
        // A null or empty selection is consumed without opening anything or calling back.
        if (nodes == null || nodes.isEmpty()) {
            return true;
        }
        VipChecker checker = new VipChecker(activity);
        checker.append(new VipExpiryStep());
        checker.start(new VoidAction() {
            @Override
            public void call() {
                // The picker gets a copy of the selection, so later changes to nodes do not reach
                // it.
                picker.launch(fileType, NodeModel.ROOT_NODE, new ArrayList<>(nodes));
                Analytics.trackEvent(App.getInstance(), "recent.move");
                if (callback != null) {
                    callback.onStart(getAction(), nodes);
                }
            }
        });
        return true;
    }


}
