/*
 * Puts a SafeBoxPwdFragment into the holder layout's R.id.content. It binds the fragment to a
 * SafeBoxPwdPresenterImpl whose repository combines SafeBoxManager and AccountManager, and the
 * fragment and presenter then carry out password entry.
 */
package com.qihoo.cloudisk.function.safebox.password.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.cloud.client.feature.account.AccountManager;
import safebox.pwd.verify.SafeBoxPwdFragment;
import safebox.pwd.verify.SafeBoxPwdPresenterImpl;
import safebox.pwd.verify.SafeBoxPwdRepositoryImpl;
import cloud.cyvizo.api.SafeBoxManager;

/**
 * 保险箱解锁时输入密码
 */

public class SafeBoxPwdInputActivity extends BaseActivity {

    /**
     * Unlike SafeBoxOpenActivity.start, no FLAG_ACTIVITY_NEW_TASK is added here, so the caller
     * must pass an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SafeBoxPwdInputActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_layout);

        FragmentManager manager = getSupportFragmentManager();

        SafeBoxPwdFragment fragment = (SafeBoxPwdFragment) manager
                .findFragmentById(R.id.content);
        // The fragment is created and committed only on first launch. On recreation the restored
        // instance is kept, and a newly built presenter and repository are attached to whichever
        // fragment is present.
        if (fragment == null) {
            FragmentTransaction transaction = manager
                    .beginTransaction();
            fragment = new SafeBoxPwdFragment();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }

        SafeBoxPwdPresenterImpl presenter= new SafeBoxPwdPresenterImpl(fragment,
                new SafeBoxPwdRepositoryImpl(SafeBoxManager.getInstance(),
                        AccountManager.getInstance()));
        fragment.setPresenter(presenter);
    }
}
