/*
 * Shows a picture grid for one album: the album id comes in the intent as bucket_id, the grid
 * fragment is put in the content frame, and a presenter is built that links that fragment to a
 * local file loader for the album.
 */
package com.qihoo.cloudisk.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import feedback.LocalPictureFragment;
import feedback.LocalFileLoaderImpl;
import feedback.LocalPicturePresenterImpl;

/**
 * 扫描图片
 */

public class LocalPictureGridActivity extends BaseActivity {


    /**
     * The result goes back to the caller's onActivityResult under the given requestCode.
     */
    public static void startForResult(Activity from, String albumId, int requestCode) {
        Intent intent = new Intent(from, LocalPictureGridActivity.class);
        intent.putExtra("bucket_id", albumId);
        from.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_picture_grid);

        String albumId = getIntent().getStringExtra("bucket_id");

        // Reuses a fragment already in the content frame, as after recreation, instead of adding a
        // second; commitNow attaches a new one before the presenter is built.
        LocalPictureFragment fragment = (LocalPictureFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new LocalPictureFragment();
            fragment.setArguments(new Bundle());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, fragment);
            ft.commitNow();
        }
        LocalFileLoaderImpl fileLoader = new LocalFileLoaderImpl(getApplicationContext());
        // A new presenter is built on every onCreate, recreation included, and this activity keeps
        // no reference to it.
        new LocalPicturePresenterImpl(this, fragment, fileLoader, albumId);
    }

}
