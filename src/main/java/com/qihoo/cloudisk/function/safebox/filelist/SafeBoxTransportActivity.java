/*
 * Hosts a transfer list fragment for the safe box. onCreate reuses a fragment restored by the
 * fragment manager, or else creates one with newInstance(4, true) and places it in the content
 * view. The back key is first offered to that fragment, and start launches this screen from an
 * attached fragment.
 */
package com.qihoo.cloudisk.function.safebox.filelist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.base.BaseActivity;

import app.common.util.Preconditions;
import app.transport.ui.TransportFragment;

/**
 * transport module(上传下载)TransportActivity
 */
public class SafeBoxTransportActivity extends BaseActivity {

    public TransportFragment fragment;

    public static void start(Fragment from) {
        FragmentActivity context = from.getActivity();
        // Fails when the fragment has no activity, because the intent needs that activity as its
        // context.
        Preconditions.checkNotNull(context, "fragment must be attached");

        Intent intent = new Intent(context, SafeBoxTransportActivity.class);
        from.startActivity(intent);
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
        fragment = (TransportFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            // The two arguments are passed to the fragment's factory as given.
            fragment = TransportFragment.newInstance(4, true);
            // 这段代码应该只需要执行一次
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, fragment);
            fragmentTransaction.commit();
        }
    }

}
