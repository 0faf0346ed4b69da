/*
 * Lets the user pick a cloud folder as the upload destination and hands it back to the caller.
 * Both launchers pass the space type and starting node under the same extra keys and use request
 * code 3000. On confirm, the chosen folder comes back under "key.node.model" with result code
 * 3000.
 */
package com.qihoo.cloudisk.upload;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qihoo.cloudisk.folder.SelectFolderActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public class SelectUploadPathActivity extends SelectFolderActivity {

    public static void start(Activity activity, int spaceType, NodeModel selectedModel) {
        Intent intent = new Intent(activity, SelectUploadPathActivity.class);
        intent.putExtra("key.space.type", spaceType);
        intent.putExtra("key.node.model", selectedModel);
        activity.startActivityForResult(intent, 3000);
    }

    public static void startFromFragment(Fragment fragment, int spaceType, NodeModel selectedModel) {
        Intent intent = new Intent(fragment.getActivity(), SelectUploadPathActivity.class);
        intent.putExtra("key.space.type", spaceType);
        intent.putExtra("key.node.model", selectedModel);
        fragment.startActivityForResult(intent, 3000);
    }

    @Override
    public void onConfirmSelected() {
        Intent data = new Intent();
        // If the user confirmed without navigating, the starting folder is returned instead of
        // null.
        if (currentFolder == null) {
            currentFolder = startFolder;
        }
        data.putExtra("key.node.model", currentFolder);
        setResult(3000, data);
        finish();
    }

    @Override
    public CharSequence getTitleText() {
        return "请选择上传位置";
    }
}
