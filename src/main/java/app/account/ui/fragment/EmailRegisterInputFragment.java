/*
 * Shows the first step of email registration: an email field, a terms agreement and a register
 * button, exposed to the presenter through ScreenViewActions. createView keeps the incoming Bundle
 * in arguments, inflates and initializes once, and on later calls just detaches and returns the
 * cached view. The presenter reads the email and the agreement state and supplies the register
 * callback. It also calls the navigation methods, which write page-mode flags into the Bundle they
 * are given before opening the SMS verification, email login or email register pages. initViews
 * also sizes the account field's dropdown once its container has been measured.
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
import android.view.ViewTreeObserver;
import android.widget.Button;

import app.res2.Drawable2;
import app.res2.StringIds;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.ScreenViewActions;
import accounts.ui.header.AccountInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import account.ui.helper.EditTextUtils;

import com.qihoo360.accounts.ui.base.p.EmailRegisterInputPresenter;
import com.qihoo360.accounts.ui.widget.QAccountEditText;

@PresenterBinding(EmailRegisterInputPresenter.class)
public class EmailRegisterInputFragment extends BasePage implements ScreenViewActions {
    public View rootView;

    public AccountInput emailHelper;

    public Button registerButton;

    public ProtocolAgreement privacyHelper;

    public QAccountEditText accountEdit;

    public Bundle arguments;

    @Override
    public void fillSaveState(Bundle args) {
        // Both branches set be_cover to false. is_full_page copies the current isFullPage()
        // result.
        if(isFullPage()) {
            args.putBoolean("qihoo_account_be_cover",false);
            args.putBoolean("qihoo_account_is_full_page",true);
        }else {
            args.putBoolean("qihoo_account_be_cover",false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        // Opens the SMS captcha verify page for a result, using request code 15.
        navigateForResult("qihoo_account_sms_captcha_verify_view", args, 15);
    }

    @Override
    public String getAccountName() {
        return emailHelper.getText();
    }

    @Override
    public void setMobileRegisterListener(Action10 callback) {
    }

    @Override
    public void showLoginView(Bundle args) {
        navigate("qihoo_account_overseas_email_login_view", args, true);
    }

    @Override
    public void showEmailRegister(Bundle args) {
        // Copies this page's full-page flag into args so the email register page opens in the same
        // mode.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        }else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_email_register", args);
    }

    @Override
    public void setRegisterListener(final Action10 callback) {
        // A null callback leaves the button clickable but with no effect.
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
    public boolean isLicenseAccepted() {
        return privacyHelper.isChecked2();
    }

    @Override
    public int getRegisteredColor() {
        // Resolves the already-registered colour resource through the hosting activity.
        return ResourceUtils.getColor(getActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews runs, because initViews passes arguments to the header helper.
        arguments = savedInstanceState;
        if (rootView == null) {
            // 此处覆盖了基类的获取布局方法
            rootView = inflater.inflate(R.layout.view_fragment_overseas_email_register_input, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 初始化所有控件的帮助类，初始化界面的显示
     *
     * @param bundle
     */
    public final void initViews(Bundle bundle) {
        // A missing key yields false. Only the full-page mode adds the register hint as a subtitle
        // under the title.
        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar header = new SpecialHeaderBar(this, rootView, bundle);
        if (isFullPage) {
            header.showTitleWithFallback(arguments, "qihoo_account_email_register_page_title",
                    StringIds.qihoo_accounts_register_email,true);
            String openEmailRegisterText = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_register_hint);
            header.showSubTitle(arguments,openEmailRegisterText);
        }else {
            header.showTitleWithFallback(arguments, "qihoo_account_email_register_page_title",
                    StringIds.qihoo_accounts_register_email,false);
        }

        emailHelper = new AccountInput(this, rootView);
        emailHelper.setIconResource(Drawable2.qihoo_accounts_email);

        accountEdit = (QAccountEditText) rootView.findViewById(R.id.qihoo_accounts_zhang_hao);
        final View textLayout = rootView.findViewById(R.id.qihoo_accounts_text_layout);
        // Measured width is 0 until the first layout pass, so the listener waits for a non-zero
        // width. For example, a first pre-draw with width 0 changes nothing and keeps the
        // listener. A later one with width 720 sets the dropdown to 720 pixels wide with
        // wrap-content height, then removes the listener so this runs once. Returning true lets
        // each draw go ahead.
        textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = textLayout.getMeasuredWidth();
                if(width != 0) {
                    accountEdit.setDropDownWidth(textLayout.getMeasuredWidth());
                    accountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 不再需要监听了，删除
                    textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                return true;
            }
        });
        accountEdit.setLoginStatBoolean(false);
        emailHelper.getEditText().setHint(ResourceUtils.getString(activity,
                StringIds.qihoo_accounts_register_email_input_hint));

        registerButton = (Button) rootView.findViewById(R.id.register_btn);

        // Either URL is null when its key is absent. Both are handed to ProtocolAgreement as
        // given.
        String licenseUrl = bundle.getString("qihoo_account_license_url");
        String privacyUrl = bundle.getString("qihoo_account_privacy_url");
        privacyHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);

        // With a single field in the chain, Enter in the email field clicks registerButton
        // directly.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                registerButton.performClick();
            }
        }, emailHelper);


        // EditTextUtils ties registerButton's enabled state to the email field.
        EditTextUtils.enableWhenAllFilled(registerButton, emailHelper);
    }
}
