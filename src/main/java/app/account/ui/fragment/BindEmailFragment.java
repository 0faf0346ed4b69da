/*
 * Shows a form for binding an email address and gives the bound presenter access to its inputs and
 * buttons through the AccountFormView methods. createView inflates the layout once and keeps it in
 * rootView. On later calls it detaches the cached view from its old parent, and in both cases it
 * runs initViews, which builds new helpers over the same view tree. The presenter reads the email,
 * captcha and code text through the getters and wires clicks through the setters. Those setters
 * need createView to have run first, because the helper fields stay null until initViews assigns
 * them.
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
import android.widget.TextView;

import app.res2.Drawable2;
import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AccountFormView;
import accounts.ui.header.AccountInput;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.LoginSmsInput;
import account.ui.helper.EditTextUtils;

import com.qihoo360.accounts.ui.base.p.BindEmailPresenter;

@PresenterBinding(BindEmailPresenter.class)
public class BindEmailFragment extends BasePage implements AccountFormView {
    /**
     * Cached inflated layout, reused by every later createView call instead of inflating again.
     */
    public View rootView;
    // 控件显示的辅助类。


    public AccountInput emailHelper;
    public CaptchaInputView captchaHelper;
    public LoginSmsInput actionHelper;
    public HeaderBar titleHelper;
    public Button resetButton;

    @Override
    public String getEmail() {
        return emailHelper.getText();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse the cached tree.
        if (rootView == null) {
            // 此处覆盖了基类的获取布局方法
            rootView = inflater.inflate(R.layout.view_fragment_modify_email, container, false);
        } else {
            // A View can have only one parent, so the cached rootView must leave its previous
            // container before it is returned; adding it again while still attached throws
            // IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // This runs on every call, including reuse, so each call replaces the helper objects and
        // the Enter-key and button wiring.
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public boolean isInterceptBack() {
        // 此处可以用来处理是否拦截返回键的事件
        return false;
    }

    @Override
    public void setResetClickListener(View.OnClickListener onClickListener) {
        resetButton.setOnClickListener(onClickListener);
    }

    /**
     * 初始化所有控件的帮助类，初始化界面的显示
     * @param bundle
     */
    public final void initViews(Bundle bundle) {
        titleHelper = new HeaderBar(this, rootView, bundle);
        titleHelper.setTitleRes(StringIds.qihoo_accounts_bind_email_title);
        TextView maskEmailView = (TextView) rootView.findViewById(R.id.mask_email);

        emailHelper = new AccountInput(this, rootView);
        emailHelper.setIconResource(Drawable2.qihoo_accounts_email);

        emailHelper.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_register_email_input_hint));
        // Hides the masked-email row and shows the editable email input, so the user types the
        // address to bind.
        rootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
        emailHelper.setLayoutVisibility(View.VISIBLE);

        captchaHelper = new CaptchaInputView(this, rootView);
        actionHelper = new LoginSmsInput(this, rootView, captchaHelper);

        resetButton = (Button) rootView.findViewById(R.id.reset_email_btn);

        // Enter on the captcha field moves focus on to the code field. Enter on the code field
        // ends the chain by clicking resetButton, which runs the listener given to
        // setResetClickListener.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                resetButton.performClick();
            }
        }, captchaHelper, actionHelper);

        // EditTextUtils ties resetButton's enabled state to the code input. setResetEnabled can
        // also set it directly from the presenter.
        EditTextUtils.enableWhenAllFilled(resetButton, actionHelper);
    }

    @Override
    public void cancelCountdown() {
        // Delegates to the code helper's onCodeRequested.
        actionHelper.onCodeRequested();
    }

    @Override
    public void setCaptcha(Bitmap captchaBitmap, final Action10 captchaRefreshAction) {
        // Shows the captcha image, then registers the action the helper runs when a refresh is
        // requested.
        captchaHelper.showCaptcha(captchaBitmap);
        captchaHelper.setRefreshListener(captchaRefreshAction);
    }

    @Override
    public boolean isCaptchaVisible() {
        return captchaHelper.isLayoutVisible();
    }

    @Override
    public String getCaptchaText() {
        return captchaHelper.getText();
    }

    @Override
    public void setResetEnabled(Boolean isValid) {
        resetButton.setEnabled(isValid);
    }

    @Override
    public void setTitleBackListener(View.OnClickListener listener) {
        titleHelper.setBackClickListener(listener);
    }

    @Override
    public void setSubmitCallback(Action10 callable) {
        actionHelper.setListener(callable);
    }

    @Override
    public String getActionText() {
        return actionHelper.getText();
    }
}
