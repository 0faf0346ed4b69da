/*
 * Shows a folder-name dialog and asks the store for the current space type to create a folder
 * under a parent node. The space type and parent travel in the extras "type" and "key.node.model"
 * and are saved under the same keys, so restoreState can read either source through readArguments.
 * Confirming validates the name, shows a loading indicator and calls the store. A failure writes
 * into the dialog's error line; a success returns the new node with result code 1000 and posts a
 * "node_refresh" event. Dismissing the dialog finishes the activity.
 */
package com.qihoo.cloudisk.folder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.permission.PermissionEditActivity;

import app.file.ui.FileUtils2;
import app.sync.cache.TaskCacheFacade;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.DialogUtils;
import app.common.util.Analytics;
import app.common.util.ClickUtils;
import app.common.util.ThreadUtils3;

import java.io.File;

public class CreateFolderActivity extends BaseActivity {

    /**
     * Both views are looked up in the dialog's layout right after it is built in onCreate, so they
     * are null before that point.
     */
    public EditText nameEdit;
    public TextView errorText;
    public CustomDialog dialog;

    /**
     * Parent for the new folder; readArguments replaces a missing value with NodeModel.ROOT_NODE,
     * so later code reads its fields without null checks.
     */
    public NodeModel node;
    /**
     * Picks the store in getFolderService and the dialog title; readArguments falls back to 1 when
     * the key is absent.
     */
    public int spaceType;

    public static void start(Activity context, int spaceType, NodeModel node, int requestCode) {
        Intent intent = createIntent(context, spaceType, node);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, int spaceType, NodeModel model, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), spaceType, model);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * These keys must match the ones readArguments reads and onSaveInstanceState writes.
     */
    public static Intent createIntent(Activity context, int spaceType, NodeModel node) {
        Intent intent = new Intent(context, CreateFolderActivity.class);
        intent.putExtra("type", spaceType);
        intent.putExtra("key.node.model", node);
        return intent;
    }

    /**
     * A saved bundle takes priority over the launching intent, so values written by
     * onSaveInstanceState survive recreation.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            readIntent();
        }
    }

    public final void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        spaceType = bundle.getInt("type", 1);
        node = (NodeModel) bundle.getSerializable("key.node.model");
        if (node == null) {
            node = NodeModel.ROOT_NODE;
        }
    }

    public final void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            readArguments(intent.getExtras());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the title check below, which dereferences node.
        restoreState(savedInstanceState);
        String title = getString(R.string.create_folder);
        if (node.isShare() || spaceType == 2) {
            title = getString(R.string.create_share_folder);
        }
        dialog = DialogUtils.createRenameDialog(this, title, "", title, "确定"
                , "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignoring rapid repeat taps keeps a second create request from being sent while
                // the first is pending.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                String folder = nameEdit.getText().toString();
                // Both checks only write to the error line and return, so nothing reaches the
                // store for an empty name or one with illegal characters.
                if (TextUtils.isEmpty(folder)) {
                    errorText.setText(getResources().getString(R.string.not_null));
                    return;
                }
                if (FileUtils2.hasIllegalFileNameChars(folder)) {
                    errorText.setText(getResources().getString(R.string.contain_illegal_char));
                    return;
                }
                createFolder(node, folder);
                // Logged right after the asynchronous request starts, so it counts submissions,
                // not successful creations.
                Analytics.onEvent(App.getInstance(), "create.folder");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        nameEdit = dialog.findViewById(R.id.et_name);
        errorText = dialog.findViewById(R.id.tv_error_message);
        dialog.show();
        // Every path that dismisses the dialog, including the cancel button, ends the activity
        // through this listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        showKeyboard();
    }

    public void createFolder(NodeModel parent, String name) {
        CurrentDialog.showLoading(this);
        submitFolder(parent, name);
    }

    /**
     * The store gets the callback first, then parent and name; the node passed to onSuccess
     * becomes the activity result.
     */
    public final void submitFolder(NodeModel parent, String name) {
        getFolderService().fetchDetail(new ResultCallback<NodeModel>() {
            @Override
            public boolean onFailure(int code, String message) {
                return showError(code, message);
            }

            @Override
            public void onSuccess(NodeModel fetchedData) {
                finishWithResult(fetchedData);
            }
        }, parent, name);
    }

    /**
     * The true return value goes back to the store's failure callback. With an empty message and
     * code 500, the line shows the fixed prefix, a space and 500.
     */
    public final boolean showError(int errorCode, String errorMessage) {
        CurrentDialog.dismissCurrent();
        if (!TextUtils.isEmpty(errorMessage)) {
            errorText.setText(errorMessage);
        } else {
            errorText.setText("未知错误" + ' ' + errorCode);
        }
        return true;
    }

    /**
     * The result is set before any branch, so it is in place whether the dialog closes now or
     * after the permission screen. For space type 2 with node.filePath equal to File.separator,
     * the dialog stays open and PermissionEditActivity opens; onActivityResult then closes it.
     */
    public final void finishWithResult(NodeModel folder) {
        CurrentDialog.dismissCurrent();
        Intent data = new Intent();
        data.putExtra("key.node.model", folder);
        setResult(1000, data);
        // 共享空间根目录：打开权限编辑
        if (spaceType == 2 && File.separator.equals(node.filePath)) {
            PermissionEditActivity.start(this, folder, true);
        } else {
            dialog.dismiss();
        }
        // The success toast appears 300 ms later through a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(() -> showCreateSuccess(), 300);

        RxBus.get().post("node_refresh", new Object());
    }

    private void showCreateSuccess() {
        ToastUtils.showWarningText(this, getResources().getString(R.string.file_create_folder_success));
    }

    public final void showKeyboard() {
        // Runs 200 ms after onCreate, giving the dialog shown just before time to attach nameEdit
        // before the keyboard is requested.
        ThreadUtils3.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Each space type maps to its own store; submitFolder sends the create request through it.
     */
    public TaskCacheFacade getFolderService() {
        return GlobalManager.getInstance().getStoreForType(spaceType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", spaceType);
        outState.putSerializable("key.node.model", node);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission-screen case from finishWithResult with request code 360 is handled.
        // A cancelled result replaces the earlier data with null while keeping code 1000; either
        // way the dialog is dismissed, which finishes the activity.
        if (spaceType == 2 && File.separator.equals(node.filePath)
                && requestCode == 360) {
            if (resultCode == Activity.RESULT_CANCELED) { // 权限编辑被取消
                setResult(1000, null);
            }
            dialog.dismiss();
        }
    }
}
