/*
 * Renames the first selected node once the VipChecker continuation runs. A dialog prefilled with
 * the node's base name collects the new name and validates it, then saveFile is called on the
 * store chosen by the repository index. On success the callback gets a deep copy carrying the new
 * name, a rebuilt path and a bumped version. On failure it gets the server's code and message.
 * Canceling the dialog reports onCancel, and the soft keyboard is shown after the dialog opens and
 * hidden when it is confirmed or canceled.
 */
package app.fileaction.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import app.common.dialog.ToastUtils;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.common.util.ClickUtils;
import app.common.util.KeyboardUtils;
import app.common.util.ObjectCloner;
import app.common.util.ThreadUtils3;
import app.file.ui.FileNameHelper;
import app.file.ui.FileUtils2;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;

import java.util.Collections;
import java.util.List;

/**
 * 重命名
 */
@FileAction(action = 5)
public class RenameAction extends FileActionHandler {
    private Context context;
    private int index; // 仓库索引

    public RenameAction(Context context, int index) {
        this.context = context;
        this.index = index;
    }

    @Override
    public boolean execute(final List<NodeModel> items, Object data, final FileActionDelegate.FileActionCallback callback) {
        // 重命名
        VipChecker checker = new VipChecker(context);
        checker.append(new VipExpiryStep());
        checker.start(new VoidAction() {
            @Override
            public void call() {
                // 弹窗提示输入名称
                showRenameDialog(items, callback);
            }
        });
        // Logged as soon as execute runs, whether or not the checker invokes the continuation or
        // the user finishes the rename.
        Analytics.logEvent(App.getInstance(), "recent.rename");
        return true;
    }

    private void showRenameDialog(final List<NodeModel> items, final FileActionDelegate.FileActionCallback callback) {
        // Only the first node is renamed, and its filePath rather than fileName seeds the editor,
        // which is why the path is reduced to a base name first.
        final NodeModel node = items.get(0);
        final String name = node.filePath;
        final int resId = R.layout.file_rename_dialog;
        View renameView = LayoutInflater.from(context).inflate(resId, null);
        final EditText editText = (EditText) renameView.findViewById(R.id.et_name);
        if (!TextUtils.isEmpty(name)) {
            final String baseName = FileNameHelper.getBaseName(name);
            editText.setText(baseName);
            // Preselecting the stem means typing replaces the name but keeps the extension.
            selectBaseName(editText, baseName);
        }

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int i) {
                // Taps that ClickUtils judges too fast are ignored, so a double tap cannot send
                // saveFile twice.
                if (ClickUtils.isFastClick())
                    return;
                // Empty or illegal-character input returns after a type 3 toast without calling
                // performRename.
                String name = editText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showWithType(context, context.getString(R.string.not_null), 3);
                    return;
                }
                if (FileUtils2.hasIllegalFileNameChars(name)) {
                    ToastUtils.showWithType(context, context.getString(R.string.contain_illegal_char), 3);
                    return;
                }
                // The dialog is handed on so performRename dismisses it only after the save
                // succeeds.
                performRename(editText.getText().toString(), node, di, callback);
                KeyboardUtils.hideKeyboard(editText.getContext(), editText);
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(editText.getContext(), editText);
                if (callback != null) {
                    callback.onCancel(getAction());
                }
                dialogInterface.dismiss();
            }
        };

        DialogUtils.showCustomViewDialog(context, renameView, positiveListener, onCancelListener);
        // The keyboard is requested 150 ms after the dialog is asked to show, not in the same
        // step.
        ThreadUtils3.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editText.getContext(), editText);
            }
        }, 150L);
    }

    private void performRename(final String newName, final NodeModel node, final DialogInterface dialog, final FileActionDelegate.FileActionCallback callback) {
        CurrentDialog.showLoading(context);
        // saveFile receives the result callback first, then the original node and the new name;
        // the store is looked up by index on each rename.
        GlobalManager.getInstance().getStoreForType(index).saveFile(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse netResponse) {
                CurrentDialog.dismissCurrent();
                ToastUtils.showWithType(context, context.getString(R.string.file_rename_success), 4);
                dialog.dismiss();
                // The original node stays untouched; the copy gets newName, version plus one (3
                // becomes 4), and a path made of getParentPrefix of the old filePath followed by
                // newName.
                NodeModel copy = ObjectCloner.deepCopy(node);
                copy.fileName = newName;
                copy.version = copy.version + 1;
                copy.filePath = FileNameHelper.getParentPrefix(node.filePath) + newName;
                if (callback != null) {
                    callback.onSuccess(getAction(), Collections.singletonList(copy));
                }
            }

            @Override
            public boolean onFailure(int code, String message) {
                CurrentDialog.dismissCurrent();
                // Failure shows the server's message as a type 2 toast, reports the code and
                // message, and returns true from onFailure.
                ToastUtils.showWithType(context, message, 2);
                if (callback != null) {
                    callback.onFailure(getAction(), code, message);
                }
                return true;
            }

        }, node, newName);
        // onStart runs only after saveFile has been called, so if saveFile delivered its result
        // synchronously, onSuccess or onFailure would reach the callback before onStart.
        if (callback != null) {
            callback.onStart(getAction(), Collections.singletonList(node));
        }
    }

    private void selectBaseName(final EditText editText, final String baseName) {
        try {
            if (editText != null && !TextUtils.isEmpty(baseName)) {
                // The selection ends before the last dot: for report.v2.pdf, lastIndexOf gives 9
                // and selects report.v2. With no dot the whole name is selected, and a leading dot
                // such as .bashrc gives 0, an empty selection.
                int endIndex = baseName.lastIndexOf(".");
                if (endIndex >= 0) {
                    Selection.setSelection(editText.getText(), 0, endIndex);
                } else {
                    Selection.setSelection(editText.getText(), 0, baseName.length());
                }
            }
        } catch (Exception e) {
            // Selection errors are only printed, and the dialog still opens.
            e.printStackTrace();
        }
    }
}
