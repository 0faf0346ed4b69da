/*
 * Hosts account pages that show no screen of their own: each page opened through it is forwarded
 * to a separate add-account activity picked by AddAccountActivityResolver, and that activity's
 * result is handed back to this activity's caller before it finishes. onPrepare reads the login
 * type from the extras, and onResume uses a shared-preference flag so that, for the "weixin" login
 * type, the activity closes itself on a later resume if the flag is still false.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.os.Bundle;

import account.ui.helper.AddAccountActivityResolver;
import com.qihoo360.accounts.ui.base.PageNavigator;
import app.account.ui.fragment.AuthBindFragment;
import app.account.ui.fragment.DirectAuthLoginFragment;
import app.account.ui.fragment.FlowBindMobileFragment;

/**
 * 有些页面需要不用启动界面,如Flow进入的登录绑定手机、第三方登录授权界面，微信等等
 */
public class EmptyViewDialogAddAccountActivity extends BaseAddAccountActivity implements PageNavigator {
    /**
     * Separates the first onResume, which resets the flag, from later ones, which check it.
     */
    public boolean firstResume = true;

    public String loginType;

    @Override
    public void initPages() {
        registerPageClass("qihoo_account_direct_oauth_login", DirectAuthLoginFragment.class);
        registerPageClass("qihoo_account_flow_bind_mobile_empty", FlowBindMobileFragment.class);
        registerPageClass("qihoo_account_auth_bind", AuthBindFragment.class);
    }

    @Override
    public PageNavigator createPageManager() {
        return this;
    }

    @Override
    public void onPrepare(Bundle extras) {
        // Defaults to an empty string when the key is absent, so the "weixin" check in onResume
        // simply fails.
        loginType = extras.getString("qihoo_accounts_auth_login_type", "");
    }

    //EmptyView变成了用打开另外一个Activity的形式展示
    @Override
    public void openPage(String tag, Bundle extras, int requestCode) {
        openPageWithCover(tag, extras, false);
    }

    @Override
    public void finishPage(int resultCode, Intent data) {
        popPageWithResult(resultCode, data);
    }

    @Override
    public void openPageWithCover(String tag, Bundle extras, boolean clearStack) {
        // Missing extras count as not full page, so the resolver is asked for the non-full-page
        // activity.
        Class<?> cls = AddAccountActivityResolver.getAddAccountActivityClass(extras != null && extras
                .getBoolean("qihoo_account_is_full_page"));
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }

        // 带上本界面收到的参数
        try {
            // Copied after the caller's extras, so on a shared key this activity's own received
            // value wins; any failure here is ignored and the launch still goes ahead.
            intent.putExtras(getIntent().getExtras());
        } catch (Exception e) {
        }

        intent.putExtra("qihoo_account_first_page", tag);
        // Request code 100 is the value onActivityResult matches to relay the result and finish.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // commit writes synchronously, so the reset is stored before any later resume reads
            // the flag.
            getSharedPreferences("WEIXIN_STATE", MODE_PRIVATE).edit().putBoolean("weixin_is_open", false).commit();
        } else if ("weixin".equals(loginType)) {
            if (!getSharedPreferences("WEIXIN_STATE", MODE_PRIVATE).getBoolean("weixin_is_open", false)) {
                finish();
            }
        }
    }
}
