package com.qihoo.cloudisk.function.safebox.password.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import c.j.a.f_2;
import c.j.a.k;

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

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SafeBoxPwdModifyVerifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_layout);

        f_2 manager = Q0();

        ModifyPwdFragment fragment = (ModifyPwdFragment) manager
                .d(R.id.content);

        // Only a null lookup creates a ModifyPwdFragment; an existing one is kept and gets a new
        // presenter.
        if (fragment == null) {
            k transaction = manager
                    .a();
            fragment = new ModifyPwdFragment();
            transaction.n(R.id.content, fragment);
            transaction.g();
        }
        // The old password is checked through the same SafeBoxPwdRepositoryImpl used for
        // unlocking, wrapped in ModifyPwdModelImpl.
        ModifyPwdPresenterImpl presenterImpl = new ModifyPwdPresenterImpl(fragment,
                new ModifyPwdModelImpl(new SafeBoxPwdRepositoryImpl(SafeBoxManager.getInstance(),
                        AccountManager.getInstance())));
        fragment.setPresenter(presenterImpl);
    }
}
