/*
 * Shows a single email field for completing account info and forwards the presenter to the next
 * step. createView inflates the layout once, and setupViews builds the header, email input and two
 * buttons. The presenter later attaches its actions with setSubmitCallback and
 * setBindPhoneCallback, and reads the address with getEmail. prepareCaptchaVerify and
 * prepareEmailInfo both copy the page's full-page state into the bundle before navigating, so the
 * next view renders in the same mode.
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

import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEmailInputPresenter;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.ActivityBridge;
import app.res2.Drawable2;
import app.res2.StringIds;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.AccountInput;
import accounts.ui.header.SpecialHeaderBar;

@PresenterBinding(CompleteUserInfoEmailInputPresenter.class)
public class CompleteUserInfoEmailFragment extends BasePage implements ActivityBridge {

    public View rootView;
    public AccountInput emailHelper;
    public View submitButton;
    public View bindPhoneButton;

    @Override
    public void prepareCaptchaVerify(Bundle bundle) {
        // Both branches mark the next view as not covered; only the full-page flag follows
        // isFullPage.
        if(isFullPage()){
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", true);
        }else{
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }

        navigate("qihoo_account_sms_captcha_verify_view", bundle);
    }

    @Override
    public String getEmail() {
        // Reads the field's current text; emailHelper exists only after setupViews has run.
        return emailHelper.getText();
    }

    @Override
    public void prepareEmailInfo(Bundle bundle) {
        if(isFullPage()){
            bundle.putBoolean("qihoo_account_is_full_page", true);
        }else{
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_complete_user_email_info", bundle);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {  // first time
            rootView = inflater.inflate(R.layout.view_fragment_complete_user_info_email_input, container, false);
            setupViews(savedInstanceState);
        } else {    // re-entered.
            // On re-entry the cached view is detached from its previous parent, so the container
            // can add it again without an IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                //noinspection ConstantConditions
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void setupViews(Bundle savedInstanceState) {
        // The bundle must be non-null. A missing flag means dialog mode, where no subtitle is
        // shown and the title call gets false instead of true.
        boolean full = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar specialHeaderBar = new SpecialHeaderBar(this, rootView, savedInstanceState);
        if (full) {
            specialHeaderBar.showTitleWithFallback(savedInstanceState, "", StringIds.qihoo_accounts_complete_user_info_email, true);
            String subtitle = ResourceUtils.getString(activity, StringIds.qihoo_accounts_complete_user_info_content);
            specialHeaderBar.showSubTitle(savedInstanceState, subtitle);
        } else {
            specialHeaderBar.showTitleWithFallback(savedInstanceState, "", StringIds.qihoo_accounts_complete_user_info_email, false);
        }
        emailHelper = new AccountInput(this, rootView);
        emailHelper.setIconResource(Drawable2.qihoo_accounts_email);
        emailHelper.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_register_email_input_hint));
        
        // Enter in the email field clicks the submit button. The button is looked up through the
        // static getter at click time, so assigning submitButton a few lines later still works.
        EditTextUtils.chainEnterKeyFocus(this.activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getSubmitButton(CompleteUserInfoEmailFragment.this).performClick();
            }
        }, emailHelper);

        submitButton = rootView.findViewById(R.id.login_btn);
        bindPhoneButton = rootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
        
        // Submit stays disabled until the email field has text.
        EditTextUtils.enableWhenAllFilled(submitButton, emailHelper);
    }

    @Override
    public void setSubmitCallback(final Action10 callback) {
        // The callback is invoked without a null check, so callers must pass one; the same holds
        // for the bind-phone callback.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setBindPhoneVisibility(int visible) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        bindPhoneButton.setVisibility(visible);
    }

    @Override
    public void setBindPhoneCallback(final Action10 callback) {
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }


    public static View getSubmitButton(CompleteUserInfoEmailFragment fragment) {
        return fragment.submitButton;
    }
}
