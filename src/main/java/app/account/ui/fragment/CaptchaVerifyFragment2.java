/*
 * Shows a picture-captcha check on a screen reused across createView calls, and lets the bound
 * PwdCaptchaVerifyPresenter drive it through setCaptchaImage, setLoginCallback and getVerifyCode.
 * createView inflates the layout and builds the views once; later calls only detach and return the
 * same root. The presenter methods use loginButton and captchaPresenter, which exist only after
 * the first createView. Pressing enter on the captcha field clicks the login button, which runs
 * the presenter's callback.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.base.p.PwdCaptchaVerifyPresenter;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.FragmentLifecycleActions;
import account.ui.helper.DialogHeightHelper;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.SpecialHeaderBar;

/**
 * 图片验证码
 */
@PresenterBinding(PwdCaptchaVerifyPresenter.class)
public class CaptchaVerifyFragment2 extends BasePage implements FragmentLifecycleActions {

    public View rootView;

    public CaptchaInputView captchaPresenter;

    public Button loginButton;

    public View captchaView;

    public View translucentView;

    public Bundle savedArgs;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedArgs = savedInstanceState;
        // Inflation and initViews happen only the first time; later calls keep the same views and
        // their state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_captcha_verify, container, false);
            initViews(savedInstanceState);
        } else {
            // An Android view can have only one parent, so a kept root is removed from its old
            // container before it is returned; adding it again while attached would throw
            // IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup customParent = (ViewGroup) parent;
                customParent.removeView(rootView);
            }
        }

        return rootView;
    }

    public final void initViews(Bundle args) {
        if (rootView == null) {
            return;
        }
        captchaView = rootView.findViewById(R.id.qihoo_accounts_captcha_verify);
        if (captchaView != null) {
            DialogHeightHelper.applyDefaultHeight(getActivity(), CaptchaVerifyFragment2.this, captchaView);
        }

        // 全屏或半屏，影响半透明部分的显示
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", true);
        translucentView = rootView.findViewById(R.id.qihoo_accounts_translucent_view);
        if (isFullPage) {
            translucentView.setVisibility(View.VISIBLE);
        } else {
            translucentView.setVisibility(View.GONE);
        }

        SpecialHeaderBar specialHeaderBar = new SpecialHeaderBar(CaptchaVerifyFragment2.this, rootView, args);
        // savedArgs was set to the same Bundle at the top of createView, so this reads the same
        // arguments as args.
        specialHeaderBar.showTitleWithFallback(savedArgs, "qihoo_account_sms_captcha_verify_page_title", StringIds.qihoo_accounts_sms_captcha_verify_login_item, false);
        specialHeaderBar.hideFullTitle();

        captchaPresenter = new CaptchaInputView(CaptchaVerifyFragment2.this, rootView);
        loginButton = (Button) rootView.findViewById(R.id.login_btn);
        loginButton.setText(ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_login_sms_relogin));
        // The completion callback clicks loginButton, so enter on the last field runs whatever
        // listener setLoginCallback installed.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                loginButton.performClick();
            }
        }, captchaPresenter);

        EditTextUtils.showKeyboardFor(getActivity(), captchaPresenter.getEditText());

        // The button and the captcha input are passed to EditTextUtils.enableWhenAllFilled.
        EditTextUtils.enableWhenAllFilled(loginButton, captchaPresenter);
    }

    /**
     * Nothing is read back here; the views keep their state because rootView is kept between
     * createView calls.
     */
    @Override
    public void restoreState(Bundle args) {

    }

    @Override
    public void setLoginCallback(final Action10 callback) {
        // Each call replaces the earlier listener; with a null callback a click does nothing.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setCaptchaImage(Bitmap bitmap, Action10 refreshAction) {
        // The image is shown before the refresh action is attached, so the refresh listener is set
        // on every call.
        captchaPresenter.showCaptcha(bitmap);
        captchaPresenter.setRefreshListener(refreshAction);
    }

    @Override
    public String getVerifyCode() {
        // Returns the text as CaptchaInputView gives it; no trimming is done here.
        return captchaPresenter.getText();
    }
}
