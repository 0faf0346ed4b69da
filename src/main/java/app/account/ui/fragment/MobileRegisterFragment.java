/*
 * Drives the registration step where the user types the SMS or voice code sent to a mobile number,
 * plus a password. createView inflates the layout once, and initView builds the header, inputs and
 * register button from the bundle. The presenter then wires behaviour through
 * setRegisterClickListener and setSmsCallback and reads input through getVerifyCode and
 * getPassword, so those calls only work after initView has run. Leaving through the header back
 * button goes through a wait-or-leave dialog. saveState marks the bundle and opens the captcha
 * verification page with request code 11.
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
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import lib.accounts.ui.base.core.view.ListViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.LoginSmsInput;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.SpecialHeaderBar;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;

@PresenterBinding(MobileRegisterPresenter.class)
public class MobileRegisterFragment extends BasePage implements ListViewActions {

    /**
     * Bundle from the latest createView call; initView passes it to the header title and subtitle
     * calls.
     */
    public Bundle savedArgs;

    public View rootView;

    public TextView hintText;

    public LoginSmsInput smsHelper;

    public PasswordInput registerHelper;

    public Button registerButton;

    /**
     * Read from the bundle in initView. When true, the titles and the code field hint use the
     * voice code string instead of the SMS one.
     */
    public boolean voiceCodeEnabled = false;

    @Override
    public void saveState(Bundle savedInstanceState) {
        // Both branches clear the cover flag, and only the full-page flag follows isFullPage().
        // The same bundle is then passed on to the captcha page.
        if (isFullPage()) {
            savedInstanceState.putBoolean("qihoo_account_be_cover", false);
            savedInstanceState.putBoolean("qihoo_account_is_full_page", true);
        } else {
            savedInstanceState.putBoolean("qihoo_account_be_cover", false);
            savedInstanceState.putBoolean("qihoo_account_is_full_page", false);
        }
        navigateForResult("qihoo_account_sms_captcha_verify_view", savedInstanceState, 11);
    }

    @Override
    public void setRegisterClickListener(final Action10 action) {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null action the click is ignored instead of failing.
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showSmsDelayDialog() {
        // Arguments are the message, the click listener, then the wait and not-wait button labels.
        DialogFactory.getInstance().showDialog(
                activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_delay_hint),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // 0 keeps waiting, 1 leaves the page
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                break;
                            // Any other which value leaves the dialog open.
                            case 1:
                                dialog.dismiss();
                                finish();
                                break;
                        }
                    }
                },
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_wait),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_code_not_wait));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // savedArgs is refreshed on every call, but initView only runs on first inflation, so the
        // views keep the values read from the first bundle.
        savedArgs = savedInstanceState;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_mobile_register, container, false);
            initView(savedInstanceState);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initView(Bundle savedInstanceState) {
        voiceCodeEnabled = savedInstanceState.getBoolean("qihoo_account_voice_code_enable", false);
        // Both flags default to false when the bundle lacks them.
        boolean isFullPage = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
        //头部适配器
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, savedInstanceState);
        // The header back button opens the wait-or-leave dialog instead of leaving directly;
        // setBackEnabled(false) is also called further down.
        headerBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmsDelayDialog();
            }
        });
        //提示文字
        hintText = rootView.findViewById(R.id.txt_hint);

        Country country = (Country) savedInstanceState.getParcelable("key.sms.country");
        // Without a saved country, the activity's default country supplies the code.
        if (country == null) {
            country = CountryCodeResolver.getDefaultCountry(activity);
        }
        String countryCode = country.getCountryCode();
        String mobile = savedInstanceState.getString("key.sms.mobile", "");
        //验证码发送后显示脱敏手机号码
        StringBuffer sb = new StringBuffer(ResourceUtils.getString(
                getActivity(), StringIds.qihoo_accounts_sms_input_login_sub_item));

        // With a country code of +86 and mobile 13800000000, the string +8613800000000 is masked
        // and appended to the sub-item text after one space. A missing mobile key leaves just the
        // country code to be masked.
        String temphone = countryCode + mobile;
        temphone = sb.append(" ").append(MaskUtils.maskPhone(temphone)).toString();

        // On a full page the hint line is hidden and the masked number moves into the header
        // subtitle under the register title key. Otherwise the hint line shows it, and the header
        // uses the phone login title key with false as the last argument.
        if (isFullPage) {
            hintText.setVisibility(View.GONE);
            if (voiceCodeEnabled) {
                headerBar.showTitleWithFallback(savedArgs,"qihoo_account_mobile_register_page_title",(StringIds.qihoo_accounts_voice_code), true);
            } else {
                headerBar.showTitleWithFallback(savedArgs,"qihoo_account_mobile_register_page_title", (StringIds.qihoo_accounts_sms_input_login_item), true);
            }
            headerBar.showSubTitle(savedArgs, temphone);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(temphone);
            if (voiceCodeEnabled) {
                headerBar.showTitleWithFallback(savedArgs,"qihoo_account_phone_login_page_title",
                        (StringIds.qihoo_accounts_voice_code), false);
            } else {
                headerBar.showTitleWithFallback(savedArgs,"qihoo_account_phone_login_page_title",
                        (StringIds.qihoo_accounts_sms_input_login_item), false);
            }
        }
        // 初始化得到 短信验证码输入框
        smsHelper = new LoginSmsInput(this, rootView, null);
        if (voiceCodeEnabled) {
            smsHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_voice_code));
        }
        // 输入框输入密码是否可见
        registerHelper = new PasswordInput(this, rootView);
        registerHelper.setPasswordShown(true);
        registerButton = rootView.findViewById(R.id.register_btn);
        // The completion callback clicks the register button, so finishing input runs the same
        // path as a tap.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                registerButton.performClick();
            }
        }, smsHelper, registerHelper);
        EditTextUtils.enableWhenAllFilled(registerButton, smsHelper, registerHelper);
        setBackEnabled(false);
        // Tapping empty space on the page hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
    }

    @Override
    public void setSmsCallback(final Action10 action) {
        // Delegates to smsHelper, which initView creates; calling this before createView throws a
        // NullPointerException.
        smsHelper.setListener(action);
    }

    @Override
    public void startSmsCountdown() {
        smsHelper.onCodeRequested();
    }

    @Override
    public String getVerifyCode() {
        return smsHelper.getText();
    }

    @Override
    public String getPassword() {
        return registerHelper.getText();
    }

    @Override
    public void setVerifyCode(String phone) {
        smsHelper.setText(phone);
        // After the text is replaced, the cursor moves to its end.
        smsHelper.setSelection2(smsHelper.getText().length());
    }

    @Override
    public int getHasRegisteredColor() {
        return ResourceUtils.getColor(getActivity(), R.color.qihoo_accounts_has_registed_color);
    }
}
