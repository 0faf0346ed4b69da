/*
 * Full-screen add-account activity that maps page tags to fragment classes for the base activity,
 * blocks touch and the back key while a page transition runs, and sets status bar and screen
 * orientation from the launch extras. Touch state is kept in two places, the container view and
 * touchEnabled; the transition hooks keep them in step, and onBackPressed reads only the field.
 * Three quick-login pages are looked up by class name at run time, so their tags are registered
 * only when those classes are present.
 */
package com.qihoo360.accounts.ui.a;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.widget.BaseTouchFrameLayout;

import account.ui.helper.ScreenUtils;
import app.account.sdk.ui.helper.StatusBarHelper;
import app.account.ui.fragment.MobileRegisterFragment;
import app.account.ui.fragment.MobileRegisterInputFragment;
import app.account.ui.fragment.ModifyEmailFragment;
import app.account.ui.fragment.ModifyPwdEmailFragment;
import app.account.ui.fragment.ModifyPwdEnterFragment;
import app.account.ui.fragment.BindEmailFragment;
import app.account.ui.fragment.ModifyPwdFragment;
import app.account.ui.fragment.BindMobileFragment;
import app.account.ui.fragment.MultiBindFragment;
import app.account.ui.fragment.BindNewPhoneFragment;
import app.account.ui.fragment.EmailRegisterInputFragment;
import app.account.ui.fragment.CaptchaVerifyFragment;
import app.account.ui.fragment.MobileRegisterInputFragment2;
import app.account.ui.fragment.BindNewMobileFragment;
import app.account.ui.fragment.PhonePasswordLoginFragment;
import app.account.ui.fragment.CompleteUserInfoEmailFragment;
import app.account.ui.fragment.AccountLoginFragment;
import app.account.ui.fragment.CompleteUserInfoEmailFragment2;
import app.account.ui.fragment.SmsLoginFragment;
import app.account.ui.fragment.CompleteUserInfoEnterFragment;
import app.account.ui.fragment.OverseasLoginFragment;
import app.account.ui.fragment.CompleteUserInfoFragment;
import app.account.ui.fragment.PhonePasswordLoginFragment2;
import app.account.ui.fragment.CompleteUserInfoFragment2;
import app.account.ui.fragment.CaptchaVerifyFragment2;
import app.account.ui.fragment.CountrySelectFragment;
import app.account.ui.fragment.EmailRegisterFragment;
import app.account.ui.fragment.RegisterEmailActiveFragment;
import app.account.ui.fragment.EmailRegisterInputFragment2;
import app.account.ui.fragment.SecWaysFragment;
import app.account.ui.fragment.FindPwdEnterFragment;
import app.account.ui.fragment.SmsPhoneVerifyFragment;
import app.account.ui.fragment.FindPwdSmsFragment;
import app.account.ui.fragment.SmsLoginFragment2;
import app.account.ui.fragment.FindPwdInputFragment;
import app.account.ui.fragment.SmsVerifyFragment;
import app.account.ui.fragment.FindPwdEmailFragment;
import app.account.ui.fragment.VerifySecWayEmailFragment;
import app.account.ui.fragment.FindPwdOtherInputFragment;
import app.account.ui.fragment.WebViewFragment;

public class FullScreenAddAccountActivity extends BaseAddAccountActivity {

    /**
     * Cleared by onTransitionStart and set again by onAnimationFinished; while false, back presses
     * are dropped.
     */
    public boolean touchEnabled = true;

    @Override
    public void initPages() {
        // Tags are the keys pages are registered under, and one fragment class may sit under more
        // than one tag, as AccountLoginFragment does here and again for the overseas email login
        // tag.
        registerPageClass("qihoo_account_login_view", AccountLoginFragment.class);
        registerPageClass("qihoo_account_phone_pwd_login_view", PhonePasswordLoginFragment2.class);
        registerPageClass("qihoo_account_sms_phone_login_view", SmsLoginFragment2.class);
        registerPageClass("qihoo_account_sms_captcha_verify_view", CaptchaVerifyFragment.class);
        registerPageClass("qihoo_account_pwd_captcha_verify_view", CaptchaVerifyFragment2.class);
        registerPageClass("qihoo_account_sms_verify_view", SmsVerifyFragment.class);
        registerPageClass("qihoo_account_web_view", WebViewFragment.class);
        registerPageClass("qihoo_account_select_country", CountrySelectFragment.class);
        registerPageClass("qihoo_account_find_pwd", FindPwdSmsFragment.class);
        registerPageClass("qihoo_account_find_pwd_input", FindPwdInputFragment.class);
        registerPageClass("qihoo_account_find_pwd_other", FindPwdEmailFragment.class);
        registerPageClass("qihoo_account_find_pwd_other_input", FindPwdOtherInputFragment.class);
        registerPageClass("qihoo_account_complete_user_info", CompleteUserInfoFragment2.class);
        registerPageClass("qihoo_account_complete_user_input", CompleteUserInfoFragment.class);
        registerPageClass("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterFragment.class);
        registerPageClass("qihoo_account_complete_user_email_info", CompleteUserInfoEmailFragment2.class);
        registerPageClass("qihoo_account_complete_user_email_input", CompleteUserInfoEmailFragment.class);
        registerPageClass("qihoo_account_sec_ways", SecWaysFragment.class);
        registerPageClass("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
        registerPageClass("qihoo_account_bind_mobile", BindMobileFragment.class);
        registerPageClass("qihoo_account_register_email_active", RegisterEmailActiveFragment.class);
        registerPageClass("qihoo_account_mobile_register", MobileRegisterFragment.class);
        registerPageClass("qihoo_account_mobile_register_input", MobileRegisterInputFragment.class);
        registerPageClass("qihoo_account_email_register", EmailRegisterFragment.class);
        registerPageClass("qihoo_account_email_register_input", EmailRegisterInputFragment2.class);
        registerPageClass("qihoo_account_modify_password_view", ModifyPwdFragment.class);
        registerPageClass("qihoo_account_modify_password_email_view", ModifyPwdEmailFragment.class);
        registerPageClass("qihoo_account_modify_password_enter_view", ModifyPwdEnterFragment.class);
        registerPageClass("qihoo_account_multi_bind_view", MultiBindFragment.class);
        registerPageClass("qihoo_account_sms_phone_verify_view", SmsPhoneVerifyFragment.class);
        registerPageClass("qihoo_account_change_bind_mobile_view", BindNewMobileFragment.class);
        registerPageClass("qihoo_account_bind_new_mobile_view", BindNewPhoneFragment.class);
        registerPageClass("qihoo_account_modify_email_view", ModifyEmailFragment.class);
        registerPageClass("qihoo_account_bind_email_view", BindEmailFragment.class);
        registerPageClass("qihoo_account_find_password_enter_view", FindPwdEnterFragment.class);


        //国际版接入
        registerPageClass("qihoo_account_overseas_login_view", OverseasLoginFragment.class);
        // Overseas tags map to different fragment variants than the matching domestic tags, for
        // example EmailRegisterInputFragment here against EmailRegisterInputFragment2 for domestic
        // email register input.
        registerPageClass("qihoo_account_overseas_email_register_input", EmailRegisterInputFragment.class);
        registerPageClass("qihoo_account_overseas_mobile_register_input", MobileRegisterInputFragment2.class);
        registerPageClass("qihoo_account_overseas_email_login_view", AccountLoginFragment.class);
        registerPageClass("qihoo_account_overseas_phone_pwd_login_view", PhonePasswordLoginFragment.class);
        registerPageClass("qihoo_account_overseas_sms_phone_login_view", SmsLoginFragment.class);

        try {
            // Loaded by name rather than imported, so this class still runs when that fragment is
            // not on the classpath; the raw cast lets the Class<?> from forName be passed to
            // registerPageClass.
            registerPageClass("qihoo_account_umc_cm_login_view", (Class) Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment"));
        } catch (ClassNotFoundException e) {
            // A missing class only prints the trace; that tag stays unregistered and the remaining
            // pages are still set up.
            e.printStackTrace();
        }
        try {
            // Each optional fragment has its own try, so one missing class does not stop the next
            // from being registered.
            registerPageClass("qihoo_account_umc_ct_login_view", (Class) Class.forName("com.qihoo.socialize.quick.ct.CTLoginFragment"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            registerPageClass("qihoo_account_umc_cu_login_view", (Class) Class.forName("com.qihoo.socialize.quick.cu.CULoginFragment"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationFinished() {
        // Base handling runs first, then touch is re-enabled on the container and in the field
        // together.
        super.onAnimationFinished();
        ((BaseTouchFrameLayout) getRootContainer()).setEnableTouch(true);
        touchEnabled = true;
    }

    @Override
    public void onTransitionStart() {
        // Touch is blocked for the length of the transition so taps cannot reach a page while it
        // moves; onAnimationFinished undoes this.
        super.onTransitionStart();
        ((BaseTouchFrameLayout) getRootContainer()).setEnableTouch(false);
        touchEnabled = false;
    }

    @Override
    public FrameLayout createContainer() {
        // Both transition hooks cast getRootContainer() to BaseTouchFrameLayout, which holds only
        // while this method supplies that type.
        return new BaseTouchFrameLayout(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored mid-transition, so the base back handling does not run until the
        // animation has finished.
        if (touchEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class's extras field, read after super.onCreate; when it is null every flag
        // below counts as false.
        Bundle extras = this.extras;
        if (extras != null && extras.getBoolean("qihoo_account_is_hide_status_bar", false)) {
            // Fullscreen hides the status bar, so StatusBarHelper is applied only when this flag
            // is off.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            StatusBarHelper.applyStatusBar(this);
        }
        //是否支持横屏
        boolean isSupportLand = extras != null && extras.getBoolean("qihoo_account_is_support_landscape", false);
        //是强制横屏
        boolean isForceLand = extras != null && extras.getBoolean("qihoo_account_is_force_landscape", false);
        // Worked cases: support and force on a capable device give sensor landscape; support
        // without force requests nothing; support off, or a device where
        // ScreenUtils.supportsLandscape is false, gives portrait even with force set.
        if (isSupportLand && ScreenUtils.supportsLandscape(this)) {
            if (isForceLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            // Portrait is requested whenever landscape is not both allowed by the extras and
            // supported by the device.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
