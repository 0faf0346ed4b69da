/*
 * Hosts a picture-captcha step that either redirects at once or renders a captcha input with a
 * submit button. prepareView routes by the verify mode stored in the bundle. createView inflates
 * the layout once, and setupViews builds the header, captcha input and button. The presenter then
 * supplies the captcha bitmap through showCaptcha and the submit action through setSubmitCallback,
 * and reads the typed code with getCaptchaCode, so setupViews must have run before any of those
 * calls.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.p.CaptchaVerifyPresenter;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import app.account.sdk.ui.core.view.CaptchaVerifyView;
import app.res2.StringIds;
import account.ui.helper.DialogHeightHelper;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.SpecialHeaderBar;
import sdk.log.SdkFacade;

@PresenterBinding(CaptchaVerifyPresenter.class)
public class CaptchaVerifyFragment extends BasePage implements CaptchaVerifyView {

    public View rootView;
    public Button loginButton;
    public CaptchaInputView captchaHelper;

    public Bundle savedBundle;

    @Override
    public void prepareView(Bundle bundle) {
      // When the bundle says the request came from a verify view, this page finishes instead of
      // navigating. Otherwise the bundle is marked as covered and tagged with the current
      // full-page state before routing.
      boolean isfromVerifyView =      bundle.getBoolean("key.source.verify",false);
     if(isfromVerifyView){
         finish();
     } else {
         bundle.putBoolean("qihoo_account_be_cover",true);
         if(isFullPage()){
             bundle.putBoolean("qihoo_account_is_full_page", true);
         }else{
             bundle.putBoolean("qihoo_account_is_full_page", false);
         }

         // A missing mode key falls back to LOGINSMS; a stored name that matches no constant makes
         // Enum.valueOf throw IllegalArgumentException.
         CaptchaVerifyPresenter.VerifyMode currentMode = Enum.valueOf(CaptchaVerifyPresenter.VerifyMode.class,
                 bundle.getString("qihoo_account_verify_mode",
                         CaptchaVerifyPresenter.VerifyMode.LOGINSMS.name()));
         switch (currentMode) {
             case LOGINSMS:
                 navigate("qihoo_account_sms_verify_view", bundle);
                 break;
             case LOGINEMAIL:
                 break;
             case FINDPASSMS:
                 navigate("qihoo_account_find_pwd", bundle);
                 break;
             case FINDPASEMAIL:
                 navigate("qihoo_account_find_pwd_other", bundle);
                 break;
             case REGISTEREMAIL:
                 navigate("qihoo_account_email_register", bundle);
                 break;
             case REGISTERSMS:
                 navigate("qihoo_account_mobile_register", bundle);
                 break;
             case COMPLETESMS:
                 navigate("qihoo_account_complete_user_info", bundle);
                 break;
             case COMPLETEEMAIL:
                 navigate("qihoo_account_complete_user_email_info", bundle);
                 break;
             // Any mode not listed above goes to the SMS verify view, the same as LOGINSMS.
             default:
                 navigate("qihoo_account_sms_verify_view", bundle);
                 break;
         }

     }
    }

    @Override
    public View createView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept on every call, so setupViews, which runs right after on first creation, reads this
        // same bundle for the header title.
        this.savedBundle = savedInstanceState;

        if (rootView == null) {  // first time
            rootView = inflater.inflate(R.layout.view_fragment_captcha_verify, container, false);
            setupViews(savedInstanceState);
        } else {    // re-entered.
            // The cached view is reused, so it is detached from its old parent first; Android
            // throws IllegalStateException when a view that already has a parent is added to a new
            // one.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                //noinspection ConstantConditions
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        return rootView;
    }

    public final void setupViews(Bundle savedInstanceState) {
        // Nothing is built until createView has inflated the layout.
        if (rootView == null) {
            return ;
        }

        View captchaVerifyView = rootView.findViewById(R.id.qihoo_accounts_captcha_verify);
        if (captchaVerifyView != null) {
            DialogHeightHelper.applyDefaultHeight(this.getActivity(), this, captchaVerifyView);
        }

        //是否全屏显示
        boolean isFull = savedInstanceState.getBoolean("qihoo_account_is_full_page", true);

        final View translucentView = rootView.findViewById(R.id.qihoo_accounts_translucent_view);

        // The bundle must be non-null here. A missing full-page flag counts as full, so the
        // backdrop is hidden only when the flag is explicitly false.
        if (!isFull) {
            translucentView.setVisibility(View.GONE);
        }

        // Tapping the backdrop finishes the host activity as cancelled with no data, but only
        // while an activity is attached.
        translucentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity(CaptchaVerifyFragment.this) != null) {
                    getParentActivity(CaptchaVerifyFragment.this).finishWithResultCode(Activity.RESULT_CANCELED, null);
                }
            }
        });

        //设置SpecialHeaderBar
        SpecialHeaderBar specialHeaderBar = new SpecialHeaderBar(this, rootView, savedInstanceState);
        specialHeaderBar.showTitleWithFallback(savedBundle, "qihoo_account_sms_captcha_verify_page_title", StringIds.qihoo_accounts_sms_captcha_verify_login_item, false);
        specialHeaderBar.hideFullTitle();
        specialHeaderBar.showCloseButton();

        captchaHelper = new CaptchaInputView(this, rootView);

        loginButton = (Button) rootView.findViewById(R.id.login_btn);

        loginButton.setText(ResourceUtils.getString(this.getActivity(), StringIds.qihoo_accounts_login_sms_relogin));

        // Pressing Enter in the captcha field clicks the login button, so a keyboard submit goes
        // through the same listener that setSubmitCallback installs.
        EditTextUtils.chainEnterKeyFocus(this.activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getLoginButton(CaptchaVerifyFragment.this).performClick();
            }
        }, captchaHelper);

        EditTextUtils.showKeyboardFor(this.getActivity(), captchaHelper.getEditText());

        // Keeps the login button enabled only while the captcha field has text.
        EditTextUtils.enableWhenAllFilled(loginButton, captchaHelper);
    }

    @Override
    public void setSubmitCallback(final Action10 callback) {
        // Replaces any previous listener; a null callback still lets the click post the submit
        // tracking event.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
                SdkFacade.getInstance().postWithSrc("picCaptcha_submit_button");
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap captcha, final Action10 callback) {
        // Each call swaps in the new bitmap and makes the given callback the refresh action.
        captchaHelper.showCaptcha(captcha);
        captchaHelper.setRefreshListener(callback);
    }

    @Override
    public String getCaptchaCode() {
        return captchaHelper.getText();
    }

    /**
     * Both static accessors return the same activity field, which the backdrop click null-checks
     * before finishing it.
     */
    public static AppViewActivity getHostActivity(CaptchaVerifyFragment fragment) {
        return fragment.activity;
    }

    public static AppViewActivity getParentActivity(CaptchaVerifyFragment fragment) {
        return fragment.activity;
    }

    public static Button getLoginButton(CaptchaVerifyFragment fragment) {
        return fragment.loginButton;
    }
}
