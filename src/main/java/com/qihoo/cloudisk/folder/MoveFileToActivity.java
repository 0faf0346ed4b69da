/*
 * Lets the user pick a destination through the SelectFolderActivity base and moves a list of nodes
 * there. createIntent stores the list in TransientListCache and passes only the returned key under
 * "key.move.files"; readArguments exchanges the key for the list, and onSaveInstanceState writes
 * it back for recreation. On confirm, the share flags of the moved nodes and of the target decide
 * whether to move at once or ask first in a confirmation dialog. The move goes through the base's
 * data source and ends with finish, a "move_file" event and a delayed toast. removeInvalidNodes
 * hides the nodes being moved from the listing.
 */
package com.qihoo.cloudisk.folder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;

import app.music.ipc.TransientListCache;
import app.common.dialog.MediaFiles;
import app.common.dialog.ToastUtils;
import app.net.api.ResultCallback;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveFileToActivity extends SelectFolderActivity {

    /**
     * Stays null when no cache key arrives; onCreate then shows a toast and finishes.
     */
    public ArrayList<NodeModel> selectedFiles;

    /**
     * Both start methods use request code 3000. The space type goes under "key.space.type", not
     * the "type" key CreateFolderActivity uses.
     */
    public static void start(Activity context, int spaceType, NodeModel node, ArrayList<NodeModel> data) {
        Intent intent = createIntent(context, spaceType, node, data);
        context.startActivityForResult(intent, 3000);
    }

    public static void startFromFragment(Fragment fragment, int spaceType, NodeModel model, ArrayList<NodeModel> data) {
        Intent intent = createIntent(fragment.getActivity(), spaceType, model, data);
        fragment.startActivityForResult(intent, 3000);
    }

    public static Intent createIntent(Activity context, int spaceType, NodeModel fromFolder, ArrayList<NodeModel> data) {
        Intent intent = new Intent(context, MoveFileToActivity.class);
        intent.putExtra("key.space.type", spaceType);
        intent.putExtra("key.node.model", fromFolder);
        TransientListCache.CacheKey cacheKey = TransientListCache.store(data);
        intent.putExtra("key.move.files", cacheKey);
        return intent;
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // The base reads its own arguments first; the list is then fetched by its cache key
        // through an unchecked cast.
        super.readArguments(bundle);
        TransientListCache.CacheKey key = (TransientListCache.CacheKey) bundle.getSerializable("key.move.files");
        if (key != null) {
            this.selectedFiles = (ArrayList) TransientListCache.takeEntries(key);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // readArguments takes the list again after recreation.
        saveFileList(outState, "key.move.files", selectedFiles);
    }

    @Override
    public CharSequence getTitleText() {
        return "请选择移动位置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty list gives nothing to move, so the user is told and the screen
        // closes.
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            ToastUtils.showWithType(this, "未发现要移动的文件或文件夹", 3);
            finish();
        }
    }

    @Override
    public void onConfirmSelected() {
        if (selectedFiles == null || selectedFiles.isEmpty() || startFolder == null || currentFolder == null) {
            return;
        }
        // Only the first selected node's parent path is compared with the target; when they are
        // equal, a toast is shown and nothing moves.
        String parentOfMovedFiles = MediaFiles.getParentPath(selectedFiles.get(0).filePath);
        if (currentFolder.filePath.equals(parentOfMovedFiles)) {
            ToastUtils.showRes(this, R.string.file_choose_diff_path, 3);
            return;
        }
        // Any shared node sets hasToMoveDirs and any other node sets hasToMoveFiles; the loop
        // stops early once both are set.
        boolean hasToMoveFiles = false;
        boolean hasToMoveDirs = false;
        for (NodeModel elem : selectedFiles) {
            if (elem.isShare()) {
                hasToMoveDirs = true;
            } else {
                hasToMoveFiles = true;
            }
            if (hasToMoveFiles && hasToMoveDirs) {
                break;
            }
        }
        //packing dialog content
        String message = null, hint = null;
        // Outcomes: no shared nodes and an unshared target move at once; no shared nodes and a
        // shared target ask with the to-shared message; any shared node with a shared target asks
        // with a message plus hint; any shared node with an unshared target asks with the
        // to-unshared message. A mixed selection takes the shared-node branch.
        if (!hasToMoveDirs) {
            if (hasToMoveFiles) {
                if (currentFolder.isShare()) { //目标是分享目录
                    message = getString(R.string.move_tip_to_shared);
                } else {
                    doMove();
                }
            }
        } else {
            if (currentFolder.isShare()) {
                message = getString(R.string.move_tip_all_share);
                hint = getString(R.string.move_tip_small_all_share);
            } else {
                message = getString(R.string.move_tip_to_unshared);
            }
        }
        if (message != null) {
            // The first listener does nothing and the second starts the move, so the move runs
            // only if the user confirms.
            DialogUtils.createDeleteConfirmDialog(this, message, hint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //这里什么都不做
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startMove(MoveFileToActivity.this);
                }
            });
        }
    }

    public static void startMove(MoveFileToActivity activity) {
        activity.doMove();
    }

    /**
     * The callback gets the selected list and the chosen target. A failure shows the server
     * message, or a fixed fallback when it is empty, and returns true while leaving the screen
     * open. A success finishes, posts "move_file" and shows the success toast 350 ms later.
     */
    public final void doMove() {
        CurrentDialog.showLoading(this);
        getDataSource().removeNodes(new ResultCallback<NodeModel>() {
            @Override
            public boolean onFailure(int code, String errorMessage) {
                CurrentDialog.dismissCurrent();
                if (TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showErrorText(MoveFileToActivity.this, "移动文件失败，请稍后重试");
                } else {
                    ToastUtils.showErrorText(MoveFileToActivity.this, errorMessage);
                }
                return true;
            }

            @Override
            public void onSuccess(NodeModel fetchedData) {
                CurrentDialog.dismissCurrent();
                finish();
                RxBus.get().post("move_file", new Object());
                new Handler().postDelayed(() -> showMoveSuccess(), 350);
            }


            private void showMoveSuccess() {
                ToastUtils.showWarningText(MoveFileToActivity.this, getResources().getString(R.string.file_move_success));
            }
        }, selectedFiles, currentFolder);
    }

    @Override
    public void removeInvalidNodes(List<NodeModel> data) {
        super.removeInvalidNodes(data);
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            Iterator<NodeModel> iter = data.iterator();
            while (iter.hasNext()) {
                NodeModel elem = iter.next();
                if (elem != null) {
                    for (NodeModel deleted : selectedFiles) {
                        if (TextUtils.equals(elem.filePath, deleted.filePath)) {
                            iter.remove();
                        }
                    }
                } else {
                    iter.remove();
                }
            }
        }
    }
}
