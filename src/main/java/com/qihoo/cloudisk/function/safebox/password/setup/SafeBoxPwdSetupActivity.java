/*
 * Runs password setup in one of three modes, chosen by the int stored under PASSWORD_SETUP_ACTION.
 * startInitPassword sends 0, startCreatePassword sends 1 and startModifyPassword sends 2. onCreate
 * reuses or adds a PwdSetupFragment and builds a PwdSetupPresenterImpl with that action and a
 * PwdSetupModelImpl over SafeBoxManager. For action 2 it also hands the presenter the current
 * password MD5. The result goes back to the launching fragment's onActivityResult.
 */
package com.qihoo.cloudisk.function.safebox.password.setup;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.safebox.setup.PwdSetupFragment;
import app.safebox.setup.PwdSetupModelImpl;
import app.safebox.setup.PwdSetupPresenter;
import app.safebox.setup.PwdSetupPresenterImpl;
import cloud.cyvizo.api.SafeBoxManager;

/**
 * 保险箱密码设置流程入口.
 */

public class SafeBoxPwdSetupActivity extends BaseActivity {

    /**
     * Every launcher goes through here. The caller's extras are added after the action, so a key
     * of the same name in extras replaces it, and a null bundle is skipped.
     */
    public static void startWithAction(Fragment fragment, int requestCode, int action, Bundle extras) {
        Intent intent = new Intent(fragment.getActivity(), SafeBoxPwdSetupActivity.class);
        intent.putExtra("PASSWORD_SETUP_ACTION", action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startModifyPassword(Fragment fragment, int requestCode, String pwdMd5) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_CURRENT_PWD_MD5", pwdMd5);
        startWithAction(fragment, requestCode, 2, extras);
    }

    public static void startCreatePassword(Fragment fragment, int requestCode) {
        startWithAction(fragment, requestCode, 1, null);
    }

    public static void startInitPassword(Fragment fragment, int requestCode) {
        startWithAction(fragment, requestCode, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_layout);

        FragmentManager manager = getSupportFragmentManager();

        PwdSetupFragment fragment = (PwdSetupFragment) manager
                .findFragmentById(R.id.content);

        if (fragment == null) {
            FragmentTransaction transaction = manager
                    .beginTransaction();
            fragment = new PwdSetupFragment();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }

        // A missing extra falls back to 0, the same value startInitPassword sends.
        int action = getIntent().getIntExtra("PASSWORD_SETUP_ACTION", 0);
        PwdSetupPresenter presenterImpl = new PwdSetupPresenterImpl(fragment,
                new PwdSetupModelImpl(SafeBoxManager.getInstance(), this), action);
        fragment.setPresenter(presenterImpl);

        // 修改密码时需要传入当前密码的 MD5
        if (action == 2) {
            // Reaching this branch means the action extra was present, so getExtras() is non-null.
            // getString returns null if EXTRA_CURRENT_PWD_MD5 was not supplied.
            String oldPwd = getIntent().getExtras().getString("EXTRA_CURRENT_PWD_MD5");
            presenterImpl.setOldPwd(oldPwd);
        }
    }
}
