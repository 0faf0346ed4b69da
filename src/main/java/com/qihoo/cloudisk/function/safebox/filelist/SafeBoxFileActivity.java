/*
 * Hosts the safe box file list fragment and adds a floating upload button on top of it. The button
 * opens an upload dialog for the fragment's current node and space type. An RxBus event tagged
 * TAG_CHECK_STATE_CHANGE hides the button while nodes are checked and brings it back otherwise,
 * using scale animations whose end actions toggle whether it is enabled. Results for the four
 * listed request codes reload the inner file list, and a new intent posts a node_refresh event on
 * RxBus.
 */
package com.qihoo.cloudisk.function.safebox.filelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.file.ui.AbstractFileListFragment;
import app.media.UploadEntryDialog;
import app.safebox.ui.SafeBoxFragment;

/**
 * 保险箱文件列表的Activity
 */
public class SafeBoxFileActivity extends BaseActivity {

    public SafeBoxFragment fragment;
    public View uploadButton;

    public static void start(Activity fragment) {
        Intent intent = new Intent(fragment, SafeBoxFileActivity.class);
        // CLEAR_TOP removes activities stacked above an existing instance in the task, so
        // returning here lands on the list instead of adding another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }

    public static void startUpload(SafeBoxFileActivity activity) {
        activity.upload();
    }

    /**
     * Runs as the end action of hideUploadButton, so the button is disabled only once it has
     * shrunk to zero scale.
     */
    private void disableUploadButton() {
        uploadButton.setEnabled(false);
    }

    /**
     * Runs as the end action of showUploadButton, so taps are accepted only after the button has
     * grown back to full size.
     */
    private void enableUploadButton() {
        uploadButton.setEnabled(true);
    }

    public void showUploadButton() {
        uploadButton.animate()
                .scaleX(1.0F)
                .scaleY(1.0F)
                .withEndAction(this::enableUploadButton)
                .start();
    }

    public final void upload() {
        // The upload target is whatever node the fragment is showing at the moment of the tap.
        NodeModel model = fragment.getCurrentNode();
        UploadEntryDialog dialog = new UploadEntryDialog(this, fragment.getSpaceType(), model);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of these four request codes means the list may be stale; the reload is skipped when
        // the fragment has no list fragment yet.
        if (requestCode == 360
                || requestCode == 1000
                || requestCode == 2000
                || requestCode == 3000) {
            AbstractFileListFragment listFragment = fragment.getFileListFragment();
            if (listFragment != null) {
                listFragment.reloadList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while fragment is null or interceptBackPress() returns true.
        if (fragment != null && !fragment.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so this lookup
        // keeps a second copy from being added.
        fragment = (SafeBoxFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new SafeBoxFragment();
            Bundle args = new Bundle();
            args.putBoolean("extras.isDisplayLocationBarUnderRoot",
                    true);
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // The button layout is added to the decor view with bottom gravity, so it floats above the
        // fragment placed in the content view rather than inside it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        View root = View.inflate(this, R.layout.layout_upload_button, null);
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        viewGroup.addView(root, params);
        uploadButton = root.findViewById(R.id.btnUpload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeBoxFileActivity.startUpload(SafeBoxFileActivity.this);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Posts a refresh event on RxBus, with an empty object as payload, for subscribers of
        // node_refresh.
        RxBus.get().post("node_refresh", new Object());
    }

    public final void hideUploadButton() {
        uploadButton.animate()
                .scaleX(0.0F)
                .scaleY(0.0F)
                .withEndAction(this::disableUploadButton)
                .start();
    }

    @Subscribe(tags = { @Tag("TAG_CHECK_STATE_CHANGE") })
    public void onNodeChecked(Boolean b) {
        if (b) {
            hideUploadButton();
        } else {
            showUploadButton();
        }
    }
}
