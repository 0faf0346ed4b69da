/*
 * A CaptchaView page for MobileRegisterPresenter holding a VerifyCodeInput and a
 * PasswordInputView, whose texts the presenter reads as the first and second labels. The view is
 * built once; arguments choose voice or SMS wording, full-page or embedded titles, and a hint made
 * from the country code and mobile number. The presenter's callbacks go to the code input's send
 * action and the register button. Back press asks in a dialog before finishing.
 * showSmsCaptchaVerify opens the SMS captcha verify view for a result with request code 11.
 */
package com.qihoo360.accounts.ui.fragment;

import accounts.ui.header.BaseInputView;

import com.qihoo.cloudisk.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageAddons;
import com.qihoo360.accounts.ui.base.ResourceIds;
import com.qihoo360.accounts.ui.base.callback.CaptchaView;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.ClickCallback;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.base.resource.ResourceHelper;
import com.qihoo360.accounts.ui.base.util.CountryProvider;
import com.qihoo360.accounts.ui.base.util.DialogClickListener;
import com.qihoo360.accounts.ui.base.util.DialogManager;
import com.qihoo360.accounts.ui.base.util.HashUtil;
import com.qihoo360.accounts.ui.base.util.ProgressHelper;
import com.qihoo360.accounts.ui.tools.CaptchaTools;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.TitleView;
import com.qihoo360.accounts.ui.widget.VerifyCodeInput;

@PageAddons(presenter = MobileRegisterPresenter.class)
public class MobileRegisterFragment extends BasePage implements CaptchaView {

    private View rootView;
    private VerifyCodeInput mobileInput;
    private PasswordInputView captchaInput;
    private boolean voiceCodeEnabled = false;
    private Button registerButton;
    private Bundle arguments;
    private TextView hintText;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // The bundle is saved on every call, but initViews only reads the one from the first call;
        // later calls reuse the built views.
        this.arguments = arguments;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_mobile_register, container, false);
            initViews(arguments);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(Bundle bundle) {
        // Voice mode changes the title and the send button text; it defaults to off.
        voiceCodeEnabled = bundle.getBoolean("qihoo_account_voice_code_enable", false);
        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page",false);

        TitleView titleView = new TitleView(this, rootView, bundle);
        titleView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        Country country = bundle.getParcelable("key.sms.country");
        if (country == null) {
            // Falls back to the default country when the arguments carry none.
            country = CountryProvider.getDefaultCountry(activity);
        }
        String c = country.getCountryCode();
        String mobile = bundle.getString("key.sms.mobile", String.valueOf(""));
        StringBuffer hintBuffer = new StringBuffer(ResourceHelper.getString(getActivity(), R.string.qihoo_accounts_sms_input_login_sub_item));
        // Hint = resource string + " " + HashUtil.format(country code + mobile); the mobile
        // defaults to "" when absent.
        String hint = hintBuffer.append(" " + HashUtil.format(c+mobile)).toString();
        // Full page puts the hint in the subtitle and hides hintText; embedded mode shows hintText
        // and uses a different title key.
        if(isFullPage){
            hintText.setVisibility(View.GONE);
            if(voiceCodeEnabled){
                titleView.setTitle(arguments, "qihoo_account_mobile_register_page_title", R.string.qihoo_accounts_voice_code,true);
            }else{
                titleView.setTitle(arguments, "qihoo_account_mobile_register_page_title", R.string.qihoo_accounts_sms_input_login_item,true);
            }
            titleView.setSubTitle(arguments, hint);
        }else{
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
            if(voiceCodeEnabled){
                titleView.setTitle(arguments, "qihoo_account_phone_login_page_title", R.string.qihoo_accounts_voice_code,false);
            }else{
                titleView.setTitle(arguments, "qihoo_account_phone_login_page_title", R.string.qihoo_accounts_sms_input_login_item,false);
            }
        }

        mobileInput = new VerifyCodeInput(this, rootView, null);
        if (voiceCodeEnabled) {
            mobileInput.setSendText(ResourceHelper.getString(activity, R.string.qihoo_accounts_voice_code));
        }
        captchaInput = new PasswordInputView(this, rootView);
        captchaInput.setRequestFocus(true);
        registerButton = (Button) rootView.findViewById(R.id.register_btn);
        // The done action on either input presses the register button, so it runs the same
        // callback as a tap.
        CaptchaTools.bindDoneAction(activity, new CaptchaTools.ViewClickCallback() {
            @Override
            public void onClick() {
                registerButton.performClick();
            }
        }, mobileInput, captchaInput);

        // Ties the register button to both inputs.
        CaptchaTools.bindButton(registerButton, new BaseInputView[] { mobileInput, captchaInput });
        setBeCovered(false);
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on the root view outside the inputs call ProgressHelper.hide.
                ProgressHelper.hide(activity, rootView);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Index 0 only closes the dialog and stays on the page; index 1 closes it and finishes the
        // page; any other index does nothing.
        DialogManager.getInstance().showDialog(activity, ResourceHelper.getString(activity, ResourceIds.StringIds.qihoo_accounts_dialog_sms_code_delay_hint), new DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, int index) {
                switch (index) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        dialog.dismiss();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }, ResourceHelper.getString(activity, ResourceIds.StringIds.qihoo_accounts_dialog_sms_code_wait), ResourceHelper.getString(activity, ResourceIds.StringIds.qihoo_accounts_dialog_sms_code_not_wait));
    }

    @Override
    public void addCallback(ClickCallback callback) {
        // Goes to the code input, not the register button.
        mobileInput.setCallback(callback);
    }

    @Override
    public String getFirstLabel() {
        return mobileInput.getText();
    }

    @Override
    public void setHint(String hint) {
        mobileInput.setText(hint);
        // Puts the cursor at the end of the newly set text.
        mobileInput.setSelection(mobileInput.getText().length());
    }

    @Override
    public String getSecondLabel() {
        return captchaInput.getText();
    }

    @Override
    public void removeCallback(ClickCallback callback) {
        // Installs the callback as the register button's click handler, replacing any earlier one;
        // a null callback makes taps do nothing.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.execute();
                }
            }
        });
    }

    @Override
    public void clearAll() {
        // Clears only the code input; the password input keeps its text.
        mobileInput.clear();
    }

    @Override
    public int getCount() {
        // Returns a color value from resources, not a count.
        return ResourceHelper.getColor(getActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public void showSmsCaptchaVerify(Bundle extras) {
        // Both branches set be_cover to false; only is_full_page follows isFullPage().
        if(isFullPage()){
            extras.putBoolean("qihoo_account_be_cover", false);
            extras.putBoolean("qihoo_account_is_full_page",true);
        }else{
            extras.putBoolean("qihoo_account_be_cover", false);
            extras.putBoolean("qihoo_account_is_full_page",false);
        }
        // 11 is the request code that identifies this navigation's result.
        navigateForResult("qihoo_account_sms_captcha_verify_view", extras, 11);
    }

    @Override
    public void handleExtras(Bundle extras) {
    }
}
