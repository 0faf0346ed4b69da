/*
 * Shows a form for binding a mobile number, with phone, captcha and SMS code fields, and gives the
 * presenter access to them through PageViewActions. Unlike the email page, createView calls
 * initViews only when it first inflates the layout. Later calls just detach and return the cached
 * view, so the helpers and listeners from the first call stay in place. The Bundle passed in as
 * savedInstanceState is kept in arguments and read by initViews for the voice-code flag and the
 * header texts, so it must be non-null on the first call. The bind button runs the callback from
 * setBindCallback, and Enter on the last field clicks it too.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.PageViewActions;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.SpecialHeaderBar;
import account.ui.helper.EditTextUtils;

import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;

@PresenterBinding(BindMobilePresenter.class)
public class BindMobileFragment extends BasePage implements PageViewActions {
    public View rootView;
    // 控件显示的辅助类。

    public PhoneInput phoneHelper;
    public CaptchaInputView captchaHelper;
    public LoginSmsInput actionHelper;
    public Button bindButton;

    /**
     * Read from the Bundle in initViews. When true, the code field gets the voice-code hint.
     */
    public boolean voiceEnabled = false;

    /**
     * The Bundle handed to createView. SpecialHeaderBar reads the title and subtitle keys from it.
     */
    public Bundle arguments;


    @Override
    public boolean isCaptchaVisible() {
        return captchaHelper.isLayoutVisible();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews runs, because initViews passes arguments to the header helper.
        arguments = savedInstanceState;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_bind_mobile, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(Bundle bundle) {
        // The Bundle must be non-null here. A missing key yields false, which leaves the plain SMS
        // hint.
        voiceEnabled = bundle.getBoolean("qihoo_account_voice_code_enable", false);

        SpecialHeaderBar titleHelper = new SpecialHeaderBar(this, rootView, bundle);

        // SpecialHeaderBar picks the title using the page-title key in arguments, with the
        // bind-phone string resource as the default.
        titleHelper.showTitle(arguments,
                "qihoo_account_bind_mobile_page_title",
                StringIds.qihoo_accounts_bind_phone_title);

        titleHelper.showSubTitleFromBundle(arguments,
                "qihoo_account_bind_mobile_top_tips");

        titleHelper.onBundle(bundle);
        phoneHelper = new PhoneInput(this, rootView);
        captchaHelper = new CaptchaInputView(this, rootView);
        actionHelper = new LoginSmsInput(this, rootView, captchaHelper);
        // Swaps the code field's hint for the voice-code text only when the Bundle enabled it.
        if (voiceEnabled) {
            actionHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        bindButton = (Button) rootView.findViewById(R.id.bind_btn);

        // Enter moves focus from phone to captcha to code. Enter on the code field clicks
        // bindButton, which runs the callback from setBindCallback.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                bindButton.performClick();
            }
        }, phoneHelper, captchaHelper, actionHelper);

        // EditTextUtils ties bindButton's enabled state to the code input. setBindEnabled can also
        // set it directly.
        EditTextUtils.enableWhenAllFilled(bindButton, actionHelper);
    }

    @Override
    public void setActionCallback(Action10 callable) {
        actionHelper.setListener(callable);
    }

    @Override
    public void setActionText(String text) {
        actionHelper.setText(text);
        // Places the cursor after the new text. For example, setting "123456" puts the cursor at
        // index 6, so further typing appends.
        actionHelper.setSelection2(actionHelper.getText().length());
    }

    @Override
    public void setPhoneAndFocus(String phone) {
        phoneHelper.setText(phone);
        // Fills the phone field and moves the cursor to the end of the number.
        EditTextUtils.moveCursorToEnd(phoneHelper.getEditText());
    }

    @Override
    public void cancelCountdown() {
        actionHelper.onCodeRequested();
    }

    @Override
    public String getActionText() {
        return actionHelper.getText();
    }

    @Override
    public void setCaptcha(Bitmap captchaBitmap, final Action10 captchaRefreshAction) {
        captchaHelper.showCaptcha(captchaBitmap);
        captchaHelper.setRefreshListener(captchaRefreshAction);
    }

    @Override
    public String getCaptchaText() {
        return captchaHelper.getText();
    }

    @Override
    public String getCountryCode() {
        return phoneHelper.getCountryCode();
    }

    @Override
    public void setPhoneText(String code, String phone) {
        phoneHelper.setCountryCode(code);
    }

    @Override
    public String getPhone() {
        return phoneHelper.getText();
    }

    @Override
    public void setPhoneEnabled(boolean enabled) {
        phoneHelper.setCountryCodeVisible(enabled);
    }

    @Override
    public void setPhoneCallback(Action10 callable) {
        phoneHelper.setCountryCodeListener(callable);
    }

    @Override
    public void setBindEnabled(Boolean isValid) {
        bindButton.setEnabled(isValid);
    }

    @Override
    public void setBindCallback(final Action10 callable) {
        // A null callback leaves the button clickable but with no effect.
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callable != null)
                    callable.call();
            }
        });
    }
}
