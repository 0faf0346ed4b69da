/*
 * Opens a folder listing from a search result inside a SimpleFileFragment, built from either a
 * NodeModel or a path passed as intent extras. An upload button floats over the window. start28
 * checks that a node or a path is given and packs the extras, then starts the screen for a result
 * only when requestCode is at least 0 and the context is an Activity. onCreate rebuilds the
 * fragment from those extras. A TAG_CHECK_STATE_CHANGE bus event shrinks and disables the button
 * while items are checked. finish reports 29 or 28, depending on whether the fragment performed an
 * action.
 */
package com.qihoo.cloudisk.function.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.downloadaware.DownloadAwareActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.search.result.SimpleFileFragment;
import app.media.UploadEntryDialog;
import app.common.util.Preconditions;

public class SearchJump2FolderActivity extends DownloadAwareActivity {
    public SimpleFileFragment listFragment;
    public View uploadButton;

    /**
     * startForShare passes -1, so it always uses startActivity. A non-Activity context also falls
     * back to startActivity whatever the request code.
     */
    public static void start28(Context context, String title, NodeModel node, String nodePath,
                               boolean isFromShare, boolean isLastPathInclusive, int requestCode) {
        // onCreate enforces the same rule again, throwing if neither extra is usable.
        Preconditions.checkArgument(node != null || !TextUtils.isEmpty(nodePath),
                "At least one of rootNode and nodePath must not be null or empty");

        Intent intent = new Intent(context, SearchJump2FolderActivity.class);
        intent.putExtra("EXTRA_NODE", node);
        intent.putExtra("EXTRA_NODE_PATH", nodePath);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_IS_FROM_SHARE", isFromShare);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_IS_LAST_PATH_INCLUSIVE", isLastPathInclusive);
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startForShare(Context context, NodeModel rootNode) {
        // Passes a null path, isFromShare false, an inclusive last path and no request code.
        start28(context, "分享转存", rootNode, null, false,
                true, -1);
    }

    public static void startWithOptions(Context context, String title, NodeModel node, boolean isFromShare, boolean isLastPathInclusive, int requestCode) {
        start28(context, title, node, null, isFromShare, isLastPathInclusive,
                requestCode);
    }

    private void enableUploadButton() {
        uploadButton.setEnabled(true);
    }

    private void disableUploadButton() {
        uploadButton.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void onUploadClick(View v) {
        new UploadEntryDialog((Activity) v.getContext(), listFragment.getSpaceType(), listFragment.getCurrentNode()).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_jump_file_list_activity);
        NodeModel rootNode = (NodeModel) getIntent().getSerializableExtra("EXTRA_NODE");
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        String nodePath = getIntent().getStringExtra("EXTRA_NODE_PATH");

        boolean isFromShare = getIntent().getBooleanExtra("EXTRA_IS_FROM_SHARE", false);
        // The default of true matches what startForShare passes.
        boolean isLastPathInclusive = getIntent().getBooleanExtra("EXTRA_IS_LAST_PATH_INCLUSIVE", true);

        // When both are present, the node wins over the path.
        if (rootNode != null) {
            listFragment = SimpleFileFragment.newInstanceWithNode(title, rootNode, isFromShare, isLastPathInclusive);
        } else if (!TextUtils.isEmpty(nodePath)) {
            listFragment = SimpleFileFragment.newInstanceWithPath(title, nodePath, isFromShare, isLastPathInclusive);
        } else {
            throw new IllegalArgumentException(
                    "At least one of rootNode and nodePath must not be null or empty");
        }


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, listFragment, "Search");
        fragmentTransaction.addToBackStack(SimpleFileFragment.class.getName());
        fragmentTransaction.commit();

        // The button layout is full width, pinned to the bottom and added to the decor view, so it
        // floats above the fragment content instead of sitting inside the content layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        View root = View.inflate(this, R.layout.layout_upload_button, null);
        ((ViewGroup) getWindow().getDecorView()).addView(root, params);
        uploadButton = root.findViewById(R.id.btnUpload);
        uploadButton.setOnClickListener(this::onUploadClick);
    }

    @Override
    public void finish() {
        // listFragment is null only when onCreate did not build it; then no result code is set.
        // Otherwise the result is 29 if the fragment performed an action and 28 if not.
        if(listFragment != null) {
            setResult(listFragment.isActionPerformed()? 29:28);
        }
        super.finish();
    }

    @Subscribe(tags = {
            @Tag("TAG_CHECK_STATE_CHANGE")
    })
    public void onNodeChecked(Boolean hasCheckedItem) {
        // The event carries whether any item is checked: true hides the button and false shows it.
        if (hasCheckedItem) {
            hideUploadButton();
        } else {
            showUploadButton();
        }
    }

    public final void hideUploadButton() {
        // The button is disabled only after it has shrunk. showUploadButton enables it only after
        // it has grown back, so it stays disabled while reappearing.
        uploadButton.animate()
                .scaleX(0f)
                .scaleY(0f)
                .withEndAction(this::disableUploadButton)
                .start();
    }

    public void showUploadButton() {
        uploadButton.animate()
                .scaleX(1f)
                .scaleY(1f)
                .withEndAction(this::enableUploadButton)
                .start();
    }

}
