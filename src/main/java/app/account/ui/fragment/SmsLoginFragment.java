/*
 * Shows the phone-number SMS login page, with a country code and number field, a send-code button
 * and the protocol block. createView inflates the view once. initViews marks the arguments with
 * this page's name and an overseas flag, then builds the header and wires the input. The
 * presenters named in the annotation use the interface methods to fill or read the number and
 * country code, attach the send-code action, and open the SMS verify or captcha page. pageArgs is
 * the Bundle from createView, the same object that initViews marks.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;

import sdk.log.SdkFacade;
import app.res2.StringIds;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import lib.accounts.ui.base.core.view.LoadingViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;

@PresenterBinding({SmsPhonePresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class SmsLoginFragment extends BasePage implements LoadingViewActions, AuthClickBroker {

    public View rootView;
    public PhoneInput smsPresenter;
    public Button sendCodeButton;
    public Bundle pageArgs;
    public OtherLoginView authPresenter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Stored before initViews runs, because the header calls there read pageArgs.
        pageArgs = args;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_overseas_sms_phone_view, container, false);
            initViews(args);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(Bundle args) {
        // These keys are written into the caller's Bundle, so later navigation from this page
        // carries them.
        args.putString("qihoo_account_current_page", "qihoo_account_overseas_sms_phone_login_view");
        args.putBoolean("support_oversea_type", true);

        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        // The inline hint is hidden in both modes. The SMS hint shows only when embedded, while
        // the full-page header takes the auto-register tip as its subtitle.
        if (isFullPage) {
            rootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            rootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.GONE);

            headerBar.showTitleWithFallback(pageArgs, "qihoo_account_phone_login_page_title",
                    StringIds.qihoo_accounts_sms_verify_login_item, true);
            String subTitle = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_sms_login_auto_register_tips);
            headerBar.showSubTitle(pageArgs, subTitle);
        } else {
            rootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            rootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.VISIBLE);
            headerBar.showTitleWithFallback(pageArgs, "qihoo_account_phone_login_page_title",
                    StringIds.qihoo_accounts_sms_verify_login_item, false);
        }
        smsPresenter = new PhoneInput(this, rootView);
        sendCodeButton = (Button) rootView.findViewById(R.id.login_btn);

        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);
        // Enter on the number field clicks send-code, so it runs the same listener as a tap.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                sendCodeButton.performClick();
            }
        }, smsPresenter);
        // Send-code stays disabled until the number field has text.
        EditTextUtils.enableWhenAllFilled(sendCodeButton, smsPresenter);
    }

    @Override
    public void fillCredentials(String countryCode, String x, String phone) {
        smsPresenter.setCountryCode(countryCode);
        smsPresenter.setText(phone);
    }

    @Override
    public String getMobile() {
        return smsPresenter.getCountryCode();
    }

    @Override
    public void setAccountName(String countryCode, String x) {
        smsPresenter.setCountryCode(countryCode);
    }

    @Override
    public String getMobileInput() {
        return smsPresenter.getText();
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        smsPresenter.setCountryCodeVisible(enabled);
    }

    @Override
    public void setLoginAction(Action10 listener) {
        smsPresenter.setCountryCodeListener(listener);
    }

    @Override
    public void sendSmsCode(String code) {
        // Puts the given text in the field and moves the cursor after it, so further typing
        // appends.
        smsPresenter.setText(code);
        EditTextUtils.moveCursorToEnd(smsPresenter.getEditText());
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void showSmsVerify(Bundle args) {
        // Passes this page's mode to the verify page. Unlike the captcha route, this route leaves
        // the cover flag untouched.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_sms_verify_view", args);
    }

    @Override
    public void showCaptchaVerify(Bundle args) {
        // Clears the cover flag in both modes and reports that the image captcha was shown.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_sms_captcha_verify_view", args);
        SdkFacade.getInstance().postWithSrc("smsLogin_showPicCaptcha_jk");
    }

    @Override
    public void setSendCodeListener(final Action10 callback) {
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send-code event is posted on every tap, even when no action has been set.
                if (callback != null) {
                    callback.call();
                }
                SdkFacade.getInstance().postWithSrc("smsLogin_getSmsCaptcha_button");
            }
        });
    }

    @Override
    public void setAuthClickListener(AuthClickListener authClickListener) {
        if (authPresenter != null) {
            authPresenter.setAuthClickListener(authClickListener);
        }
    }
}
