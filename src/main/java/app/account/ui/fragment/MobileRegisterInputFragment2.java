/*
 * Runs the phone-number step of mobile registration, with a country-code control, number field,
 * protocol agreement and register button. createView inflates the layout once, and setupViews
 * wires the parts. The presenter then attaches the register action, reads the number, country code
 * and agreement state, and moves to the next screen through saveState, openMobileRegisterView or
 * openPhoneLoginView. Several presenter hooks map to the country code: getInputValue,
 * setAccountInput, setRegisterEnabled and setSubmitCallback all act on the phone input's
 * country-code control.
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

import com.qihoo360.accounts.ui.base.p.MobileRegisterInputPresenter;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.FormViewActions;
import app.account.strings.AccountStrings;
import app.res2.StringIds;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;

/**
 * Mobile Register step 1, captcha input + mobile input.
 */
@PresenterBinding(MobileRegisterInputPresenter.class)
public class MobileRegisterInputFragment2 extends BasePage implements
        FormViewActions {

    public View rootView;
    public PhoneInput mobileInputHelper;
    public Button registerButton;
    public ProtocolAgreement licenseHelper;
    public Bundle savedBundle;

    @Override
    public void saveState(Bundle bundle) {
        // Copies the full-page state into the bundle and opens the SMS captcha view for a result
        // under request code 15, which the result handling must match.
        if (isFullPage()) {
          bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        navigateForResult("qihoo_account_sms_captcha_verify_view", bundle, 15);
    }

    @Override
    public void openPhoneLoginView(Bundle bundle) {
        navigate("qihoo_account_overseas_sms_phone_login_view", bundle,true);
    }

    @Override
    public void openMobileRegisterView(Bundle bundle) {
        // The next register view inherits this page's full-page mode through the bundle.
        if(isFullPage()){
            bundle.putBoolean("qihoo_account_is_full_page", true);
        }else{
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_mobile_register", bundle);
    }

    @Override
    public View createView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored before setupViews runs, because the header title and subtitle read savedBundle
        // rather than the parameter.
        this.savedBundle = savedInstanceState;
        if (rootView == null) {  // first time
            rootView = inflater.inflate(R.layout.view_fragment_overseas_mobile_register_input, container, false);
            setupViews(savedInstanceState);
        } else {    // re-entered.
            // Reusing the cached view requires detaching it from its old parent, or adding it to
            // the new container throws IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                //noinspection ConstantConditions
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        return rootView;
    }

    public final void setupViews(Bundle savedInstanceState) {
        // By default, the registration interface is not full screen mode (Dialog mode)
        boolean full = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
        // Header bar
        SpecialHeaderBar specialHeaderBar = new SpecialHeaderBar(this, rootView, savedInstanceState);
        if (full) {
            // Full-page mode adds a subtitle from the register hint string. Dialog mode shows only
            // the title, with a different bundle key passed for it.
            specialHeaderBar.showTitleWithFallback(savedBundle, "qihoo_account_mobile_register_page_title", StringIds.qihoo_accounts_register_phone, true);
            String subtitle = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_register_hint);
            specialHeaderBar.showSubTitle(savedBundle, subtitle);
        } else {
            specialHeaderBar.showTitleWithFallback(savedBundle, "qihoo_account_phone_login_page_title", StringIds.qihoo_accounts_register_phone, false);
        }

        mobileInputHelper = new PhoneInput(this, rootView);

        registerButton = (Button) rootView.findViewById(R.id.register_btn);

        // Either URL is null when its key is absent; both are handed to the agreement view as they
        // are.
        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        licenseHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);

        // Enter in the phone field clicks the register button, so a keyboard submit runs the same
        // callback as a tap.
        EditTextUtils.chainEnterKeyFocus(this.activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getRegisterButton(MobileRegisterInputFragment2.this).performClick();
            }
        }, mobileInputHelper);

        // Register stays disabled until the phone field has text.
        EditTextUtils.enableWhenAllFilled(registerButton, mobileInputHelper);
    }

    @Override
    public void setRegisterClickListener(final Action10 callback) {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }


    @Override
    public String getInputValue() {
        // Returns the selected country code, not the typed number; getPhone returns the number.
        return mobileInputHelper.getCountryCode();
    }

    @Override
    public void setAccountInput(String countryCode, String phoneNumber) {
        // Only the country code is applied; phoneNumber is not written into the field.
        mobileInputHelper.setCountryCode(countryCode);
    }

    @Override
    public String getPhone() {
        return mobileInputHelper.getText();
    }


    @Override
    public boolean isProtocolAccepted() {
        return licenseHelper.isChecked2();
    }


    @Override
    public int getHasRegisteredColor() {
        return ResourceUtils.getColor(this.getActivity(),
                R.color.qihoo_accounts_has_registed_color);
    }

    public static Button getRegisterButton(MobileRegisterInputFragment2 fragment) {
        return fragment.registerButton;
    }



    @Override
    public void setEmailRegisterClickListener(Action10 callback) {

    }

    @Override
    public void setRegisterEnabled(boolean isChecked) {
        // The flag controls whether the country-code control is visible; the register button's
        // enabled state is left to the filled-field check.
        mobileInputHelper.setCountryCodeVisible(isChecked);
    }

    @Override
    public void setSubmitCallback(Action10 listener) {
        // The listener is attached to the country-code control, not to a submit button.
        mobileInputHelper.setCountryCodeListener(listener);
    }

}
