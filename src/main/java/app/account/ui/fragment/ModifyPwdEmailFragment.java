/*
 * Page for resetting the password by email, tied to ModifyPwdEmailPresenter. It shows either the
 * masked bound address or an email input; the qihoo_account_verify_email argument picks which, and
 * hasVerifyEmail reports that choice back. It then takes a captcha, an email verification code and
 * a text entry in a PasswordInput whose characters are shown. Pressing enter steps through those
 * fields and ends by clicking the reset button, whose click runs the callback from
 * setResetCallback. The getters read the helpers built in initViews, so initViews must run before
 * them.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.ModifyPwdEmailPresenter;

import app.res2.Drawable2;
import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AvatarViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.AccountInput;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PasswordInput;

@PresenterBinding(ModifyPwdEmailPresenter.class)
public class ModifyPwdEmailFragment extends BasePage
    implements AvatarViewActions {
    public HeaderBar titleBar;
    public AccountInput emailInput;
    public TextView maskEmailText;
    public android.widget.Button resetButton;

    //邮箱验证码窗口
    public LoginSmsInput verifyHelper;
    public CaptchaInputView captchaHelper;

    /**
     * Password-style field whose text is shown in plain form; getMobileFindText reads it.
     */
    public PasswordInput mobileFindHelper;

    public View rootView;
    public String verifyEmail;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate once; a reused view is detached from its old parent first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_modify_pwd_email, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        // Runs on each createView, rebuilding every helper on the same rootView.
        initViews(savedInstanceState);
        return rootView;
    }


    public final void initViews(Bundle savedInstanceState) {
        titleBar = new HeaderBar(this, rootView, savedInstanceState);
        titleBar.setTitleRes(StringIds.qihoo_accounts_modify_pwd_title);
        maskEmailText = (TextView) rootView.findViewById(R.id.mask_email);
        emailInput = new AccountInput(this, rootView);
        emailInput.setIconResource(Drawable2.qihoo_accounts_email);
        emailInput.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_register_email_input_hint));
        // 没有邮箱地址的话显示输入框,有就显示掩码
        verifyEmail = savedInstanceState.getString("qihoo_account_verify_email");

        // null and empty both mean no address, the same test hasVerifyEmail applies later.
        if (TextUtils.isEmpty(verifyEmail)) {
            rootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
            emailInput.setLayoutVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.mask_email_layout).setVisibility(View.VISIBLE);
            emailInput.setLayoutVisibility(View.GONE);
        }

        // captchaHelper is built first because verifyHelper takes it in its constructor.
        captchaHelper = new CaptchaInputView(this, rootView);
        verifyHelper = new LoginSmsInput(this, rootView, captchaHelper);
        mobileFindHelper = new PasswordInput(this, rootView);
        mobileFindHelper.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mobileFindHelper.setPasswordShown(true);
        resetButton = (android.widget.Button) rootView.findViewById(R.id.reset_pwd_btn);
        // Enter moves through the captcha, code and mobileFindHelper fields as listed, and the
        // last step clicks resetButton.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                resetButton.performClick();
            }
        }, captchaHelper, verifyHelper, mobileFindHelper);

    }

    @Override
    public void showMaskEmail(String maskedEmail) {
        maskEmailText.setText(maskedEmail);
    }

    @Override
    public void cancelVerify() {
        verifyHelper.onCodeRequested();
    }


    @Override
    public boolean isPassiveMode() {
        return false;
    }

    @Override
    public void setResetCallback(final Action10 callback) {
        // Each call replaces the listener; with a null callback, clicks do nothing.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setCaptcha(Bitmap image, Action10 callback) {
        captchaHelper.showCaptcha(image);
        captchaHelper.setRefreshListener(callback);
    }

    @Override
    public void setVerifyCallback(Action10 callback) {
        verifyHelper.setListener(callback);
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        // Returns the captcha text whether or not its layout is visible.
        return captchaHelper.getText();
    }

    /**
     * @return true:有邮箱 false:无邮箱
     */
    @Override
    public Boolean hasVerifyEmail() {
        // Decided from the value read in initViews, not from what the user typed.
        return !TextUtils.isEmpty(verifyEmail);
    }

    @Override
    public String getVerifyCode() {
        return verifyHelper.getText();
    }

    @Override
    public String getMobileFindText() {
        return mobileFindHelper.getText();
    }


    @Override
    public void setResetEnabled(Boolean status) {
        // Only enabled is set here, unlike the change-email page, which also sets clickable.
        resetButton.setEnabled(status);
    }

    @Override
    public boolean isCaptchaValid() {
        // True only while the captcha layout is visible; its text isn't checked.
        return captchaHelper.isLayoutVisible();
    }

    @Override
    public void setTitleListener(View.OnClickListener listener) {
        titleBar.setBackClickListener(listener);
    }
}
