/*
 * Builds and drives the account-and-password login page as the view half of the presenter named in
 * the class annotation. createView inflates the layout once and reuses it on later calls.
 * initViews wires the header, the account history drop-down, the forgot-password link, the two
 * input helpers and the protocol block. The presenter then talks to the page through the
 * LoginViewCallbacks methods and supplies the login action through setLoginClickListener. The page
 * checks the account format before running that action and reports which kind of login was tried
 * after it. pageArgs holds the Bundle from the latest createView and is shared by navigation and
 * the other-login dialog.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.widget.QAccountEditText;

import sdk.log.SdkFacade;
import app.sdk.account.core.util.AccountTypeUtils;
import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.LoginViewCallbacks;
import account.ui.helper.DialogViewManager;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.AccountInput;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;

@PresenterBinding(QihooAccountLoginPresenter.class)
public class AccountLoginFragment extends BasePage implements LoginViewCallbacks {
    /**
     * Helper bound to the account field; getAccount and setAccount read and write through it.
     */
    public AccountInput accountPresenter;
    /**
     * Helper bound to the password field; it is also the target of the Enter-key chain and of the
     * focus jump once an account is filled.
     */
    public PasswordInput helperPresenter;
    public View loginButton;

    /**
     * The account edit text itself, used for the history drop-down and its sizing.
     */
    public QAccountEditText accountInput;
    /**
     * Inflated once and kept across createView calls so the page's input state survives re-entry.
     */
    public View            rootView;
    /**
     * Read from the page arguments in initViews; it decides which forgot-password page the link
     * opens.
     */
    public boolean         findPwdEnabled = false;
    public Bundle          pageArgs;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        pageArgs = args;

        // The first call inflates and initialises the view. Later calls detach the cached view
        // from its old parent, because a View can have only one parent and adding it to a second
        // one throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_os_qihoo_account_login_view, container, false);
            initViews(args);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        // Marks this page as current in the same Bundle that later navigate calls pass on.
        if (args != null) {
            args.putString("qihoo_account_current_page", "qihoo_account_overseas_email_login_view");
        }
        return rootView;
    }

    /**
     * Needs rootView to be inflated and args to be non-null, since args.getBoolean and
     * args.getString are called on it directly.
     */
    public final void initViews(Bundle args) {
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        // Full-page mode shows the welcome title plus a subtitle; embedded mode shows a shorter
        // title and no subtitle.
        if (isFullPage()) {
            headerBar.showTitleWithFallback(pageArgs, "qihoo_accounts_account_login_title",
                StringIds.qihoo_accounts_login_welcome_top_title, true);
            String subTitle = ResourceUtils.getString(activity, StringIds.qihoo_accounts_default_empty);
            headerBar.showSubTitle(pageArgs, subTitle);
        } else {
            headerBar.showTitleWithFallback(pageArgs, "qihoo_accounts_account_login_title",
                StringIds.qihoo_accounts_login_top_title, false);
        }

        headerBar.onBundle(args);
        // Tapping anywhere on the page background hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity, rootView);
            }
        });
        accountInput = (QAccountEditText) rootView.findViewById(R.id.qihoo_accounts_zhang_hao);
        final View textLayout = rootView.findViewById(R.id.qihoo_accounts_text_layout);
        // Match the drop-down width to the input layout once it has been measured.
        textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true without removing the listener keeps waiting for a frame in which
                // the layout has a width. Once it does, the drop-down is sized and the listener
                // removes itself, so the sizing runs only once.
                if (textLayout.getMeasuredWidth() == 0) {
                    return true;
                } else {
                    accountInput.setDropDownWidth(textLayout.getMeasuredWidth());
                    accountInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            }
        });
        accountInput.setHintText(StringIds.qihoo_accounts_register_email_input_hint);
        findPwdEnabled = args.getBoolean("qihoo_account_find_password_enter_enable", false);
        accountInput.setLoginStatBoolean(true);
        rootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are two forgot-password routes. With the flag set, the find-password entry
                // page opens with its own find-password prompt turned off; otherwise the direct
                // input page opens. Both routes receive pageArgs, so the flag written here stays
                // in the shared Bundle.
                if (findPwdEnabled) {
                    pageArgs.putBoolean("qihoo_account_show_find_pwd", false);
                    navigate("qihoo_account_find_password_enter_view", pageArgs);
                } else {
                    navigate("qihoo_account_find_pwd_input", pageArgs);
                }
                SdkFacade.getInstance().postWithSrc("accountLogin_forgetPwd_button");
            }
        });

        accountPresenter = new AccountInput(this, rootView);
        helperPresenter = new PasswordInput(this, rootView);

        loginButton = rootView.findViewById(R.id.login_btn);
        // The completion callback clicks the login button, so a keyboard submit goes through the
        // same listener and the same account check as a tap.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                loginButton.performClick();
            }
        }, accountPresenter, helperPresenter);
        // Login stays disabled until both the account and the password field have text.
        EditTextUtils.enableWhenAllFilled(loginButton, accountPresenter, helperPresenter);
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);
    }

    @Override
    public void setAccount(String account) {
        accountPresenter.setText(account);
    }

    @Override
    public void showPicCaptcha(Bundle args) {
        // Both branches clear the cover flag. Only the full-page flag differs, and it copies this
        // page's mode to the captcha page.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_pwd_captcha_verify_view", args);
        SdkFacade.getInstance().postWithSrc("accountLogin_showPicCaptcha_jk");
    }

    @Override
    public String getPassword() {
        return helperPresenter.getText();
    }

    @Override
    public void showOtherLoginDialog() {
        DialogViewManager viewManager = DialogViewManager.getInstance();
        // Attached two levels above the page's container, or one level in full-page mode, as the
        // other login pages attach it.
        ViewParent container = rootView.getParent();
        ViewGroup parent = (ViewGroup) (isFullPage() ? container.getParent() : container.getParent().getParent());
        viewManager.createAndAddView(this, parent, "qihoo_account_other_login_dialog_view", pageArgs);
    }

    @Override
    public void setCaptcha(Bitmap bitmap, Action10 refresh) {
    }

    @Override
    public String getCaptchaInput() {
        return "";
    }

    public final void reportLoginType() {
        // Type 0 is an e-mail address; 5 to 15 digits count as a phone number.
        int type = AccountTypeUtils.getType(getAccount());
        // For example, an input such as 12345678901 that getType does not classify as 0 matches
        // the 5 to 15 digit pattern and posts the mobile event. An input of 1234 has too few
        // digits and falls through to the generic account event.
        if (type == 0) {
            SdkFacade.getInstance().postWithSrc("accountLogin_mailLogin_button");
        } else if (getAccount().matches("^\\d{5,15}$")) {
            SdkFacade.getInstance().postWithSrc("accountLogin_mobileLogin_button");
        } else {
            SdkFacade.getInstance().postWithSrc("accountLogin_accountLogin_button");
        }
    }

    @Override
    public void setPasswordText(String password) {
        helperPresenter.setText(password);
    }

    @Override
    public String getAccount() {
        return accountPresenter.getText();
    }

    @Override
    public void setLoginClickListener(final Action10 callback) {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format is checked before the presenter's action. On failure an error is
                // shown and neither the callback nor the login-type event runs. The event is
                // posted after the callback, and it is still posted when callback is null.
                if (!EmailValidator.isValidAccount(activity, getAccount())) {
                    KeyboardUtils.showAccountError(activity);
                    return;
                }

                if (callback != null) {
                    callback.call();
                }
                reportLoginType();
            }
        });
    }

    @Override
    public void checkAccountInput() {
        // Jumps straight to the password field when an account is already filled, for example by
        // setAccount.
        if (TextUtils.isEmpty(accountInput.getText().toString()) == false) {
            EditTextUtils.requestFocusOn(helperPresenter.getEditText());
        }
    }

    @Override
    public void showAccountHistory(QihooAccount[] list) {
        accountInput.setAccounts(list);
    }

    @Override
    public void hideAccountDropdown() {
        accountInput.dismissDropDown();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // The last-used account is shown only while the field has focus. Gaining or losing focus
        // also triggers the same password-field jump as checkAccountInput.
        accountInput.setShowLastAccount(hasFocus);
        if (TextUtils.isEmpty(accountInput.getText().toString()) == false) {
            EditTextUtils.requestFocusOn(helperPresenter.getEditText());
        }
    }
}
