/*
 * Page for changing the bound mobile number: it inflates one layout, wraps it in header, phone,
 * captcha and verification-code helpers, and implements ProfileViewActions over them. Only some of
 * those methods reach views. The masked number, captcha, code text, confirm enablement and back
 * listener do; others, such as the phone, country, submit and loading methods, are empty or return
 * null. The qihoo_account_voice_code_enable argument adds a voice-code hint to the code field.
 * initViews must run before the other methods, which dereference the fields it sets.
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

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import lib.accounts.ui.base.core.view.ProfileViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PhoneInput;

public class ModifyMobileFragment extends BasePage
        implements ProfileViewActions {

    public HeaderBar titleBar;
    public PhoneInput mobileInput;
    public TextView maskMobileText;
    public Button confirmButton;
    public LoginSmsInput verifyHelper;
    public CaptchaInputView captchaHelper;
    /**
     * Set from the args in initViews; stays false when the key is absent.
     */
    public boolean voiceCodeEnabled = false;
    public View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate once; on reuse, detach the view from any previous parent before returning it
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_modify_bind_mobile, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        initViews(savedInstanceState);
        return rootView;
    }

    public void initViews(Bundle savedInstanceState) {
        // Requires a non-null bundle; the voice-code hint below depends on this flag.
        voiceCodeEnabled = savedInstanceState.getBoolean("qihoo_account_voice_code_enable", false);
        initTitleBar(savedInstanceState);
        maskMobileText = (TextView) rootView.findViewById(R.id.mask_mobile);
        mobileInput = new PhoneInput(this, rootView);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        captchaHelper = new CaptchaInputView(this, rootView);
        verifyHelper = new LoginSmsInput(this, rootView, captchaHelper);
        // The code field gets the secondary hint only when voice codes are on.
        if (voiceCodeEnabled) {
            verifyHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        // Pressing enter through the captcha and code fields ends by clicking confirmButton;
        // unlike the email page, enablement is left to setConfirmEnabled.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                confirmButton.performClick();
            }
        }, captchaHelper, verifyHelper);
    }

    public final void initTitleBar(Bundle savedInstanceState) {
        titleBar = new HeaderBar(this, rootView, savedInstanceState);
        titleBar.setTitleRes(StringIds.qihoo_accounts_change_phone_title);
    }

    @Override
    public void showMaskMobile(String mobile) {
        maskMobileText.setText(mobile);
    }

    /**
     * No-op: this page shows no loading state.
     */
    @Override
    public void setLoadingVisible(boolean loading) {
    }


    @Override
    public void setCaptcha(Bitmap image, Action10 callback) {
        captchaHelper.showCaptcha(image);
        captchaHelper.setRefreshListener(callback);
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
    public void dismissCaptchaDialog() {

    }

    @Override
    public void setSubmitListener(Action10 callback) {}

    @Override
    public void setVerifyCallback(Action10 callback) {
        verifyHelper.setListener(callback);
    }

    @Override
    public String getPhone() {
        // Returns null rather than reading mobileInput, as getCountryCode does too; callers must
        // cope with null.
        return null;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public String getVerifyCode() {
        return verifyHelper.getText();
    }

    @Override
    public String getCaptchaCode() {
        return captchaHelper.getText();
    }

    @Override
    public void setConfirmEnabled(Boolean status) {
        // Only enabled changes; clickable is left as it is.
        confirmButton.setEnabled(status);
    }

    @Override
    public void onCountrySelected(String countryName, String countryCode) {
    }

    @Override
    public void setTitleListener(View.OnClickListener listener) {
        titleBar.setBackClickListener(listener);
    }

    @Override
    public void setVerifyText(String text) {
        verifyHelper.setText(text);
        // The cursor goes to the end, with the length read back from the helper after setText.
        verifyHelper.setSelection2(verifyHelper.getText().length());
    }

    /** The pages built on this one fill in what they show; the base shows neither button nor phone input. */
    @Override
    public void setNextListener(View.OnClickListener listener) {
    }

    /**
     * Empty, like the phone setters and the callback that follow.
     */
    @Override
    public void prepareBindNewMobile() {
    }

    @Override
    public void setPhoneText(String code, String phone) {
    }

    @Override
    public void setPhoneEnabled(boolean enabled) {
    }

    @Override
    public void setPhoneCallback(Action10 callable) {
    }
}
