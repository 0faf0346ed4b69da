/*
 * Handles action 19 by starting CopyFilesToActivity with the selected nodes once the VipChecker
 * with a VipExpiryStep runs the action.
 */
package app.fileaction.handler;

import android.content.Context;

import com.qihoo.cloudisk.function.file.share.CopyFilesToActivity;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.List;

@FileAction(action = 19)
public class CopyFilesHandler extends FileActionHandler {

    public Context context;

    public CopyFilesHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean execute(List<NodeModel> nodes, Object extra, FileActionCallback callback) {
        VipChecker checker = new VipChecker(context);
        checker.append(new VipExpiryStep());
        // The screen opens and onStart fires only when the checker calls this action, yet execute
        // returns true at once, so the dispatcher stops looking.
        checker.start(new VoidAction() {
            @Override
            public void call() {
                // start10 takes an ArrayList, so any other List type is copied into one.
                CopyFilesToActivity.start10(context, nodes instanceof ArrayList ? (ArrayList<NodeModel>) nodes : new ArrayList<>(nodes));
                if (callback != null) {
                    callback.onStart(getAction(), nodes);
                }
            }
        });
        return true;
    }
}
