/*
 * Page for changing the bound email, tied to ModifyEmailPresenter through the binding annotation.
 * It inflates one layout and wraps its parts in header, email, captcha and verification-code
 * helpers, which the interface methods then drive. Callers push in the masked address, captcha
 * bitmap, listeners and reset enablement, and read back the typed email and codes. The
 * qihoo_account_verify_email argument picks the starting state: the masked row when present, the
 * email input when not. resetEmailInput can switch to the input later. initViews must run before
 * those methods, since they dereference the fields it fills.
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

import com.qihoo360.accounts.ui.base.p.ModifyEmailPresenter;

import app.res2.Drawable2;
import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.ImageCaptchaView;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.AccountInput;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.LoginSmsInput;

@PresenterBinding(ModifyEmailPresenter.class)
public class ModifyEmailFragment extends BasePage
    implements ImageCaptchaView {
    
    public HeaderBar titleBar;
    public AccountInput emailInput;
    public TextView maskEmailText;
    public android.widget.Button resetButton;
    public LoginSmsInput verifyHelper;
    public CaptchaInputView captchaHelper;
    public View rootView;
    /**
     * Address from the page arguments; null or empty means none is bound yet.
     */
    public String verifyEmail;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate once and reuse; a reused view is first detached from its old parent, since
        // Android won't add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_modify_email, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        // Runs on every createView, so helpers and listeners are rebuilt against the reused
        // rootView each time.
        initViews(savedInstanceState);
        return rootView;
    }

    public final void initViews(Bundle savedInstanceState) {
        titleBar = new HeaderBar(this, rootView, savedInstanceState);
        titleBar.setTitleRes(StringIds.qihoo_accounts_modify_email_title);
        maskEmailText = (TextView) rootView.findViewById(R.id.mask_email);
        emailInput = new AccountInput(this, rootView);
        emailInput.setIconResource(Drawable2.qihoo_accounts_email);
        emailInput.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_register_email_input_hint));
        // These defaults are replaced below once verifyEmail is known.
        rootView.findViewById(R.id.mask_email_layout).setVisibility(View.VISIBLE);
        emailInput.setLayoutVisibility(View.GONE);
        captchaHelper = new CaptchaInputView(this, rootView);
        verifyHelper = new LoginSmsInput(this, rootView, captchaHelper);
        resetButton = (android.widget.Button) rootView.findViewById(R.id.reset_email_btn);

        // 没有邮箱地址的话显示输入框,有就显示掩码
        verifyEmail = savedInstanceState.getString("qihoo_account_verify_email");
        // TextUtils.isEmpty treats null and "" alike, so a missing key also shows the email input;
        // savedInstanceState itself must be non-null.
        if (TextUtils.isEmpty(verifyEmail)) {
            rootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
            emailInput.setLayoutVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.mask_email_layout).setVisibility(View.VISIBLE);
            emailInput.setLayoutVisibility(View.GONE);
        }
        // Pressing enter through the captcha and code fields ends in a programmatic click, which
        // runs whatever listener setConfirmClickListener installed.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                resetButton.performClick();
            }
        }, captchaHelper, verifyHelper);
        EditTextUtils.enableWhenAllFilled(resetButton, verifyHelper);
   }

    /**
     * 显示邮箱输入框 隐藏 已绑定邮箱布局
     */
    @Override
    public void resetEmailInput() {
        rootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
        emailInput.setLayoutVisibility(View.VISIBLE);
        // The verification code typed so far is cleared as well.
        verifyHelper.setText("");
    }


    @Override
    public void showMaskEmail(String maskedEmail) {
        maskEmailText.setText(maskedEmail);
    }


    @Override
    public void cancelVerify() {
        // Delegates entirely to the code helper; the page itself holds no verify state.
        verifyHelper.onCodeRequested();
    }

    @Override
    public void setConfirmClickListener(View.OnClickListener listener) {
        resetButton.setOnClickListener(listener);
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
        // Returns the input's text even while the input is GONE and the masked row is shown.
        return emailInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        return captchaHelper.getText();
    }

    @Override
    public String getVerifyCode() {
        return verifyHelper.getText();
    }

    @Override
    public void setResetEnabled(Boolean status) {
        // Clickable and enabled are kept in step.
        resetButton.setClickable(status);
        resetButton.setEnabled(status);
    }

    @Override
    public boolean isCaptchaValid() {
        // True only while the captcha layout is visible; the typed text isn't checked.
        return captchaHelper.isLayoutVisible();
    }

    @Override
    public void setTitleListener(View.OnClickListener listener) {
        titleBar.setBackClickListener(listener);
    }

    @Override
    public boolean isPassiveMode() {
        return false;
    }

}
