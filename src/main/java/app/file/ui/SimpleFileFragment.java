/*
 * Shows one file list tree on top of BaseFileFragment; it opens at the root when its view is first
 * created and reloads the list on request or when an activity result with request code 1000 comes
 * back.
 */
package app.file.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public abstract class SimpleFileFragment extends BaseFileFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1000 == requestCode) {
            FileListFragment fileListFragment = getFileListFragment();
            if (fileListFragment != null) {
                fileListFragment.reloadList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // A view can have only one parent, so the kept view is removed from its old container
            // before it is returned again.
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.file_simple_fragment, container, false);
        // This runs only on first creation, so the open folders survive the view being recreated.
        setupViews();
        pushNode(NodeModel.ROOT_NODE);
        return rootView;
    }

    public void reload(boolean clearPanel) {
        runWhenVisible(new Runnable() {
            @Override
            public void run() {
                // A true clearPanel returns the view to the root before the list reloads.
                if (clearPanel) {
                    SimpleFileFragment.this.popToNode(NodeModel.ROOT_NODE);
                }
                FileListFragment listFragment = getFileListFragment();
                if (listFragment != null) {
                    listFragment.reloadList();
                }
            }
        });
    }

}
