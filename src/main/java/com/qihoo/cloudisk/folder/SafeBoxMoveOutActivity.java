/*
 * Picks a destination through SelectFolderActivity and moves a list of nodes out of the safe box
 * into it with SafeBoxManager. The list travels through TransientListCache under
 * "key.move.out.safebox.files": createIntent stores it, onCreate takes it back after the base has
 * run, and onSaveInstanceState writes it again for recreation. Confirming turns the nodes into one
 * "|"-joined string, sends a single request, and shows a loading dialog while it runs. Completion
 * shows a toast and finishes; an error shows a toast and keeps the screen open.
 */
package com.qihoo.cloudisk.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qihoo.cloudisk.R;

import app.music.ipc.TransientListCache;
import cloud.cyvizo.api.SafeBoxManager;
import app.common.dialog.ToastUtils;
import app.net.api.ServerResponseException;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.dialog.CurrentDialog;
import app.common.util.RxUtils;
import app.common.util.StringUtil2;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Func1;

public class SafeBoxMoveOutActivity extends SelectFolderActivity {

    /**
     * Stays null when the cache returns no list, in which case onCreate finishes the activity.
     */
    public ArrayList<NodeModel> selectedFiles;

    /**
     * Request code 3000 as in MoveFileToActivity, but no space type is passed.
     */
    public static void start(Activity context, NodeModel node, ArrayList<NodeModel> data) {
        Intent intent = createIntent(context, node, data);
        context.startActivityForResult(intent, 3000);
    }

    public static void startFromFragment(Fragment fragment, NodeModel model, ArrayList<NodeModel> data) {
        Intent intent = createIntent(fragment.getActivity(), model, data);
        fragment.startActivityForResult(intent, 3000);
    }

    public static Intent createIntent(Activity context, NodeModel fromFolder, ArrayList<NodeModel> data) {
        Intent intent = new Intent(context, SafeBoxMoveOutActivity.class);
        intent.putExtra("key.node.model", fromFolder);
        TransientListCache.CacheKey cacheKey = TransientListCache.store(data);
        intent.putExtra("key.move.out.safebox.files", cacheKey);
        return intent;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.safe_box_move_out_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is read from the saved state after recreation and from the launching intent
        // otherwise. A null list finishes the activity. An empty list is ignored later in
        // onConfirmSelected.
        TransientListCache.CacheKey cacheKey =
                (TransientListCache.CacheKey) getIntent().getSerializableExtra("key.move.out.safebox.files");
        if (savedInstanceState != null && savedInstanceState.containsKey("key.move.out.safebox.files")) {
            cacheKey = (TransientListCache.CacheKey) savedInstanceState.getSerializable("key.move.out.safebox.files");
        }
        // The unchecked cast relies on createIntent having stored an ArrayList of NodeModel under
        // this key.
        selectedFiles = (ArrayList<NodeModel>) TransientListCache.takeEntries(cacheKey);
        if (selectedFiles == null) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate looks for in the saved state, so the list is recovered
        // after recreation.
        saveFileList(outState, "key.move.out.safebox.files", selectedFiles);
    }

    @Override
    public void onConfirmSelected() {
        if (selectedFiles == null || selectedFiles.isEmpty() || startFolder == null || currentFolder == null) {
            return;
        }
        // Each node is mapped through RxUtils.nodeToName, toList gathers the results into one
        // list, and joinWith("|") reduces it to one string, so flatMap issues exactly one request
        // for the whole selection.
        Observable.from(selectedFiles).map(RxUtils.nodeToName()).toList().map(RxUtils.joinWith("|"))
                .flatMap(new Func1<String, Observable<NetResponse>>() {
                    @Override
                    public Observable<NetResponse> call(String toMove) {
                        return SafeBoxManager.getInstance().moveFromSafeBox(toMove, currentFolder.filePath);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        CurrentDialog.showLoading(SafeBoxMoveOutActivity.this);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        CurrentDialog.dismissCurrent();
                    }
                }).subscribe(new Observer<NetResponse>() {
            // Completion alone marks success: the success toast is shown and the activity
            // finishes.
            @Override
            public void onCompleted() {
                ToastUtils.showWithType(SafeBoxMoveOutActivity.this,
                        getResources().getString(R.string.safe_box_move_out_success),
                        4);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // The server's message is used only when the error is a ServerResponseException
                // with a non-empty message; every other case falls back to the move_failed string.
                String errMsg;
                if (e instanceof ServerResponseException) {
                    errMsg = ((ServerResponseException) e).getErrorMessage();
                    if (StringUtil2.isEmpty(errMsg)) {
                        errMsg = getString(R.string.move_failed);
                    }
                } else {
                    errMsg = getString(R.string.move_failed);
                }
                ToastUtils.showWithType(SafeBoxMoveOutActivity.this, errMsg, 2);
            }

            // Responses are not inspected here; only completion or error decides the outcome.
            @Override
            public void onNext(NetResponse netResponse) {
            }
        });
    }
}
