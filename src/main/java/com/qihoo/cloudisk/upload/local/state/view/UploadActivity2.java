/*
 * Hosts the local upload screen. It reads the space type, target node and category from the intent
 * extras, puts a fragment for that category in the content area, and wires a presenter to it.
 * Category 1 uses an album fragment with a LocalUploadPresenter. Category 2 uses a tabbed fragment
 * with a LocalFilePresenter over a document source. Any other category fails in onCreate, so
 * callers must go through start with 1 or 2.
 */
package com.qihoo.cloudisk.upload.local.state.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Preconditions;
import app.localfile.list.DocumentUploadSource;
import app.localfile.list.LocalFilePresenter;
import app.upload.local.LocalAlbumFragment;
import app.upload.local.LocalAlbumPresenter;
import app.upload.local.LocalFileTagProvider;
import app.upload.local.LocalUploadPresenter;
import app.upload.tabs.TabbedUploadFragment;

public class UploadActivity2 extends BaseActivity {

    /**
     * Each value is stored under the key that onCreate reads back, so the extra names here and
     * there must stay in step.
     */
    public static void start(Context context, int spaceType, NodeModel node, int category) {
        Intent intent = new Intent(context, UploadActivity2.class);
        intent.putExtra("extra.spaceType", spaceType);
        intent.putExtra("extra.nodeModel", node);
        intent.putExtra("extra.category", category);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload2);
        // A missing space type defaults to 1, the same value passed on into the fragment arguments
        // and the presenter.
        int spaceType = getIntent().getIntExtra("extra.spaceType", 1);
        NodeModel node = (NodeModel) getIntent().getSerializableExtra("extra.nodeModel");
        // -1 stands for a missing extra, and the check that follows rejects it before any fragment
        // is built.
        int category = getIntent().getIntExtra("extra.category", -1);
        Preconditions.checkArgument(category != -1);
        // With no node supplied, the upload targets the root node.
        if (node == null) {
            node = NodeModel.ROOT_NODE;
        }
        // Category 1 uploads pictures, category 2 uploads documents.
        if (category == 1) {
            // After recreation the fragment manager may already hold a restored fragment here;
            // reusing it avoids stacking a second copy over the first.
            LocalAlbumFragment localAlbumFragment = (LocalAlbumFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (localAlbumFragment == null) {
                localAlbumFragment = new LocalAlbumFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("extra.spaceType", spaceType);
                arguments.putInt("extra.titleResId", R.string.upload_title_pic);
                localAlbumFragment.setArguments(arguments);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, localAlbumFragment);
                // commitAllowingStateLoss does not throw if the activity's state has already been
                // saved.
                transaction.commitAllowingStateLoss();
            }
            // The presenter is rebuilt on every onCreate, including after recreation, and is
            // attached to whichever fragment, new or restored, is in place.
            LocalAlbumPresenter localAlbumPresenter = new LocalAlbumPresenter(getApplicationContext(), node, spaceType);
            // The constructed presenter is not kept in any field of this activity.
            new LocalUploadPresenter(localAlbumFragment, localAlbumPresenter, new LocalFileTagProvider());
            return;
        }
        if (category == 2) {
            TabbedUploadFragment tabbedUploadFragment = (TabbedUploadFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (tabbedUploadFragment == null) {
                tabbedUploadFragment = new TabbedUploadFragment<>();
                Bundle arguments = new Bundle();
                arguments.putInt("extra.spaceType", spaceType);
                arguments.putInt("extra.titleResId", R.string.upload_title_doc);
                tabbedUploadFragment.setArguments(arguments);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, tabbedUploadFragment);
                transaction.commitAllowingStateLoss();
            }
            DocumentUploadSource documentUploadSource = new DocumentUploadSource(getApplicationContext(), node, spaceType);
            new LocalFilePresenter(tabbedUploadFragment, documentUploadSource);
            return;
        }
        // For example, category 3 reaches this line and the activity fails to start.
        throw new IllegalArgumentException("category " + category + " not supported yet");
    }
}
