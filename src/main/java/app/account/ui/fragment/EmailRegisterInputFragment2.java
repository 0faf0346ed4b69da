/*
 * Shows the page where a user types an email address to register, and hands each user action to
 * the presenter named in the annotation. That presenter uses the ScreenViewActions methods to
 * attach listeners and to move to other pages. createView saves the arguments and container, then
 * inflates and wires the view once; initView reads flags from the same bundle to set the header,
 * the email input, the login and mobile-register links and the license checkbox. A click on
 * register checks the license box first. If it is unchecked, a license prompt opens, and the
 * presenter's action runs only once that prompt reports acceptance.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import app.res2.Drawable2;
import app.res2.StringIds;
import accounts.ui.header.AccountInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import account.ui.helper.DialogViewManager;
import account.ui.helper.EditTextUtils;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.AccountStrings;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.ScreenViewActions;

import com.qihoo360.accounts.ui.base.p.EmailRegisterInputPresenter;
import com.qihoo360.accounts.ui.widget.QAccountEditText;

/**
 * The annotation names the presenter that drives this page through the ScreenViewActions methods
 * below.
 */
@PresenterBinding(EmailRegisterInputPresenter.class)
public class EmailRegisterInputFragment2 extends BasePage implements ScreenViewActions {
    /**
     * Cached across createView calls, so the inflated tree, its listeners and any typed text
     * outlive one display of the page.
     */
    public View rootView;
    public AccountInput accountInputHelper;
    public Button registerButton;
    public TextView accountLoginButton;
    public TextView mobileRegisterButton;
    public ProtocolAgreement licenseHelper;

    public QAccountEditText accountEditText;
    /**
     * Kept for showLicenseDialog, which attaches the prompt to this container or to its parent.
     */
    public ViewGroup container;
    /**
     * The same Bundle object is later written to (auto-login flag) and passed on by navigate, so
     * those writes travel to the next page.
     */
    public Bundle arguments;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // These fields must be set before initView, because initView and initLoginButton read
        // this.arguments rather than only the parameter.
        this.arguments = arguments;
        this.container = container;

        // The first call inflates and wires the view. Later calls reuse it and only detach it from
        // its old parent, because an Android View can have just one parent and adding an attached
        // view again throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_email_register_input, container, false);
            initView(arguments);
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
     * Needs rootView and this.arguments to be set. The hide flag wins over the phone flag: with
     * hide false and phoneLogin true, the link opens the phone password login page.
     */
    public final void initLoginButton() {
        accountLoginButton = (TextView) rootView.findViewById(R.id.account_login_btn);

        boolean hide = arguments.getBoolean("qihoo_account_is_hide_account_login", false);
        boolean phoneLogin = arguments.getBoolean("qihoo_account_is_only_phone_login", false);
        if (hide) {
            accountLoginButton.setVisibility(View.GONE);
        } else {
            accountLoginButton.setVisibility(View.VISIBLE);
            if (phoneLogin) {
                accountLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigate("qihoo_account_phone_pwd_login_view", arguments, true);
                    }
                });
            } else {
                accountLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turns off auto-login in the shared bundle before opening the general
                        // login page.
                        arguments.putBoolean("_quc_subpage_auto_login", false);
                        navigate("qihoo_account_login_view", arguments, true);
                    }
                });
            }
        }
    }

    public final void initView(Bundle arguments) {
        // A missing key means a page that is not full screen. Only the full-screen case adds a
        // subtitle and passes true as the last title argument.
        boolean fullPage = arguments.getBoolean("qihoo_account_is_full_page", false);

        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, arguments);
        if (fullPage) {
            headerBar.showTitleWithFallback(this.arguments, "qihoo_account_email_register_page_title", StringIds.qihoo_accounts_register_email, true);

            String subTitle = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_register_hint);
            headerBar.showSubTitle(this.arguments, subTitle);
        } else {
            headerBar.showTitleWithFallback(this.arguments, "qihoo_account_email_register_page_title", StringIds.qihoo_accounts_register_email, false);
        }

        accountInputHelper = new AccountInput(this, rootView);
        accountInputHelper.setIconResource(Drawable2.qihoo_accounts_email);

        accountEditText = (QAccountEditText) rootView.findViewById(R.id.qihoo_accounts_zhang_hao);

        final View viewById = rootView.findViewById(R.id.qihoo_accounts_text_layout);
        // The measured width is 0 until layout has run, so the listener returns true to let
        // drawing go on and waits. On the first measured pass it sizes the dropdown to the layout
        // width, then removes itself so this runs only once.
        viewById.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewById.getMeasuredWidth() == 0) {
                    return true;
                }
                accountEditText.setDropDownWidth(viewById.getMeasuredWidth());//设置下拉列表宽
                accountEditText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//设置下拉列表高度
                viewById.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        accountEditText.setLoginStatBoolean(false);

        accountInputHelper.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_register_email_input_hint));

        registerButton = (Button) rootView.findViewById(R.id.register_btn);

        initLoginButton();

        mobileRegisterButton = (TextView) rootView.findViewById(R.id.mobile_register_btn);
        // A missing key defaults to true, so the mobile register link shows unless it is turned
        // off.
        boolean enable = arguments.getBoolean("qihoo_account_mobile_register_btn_enable", true);
        if (enable) {
            mobileRegisterButton.setVisibility(View.VISIBLE);
        } else {
            mobileRegisterButton.setVisibility(View.GONE);
        }

        // Either URL may be null here. ProtocolAgreement receives them as given.
        String licenseUrl = arguments.getString("qihoo_account_license_url");
        String privacyUrl = arguments.getString("qihoo_account_privacy_url");
        licenseHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);

        // Pressing enter on the last input clicks register, so the keyboard path goes through the
        // same license check as a tap.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                registerButton.performClick();
            }
        }, accountInputHelper);

        // Ties the register button's enabled state to the email input through EditTextUtils.
        EditTextUtils.enableWhenAllFilled(registerButton, accountInputHelper);

        // A tap on empty page space hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardFor(activity, rootView);
            }
        });
    }

    /**
     * Builds the license prompt and runs callback only on acceptance. It reads this.container, so
     * createView must have run first.
     */
    public final void showLicenseDialog(Bundle arguments, final Action10 callback) {
        String licenseText = ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_register_license);
        boolean fullPage = arguments.getBoolean("qihoo_account_is_full_page", false);
        // On a full page, the prompt goes one level above the container; otherwise it goes into
        // the container itself.
        ViewGroup parentV = fullPage ? (ViewGroup) this.container.getParent() : this.container;
        // The view registered under this key must be a LicensePromptDialog, or the cast fails.
        LicensePromptDialog licensePrompt = (LicensePromptDialog) DialogViewManager.getInstance().createAndAddView(this, parentV, "qihoo_account_license_prompt_view", arguments);

        String license = arguments.getString("qihoo_account_license_url");
        String privacy = arguments.getString("qihoo_account_privacy_url");

        // Built-in URLs are used unless the arguments supply non-empty ones. For example, license
        // null and privacy "x" gives {built-in license URL, "x"}.
        String data[] = {"https://i.360.cn/reg/protocol", "https://i.360.cn/reg/privacy"};
        if (!TextUtils.isEmpty(license)) {
            data[0] = license;
        }
        if (!TextUtils.isEmpty(privacy)) {
            data[1] = privacy;
        }
        licensePrompt.setLicenseText(licenseText, data);
        licensePrompt.setOnClickEvent(new CommonPromptDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view, int code) {
                // 2: the license was accepted, so check the agreement and go on
                if (code == 2) {
                    // Checking the box here means a later register click passes isLicenseAccepted
                    // without showing the prompt again.
                    if (licenseHelper != null){
                        licenseHelper.setChecked2(true);
                    }
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    @Override
    public void setRegisterListener(final Action10 action) {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is unchecked, the action is passed to the prompt, which calls it
                // after acceptance. The keyboard is hidden so it does not cover the prompt.
                if (!isLicenseAccepted()) {
                    showLicenseDialog(arguments, action);
                    KeyboardUtils.hideKeyboard(activity);
                } else {
                    if (action != null) {
                        action.call();
                    }
                }
            }
        });
    }

    @Override
    public String getAccountName() {
        // Returns the current text of the email input.
        return accountInputHelper.getText();
    }

    @Override
    public void setMobileRegisterListener(final Action10 listener) {
        mobileRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.call();
                }
            }
        });
    }

    @Override
    public boolean isLicenseAccepted() {
        // licenseHelper is created in initView, so this only works after createView.
        return licenseHelper.isChecked2();
    }

    @Override
    public void showLoginView(Bundle arguments) {
        navigate("qihoo_account_login_view", arguments, true);
    }

    @Override
    public void fillSaveState(Bundle arguments) {
        // Both branches set be_cover to false. Only the full-page flag follows isFullPage.
        if (isFullPage()) {
            arguments.putBoolean("qihoo_account_be_cover", false);
            arguments.putBoolean("qihoo_account_is_full_page", true);
        } else {
            arguments.putBoolean("qihoo_account_be_cover", false);
            arguments.putBoolean("qihoo_account_is_full_page", false);
        }
        // Opens the SMS captcha page and asks for its result under request code 15.
        navigateForResult("qihoo_account_sms_captcha_verify_view", arguments, 15);
    }

    @Override
    public void showEmailRegister(Bundle arguments) {
        // Copies the current page mode into the bundle so the email register page opens in the
        // same mode.
        if (isFullPage()) {
            arguments.putBoolean("qihoo_account_is_full_page", true);
        } else {
            arguments.putBoolean("qihoo_account_is_full_page", false);
        }
        // Unlike fillSaveState, this navigation asks for no result.
        navigate("qihoo_account_email_register", arguments);
    }

    @Override
    public int getRegisteredColor() {
        // Looks up the colour resource through the current activity.
        return ResourceUtils.getColor(getActivity(), R.color.qihoo_accounts_has_registed_color);
    }
}
