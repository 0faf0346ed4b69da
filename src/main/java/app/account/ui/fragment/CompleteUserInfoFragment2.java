/*
 * Asks the user for an SMS code and optionally a password, showing a masked phone number built
 * from the arguments. The bound CompleteUserInfoPresenter drives it: sendSmsCode starts the code
 * request, showPasswordInput toggles the password row, getSmsCode and getPassword read the inputs,
 * and setLoginCallback and setSubmitListener attach its actions. The views are built once in
 * createView and kept for later calls. prepareArguments fills navigation flags and opens the SMS
 * captcha view for a result.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.SessionViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.SpecialHeaderBar;

@PresenterBinding(CompleteUserInfoPresenter.class)
public class CompleteUserInfoFragment2 extends BasePage implements SessionViewActions {
    public View rootView;

    public LoginSmsInput smsPresenter;
    public PasswordInput voiceCodePresenter;

    public View loginButton;
    /**
     * Read from the arguments; it only changes the hint of the SMS input.
     */
    public boolean voiceCodeEnabled = false;

    public TextView hintText;

    /**
     * Both branches force "qihoo_account_be_cover" to false. Only the full-page flag follows
     * isFullPage(). The SMS captcha view is then opened for a result with request code 14.
     */
    @Override
    public void prepareArguments(Bundle args) {
        boolean isFullPage = isFullPage();
        if (isFullPage) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigateForResult("qihoo_account_sms_captcha_verify_view", args, 14);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_complete_user_info, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup customParent = (ViewGroup) parent;
                customParent.removeView(rootView);
            }
        }

        return rootView;
    }

    public final void initViews(Bundle args) {
        // The Bundle is read directly, so createView must be given non-null arguments on the first
        // inflate.
        voiceCodeEnabled = args.getBoolean("qihoo_account_voice_code_enable", false);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        String shownText = numberForm(args);
        // Defaults to false here, unlike the captcha screen, which defaults to true.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar specialHeaderBar = new SpecialHeaderBar(CompleteUserInfoFragment2.this, rootView, args);
        // In full-page mode the masked number goes into the header subtitle and the inline hint is
        // hidden; otherwise the hint TextView shows it.
        if (isFullPage) {
            hintText.setVisibility(View.GONE);
            specialHeaderBar.showTitleWithFallback(args, "", StringIds.qihoo_accounts_complete_user_info_phone, true);
            specialHeaderBar.showSubTitle(args, shownText);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(shownText);
            specialHeaderBar.showTitleWithFallback(args, "", StringIds.qihoo_accounts_complete_user_info_phone, false);
        }

        // 短信验证码
        smsPresenter = new LoginSmsInput(CompleteUserInfoFragment2.this, rootView, null);
        if (voiceCodeEnabled) {
            smsPresenter.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        // This PasswordInput supplies getPassword and is toggled by showPasswordInput.
        voiceCodePresenter = new PasswordInput(CompleteUserInfoFragment2.this, rootView);
        // The password is shown as plain text.
        voiceCodePresenter.setPasswordShown(true);
        // Enter moves from the SMS field to the password field, then clicks loginButton.
        // loginButton is assigned only below, but the callback runs on key events after initViews
        // ends, so it is set by then.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                loginButton.performClick();
            }
        }, smsPresenter, voiceCodePresenter);

        loginButton = rootView.findViewById(R.id.login_btn);
        // looked up, result not used
        rootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);

        // Only the SMS input is passed, so the password field's content plays no part here.
        EditTextUtils.enableWhenAllFilled(loginButton, smsPresenter);
    }

    /**
     * Builds "label masked-number". If getCountryCode returns "+1" and the mobile is "5550100",
     * MaskUtils.mask gets "+15550100" and its result follows the label and one space.
     */
    private String numberForm(Bundle args) {
        Country country = args.getParcelable("key.sms.country");
        // With no country in the arguments, the default country from CountryCodeResolver is used
        // instead.
        if (country == null) {
            country = CountryCodeResolver.getDefaultCountry(activity);
        }
        String cCode = country.getCountryCode();

        // A missing mobile gives "", so only the country code is masked.
        String number = args.getString("key.sms.mobile", "");
        String console = ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item);
        String full = cCode + number;
        return new StringBuffer(console).append(" ").append(MaskUtils.mask(full)).toString();
    }

    @Override
    public void sendSmsCode() {
        smsPresenter.onCodeRequested();
    }

    @Override
    public void setLoginCallback(final Action10 callback) {
        // Each call replaces the earlier click listener.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void showPasswordInput(boolean visible) {
        // GONE also releases the password row's space.
        if (visible) {
            voiceCodePresenter.setLayoutVisibility(View.VISIBLE);
        } else {
            voiceCodePresenter.setLayoutVisibility(View.GONE);
        }
    }

    @Override
    public String getSmsCode() {
        return smsPresenter.getText();
    }

    @Override
    public String getPassword() {
        return voiceCodePresenter.getText();
    }

    @Override
    public void setSubmitListener(Action10 callback) {
        // The submit listener goes to the SMS input, not to the login button.
        smsPresenter.setListener(callback);
    }
}
