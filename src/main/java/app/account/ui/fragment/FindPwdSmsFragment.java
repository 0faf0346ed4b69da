/*
 * Builds the screen where the user enters the SMS code and a new password to finish mobile
 * recovery, as the FooterViewActions view of FindPwdPresenter. initViews runs once, from the
 * launch bundle that supplies the country, the mobile number and the voice-code and full-page
 * flags. The masked number appears either as the header subtitle or in an inline hint. The
 * presenter installs handlers with setNextAction and setResetClickAction and reads the code and
 * the new password back through the getters. Going back always passes through a confirmation
 * dialog rather than closing at once.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.CountryCodeResolver;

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
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.SpecialHeaderBar;
import account.ui.helper.EditTextUtils;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import lib.accounts.ui.base.core.view.FooterViewActions;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;

/**
 * 通过短信找回密码的界面布局
 */
@PresenterBinding(FindPwdPresenter.class)
public class FindPwdSmsFragment extends BasePage implements FooterViewActions {
    /**
     * Read from the launch bundle; when true, the code field gets a voice-code text as its second
     * hint.
     */
    public boolean voiceCodeEnabled = false;
    public Bundle arguments;
    public View rootView;
    public LoginSmsInput smsHelper;
    public PasswordInput findPwdHelper;
    public Button resetButton;
    public TextView hintView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        arguments = bundle;
        // Views are built only on the first call; later calls detach the cached view from any old
        // parent, because Android lets a view have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_find_pwd, group, false);
            initViews(bundle);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(final Bundle args) {
        voiceCodeEnabled = args.getBoolean("qihoo_account_voice_code_enable", false);
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        hintView = (TextView)rootView.findViewById(R.id.txt_hint);
        // The header's back control opens the confirmation dialog of onCloseClick instead of
        // closing directly.
        headerBar.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCloseClick();
            }
        });

        // Falls back to the resolver's default country when none was passed, so countryBean is
        // non-null before getCountryCode.
        Country countryBean = args.getParcelable("key.sms.country");
        if (countryBean == null) {
            countryBean = CountryCodeResolver.getDefaultCountry(activity);
        }
        String country = countryBean.getCountryCode();
        // A missing mobile becomes an empty string, so the masked text then covers only the
        // country code.
        String mobile = args.getString("key.sms.mobile", "");

        StringBuffer inputLoginSubItemBuf = new StringBuffer(
                ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item));
        inputLoginSubItemBuf.append(" ");
        // Hint text is the localized prefix, one space, then MaskUtils.mask applied to the country
        // code and number joined without a separator.
        String inputLoginSubItem = inputLoginSubItemBuf.append(MaskUtils.mask(country + mobile)).toString();
        // In full page the inline hint is hidden and the text becomes the header subtitle;
        // otherwise the hint view shows it under a plain title.
        if (isFullPage) {
            hintView.setVisibility(View.GONE);
            headerBar.showTitleWithFallback(arguments, "",
                    StringIds.qihoo_accounts_reset_pwd, true);
            headerBar.showSubTitle(arguments, inputLoginSubItem);

        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(inputLoginSubItem);
            headerBar.showTitleWithFallback(arguments, "",
                    StringIds.qihoo_accounts_reset_pwd, false);
        }

        smsHelper = new LoginSmsInput(this, rootView, null);
        if (voiceCodeEnabled) {
            smsHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        // The new-password field gets its own hint and starts with its characters visible.
        findPwdHelper = new PasswordInput(this, rootView);
        findPwdHelper.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        findPwdHelper.setPasswordShown(true);

        resetButton = (Button) rootView.findViewById(R.id.reset_pwd_btn);

        // The keyboard action is chained over the code field and then the password field, and
        // completion clicks reset, so it follows the same submit path as a tap.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {

            @Override
            public void onComplete() {
                resetButton.performClick();
            }
        }, smsHelper, findPwdHelper);

        // Reset's enabled state is tied to both fields through the helper.
        EditTextUtils.enableWhenAllFilled(resetButton, smsHelper, findPwdHelper);

        setBackEnabled(false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
    }

    @Override
    public void setNextAction(final Action10 action) {
        smsHelper.setListener(action);
    }

    @Override
    public void setResetClickAction(final Action10 action) {
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void clearInput() {
        smsHelper.onCodeRequested();
    }

    @Override
    public String getSmsCode() {
        return smsHelper.getText();
    }

    @Override
    public String getNewPassword() {
        return findPwdHelper.getText();
    }

    @Override
    public void setSmsCode(String sms) {
        smsHelper.setText(sms);
        // The selection moves to the end of the filled code, so further typing appends to it.
        smsHelper.setSelection2(smsHelper.getText().length());
    }

    @Override
    public void showCaptchaVerify(Bundle args) {
        // Same cover and full-page rules as the input page, but the page is opened with
        // navigateForResult and 241 rather than with plain navigate.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigateForResult("qihoo_account_sms_captcha_verify_view", args, 241);

    }

    @Override
    public void onCloseClick() {
        // Asks whether to keep waiting for the code: index 0 only closes the dialog and stays
        // here, index 1 closes it and finishes the page, and any other index is ignored.
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_delay_hint),
                new DialogClickListener() {

                    @Override
                    public void onClick(final Dialog dialog, final int which) {
                        switch (which) {
                            case 0: {
                                dialog.dismiss();
                                break;
                            }
                            case 1: {
                                dialog.dismiss();
                                finish();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                },
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_wait),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_not_wait));
    }
}
