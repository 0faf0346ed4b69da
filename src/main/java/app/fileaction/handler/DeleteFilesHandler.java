/*
 * Handles action 4 by asking the user to confirm and then deleting the nodes through the store
 * chosen by mode. confirmDelete picks one of three dialogs, and the dialog's proceed button calls
 * doDelete. doDelete shows a loading dialog, sends the request and reports onStart to the
 * callback, followed by onSuccess or onFailure. Cancelling the dialog reports onCancel instead.
 */
package app.fileaction.handler;

import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.common.dialog.ToastUtils;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.sync.cache.TaskCacheFacade;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;

import java.util.List;

@FileAction(action = 4)
public class DeleteFilesHandler extends FileActionHandler {
    public Context context;
    /**
     * Selects the store from GlobalManager and, when it is 4, the safebox wording of the confirm
     * dialog.
     */
    public int mode;

    public DeleteFilesHandler(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public boolean execute(List<NodeModel> nodes, Object extra, FileActionCallback callback) {
        // A NodeModel passed as extra becomes the replaceSyncWith argument of the delete; any
        // other extra is ignored.
        if (extra instanceof NodeModel) {
            confirmDelete(nodes, (NodeModel) extra, callback);
        } else {
            confirmDelete(nodes, null, callback);
        }
        return true;

    }



    public final void confirmDelete(final List<NodeModel> nodes, final NodeModel replaceSyncWith, final FileActionCallback callback) {
        // A null or empty selection shows nothing and reports no callback, while execute still
        // returns true.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        Analytics.trackEvent(App.getInstance(), "delete.file");
        DialogInterface.OnClickListener proceedListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelete(nodes, replaceSyncWith, callback);
                dialog.dismiss();
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(getAction());
                }
            }
        };

        // Only the first node's isSync flag is checked, and it takes precedence over mode, so a
        // mixed selection that starts with a sync node gets the sync dialog.
        if (nodes.get(0).isSync == 1) {
            DialogUtils.showSyncDeleteDialog(context, proceedListener, cancelListener);
        } else if (mode == 4) {
            DialogUtils.showSafeboxDeleteDialog(context, proceedListener, cancelListener);
        } else {
            DialogUtils.showFileDeleteDialog(context, proceedListener, cancelListener);
        }
    }

    public final TaskCacheFacade getFileApi() {
        return GlobalManager.getInstance().getStoreForType(mode);
    }

    public final void doDelete(final List<NodeModel> nodes, NodeModel replaceSyncWith, final FileActionCallback callback) {
        CurrentDialog.showLoading(context);
        getFileApi().deleteFiles(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                CurrentDialog.dismissCurrent();
                ToastUtils.showWithType(context, context.getResources().getString(R.string.file_delete_success), 4);
                if (callback != null) {
                    callback.onSuccess(getAction(), nodes);
                }
            }

            @Override
            public boolean onFailure(int errorCode, String errorMsg) {
                // The loading dialog is dismissed on both outcomes.
                CurrentDialog.dismissCurrent();
                if (callback != null) {
                    callback.onFailure(getAction(), errorCode, errorMsg);
                }

                return false;
            }
        }, replaceSyncWith, nodes);
        // onStart is sent once the request has been handed to deleteFiles, not after it completes.
        if (callback != null) {
            callback.onStart(getAction(), nodes);
        }
    }


}
