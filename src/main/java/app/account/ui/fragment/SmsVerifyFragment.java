/*
 * Builds the SMS code page: it shows the masked phone number, takes the code, and submits through
 * the login button. The bound presenter installs the login and send-code actions, calls
 * startCountdown after sending, and feeds onSmsCodeReceived. A non-empty received code fills the
 * field, while an empty one reveals the login button. The completion callback clicks the button
 * automatically only while the button is hidden, so once it is shown the user submits by hand.
 * Back is disabled, and the header arrow asks for confirmation before leaving.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import sdk.log.SdkFacade;
import app.res2.StringIds;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import lib.accounts.ui.base.core.view.ButtonViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.SpecialHeaderBar;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.SmsVerifyPresenter;

@PresenterBinding(SmsVerifyPresenter.class)
public class SmsVerifyFragment extends BasePage implements ButtonViewActions {

    private View rootView;
    private LoginSmsInput smsHelper;
    private Button loginButton;
    /**
     * Read from the bundle in initView. When true, the input also gets the voice-code hint.
     */
    private boolean voiceCodeEnabled = false;

    private Bundle savedState;

    public Button getLoginButton() {
        return loginButton;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;

        // The inflated view is cached. On reuse it is detached from its old parent first, and
        // initView is skipped.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_sms_verify, container, false);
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
        voiceCodeEnabled = savedInstanceState.getBoolean("qihoo_account_voice_code_enable", false);

        // Written into the caller's bundle before the header bar is built from it, so the header
        // sees this page as current. The change stays in that bundle.
        savedInstanceState.putString("qihoo_account_current_page", "qihoo_account_sms_verify_view");
        SpecialHeaderBar headBar = new SpecialHeaderBar(this, rootView, savedInstanceState);
        headBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });

        String phoneStr;
        Country country = savedInstanceState.getParcelable("key.sms.country");
        // A missing parcelable falls back to the activity's default country.
        if (country == null) {
            country = CountryCodeResolver.getDefaultCountry(activity);
        }
        String code = country.getCountryCode();
        String phoneNum = savedInstanceState.getString("key.sms.mobile", "");

        StringBuffer sb = new StringBuffer(ResourceUtils.getString(getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item));
        // Country code and number are joined before masking. For example, code "+1" and number
        // "5550100" give "+15550100", which is then passed to maskPhone.
        phoneStr = code + phoneNum;
        String mobileStr = sb.append(" ").append(MaskUtils.maskPhone(phoneStr)).toString();
        // The mode comes from isFullPage here, not from a bundle flag. Full page shows the number
        // as the header subtitle; otherwise it goes in the inline hint views, which are made
        // visible.
        if (isFullPage()) {
            headBar.showTitleWithFallback(savedState, "qihoo_account_sms_verify_page_title", StringIds.qihoo_accounts_sms_input_captcha_item, true);
            headBar.showSubTitle(savedState, mobileStr);
        } else {
            headBar.showTitleWithFallback(savedState, "qihoo_account_sms_verify_page_title", StringIds.qihoo_accounts_sms_input_captcha_item, false);
            rootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.VISIBLE);
            final TextView mobile = (TextView) rootView.findViewById(R.id.qihoo_accounts_sms_phone);
            mobile.setText(mobileStr);
        }

        loginButton = (Button) rootView.findViewById(R.id.login_btn);
        loginButton.setText(ResourceUtils.getString(activity, StringIds.qihoo_accounts_login_sms_relogin));

        smsHelper = new LoginSmsInput(this, rootView, null);
        if(voiceCodeEnabled) {
            smsHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        // Submits automatically once the code is complete, unless the button is already shown
        EditTextUtils.CompletionCallback waitingCallback = new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                // Clicks only while the button is hidden. After onSmsCodeReceived reveals it for
                // an empty code, completing the code no longer submits by itself.
                if (getLoginButton().getVisibility() != View.VISIBLE) {
                    getLoginButton().performClick();
                }
            }
        };
        // The watcher is given length 6 for the code field. enableWhenAllFilled separately ties
        // the button's enabled state to that field.
        EditTextUtils.watchTextLength(6, waitingCallback, smsHelper);
        EditTextUtils.showKeyboardFor(getActivity(), smsHelper.getEditText());
        EditTextUtils.enableWhenAllFilled(loginButton, smsHelper);
        // Back is disabled for the page, so leaving goes through the header arrow's onBackClick
        // dialog.
        setBackEnabled(false);
    }

    @Override
    public void setLoginAction(Action10 callback) {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public String getSmsCode() {
        return smsHelper.getText();
    }

    @Override
    public void setSendCodeAction(Action10 callback) {
        smsHelper.setListener(callback);
    }

    @Override
    public void onSmsCodeReceived(String code) {
        // A non-empty code is written into the field with the cursor placed after its last
        // character.
        if (!TextUtils.isEmpty(code)) {
            smsHelper.setText(code);
            smsHelper.setSelection2(smsHelper.getText().length());
        } else {
            // A null or empty code shows the login button for manual submission and posts a
            // tracking event.
            loginButton.setVisibility(View.VISIBLE);
            SdkFacade.getInstance().postWithSrc("smsCaptcha_showSumbitButton_jk");
        }
    }

    @Override
    public void startCountdown() {
        // Delegates to the input's onCodeRequested; the presenter calls it after a code is sent.
        smsHelper.onCodeRequested();
    }

    /**
     * Leaving asks for confirmation first. finish runs only for choice 1; any other value just
     * dismisses the dialog or leaves it open.
     */
    @Override
    public void onBackClick() {
        DialogFactory dialogFactory = DialogFactory.getInstance();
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


}
