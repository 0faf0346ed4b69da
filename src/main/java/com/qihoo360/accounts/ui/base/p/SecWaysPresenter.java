/*
 * Lets the user choose which email to verify before the email verification page opens. createArgs
 * packs a SecWaysModel and a vt string into a Bundle, and onCreate keeps that bundle and reads the
 * model back. onResume offers a login email choice and a security email choice, each only when its
 * address is non-empty. Picking one merges the verify arguments into the kept bundle and navigates
 * to the verify page.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import android.os.Bundle;
import android.text.TextUtils;

import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.ErrorViewActions;

/**
 * 验证绑定邮箱/安全邮箱之前的选择
 */
public class SecWaysPresenter extends BasePresenter<ErrorViewActions> {

    public Bundle extras;
    public SecWaysModel secWays;

    /**
     * vt is only stored here and onCreate never reads it, so it reaches the verify page inside the
     * forwarded extras.
     */
    public static Bundle createArgs(SecWaysModel secways , String vt) {
        Bundle args = new Bundle();
        args.putSerializable("qihoo_account_sec_ways", secways);
        args.putString("qihoo_account_sec_ways_vt", vt);
        return args;
    }

    /**
     * 取出传递过来的参数
     */
    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        this.extras = extras;
        // extras must be non-null, and a value under the model key must be a SecWaysModel, or the
        // cast throws.
        secWays = (SecWaysModel) extras.getSerializable("qihoo_account_sec_ways");
    }

    @Override
    public void clearViews() {
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a model, no choice is added.
        if (secWays == null) {
            return;
        }

        // 验证登录邮箱
        if (!TextUtils.isEmpty(secWays.mLoginEmail)) {
            view.addLoginEmailWay(secWays.mLoginEmail, new Action10() {

                @Override
                public void call() {
                    Bundle extra = VerifySecWayEmailPresenter.buildVerifyArgs(secWays.mLoginEmail, "loginEmail",
                            ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_tips_verify_login_email));
                    // putAll copies into the kept bundle, so the model and vt from createArgs
                    // travel along unless the verify arguments use the same keys.
                    extras.putAll(extra);
                    navigateDefault("qihoo_account_verify_sec_way_email", extras);
                }
            });
        }

        // 验证安全邮箱
        if (!TextUtils.isEmpty(secWays.mSecEmail)) {
            view.addSecEmailWay(secWays.mSecEmail, new Action10() {

                @Override
                public void call() {
                    Bundle extra = VerifySecWayEmailPresenter.buildVerifyArgs(secWays.mSecEmail, "secEmail",
                            ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_tips_verify_sec_email));

                    extras.putAll(extra);
                    navigateDefault("qihoo_account_verify_sec_way_email", extras);
                }
            });
        }
    }
}
