/*
 * Activity that hosts a RecentFragment filling the content area and hands it the intent extras as
 * arguments. When the activity is recreated with saved state, it reuses the fragment the manager
 * restored instead of adding a second one. Back presses go to the fragment first. launchForResult
 * starts the activity from a fragment, with a GroupItem extra.
 */
package com.qihoo.cloudisk.function.recent;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.pdf.ui.model.GroupItem;
import app.recent.ui.RecentFragment;

import com.qihoo.cloudisk.base.downloadaware.DownloadAwareActivity;

/**
 * 最近动态集合浏览界面
 *
 */
public class RecentCollectionActivity extends DownloadAwareActivity {

    public RecentFragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored fragment is looked up only when state was saved. Adding a new fragment on
        // top of a restored one would stack two fragments in the content area.
        Fragment restored = savedInstanceState != null
                ? getSupportFragmentManager().findFragmentById(android.R.id.content) : null;
        if (restored instanceof RecentFragment) {
            contentFragment = (RecentFragment) restored;
            return;
        }
        contentFragment = new RecentFragment();
        Bundle fragmentArguments = new Bundle();
        // With no intent or no extras, the fragment still receives an empty, non-null arguments
        // bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            fragmentArguments.putAll(getIntent().getExtras());
        }
        contentFragment.setArguments(fragmentArguments);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(android.R.id.content, contentFragment);
        tx.commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment can consume the back press; if it does not, the default back handling runs.
        if (contentFragment != null && contentFragment.interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    public static void launchForResult(Fragment fragment, int requestCode, GroupItem groupItem) {
        Intent intent = new Intent(fragment.getContext(), RecentCollectionActivity.class);
        intent.putExtra("extras.group_recent_item", groupItem);
        fragment.startActivityForResult(intent, requestCode);
    }
}
