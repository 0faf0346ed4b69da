package com.qihoo360.accounts.ui.a;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo.cloudisk.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qihoo360.accounts.ui.widget.RcFrameLayout;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

import app.account.ui.fragment.AccountLoginFragment;
import app.account.ui.fragment.BindEmailFragment;
import app.account.ui.fragment.BindMobileFragment;
import app.account.ui.fragment.BindNewMobileFragment;
import app.account.ui.fragment.BindNewPhoneFragment;
import app.account.ui.fragment.CaptchaVerifyFragment;
import app.account.ui.fragment.CaptchaVerifyFragment2;
import app.account.ui.fragment.CompleteUserInfoEmailFragment;
import app.account.ui.fragment.CompleteUserInfoEmailFragment2;
import app.account.ui.fragment.CompleteUserInfoEnterFragment;
import app.account.ui.fragment.CompleteUserInfoFragment;
import app.account.ui.fragment.CompleteUserInfoFragment2;
import app.account.ui.fragment.CountrySelectFragment;
import app.account.ui.fragment.EmailRegisterFragment;
import app.account.ui.fragment.EmailRegisterInputFragment2;
import app.account.ui.fragment.FindPwdEmailFragment;
import app.account.ui.fragment.FindPwdEnterFragment;
import app.account.ui.fragment.FindPwdInputFragment;
import app.account.ui.fragment.FindPwdOtherInputFragment;
import app.account.ui.fragment.FindPwdSmsFragment;
import app.account.ui.fragment.MobileRegisterFragment;
import app.account.ui.fragment.MobileRegisterInputFragment;
import app.account.ui.fragment.ModifyEmailFragment;
import app.account.ui.fragment.ModifyPwdEmailFragment;
import app.account.ui.fragment.ModifyPwdEnterFragment;
import app.account.ui.fragment.ModifyPwdFragment;
import app.account.ui.fragment.MultiBindFragment;
import app.account.ui.fragment.OverseasLoginFragment;
import app.account.ui.fragment.PhonePasswordLoginFragment2;
import app.account.ui.fragment.RegisterEmailActiveFragment;
import app.account.ui.fragment.SecWaysFragment;
import app.account.ui.fragment.SmsLoginFragment2;
import app.account.ui.fragment.SmsPhoneVerifyFragment;
import app.account.ui.fragment.SmsVerifyFragment;
import app.account.ui.fragment.VerifySecWayEmailFragment;
import app.account.ui.fragment.WebViewFragment;
import account.ui.helper.DensityUtils;
import account.ui.helper.ScreenUtils;

/**
 * A panel holding the account pages rises from below under a translucent backdrop and can be
 * swiped back.
 */
public class AddAccountActivity extends BaseAddAccountActivity implements SwipeBackLayout.OnSwipeBackListener {

    public View translucentView;

    public SwipeBackLayout swipeBackLayout;

    public boolean exiting = false;

    public boolean touchEnabled = true;

    /**
     * Each name is the key navigation uses to create that fragment, so a page is reachable only if
     * it is registered here.
     */
    @Override
    public void initPages() {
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
        registerPageClass("qihoo_account_overseas_login_view", OverseasLoginFragment.class);

        // 快捷登陆
        try {
            // These classes are loaded by name so the activity still works when they are absent; a
            // missing one just leaves that page unregistered.
            registerPageClass("qihoo_account_umc_cm_login_view", (Class) Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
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

    /**
     * Touch is off from transition start until the animation finishes, so taps and back presses
     * cannot act on a page mid-transition.
     */
    @Override
    public void onAnimationFinished() {
        super.onAnimationFinished();
        RcFrameLayout container = (RcFrameLayout) getRootContainer();
        container.setEnableTouch(true);
        touchEnabled = true;
    }

    @Override
    public void onTransitionStart() {
        super.onTransitionStart();
        RcFrameLayout container = (RcFrameLayout) getRootContainer();
        container.setEnableTouch(false);
        touchEnabled = false;
    }

    @Override
    public void setupContainer() {
        setContentView(R.layout.add_account_layout);
        translucentView = findViewById(R.id.qihoo_accounts_translucent_view);
        // The spacer fills the screen above a 540dp panel. Example: a 1920px screen at density 3
        // gives 1920 - 1620 = 300px.
        int topHeight = ScreenUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 540.0F);
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.qihoo_accounts_linear_layout_content);

        View topView = new View(this);
        topView.setId(R.id.qihoo_accounts_top_view);
        contentLayout.addView(topView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));

        // Clicks on empty parts of the container only dismiss the keyboard.
        if (getRootContainer() != null) {
            getRootContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackgroundClick();
                }
            });
        }

        FrameLayout.LayoutParams slParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        // The root container is wrapped by the swipe layout, which sits below the spacer, so a
        // swipe moves the whole page stack.
        swipeBackLayout.addView(getRootContainer(), slParams);

        RelativeLayout.LayoutParams swipeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        swipeParams.addRule(RelativeLayout.BELOW, topView.getId());
        contentLayout.addView(swipeBackLayout, swipeParams);

        // The panel enters with dialog_enter while the backdrop fades in.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        getRootContainer().startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        translucentView.startAnimation(animation);
    }

    @Override
    public void onBackgroundClick() {
        KeyboardUtils.hide(this);
    }

    @Override
    public void onSwipe(float fractionAnchor, float fractionScreen) {
        KeyboardUtils.hide(this);
    }

    @Override
    public FrameLayout createContainer() {
        RcFrameLayout container = new RcFrameLayout(this);
        // The bottom corners stay square, whereas the dialog variant rounds all four.
        int radius = DensityUtils.dpToPx(this, 10.0F);
        container.setCornerRadius(radius, radius, 0, 0);

        return container;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a page transition is running.
        if (touchEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extras is filled in super.onCreate, so this check has to come after it. Without the
        // fullscreen flag, the status bar on 5.0+ takes the backdrop colour.
        if (extras != null && extras.getBoolean("qihoo_account_is_hide_status_bar", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.qihoo_accounts_alpha_black_bg));
        }
    }

    @Override
    public void onPageSwitched() {
        // Each new page starts with the swipe offset reset.
        super.onPageSwitched();
        if (swipeBackLayout != null) {
            swipeBackLayout.resetSwipe();
        }
    }

    @Override
    public void finishWithResultCode(final int resultCode, final Intent data) {
        if (exiting) {
            return;
        }

        exiting = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
        // setFillAfter keeps both views at their end state until finish, so they do not jump back.
        animation.setFillAfter(true);
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        alphaAnimation.setFillAfter(true);
        getRootContainer().startAnimation(animation);
        translucentView.startAnimation(alphaAnimation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setResult(resultCode, data);
                finish();
                // Suppresses the system close animation, since the panel's own exit has already
                // played.
                overridePendingTransition(0, 0);
            }
        });
    }
}
