/*
 * Builds the password-reset screen for the email route, where the user enters a code and a new
 * password and then presses reset. The bound presenter drives the screen through the
 * HeaderViewActions methods. It installs click actions with setResetAction and setSendCodeAction,
 * reads getCaptcha and getNewPassword, and calls startCountdown after a code is requested.
 * initView assigns every view field, so createView must run before any of those methods or they
 * dereference null. Back is disabled on the page, the header back arrow opens a confirm dialog
 * instead, and showSmsVerify hands off to the SMS verify page for a result.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Dialog;
import android.os.Bundle;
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
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import lib.accounts.ui.base.core.view.HeaderViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.RegisterSmsInput;
import accounts.ui.header.SpecialHeaderBar;
import com.qihoo360.accounts.ui.base.p.FindPwdOtherPresenter;

@PresenterBinding(FindPwdOtherPresenter.class)
public class FindPwdEmailFragment extends BasePage implements HeaderViewActions {

    private View rootView;
    private TextView hintText;
    private Button resetButton;
    private PasswordInput mobileHelper;
    private RegisterSmsInput inputHelper;

    /**
     * Refreshed on every createView call, but read only inside initView, which runs once per
     * cached rootView.
     */
    private Bundle savedState;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;

        // The inflated view is cached and reused. On reuse it is first detached from its old
        // parent, because Android refuses to add a view that still has a parent. initView is
        // skipped on reuse, so helpers and listeners keep their first setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_find_pwd_email, container, false);
            initView(savedInstanceState);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(Bundle savedInstanceState) {
        // The bundle must not be null, since both the full-page flag and the email are read from
        // it. A missing key gives false or the default string rather than failing.
        boolean isFull = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headBar = new SpecialHeaderBar(this, rootView, savedInstanceState);
        headBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        String email = savedInstanceState.getString("key.email", "");

        StringBuffer sb = new StringBuffer(
                ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item));
        // The hint is the localized prefix, then one space, then the email after
        // MaskUtils.maskEmail.
        String emailHint = sb.append(" ").append(MaskUtils.maskEmail(email)).toString();
        // Full-page mode moves the hint into the header subtitle and hides the inline text.
        // Otherwise the inline text shows the hint and the header gets no subtitle. The last title
        // argument mirrors the same flag.
        if (isFull) {
            hintText.setVisibility(View.GONE);
            headBar.showTitleWithFallback(savedState, "", StringIds.qihoo_accounts_reset_pwd, true);
            headBar.showSubTitle(savedState, emailHint);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(emailHint);
            headBar.showTitleWithFallback(savedState, "", StringIds.qihoo_accounts_reset_pwd, false);
        }

        inputHelper = new RegisterSmsInput(this, rootView, null);
        mobileHelper = new PasswordInput(this, rootView);
        mobileHelper.getEditText().setHint(
                ResourceUtils.getString(activity, StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mobileHelper.setPasswordShown(true);

        resetButton = (Button) rootView.findViewById(R.id.reset_pwd_btn);

        // Clicking the reset button runs whatever setResetAction installed, or does nothing if it
        // has not been called yet.
        EditTextUtils.CompletionCallback waitingCallback = new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getResetButton().performClick();
            }
        };

        // The code field is passed first and the password field second. enableWhenAllFilled gets
        // the same pair, so the reset button depends on both.
        EditTextUtils.chainEnterKeyFocus(activity, waitingCallback, inputHelper, mobileHelper);
        EditTextUtils.enableWhenAllFilled(resetButton, inputHelper, mobileHelper);

        // Tapping empty space on the page hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
        // Back is disabled for the page, so leaving goes through the header arrow's onBackClick
        // dialog.
        setBackEnabled(false);
    }

    public Button getResetButton() {
        return resetButton;
    }

    @Override
    public void setResetAction(Action10 callback) {
        // Replaces any earlier listener. A null callback leaves the button clickable but doing
        // nothing.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public String getCaptcha() {
        return inputHelper.getText();
    }

    @Override
    public String getNewPassword() {
        // Read from mobileHelper, the PasswordInput created in initView.
        return mobileHelper.getText();
    }

    @Override
    public void setSendCodeAction(Action10 callback) {
        inputHelper.setListener(callback);
    }

    @Override
    public void startCountdown() {
        // Delegates to the code input's onCodeRequested. The presenter calls it after a code is
        // sent.
        inputHelper.onCodeRequested();
    }

    @Override
    public void onBackClick() {
        DialogFactory dialogFactory = DialogFactory.getInstance();
        // Shows a confirm dialog with the delay hint. Only choice 1 calls finish; any other value
        // leaves the page open.
        dialogFactory.showDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_delay_hint), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                // 0 keeps waiting, 1 leaves the page
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        }, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_wait),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_not_wait));
    }

    @Override
    public void showSmsVerify(Bundle data) {
        // Both branches clear the cover flag, and only the full-page flag differs, copied from
        // isFullPage so the SMS page opens in the same mode. For example, in full-page mode data
        // gets be_cover=false and is_full_page=true.
        if (isFullPage()) {
            data.putBoolean("qihoo_account_be_cover", false);
            data.putBoolean("qihoo_account_is_full_page", true);
        } else {
            data.putBoolean("qihoo_account_be_cover", false);
            data.putBoolean("qihoo_account_is_full_page", false);
        }
        // Opens the SMS verify page for a result with request code 241. Any handler for that
        // result must check the same number.
        navigateForResult("qihoo_account_sms_captcha_verify_view", data, 241);
    }

}
