/*
 * Hosts one FileListFragment filling the content area, filtered by a category and a space type
 * taken from the intent. startWithCategory packs both values. onCreate requires the category
 * extra, copies both values into the fragment's arguments and replaces the content view with the
 * fragment. A back press is offered to that fragment first and falls through to default handling
 * only when the fragment does not consume it.
 */
package com.qihoo.cloudisk.function.file.file_category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.base.BaseActivity;

import app.file.ui.AbstractFileListFragment;
import app.file.list.FileListFragment;
import app.common.util.Preconditions;

import java.io.Serializable;

public class CategoryActivity extends BaseActivity {

    public static void startWithCategory(Context context, int groupType, int category) {
        Intent intent = new Intent(context, CategoryActivity.class);
        Integer categoryValue = category;
        Preconditions.checkNotNull(categoryValue);
        // Stored as a boxed Integer; getIntExtra in onCreate still reads it because the stored
        // object is an Integer.
        intent.putExtra("extras.category", (Serializable) categoryValue);
        intent.putExtra("space_type", groupType);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // handled is true when nothing intercepted the press: there is no fragment, the fragment
        // is not a file list fragment, or interceptBackPress returned false.
        boolean handled = fragment == null || !(fragment instanceof AbstractFileListFragment) || !((AbstractFileListFragment) fragment).interceptBackPress();

        if (handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when started without a category, so a caller must go through
        // startWithCategory or supply the same extra.
        Preconditions.checkArgument(getIntent().hasExtra("extras.category"), "Extras must contains extras.category");
        int category = getIntent().getIntExtra("extras.category", -1);
        // The space type falls back to 1 when the caller omitted it.
        int spaceType = getIntent().getIntExtra("space_type", 1);
        Fragment fragment = new FileListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extras.category", category);
        arguments.putInt("space_type", spaceType);
        fragment.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces straight into android.R.id.content, so no layout is inflated for this activity.
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }
}
