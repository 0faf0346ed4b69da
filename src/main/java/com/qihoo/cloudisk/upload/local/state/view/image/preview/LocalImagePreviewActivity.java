/*
 * Opens a full-screen preview of local images and returns its result to the fragment that asked
 * for it. startPreview packs the file list, the selected ids, the start index and the tab id into
 * the launch intent. onCreate rebuilds them as IntentPreviewParams, reuses or adds a
 * PreviewFragment in the content container, and hands both to a new PreviewPresenterImpl. It keeps
 * the fragment so that back presses can be offered to it.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import parcel.CloudException;
import app.fragment.BaseFragment;
import app.upload.timeline.preview.IntentPreviewParams;
import app.upload.timeline.preview.PreviewFragment;
import app.upload.timeline.preview.PreviewPresenterImpl;
import app.common.util.IntentExtras;

import java.io.IOException;

public class LocalImagePreviewActivity extends BaseActivity {

    public BaseFragment presenter;

    public static void startPreview(Fragment fragment, int tabId,
                                    LocalFile[] allFiles,
                                    int[] selectedFileIds,
                                    int initialIndex,
                                    int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), LocalImagePreviewActivity.class);
        // If the files cannot be written into the intent, the stack trace is printed and no
        // activity is started, so the caller never gets a result for requestCode.
        try {
            IntentExtras.putLocalFiles(intent, "extras.LOCAL_FILES", allFiles);
            intent.putExtra("extras.SELECTED_LOCAL_FILES", selectedFileIds);
            intent.putExtra("extras.LOCAL_FILES_INITIAL_POSITION", initialIndex);
            intent.putExtra("extras.TAB_ID", tabId);
            fragment.startActivityForResult(intent, requestCode);
        } catch (IOException | CloudException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is ignored until onCreate has stored presenter, and also while interceptBackPress()
     * returns true.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null && !presenter.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_preview);
        IntentPreviewParams params;
        // If the intent cannot be read, the activity closes before any fragment is created, and
        // presenter stays null.
        try {
            params = new IntentPreviewParams(getIntent());
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        PreviewFragment container = (PreviewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // After a recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when none is found; a new presenter is still built on every onCreate.
        if (container == null) {
            container = new PreviewFragment();
            container.setArguments(new Bundle());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, container);
            transaction.commitAllowingStateLoss();
        }
        new PreviewPresenterImpl(params, container);
        presenter = container;
    }
}
