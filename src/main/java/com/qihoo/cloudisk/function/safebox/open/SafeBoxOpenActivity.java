/*
 * Shows the safe-box opening screen. onCreate inflates the holder layout and reuses or adds an
 * OpenFragment in R.id.content. It then gives that fragment an OpenPresenterImpl, whose repository
 * is backed by the SafeBoxManager and AccountManager singletons.
 */
package com.qihoo.cloudisk.function.safebox.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.cloud.client.feature.account.AccountManager;
import safebox.open.OpenFragment;
import safebox.open.OpenPresenterImpl;
import safebox.open.SafeBoxRepositoryImpl;
import cloud.cyvizo.api.SafeBoxManager;

public class SafeBoxOpenActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SafeBoxOpenActivity.class);
        // Only a non-Activity context gets FLAG_ACTIVITY_NEW_TASK, because such a context has no
        // task to start the new activity in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_layout);

        FragmentManager manager = getSupportFragmentManager();

        OpenFragment fragment = (OpenFragment) manager
                .findFragmentById(R.id.content);
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when none is found. A fresh presenter is attached either way.
        if (fragment == null) {
            FragmentTransaction transaction = manager
                    .beginTransaction();
            fragment = new OpenFragment();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }

        OpenPresenterImpl presenter = new OpenPresenterImpl(fragment,
                new SafeBoxRepositoryImpl(SafeBoxManager.getInstance(), AccountManager.getInstance()));

        fragment.setPresenter(presenter);
    }
}
