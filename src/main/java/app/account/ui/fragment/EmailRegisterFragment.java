package app.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;

import account.ui.helper.EditTextUtils;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.RegisterSmsInput;
import accounts.ui.header.SpecialHeaderBar;
import app.account.strings.PresenterBinding;
import app.res2.StringIds;
import d.k.a.f.q.presenter.Action10;
import lib.accounts.ui.base.core.view.SwitchViewActions;
import sdk.account.core.ui.base.util.MaskUtils;
import sdk.account.core.ui.base.util.ResourceUtils;

/**
 * Register by e-mail, second step (qihoo_account_email_register): the code sent to the e-mail the
 * input page passed ("key.email") and the new password, with the register and send-code buttons.
 */
@PresenterBinding(EmailRegisterPresenter.class)
public class EmailRegisterFragment extends BasePage implements SwitchViewActions {

    public View rootView;
    public RegisterSmsInput codeInput;
    public PasswordInput passwordInput;
    public Button registerButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_email_register, container, false);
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
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        headerBar.showTitleWithFallback(args, "qihoo_account_email_register_page_title", StringIds.qihoo_accounts_register_email, isFullPage);
        String hint = ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item)
                + " " + MaskUtils.maskEmail(args.getString("key.email", ""));
        TextView hintText = rootView.findViewById(R.id.txt_hint);
        if (isFullPage) {
            hintText.setVisibility(View.GONE);
            headerBar.showSubTitle(args, hint);
        } else {
            hintText.setText(hint);
        }
        codeInput = new RegisterSmsInput(this, rootView, null);
        passwordInput = new PasswordInput(this, rootView);
        registerButton = rootView.findViewById(R.id.register_btn);
        EditTextUtils.chainEnterKeyFocus(getActivity(), new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                registerButton.performClick();
            }
        }, codeInput, passwordInput);
        EditTextUtils.enableWhenAllFilled(registerButton, codeInput, passwordInput);
    }

    @Override
    public void startCodeTimer() {
        codeInput.onCodeRequested();
    }

    @Override
    public void setOnRegisterAction(final Action10 action) {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void setOnSendCodeAction(Action10 action) {
        codeInput.setListener(action);
    }

    @Override
    public String getEmailCode() {
        return codeInput.getText();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText();
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtils.getColor(getActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    /** The image captcha the code request asks for; its answer comes back as request 12. */
    @Override
    public void showCaptchaVerifyView(Bundle args) {
        args.putBoolean("qihoo_account_be_cover", false);
        args.putBoolean("qihoo_account_is_full_page", isFullPage());
        navigateForResult("qihoo_account_sms_captcha_verify_view", args, 12);
    }
}
