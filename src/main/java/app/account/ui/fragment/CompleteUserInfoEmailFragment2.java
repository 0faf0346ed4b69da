/*
 * Shows the page for completing user info with an e-mail code, made of a hint naming the masked
 * address, one code input and a submit button. createView inflates once and reuses the view, and
 * initViews builds the header and input helper, which requires a non-null args Bundle. The bound
 * presenter wires the submit action through setLoginClickListener and setSubmitListener and reads
 * the code through getEmailCode. It opens the SMS captcha page through showSmsCaptcha, waiting for
 * a result under request code 15.
 */
package app.account.ui.fragment;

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

import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEmailPresenter;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.SocialViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.RegisterSmsInput;
import accounts.ui.header.SpecialHeaderBar;

@PresenterBinding(CompleteUserInfoEmailPresenter.class)
public class CompleteUserInfoEmailFragment2 extends BasePage implements SocialViewActions {
    /**
     * Input helper for the code field; its listener and its code-request hook are driven by the
     * presenter.
     */
    public RegisterSmsInput emailPresenter;

    public TextView hintText;
    public View loginButton;
    public View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // A reused view is detached from its previous parent before it is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_complete_user_info_email, container, false);
            initViews(args);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(Bundle args) {
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        // A missing e-mail defaults to an empty string before masking. The hint is built as the
        // resource text, then a space, then the masked address.
        String email = args.getString("key.email", "");
        StringBuffer sb = new StringBuffer(ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item));
        sb.append(" ").append(MaskUtils.maskEmail(email));
        String hintStr = sb.toString();
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        // Full-page mode moves the hint into the header subtitle and hides the inline text.
        // Embedded mode keeps the hint inline and gives the header no subtitle.
        if (isFullPage) {
            hintText.setVisibility(View.GONE);
            headerBar.showTitleWithFallback(args, "", StringIds.qihoo_accounts_complete_user_info_email, true);
            headerBar.showSubTitle(args, hintStr);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hintStr);
            headerBar.showTitleWithFallback(args, "", StringIds.qihoo_accounts_complete_user_info_email, false);
        }
        emailPresenter = new RegisterSmsInput(this, rootView, null);
        // The callback reads loginButton only when Enter fires, so assigning the button on a
        // following line is enough.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                loginButton.performClick();
            }
        }, emailPresenter);
        loginButton = rootView.findViewById(R.id.login_btn);
        rootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
        // Submit stays disabled until the code field has text.
        EditTextUtils.enableWhenAllFilled(loginButton, emailPresenter);
    }

    @Override
    public void setSubmitListener(Action10 listener) {
        emailPresenter.setListener(listener);
    }

    @Override
    public String getEmailCode() {
        return emailPresenter.getText();
    }

    @Override
    public void showSmsCaptcha(Bundle args) {
        // Copies this page's mode into the captcha arguments and clears the cover flag in both
        // branches.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigateForResult("qihoo_account_sms_captcha_verify_view", args, 15);
    }

    @Override
    public void setLoginClickListener(final Action10 callback) {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is called without a null check, so setLoginClickListener must receive a
                // non-null action.
                callback.call();
            }
        });
    }

    @Override
    public void requestSmsCode() {
        emailPresenter.onCodeRequested();
    }
}
