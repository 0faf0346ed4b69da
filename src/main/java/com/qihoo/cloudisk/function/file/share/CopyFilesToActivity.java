/*
 * Lets the user pick a destination folder and copies a list of cloud nodes into it. start10 stores
 * the list in TransientListCache and passes only the returned key in the Intent. onCreate recovers
 * the list through loadArgs and closes the screen with an error toast if nothing usable arrives.
 * onSaveInstanceState saves the list again so the screen can be recreated. On confirm, each node
 * becomes an owner/path pair, the pairs are sent as JSON with the account's email and user id, and
 * the destination is the folder the parent SelectFolderActivity holds in currentFolder.
 */
package com.qihoo.cloudisk.function.file.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.folder.SelectFolderActivity;

import app.cloud.client.feature.account.AccountManager;
import app.music.ipc.TransientListCache;
import app.cloud.client.sdk.util.ConfigCodec;
import app.common.dialog.ToastUtils;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.dialog.CurrentDialog;

import java.util.ArrayList;

public class CopyFilesToActivity extends SelectFolderActivity {
    /**
     * Starts empty and is replaced by whatever loadArgs gets from the cache, which may be null.
     * onConfirmSelected only runs safely on a non-empty list.
     */
    public ArrayList<NodeModel> copyFileList = new ArrayList<>();

    /**
     * The list itself is not put in the Intent. Only the CacheKey returned by
     * TransientListCache.store is, under the same extra name that loadArgs and onSaveInstanceState
     * use.
     */
    public static void start10(Context context, ArrayList<NodeModel> copyFileList) {
        Intent intent = new Intent(context, CopyFilesToActivity.class);
        intent.putExtra("key.copyfile.type", TransientListCache.store(copyFileList));
        context.startActivity(intent);
    }

    /**
     * False when the key is missing, nothing comes back for it, or the list is empty; any
     * exception also counts as false. After recreation the key comes from the saved state.
     */
    public final boolean loadArgs(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            TransientListCache.CacheKey cacheKey = (TransientListCache.CacheKey) intent.getSerializableExtra("key.copyfile.type");
            if (savedInstanceState != null && savedInstanceState.containsKey("key.copyfile.type")) {
                cacheKey = (TransientListCache.CacheKey) savedInstanceState.getSerializable("key.copyfile.type");
            }
            // The raw cast lets any list type through here. If the cached value is not a list, the
            // cast throws and the catch below returns false.
            ArrayList entries = (ArrayList) TransientListCache.takeEntries(cacheKey);
            copyFileList = entries;
            return copyFileList != null && !copyFileList.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * super.onCreate runs first, so the folder-picker setup happens even when the arguments are
     * bad and the activity finishes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadArgs(savedInstanceState)) {
            ToastUtils.showErrorRes(this, R.string.args_error);
            finish();
        }
    }

    /**
     * Saves the list under the same key that loadArgs looks for in savedInstanceState, so a
     * recreated activity reads its list from there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFileList(outState, "key.copyfile.type", copyFileList);
    }

    @Override
    public CharSequence getTitleText() {
        return "请选择复制位置";
    }

    /**
     * A loading dialog stays up until either callback dismisses it. For example, two selected
     * files become two CopyFileItem objects and one JSON array, sent in a single copyFiles
     * request.
     */
    @Override
    public void onConfirmSelected() {
        CurrentDialog.showLoading(this);
        ArrayList<CopyFileItem> fileList = new ArrayList<>();
        for (NodeModel file : copyFileList) {
            // Each node contributes its ownerQid and its full filePath. Directories are sent the
            // same way as files.
            fileList.add(new CopyFileItem(file.ownerQid, file.filePath));
        }
        String fileJson = ConfigCodec.toJson(fileList, false);
        // The arguments after the callback are the account email, the account user id, the JSON
        // list and the destination folder's path.
        FileApiClient.getInstance().copyFiles(new ResultCallback<NetResponse>() {
            // Only on success does the activity finish, after a toast of type 4.
            @Override
            public void onSuccess(NetResponse result) {
                CurrentDialog.dismissCurrent();
                ToastUtils.showWithType(CopyFilesToActivity.this, "复制成功", 4);
                finish();
            }

            // The dialog is closed but the activity is not finished, so the folder picker stays
            // open. The false return value goes back to ResultCallback's caller.
            @Override
            public boolean onFailure(int errCode, String errMsg) {
                CurrentDialog.dismissCurrent();
                return false;
            }
        }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), fileJson, currentFolder.filePath);
    }

    /**
     * The Gson SerializedName annotations give the two JSON keys owner_qid and path. The
     * constructor's second argument, called name, is stored in path, and callers pass the node's
     * filePath.
     */
    public class CopyFileItem {
        public CopyFileItem(String ownerQid, String name) {
            this.ownerQid = ownerQid;
            this.path = name;
        }
        @SerializedName(value = "owner_qid")
        public String ownerQid;
        @SerializedName(value = "path")
        public String path;
    }
}
