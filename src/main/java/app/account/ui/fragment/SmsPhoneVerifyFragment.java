/*
 * Shows the SMS verification page: a masked mobile number, an image captcha input and a code
 * input, with a button whose click runs the presenter's action. The view is inflated and wired
 * once, then cached. initViews reads the voice-code flag, builds the header, builds the captcha
 * helper and then the code input that depends on it, hides the account-login link, and sets up the
 * license agreement, enter-key chaining and button enabling. The presenter named in the annotation
 * then fills in the captcha image, the masked number and the listeners through the
 * ImageViewActions methods.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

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
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import account.ui.helper.EditTextUtils;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.ImageViewActions;

import com.qihoo360.accounts.ui.base.p.SmsPhoneVerifyPersenter;

@PresenterBinding(SmsPhoneVerifyPersenter.class)
public class SmsPhoneVerifyFragment extends BasePage implements ImageViewActions {
    public View rootView;
    public TextView maskMobileText;
    public CaptchaInputView captchaHelper;
    public LoginSmsInput verifyHelper;
    public ProtocolAgreement licenseHelper;
    public Button loginButton;
    /**
     * Set from the arguments in initViews; false when the key is missing.
     */
    public boolean voiceCodeEnabled = false;
    public TextView hiddenLoginButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_sms_phone_verify_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup vg = (ViewGroup) p;
                vg.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * initViews always calls this, so the account-login link never shows on this page.
     */
    public final void hideLoginButton() {
        hiddenLoginButton = (TextView) rootView.findViewById(R.id.account_login_btn);
        hiddenLoginButton.setVisibility(View.GONE);
    }

    public final void initViews(Bundle arguments) {
        // Read first, because it decides the code input's hint further down.
        voiceCodeEnabled = arguments.getBoolean("qihoo_account_voice_code_enable", false);

        // Set title
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, arguments);
        headerBar.showTitle(arguments, "qihoo_account_phone_login_page_title", StringIds.qihoo_accounts_sms_verify_login);
        maskMobileText = (TextView) rootView.findViewById(R.id.mask_mobile);
        // Must exist before LoginSmsInput, which takes it as an argument.
        captchaHelper = new CaptchaInputView(this, rootView);
        verifyHelper = new LoginSmsInput(this, rootView, captchaHelper);
        // The default hint stays unless voice codes are on; then the voice-code string replaces
        // it.
        if (voiceCodeEnabled) {
            verifyHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        loginButton = (Button) rootView.findViewById(R.id.login_btn);

        hideLoginButton();

        String licenseUrl = arguments.getString("qihoo_account_license_url");
        String privacyUrl = arguments.getString("qihoo_account_privacy_url");
        licenseHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);
        // Enter moves from the captcha input to the code input, and on the last one it clicks the
        // login button.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                loginButton.performClick();
            }
        }, captchaHelper, verifyHelper);

        // Ties the login button's enabled state to both inputs through EditTextUtils.
        EditTextUtils.enableWhenAllFilled(loginButton, captchaHelper, verifyHelper);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardFor(activity, rootView);
            }
        });
    }

    @Override
    public void showMaskMobile(String maskMobile) {
        // Shows the masked number as the presenter passes it.
        maskMobileText.setText(maskMobile);
    }

    @Override
    public void startCountdown() {
        // Hands the countdown to the code input's onCodeRequested.
        verifyHelper.onCodeRequested();
    }

    @Override
    public String getPhone() {
        // Returns the current text of verifyHelper, the same input that setInputText fills.
        return verifyHelper.getText();
    }

    @Override
    public void setCaptcha(Bitmap bitmap, Action10 action) {
        captchaHelper.showCaptcha(bitmap);
        // The action becomes the captcha refresh listener, replacing the image and the listener on
        // each call.
        captchaHelper.setRefreshListener(action);
    }

    @Override
    public String getCaptchaText() {
        return captchaHelper.getText();
    }

    @Override
    public boolean isLicenseAccepted() {
        return licenseHelper.isChecked2();
    }

    @Override
    public void setInputText(String countryCode) {
        // Sets the text, then moves the cursor to its end. For example, "86" places the selection
        // at 2.
        verifyHelper.setText(countryCode);
        verifyHelper.setSelection2(verifyHelper.getText().length());
    }

    @Override
    public void setVoiceCodeListener(Action10 listener) {
        // The listener is set on the code input and is separate from the voice hint set in
        // initViews.
        verifyHelper.setListener(listener);
    }

    @Override
    public void setResendListener(final Action10 action) {
        // Sets the click handler of the login button; each call replaces the one before. A null
        // action makes clicks do nothing.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }
}
