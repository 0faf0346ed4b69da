/*
 * Implements the SMS login entry page, where the user types a mobile number and must accept the
 * protocol before a code is requested; it serves both SmsPhonePresenter and
 * AuthLoginByAutoCompleteInfoPresenter. initViews builds the views once from the launch bundle and
 * records this page as current in it. The send button's SendCodeLoginClick checks the protocol box
 * first; if the box is unticked it shows a license prompt whose confirm event runs the pending
 * action and ticks the box. An other-ways link opens an auth dialog on an ancestor of the page
 * container. The auth click listener is stored so it reaches that dialog whichever of the two is
 * created first.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import sdk.log.SdkFacade;
import app.res2.StringIds;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import lib.accounts.ui.base.core.view.LoadingViewActions;
import account.ui.helper.DialogViewManager;
import account.ui.helper.EditTextUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;

@PresenterBinding({SmsPhonePresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class SmsLoginFragment2 extends BasePage implements LoadingViewActions, AuthClickBroker {
    public View rootView;
    public Bundle arguments;
    // Parent group from createView; both dialogs attach to it or to its ancestors, so createView
    // must run before showAuthDialog or showLicensePrompt.
    public ViewGroup container;
    public Button loginButton;
    public PhoneInput smsHelper;
    public ProtocolAgreement protocolHelper;

    // The last auth dialog created; showAuthDialog and setAuthClickListener each hand it the
    // stored listener, so their call order does not matter.
    public OtherLoginView authDialog;
    public AuthClickListener authClickListener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        arguments = bundle;
        container = group;
        // Views are wired once; a reused view is detached first, because a view cannot have two
        // parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_sms_phone_view, group, false);
            initViews(bundle);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void showCaptchaVerify(Bundle args) {
        // Cover is off and full-page mode is copied; after navigating, an event tagged for the
        // picture captcha step is posted through SdkFacade.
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
    public void showSmsVerify(Bundle args) {
        // Only the full-page flag is forwarded to the SMS verification page.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_sms_verify_view", args);
    }

    @Override
    public void onCloseClick() {
        // When this is not the first page, closing removes the other-login dialog view; on the
        // first page it only posts the close-button event.
        if (!isFirst()) {
            DialogViewManager.getInstance().removeView(this, "qihoo_account_other_login_dialog_view");
        } else {
            SdkFacade.getInstance().postWithSrc("one_ct_close_button");
        }
    }

    public final void initViews(final Bundle args) {
        // Marks this page as current in the shared bundle, which is later passed to the auth
        // dialog.
        arguments.putString("qihoo_account_current_page", "qihoo_account_sms_phone_login_view");
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        // Both modes hide the inline hint; the SMS hint view shows only outside full page, where
        // the title gets no subtitle.
        if (isFullPage) {
            rootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            rootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.GONE);
            headerBar.showTitleWithFallback(arguments,
                    "qihoo_account_phone_login_page_title",
                    StringIds.qihoo_accounts_sms_verify_login_item, true);
            String smsLoginAutoRegisterTips = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_sms_login_auto_register_tips);
            headerBar.showSubTitle(arguments, smsLoginAutoRegisterTips);
        } else {
            rootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            rootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.VISIBLE);
            headerBar.showTitleWithFallback(arguments,
                    "qihoo_account_phone_login_page_title",
                    StringIds.qihoo_accounts_sms_verify_login_item, false);
        }

        smsHelper = new PhoneInput(this, rootView);

        loginButton = (Button)rootView.findViewById(R.id.login_btn);

        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        // A hidden checkbox forces the box ticked, so sending is never blocked; a visible one
        // starts from the saved flag, which defaults to unticked. For example, a hidden checkbox
        // with the saved flag false still gives a ticked box.
        boolean protocolCheckboxSms = args.getBoolean("qihoo_account_protocol_checkbox_sms", true);
        boolean protocolCheckboxisChecked = args.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);

        protocolHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);

        protocolHelper.setCheckVisible(protocolCheckboxSms);
        if (!protocolCheckboxSms) {
            protocolHelper.setChecked2(true);
        } else {
            if (protocolCheckboxisChecked) {
                protocolHelper.setChecked2(true);
            } else {
                protocolHelper.setChecked2(false);
            }
        }

        EditTextUtils.bindImeAction(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                loginButton.performClick();
            }
        }, smsHelper);

        EditTextUtils.bindButtonState(loginButton, smsHelper);

        // The link defaults to visible; its click hides the keyboard and saves the current box
        // state into arguments, so a dialog rebuilt from them keeps the choice, then opens the
        // dialog and posts an event.
        boolean moreLoginWayEnable = args.getBoolean("qihoo_account_other_login_ways_enable", true);
        if (moreLoginWayEnable) {
            rootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.qihoo_accounts_umc_more_way).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideInputMethod(activity);

                    if (arguments != null) {
                        arguments.putBoolean("qihoo_account_protocol_checkbox_ischecked", protocolHelper.isChecked2());
                    }
                    showAuthDialog(arguments);
                    SdkFacade.getInstance().postWithSrc("smsLogin_moreLogin_button");

                }
            });
        } else {
                rootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
    }

    public final void showAuthDialog(Bundle args) {
        if (args == null) {
            return;
        }

        // Outside full page the dialog is added to the grandparent of the container's parent,
        // which is container.getParent().getParent(); in full page it goes to
        // container.getParent(). A null bundle returns before anything is created.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        ViewGroup contentViewGroup = null;
        if (!isFullPage) {
            ViewParent mobileLoginView = container.getParent();
            ViewParent mobileLoginPage = mobileLoginView.getParent();
            contentViewGroup = (ViewGroup)mobileLoginPage;
        } else {
            ViewParent mobileLoginView = container.getParent();
            contentViewGroup = (ViewGroup)mobileLoginView;
        }
        authDialog = (OtherLoginView) DialogViewManager.getInstance().createAndAddView(
                SmsLoginFragment2.this, contentViewGroup, "qihoo_account_other_login_dialog_view", args);
        authDialog.setAuthClickListener(authClickListener);
    }

    public final void showLicensePrompt(Bundle args, final Action10 action) {
        // The license prompt sits one level lower than the auth dialog in each mode: the container
        // itself outside full page and its parent in full page.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        ViewGroup contentViewGroup = null;
        if (!isFullPage) {
            contentViewGroup = container;
        } else {
            ViewParent mobileLoginPage = container.getParent();
            contentViewGroup = (ViewGroup)mobileLoginPage;
        }

        LicensePromptDialog licenseDialog = (LicensePromptDialog) DialogViewManager.getInstance().createAndAddView(
                SmsLoginFragment2.this, contentViewGroup, "qihoo_account_license_prompt_view", args);
        licenseDialog.setOnClickEvent(new CommonPromptDialog.ButtonClickListener() {
            public void onButtonClick(View view, int eventType) {
                // Only event type 2 acts: it runs the pending action and then ticks the box, so
                // the next tap sends without a prompt; other events leave the box unticked.
                if (eventType == 2) {
                    if (action != null) {
                        action.call();
                    }
                    if (protocolHelper != null) {
                        protocolHelper.setChecked2(true);
                    }
                }
            }
        });
    }

    @Override
    public void setSubmitEnabled(boolean enable) {
        smsHelper.setCountryCodeVisible(enable);
    }

    @Override
    public void setSendCodeListener(Action10 listener) {
        loginButton.setOnClickListener(new SendCodeLoginClick(listener));
    }

    @Override
    public void sendSmsCode(String smsCode) {
        smsHelper.setText(smsCode);
        // Moves the cursor to the end of the filled code.
        EditTextUtils.moveCursorToEnd(smsHelper.getEditText());
    }

    @Override
    public void setLoginAction(Action10 loginAction) {
        smsHelper.setCountryCodeListener(loginAction);
    }

    @Override
    public void fillCredentials(String mobile, String countryCode, String sms) {
        smsHelper.setCountryCode(mobile);
        smsHelper.setText(sms);
    }

    @Override
    public String getMobile() {
        return smsHelper.getCountryCode();
    }

    @Override
    public void setAccountName(String lastLoginMobile, String lastLoginCountryId) {
        smsHelper.setCountryCode(lastLoginMobile);
    }

    @Override
    public String getMobileInput() {
        return smsHelper.getText();
    }

    // Send-button handler that holds the presenter action until the protocol is accepted.
    class SendCodeLoginClick implements View.OnClickListener {

        private final Action10 action;

        public SendCodeLoginClick(Action10 act) {
            action = act;
        }

        @Override
        public void onClick(View v) {
            // With the protocol not accepted, the same action goes to the license prompt instead
            // of running, and the keyboard is hidden.
            if (!isProtocolAccepted()) {
                showLicensePrompt(arguments, action);
                KeyboardUtils.hideInputMethod(activity);
            } else {
                // With the protocol accepted, the action runs if it is non-null and the
                // code-request event is posted even when the action is null.
                if (action != null) {
                    action.call();
                }
                SdkFacade.getInstance().postWithSrc("smsLogin_getSmsCaptcha_button");
            }
        }
    }

    // True only while the box is ticked, which includes the forced tick when the checkbox is
    // hidden.
    public boolean isProtocolAccepted() {
        return protocolHelper.isChecked2();
    }

    @Override
    public void setAuthClickListener(AuthClickListener lis) {
        // Stored even before any dialog exists, so showAuthDialog can attach it later; a dialog
        // already shown gets it at once.
        authClickListener = lis;
        if (authDialog != null) {
            authDialog.setAuthClickListener(authClickListener);
        }
    }
}
