/*
 * Drives the registration step where the user enters a phone number and must accept the license
 * and privacy terms. createView stores the bundle and container, and on first inflation only,
 * initViews builds the header, phone input, protocol checkbox, and the register, login and
 * email-register buttons. The presenter then attaches actions and reads input through the
 * interface methods, which depend on those fields. A register tap runs the presenter's action
 * directly when the box is ticked; otherwise it goes through showLicenseDialog, whose accept
 * button ticks the box and then runs the action. The navigation methods lead to the captcha page
 * with request code 15, the phone login page and the mobile register page.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import app.res2.StringIds;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.FormViewActions;
import account.ui.helper.DialogViewManager;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import com.qihoo360.accounts.ui.base.p.MobileRegisterInputPresenter;

@PresenterBinding(MobileRegisterInputPresenter.class)
public class MobileRegisterInputFragment extends BasePage implements FormViewActions {

    public Button registerButton;

    public PhoneInput inputHelper;

    /**
     * Created in initViews; isProtocolAccepted reads it and the license dialog ticks it.
     */
    public ProtocolAgreement protocolHelper;

    public Bundle savedArgs;

    /**
     * Container passed to createView. showLicenseDialog attaches its dialog here or to this
     * container's parent.
     */
    public ViewGroup container;
    public TextView loginButton;
    public TextView emailRegisterButton;
    public View rootView;

    @Override
    public void saveState(Bundle savedInstanceState) {
        // Same flags as the code entry page: the cover flag is always false, and only the
        // full-page flag follows isFullPage().
        if (isFullPage()) {
            savedInstanceState.putBoolean("qihoo_account_be_cover", false);
            savedInstanceState.putBoolean("qihoo_account_is_full_page", true);
        } else {
            savedInstanceState.putBoolean("qihoo_account_be_cover", false);
            savedInstanceState.putBoolean("qihoo_account_is_full_page", false);
        }

        navigateForResult("qihoo_account_sms_captcha_verify_view", savedInstanceState, 15);
    }

    @Override
    public void openPhoneLoginView(Bundle savedInstanceState) {
        navigate("qihoo_account_sms_phone_login_view", savedInstanceState, true);
    }

    @Override
    public void openMobileRegisterView(Bundle savedInstanceState) {
        // Only the full-page flag is copied into the caller's bundle before it is passed on.
        if (isFullPage()) {
            savedInstanceState.putBoolean("qihoo_account_is_full_page", true);
        } else {
            savedInstanceState.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_mobile_register", savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are refreshed even when the existing view is reused, so the license dialog
        // attaches to the current container.
        savedArgs = savedInstanceState;

        this.container = container;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_mobile_register_input, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    //注册按钮的点击事件，未同意协议时先弹出协议提示
    @Override
    public void setRegisterClickListener(final Action10 action) {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is unticked, the action is handed to the dialog and not run on this
                // tap. It only runs if the user accepts there.
                if (!isProtocolAccepted()) {
                    showLicenseDialog(savedArgs, action);
                    KeyboardUtils.hideKeyboard(activity);
                    return;
                }
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    public final void initLoginButton() {
        loginButton = rootView.findViewById(R.id.account_login_btn);
        // Both flags default to false. Hiding the button takes priority over the phone-only flag
        // and leaves the button without a listener.
        boolean isOnlyPhoneLogin = savedArgs.getBoolean("qihoo_account_is_only_phone_login", false);
        boolean isHideAccountLogin = savedArgs.getBoolean("qihoo_account_is_hide_account_login",
                false);
        if (isHideAccountLogin) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            if (isOnlyPhoneLogin) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigate("qihoo_account_phone_pwd_login_view", savedArgs, true);
                    }
                });
            } else {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This writes into savedArgs itself, so the cleared flag stays in the
                        // page's bundle for later reads, such as the license dialog's.
                        savedArgs.putBoolean("_quc_subpage_auto_login", false);
                        navigate("qihoo_account_login_view", savedArgs, true);
                    }
                });
            }
        }
    }

    @Override
    public String getInputValue() {
        return inputHelper.getCountryCode();
    }

    public final void initViews(Bundle savedInstanceState) {
        //当前界面是否是 全屏页面
        boolean isFullPage = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);

        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, savedInstanceState);

        if (isFullPage) {
            headerBar.showTitleWithFallback(savedArgs,
                    "qihoo_account_mobile_register_page_title",
                    (StringIds.qihoo_accounts_register_phone),
                    true);
            String phoneRegisterHint = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_register_hint);
            headerBar.showSubTitle(savedArgs,  phoneRegisterHint);
        } else {
            headerBar.showTitleWithFallback(savedArgs,
                    "qihoo_account_phone_login_page_title",
                    (StringIds.qihoo_accounts_register_phone),
                    false);
        }

        inputHelper = new PhoneInput(this, rootView);
        registerButton = rootView.findViewById(R.id.register_btn);

        initLoginButton();
        //初始化邮箱注册按钮
        emailRegisterButton = rootView.findViewById(R.id.email_register_btn);
        boolean emailRegisterButtonEnable = savedInstanceState.getBoolean(
                "qihoo_account_email_register_btn_enable", true);
        int addEmail = savedInstanceState.getInt(
                "add_email", 65280);
        // The email button shows only when its enable flag (default true) is set and add_email is
        // not 255. With both keys absent, the 65280 default keeps it visible, while add_email 255
        // hides it even when the flag is true.
        boolean addEmailEnable = addEmail != 255;
        if (emailRegisterButtonEnable) {
            if (addEmailEnable) {
                emailRegisterButton.setVisibility(View.VISIBLE);
            } else {
                emailRegisterButton.setVisibility(View.GONE);
            }
        } else {
            emailRegisterButton.setVisibility(View.GONE);
        }

        // Either URL may be null when absent; both go unchanged to ProtocolAgreement.
        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        protocolHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);

        // Only the phone field is chained. Completing it clicks the register button, so the
        // protocol check runs as well.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                registerButton.performClick();
            }
        }, inputHelper);
        EditTextUtils.enableWhenAllFilled(registerButton, inputHelper);

        // Tapping empty space hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
    }

    @Override
    public void setAccountInput(String countryCodes, String phone) {
        // Only the country code is written into the phone input.
        inputHelper.setCountryCode(countryCodes);
    }

    public final void showLicenseDialog(Bundle savedInstanceState, Action10 consumer) {
        ViewGroup licenseRoot;
        boolean isFullPage = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
        // On a full page the dialog is added to the container's parent instead of the container.
        // Because container comes from createView, this needs createView to have run.
        if (!isFullPage) {
            licenseRoot = container;
        } else {
            licenseRoot = (ViewGroup)container.getParent();
        }

        LicensePromptDialog licensePromptDialog = (LicensePromptDialog) DialogViewManager.getInstance().createAndAddView(this,
                licenseRoot, "qihoo_account_license_prompt_view", savedInstanceState);
        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        // Defaults are replaced one by one: with only a privacy URL in the bundle, index 0 keeps
        // the default license address and index 1 takes the bundle value. Index 0 is the license
        // and index 1 the privacy policy.
        String[] validUrls = new String[]{"https://accounts.example/reg/protocol",
                "https://accounts.example/reg/privacy"};
        if (!TextUtils.isEmpty(licenseUrl)) {
            validUrls[0] = licenseUrl;
        }
        if (!TextUtils.isEmpty(privacyUrl)) {
            validUrls[1] = privacyUrl;
        }
        licensePromptDialog.setLicenseText(ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_register_license), validUrls);
        licensePromptDialog.setOnClickEvent(new CommonPromptDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view, int which) {
                // 2: the license was accepted
                if (which == 2) {
                    // Ticking the box first makes later register taps skip the dialog; then the
                    // deferred action runs.
                    if (protocolHelper != null) {
                        protocolHelper.setChecked2(true);
                    }
                    if (consumer != null) {
                        consumer.call();
                    }
                }
            }
        });
    }

    @Override
    public String getPhone() {
        // Returns the phone field text, while getInputValue returns the country code.
        return inputHelper.getText();
    }

    @Override
    public void setEmailRegisterClickListener(final Action10 action) {
        emailRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void setRegisterEnabled(boolean enabled) {
        // The flag is forwarded to the phone input's country code visibility.
        inputHelper.setCountryCodeVisible(enabled);
    }

    @Override
    public void setSubmitCallback(final Action10 action) {
        // The action becomes the phone input's country code listener.
        inputHelper.setCountryCodeListener(action);
    }

    @Override
    public boolean isProtocolAccepted() {
        // Reads the protocol checkbox. protocolHelper is set in initViews, so this fails before
        // the first createView.
        return protocolHelper.isChecked2();
    }

    @Override
    public int getHasRegisteredColor() {
        return ResourceUtils.getColor(getActivity(), R.color.qihoo_accounts_has_registed_color);
    }
}
