/*
 * Shows a ModifyPwdFragment in the holder layout's R.id.content and drives it with a
 * ModifyPwdPresenterImpl. The presenter's ModifyPwdModelImpl wraps a SafeBoxPwdRepositoryImpl over
 * SafeBoxManager and AccountManager. SafeBoxPwdInputActivity builds the same repository type, so
 * both screens handle passwords through it.
 */
package com.qihoo.cloudisk.function.safebox.password.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.cloud.client.feature.account.AccountManager;
import safebox.pwd.verify.SafeBoxPwdRepositoryImpl;
import app.safebox.modify.ModifyPwdFragment;
import app.safebox.modify.ModifyPwdModelImpl;
import app.safebox.modify.ModifyPwdPresenterImpl;
import cloud.cyvizo.api.SafeBoxManager;

/**
 * 保险箱密码修改流程第一步验证旧密码
 */

public class SafeBoxPwdModifyVerifyActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SafeBoxPwdModifyVerifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_layout);

        FragmentManager manager = getSupportFragmentManager();

        ModifyPwdFragment fragment = (ModifyPwdFragment) manager
                .findFragmentById(R.id.content);

        // A fragment is added only when R.id.content holds none yet. After recreation the restored
        // fragment is kept and receives a newly built presenter, model and repository.
        if (fragment == null) {
            FragmentTransaction transaction = manager
                    .beginTransaction();
            fragment = new ModifyPwdFragment();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
        ModifyPwdPresenterImpl presenterImpl = new ModifyPwdPresenterImpl(fragment,
                new ModifyPwdModelImpl(new SafeBoxPwdRepositoryImpl(SafeBoxManager.getInstance(),
                        AccountManager.getInstance())));
        fragment.setPresenter(presenterImpl);
    }
}
