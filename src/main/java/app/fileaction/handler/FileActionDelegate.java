/*
 * Defines how callers hand file actions and activity results to handlers and hear back through a
 * FileActionCallback.
 */
package app.fileaction.handler;

import android.content.Intent;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public interface FileActionDelegate {

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void setListener(FileActionCallback listener);

    /**
     * Returns true when the action was taken, which stops FileActionDispatcher from asking further
     * handlers.
     */
    boolean handleAction(int action, List<NodeModel> nodes, Object extra);


    interface FileActionCallback {

        void onStart(int action, List<NodeModel> nodes);

        void onSuccess(int action, List<NodeModel> nodes);

        void onFailure(int action, int errorCode, String errorMsg);

        void onCancel(int action);
    }
}
