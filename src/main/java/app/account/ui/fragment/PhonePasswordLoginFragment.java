/*
 * Runs phone-and-password login with a country code, number field, password field, forget-password
 * link and protocol agreement. createView inflates the layout once, and setupViews builds
 * everything and reads the find-password flag. The presenter then fills the form through
 * onLoginInfo, attaches the login action, and reads getAccount and getPassword. Navigation leaves
 * either to a captcha check in showCaptchaVerify or to a find-password page from the forget link,
 * both passing the bundle along. Tracking events are posted for the login tap, the captcha page
 * and the forget link.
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

import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.RegisterViewCallbacks;
import app.res2.StringIds;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import sdk.log.SdkFacade;

@PresenterBinding(PhonePasswordLoginPresenter.class)
public class PhonePasswordLoginFragment extends BasePage implements
        RegisterViewCallbacks {
    public View rootView;
    public SpecialHeaderBar captchaHelper;
    public PasswordInput passwordHelper;
    public View loginButton;
    public PhoneInput inputHelper;

    public Bundle savedBundle;
    // whether the find-password entry page is enabled
    public boolean findPasswordEnabled = false;

    @Override
    public void onAccountChanged(String countryCode, String phoneNumber) {
        // Only the country code is updated; phoneNumber is not applied to the field.
        inputHelper.setCountryCode(countryCode);
    }

    @Override
    public void showCaptchaVerify(Bundle bundle) {
        // The next view is never a cover; its full-page flag copies this page's mode.
        if(isFullPage()){
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", true);
        }else{
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }

        navigate("qihoo_account_pwd_captcha_verify_view", bundle);
        SdkFacade.getInstance().postWithSrc("mobileLogin_showPicCapcha_jk");
    }

    @Override
    public String getPhoneNumber() {
        return inputHelper.getText();
    }

    @Override
    public void setSubmitCallback(Action10 listener) {
        inputHelper.setCountryCodeListener(listener);
    }

    @Override
    public String getPassword() {
        // Leading and trailing spaces are trimmed from the password before it is returned.
        return passwordHelper.getText().trim();
    }

    @Override
    public String getAccount() {
        // Returns an empty string for a blank number, otherwise the country code joined to the
        // trimmed number; for example +1 and " 5550100 " give +15550100.
        String realPhone = inputHelper.getText().trim();
        if (TextUtils.isEmpty(realPhone)) {
            return "";
        }
        return inputHelper.getCountryCode() + realPhone;
    }

    @Override
    public void setLoginClickListener(final Action10 callback) {
        // The callback runs before the login event is posted and has no null check, so callers
        // must pass one.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
                SdkFacade.getInstance().postWithSrc("mobileLogin_login_button");
            }
        });
    }

    @Override
    public void setCaptcha(Bitmap captcha, Action10 callback) {
    }

    @Override
    public void onLoginInfo(String countryCode, String areaInfo, String phoneNumber) {
        inputHelper.setCountryCode(countryCode);
        inputHelper.setText(phoneNumber);
        // The cursor moves to the end of the filled number. A non-empty number sends focus on to
        // the password field, so the user can type it next.
        EditTextUtils.moveCursorToEnd(inputHelper.getEditText());

        if (!TextUtils.isEmpty(phoneNumber)) {
            EditTextUtils.requestFocusOn(passwordHelper.getEditText());
        }
    }

    @Override
    public String getCaptchaInput() {
        return "";
    }

    @Override
    public View createView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.savedBundle = savedInstanceState;

        if (rootView == null) {  // first time
            rootView = inflater.inflate(R.layout.view_fragment_overseas_phone_password_login, container, false);
            setupViews(savedInstanceState);
        } else {    // re-entered.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                //noinspection ConstantConditions
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // On every creation and re-entry, the bundle records this page as the current page.
        if(savedInstanceState!=null){
            savedInstanceState.putString("qihoo_account_current_page", "qihoo_account_overseas_phone_pwd_login_view");
        }
        return rootView;
    }

    public final void setupViews(Bundle savedInstanceState) {
        // Header bar
        captchaHelper = new SpecialHeaderBar(this, rootView, savedInstanceState);
        // Full-page mode also shows a subtitle, taken from the default empty string resource.
        if(isFullPage()){
            captchaHelper.showTitleWithFallback(savedBundle, "qihoo_accounts_phone_pwd_login_title", StringIds.qihoo_accounts_phone_password_login_top_title, true);
            String subtitle = ResourceUtils.getString(this.activity, StringIds.qihoo_accounts_default_empty);
            captchaHelper.showSubTitle(savedBundle,subtitle);
        }else{
            captchaHelper.showTitleWithFallback(savedBundle, "qihoo_accounts_phone_pwd_login_title", StringIds.qihoo_accounts_phone_password_login_top_title, false);
        }
        captchaHelper.onBundle(savedInstanceState);

        inputHelper = new PhoneInput(this, rootView);
        // The country code starts empty until onLoginInfo or onAccountChanged sets one.
        inputHelper.setCountryCode("");
        passwordHelper = new PasswordInput(this, rootView);

        loginButton = rootView.findViewById(R.id.login_btn);

        rootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findPasswordEnabled is read at click time, after setupViews has assigned it from
                // the bundle. When it is set, the show-find-password flag is cleared before the
                // enter view opens; otherwise the input page opens directly.
                if(findPasswordEnabled){
                    getSavedBundle(PhonePasswordLoginFragment.this).putBoolean("qihoo_account_show_find_pwd", false);
                    navigate("qihoo_account_find_password_enter_view", getSavedBundle(PhonePasswordLoginFragment.this));
                } else {
                    navigate("qihoo_account_find_pwd_input", getSavedBundle(PhonePasswordLoginFragment.this));
                }

                SdkFacade.getInstance().postWithSrc("mobileLogin_forgetPwd_button");
            }
        });

        // Enter chains from the phone field to the password field and then clicks login.
        EditTextUtils.chainEnterKeyFocus(this.activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getLoginButton(PhonePasswordLoginFragment.this).performClick();
            }
        }, inputHelper, passwordHelper);

        // Login stays disabled until both the phone and password fields have text.
        EditTextUtils.enableWhenAllFilled(loginButton, inputHelper, passwordHelper);

        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        // No reference is kept to the agreement view; an absent URL key passes null.
        new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);

        // Defaults to false when the key is missing, so the forget link then opens the password
        // input page.
        findPasswordEnabled = savedInstanceState.getBoolean("qihoo_account_find_password_enter_enable", false);
    }

    public static Bundle getSavedBundle(PhonePasswordLoginFragment fragment) {
        return fragment.savedBundle;
    }

    public static View getLoginButton(PhonePasswordLoginFragment fragment) {
        return fragment.loginButton;
    }
}
