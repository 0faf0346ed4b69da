/*
 * A page that shows only an empty loading view and reads the login type from its arguments. When
 * the presenter supplies an auth click listener, the page creates the registered LoginType for
 * that name and fires the click at once with the type's name and view handler. If the name is not
 * registered, it hands a result of 0 with no data back to the activity. createView must run first,
 * since it sets the login type.
 */
package com.qihoo360.accounts.ui.fragment;

import login.type.LoginTypeRegistry;

import login.type.LoginType;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageAddons;
import com.qihoo360.accounts.ui.base.callback.AuthClickHost;
import com.qihoo360.accounts.ui.base.p.AuthBindPresenter;

@PageAddons(presenter = AuthBindPresenter.class)
public class AuthBindFragment extends BasePage implements AuthClickHost {
    private View loadingView;
    private String loginType;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // The view is inflated once and reused; a reused view is detached from its old parent so
        // the container can add it again.
        if (null == loadingView) {
            loadingView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = loadingView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(loadingView);
            }
        }
        // Missing argument gives "", which is passed to the registry's create method.
        loginType = arguments.getString("qihoo_accounts_auth_login_type","");
        return loadingView;
    }

    /**
     * 绑定第三方授权登录行为
     */
    @Override
    public void setAuthClickListener(final AuthClickListener authClickListener) {
        LoginType mLoginType = LoginTypeRegistry.getInstance().create(loginType);
        if(mLoginType!=null){
            // Fires the click immediately rather than waiting for a user tap.
            authClickListener.onAuthClick(mLoginType.getTypeName(),mLoginType.getViewHandler());
        }else {
            activity.handleResult(0, null);
        }
    }
}
