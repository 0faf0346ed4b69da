/*
 * Shows the password-reset form with phone, captcha, SMS code and new-password inputs, exposed to
 * the presenter through AccountViewActions. initViews reads a default phone number from the
 * Bundle. When one is present, the masked mobile row is shown instead of the editable phone input,
 * and hasDefaultPhone reports that choice to the presenter. createView reuses the cached layout
 * but runs initViews on every call, so phoneNumber and all helpers are refreshed from the Bundle
 * each time. The reset button's enabled state is set only through setResetEnabled, and its click
 * runs the callback from setResetCallback, also reached by Enter on the password field.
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
import android.widget.Button;
import android.widget.TextView;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AccountViewActions;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.PhoneInput;
import account.ui.helper.EditTextUtils;

import com.qihoo360.accounts.ui.base.p.ModifyPwdPresenter;

@PresenterBinding(ModifyPwdPresenter.class)
public class ModifyPwdFragment extends BasePage implements AccountViewActions {
    public View rootView;

    public PhoneInput phoneHelper;
    public CaptchaInputView captchaHelper;
    public LoginSmsInput actionHelper;
    public PasswordInput pwdHelper;
    public HeaderBar titleHelper;
    public TextView mobileText;

    public Button resetButton;

    /**
     * Read from the Bundle in initViews. When true, the code field gets the voice-code hint.
     */
    public boolean voiceEnabled = false;

    /**
     * Default number from the Bundle. It decides which phone row is visible and what
     * hasDefaultPhone returns.
     */
    public String phoneNumber;

    @Override
    public Boolean hasDefaultPhone() {
        // Both null and "" count as empty, so either one yields false.
        return !TextUtils.isEmpty(phoneNumber);
    }

    @Override
    public String getPhoneInput() {
        return phoneHelper.getText();
    }

    @Override
    public void setBackCallback(Action10 callback) {
    }

    @Override
    public void setMobileText(String mobile) {
        // Writes into the masked-mobile TextView found in initViews, which is the row shown when a
        // default number exists.
        mobileText.setText(mobile);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // 此处覆盖了基类的获取布局方法
            rootView = inflater.inflate(R.layout.view_fragment_modify_pwd, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // This runs on every call, including reuse, so each call replaces the helper objects and
        // the Enter-key wiring.
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public boolean isInterceptBack() {
        // 此处可以用来处理是否拦截返回键的事件
        return false;
    }

    /**
     * 初始化所有控件的帮助类，初始化界面的显示
     *
     * @param bundle
     */
    public final void initViews(Bundle bundle) {
        // The Bundle must be non-null here. A missing key yields false.
        voiceEnabled = bundle.getBoolean("qihoo_account_voice_code_enable", false);

        titleHelper = new HeaderBar(this, rootView, bundle);
        titleHelper.setTitleRes(StringIds.qihoo_accounts_modify_pwd_title);

        mobileText = (TextView) rootView.findViewById(R.id.mask_mobile);

        phoneHelper = new PhoneInput(this, rootView);
        // getString returns null for a missing key, and TextUtils.isEmpty treats that like "".
        // Both cases show the editable phone input. A number such as "138" shows the masked row
        // instead.
        phoneNumber = bundle.getString("default_phone_number");
        if (TextUtils.isEmpty(phoneNumber)) {
            rootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.GONE);
            phoneHelper.setLayoutVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.VISIBLE);
            phoneHelper.setLayoutVisibility(View.GONE);
        }

        captchaHelper = new CaptchaInputView(this, rootView);
        actionHelper = new LoginSmsInput(this, rootView, captchaHelper);
        // Swaps the code field's hint for the voice-code text only when the Bundle enabled it.
        if (voiceEnabled) {
            actionHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }

        pwdHelper = new PasswordInput(this, rootView);
        pwdHelper.getEditText().setHint(ResourceUtils.getString(activity,
                StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        pwdHelper.setPasswordShown(true);

        resetButton = (Button) rootView.findViewById(R.id.reset_pwd_btn);

        // Enter moves focus through phone, captcha, code and password. Enter on the password field
        // clicks resetButton.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                resetButton.performClick();
            }
        }, phoneHelper, captchaHelper, actionHelper, pwdHelper);
    }

    @Override
    public void setTitleBackListener(View.OnClickListener listener) {
        titleHelper.setBackClickListener(listener);
    }

    @Override
    public void setPhoneText(String code, String phone) {
        phoneHelper.setCountryCode(code);
    }

    @Override
    public void setPhoneCallback(final Action10 callable) {
        phoneHelper.setCountryCodeListener(callable);
    }

    @Override
    public void setCaptcha(Bitmap captchaBitmap, final Action10 captchaRefreshAction) {
        captchaHelper.showCaptcha(captchaBitmap);
        captchaHelper.setRefreshListener(captchaRefreshAction);
    }

    @Override
    public void setActionCallback(Action10 callable) {
        actionHelper.setListener(callable);
    }

    @Override
    public void setActionText(String text) {
        actionHelper.setText(text);
        // Places the cursor after the new text. For example, "123456" leaves the cursor at index
        // 6.
        actionHelper.setSelection2(actionHelper.getText().length());
    }

    @Override
    public void cancelCountdown() {
        actionHelper.onCodeRequested();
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
    public String getCountryCode() {
        return phoneHelper.getCountryCode();
    }

    @Override
    public String getActionText() {
        return actionHelper.getText();
    }

    @Override
    public void setResetCallback(final Action10 callback) {
        // A null callback leaves the button clickable but with no effect.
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
    public void setResetEnabled(Boolean isValid) {
        resetButton.setEnabled(isValid);
    }

    @Override
    public String getPwdText() {
        return pwdHelper.getText();
    }
}
