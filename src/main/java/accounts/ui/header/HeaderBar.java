/*
 * Builds and drives the top bar of an account page: title, back arrow, close icon, help button
 * with its text, and a loading indicator, all looked up by id under the root view. The constructor
 * shows either a back arrow or a close icon, based on whether the host page is first and on
 * full-page flags in the argument bundle, then reads the help URL, help visibility and current
 * page key from that bundle. Close and help taps post a named event through SdkFacade, chosen from
 * currentPage by trackBackClick or trackHelpClick. lastClickTime is shared by the close tap and
 * any back listener set through setBackClickListener, so either one blocks the other for one
 * second.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.log.SdkFacade;
import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import sdk.account.core.ui.base.util.WebArgs;

public class HeaderBar {
    /**
     * Owning page; it supplies the activity, navigation and finish, and its getKey2 value is
     * compared with page keys in setRightButtonVisible and isFullPageCloseHidden.
     */
    public BasePage host;
    public View rootView;
    public TextView titleView;
    public View backButton;
    public View rightButton;
    public View closeButton;
    public View loadingView;
    public View rightTextView;
    /**
     * True when the back arrow stands in for the close icon; isFullPageCloseHidden also writes it
     * as a side effect.
     */
    public boolean isBackMode;
    /**
     * Help address read from the bundle; when null or empty, helpClickListener falls back to its
     * built-in address.
     */
    public String helpUrl;
    /**
     * Page key used to pick tracking events; when it is null or empty, no event is posted.
     */
    public String currentPage;
    /**
     * Time in milliseconds of the last accepted tap; starting at 0 lets the first tap through,
     * since the current time is far more than 1000 ms past 0.
     */
    public long lastClickTime = 0;
    /**
     * Hides the soft keyboard from rootView's window before finishing the activity, then posts the
     * back or close event for currentPage; a repeat tap within one second does nothing.
     */
    public final View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isRapidClick()) {
                return;
            }
            if (rootView != null) {
                KeyboardUtils.hideKeyboard(host.getActivity(), rootView);
            }
            host.getActivity().finishActivity();
            trackBackClick(currentPage);
        }
    };

    public final View.OnClickListener helpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = WebArgs.create(ResourceUtils.getString(host.getActivity(), StringIds.qihoo_accounts_multi_bind_web_title),
                    TextUtils.isEmpty(helpUrl) ? "https://accounts.example/findpwdwap/customerhelper?client=app" : helpUrl);
            // Marks the opened page as the web view, so a header built from this bundle gets that
            // key as currentPage, which no tracking case matches.
            bundle.putString("qihoo_account_current_page", "qihoo_account_web_view");
            host.navigate("qihoo_account_web_view", bundle);
            trackHelpClick(currentPage);
        }
    };

    /**
     * rootView must contain the back, right and close ids, because their listeners are set without
     * null checks; bundle may be null, which skips the bundle reads below.
     */
    public HeaderBar(BasePage host, View rootView, Bundle bundle) {
        this.rootView = rootView;
        this.host = host;
        RelativeLayout topTitleLayout = (RelativeLayout) rootView.findViewById(R.id.qihoo_accounts_top_title_layout);
        titleView = (TextView) this.rootView.findViewById(R.id.qihoo_accounts_top_title);
        backButton = this.rootView.findViewById(R.id.qihoo_accounts_top_back);
        rightButton = this.rootView.findViewById(R.id.qihoo_accounts_top_right);
        // Help is wired here unconditionally; it is removed later if the bundle turns help off.
        rightButton.setOnClickListener(helpClickListener);
        // Default back action finishes the page directly; setBackClickListener replaces this
        // listener as a whole and adds the one-second guard.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeaderBar.this.host.finish();
            }
        });
        loadingView = this.rootView.findViewById(R.id.qihoo_accounts_top_loading);
        rightTextView = this.rootView.findViewById(R.id.qihoo_accounts_top_right_text);
        closeButton = this.rootView.findViewById(R.id.qihoo_accounts_top_close);
        closeButton.setOnClickListener(closeClickListener);

        // isFullPageCloseHidden runs only for the first page, because && stops early. Example:
        // first page, both full-page flags true, key not the bind-mobile page, so both buttons are
        // hidden and isBackMode ends true. This return skips the bundle reads, so helpUrl and
        // currentPage stay null.
        if (host.isFirst() && isFullPageCloseHidden(bundle)) { //第一页全屏不显示关闭按钮
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            return;
        } else if (host.isFirst()) { //第一页
            backButton.setVisibility(View.GONE);
            isBackMode = false;
        } else { //首页以外的所有页面
            backButton.setVisibility(View.VISIBLE);
            isBackMode = true;
        }

        // Removing the listener as well as hiding the close icon means no tap can reach
        // closeClickListener on pages with a back arrow.
        if (isBackMode) { //后退箭头和点击事件,为当前页面的返回按钮
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(null);
        }

        if (bundle != null) {
            helpUrl = bundle.getString("qihoo_account_help_url");
            // The default of true keeps help visible unless the bundle sets the flag to false
            // explicitly.
            if (!bundle.getBoolean("qihoo_account_show_help", true)) {
                setRightButtonVisible(false);
            }
            this.currentPage = bundle.getString("qihoo_account_current_page");
        }
    }

    /**
     * 设置帮助按钮的可见性与点击事件
     */
    public final void setRightButtonVisible(boolean isVisible) {
        // getKey2 must not be null. Help is always hidden on the web view page itself, so that
        // page never links to help again.
        if (isVisible && !host.getKey2().equals("qihoo_account_web_view")) {
            rightTextView.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(helpClickListener);
        } else {
            rightTextView.setVisibility(View.GONE);
            rightButton.setOnClickListener(null);
        }
    }

    /**
     * Also hides the help text and detaches its listener while loading.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        setRightButtonVisible(false);
    }

    /**
     * Calls setRightButtonVisible(true), so help returns subject only to the web-view check,
     * whatever the bundle's show-help flag said.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        setRightButtonVisible(true);
    }

    /**
     * 是否快速点击
     * @return 是否快速点击
     */
    public final boolean isRapidClick () {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime > 1000) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the key is not the bind-mobile page and both flags are true; missing
     * flags read as false and a null bundle gives false. The result is also stored in isBackMode.
     */
    public final boolean isFullPageCloseHidden(Bundle bundle) {
        if (bundle == null) {
            isBackMode = false;
            return false;
        }
        boolean hide = !host.getKey2().equals("qihoo_account_bind_mobile")
                && bundle.getBoolean("qihoo_account_is_full_page") && bundle.getBoolean("qihoo_account_is_hide_close_img");
        isBackMode = hide;
        return hide;
    }

    /**
     * The new listener replaces closeClickListener, so this close tap only finishes the page: no
     * keyboard hiding, no one-second guard and no tracking event.
     */
    public void showCloseButton() {
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });
    }

    /**
     * A positive id is treated as a string resource; 0 or a negative id clears the title.
     */
    public void setTitleRes(int stringId) {
        if (stringId > 0) {
            ResourceUtils.setTextRes(titleView, stringId);
        }else {
            titleView.setText("");
        }
    }

    /**
     * Null and empty titles both clear the text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    /**
     * The wrapper applies the shared one-second guard; a null listener makes back taps do nothing.
     */
    public void setBackClickListener(final View.OnClickListener clickListener) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRapidClick()) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Called from closeClickListener; it maps the page key to an event name, and keys with no case
     * post nothing.
     */
    public final void trackBackClick(String currentPage) {
        if (TextUtils.isEmpty(currentPage)) {
            return;
        }

        switch (currentPage) {
            case "qihoo_account_sms_captcha_verify_view":
                SdkFacade.getInstance().postWithSrc("picCaptcha_close_button");
                break;
            case "qihoo_account_find_pwd":
                SdkFacade.getInstance().postWithSrc("mobileRePwdSms_back_button");
                break;
            case "qihoo_account_find_pwd_input":
                SdkFacade.getInstance().postWithSrc("mobileRePwd_back_button");
                break;
            case "qihoo_account_find_pwd_other":
                SdkFacade.getInstance().postWithSrc("emailRePwdSms_back_button");
                break;
            case "qihoo_account_find_pwd_other_input":
                SdkFacade.getInstance().postWithSrc("emailRePwd_back_button");
                break;
            case "qihoo_account_phone_pwd_login_view":
                SdkFacade.getInstance().postWithSrc("mobileLoign_close_button");
                break;
            case "qihoo_account_sms_phone_login_view":
                SdkFacade.getInstance().postWithSrc("smsLogin_close_button");
                break;
            case "qihoo_account_umc_cm_login_view":
                SdkFacade.getInstance().postWithSrc("one_cm_close_button");
                break;
            case "qihoo_account_umc_cu_login_view":
                SdkFacade.getInstance().postWithSrc("one_cu_close_button");
                break;
            case "qihoo_account_umc_ct_login_view":
                SdkFacade.getInstance().postWithSrc("one_ct_close_button");
                break;
            case "qihoo_account_sms_verify_view":
                SdkFacade.getInstance().postWithSrc("smsCaptcha_close_button");
                break;
            case "qihoo_account_mobile_register":
                SdkFacade.getInstance().postWithSrc("mobileSms_back_button");
                break;
            case "qihoo_account_mobile_register_input":
                SdkFacade.getInstance().postWithSrc("mobileRegister_back_button");
                break;
            case "qihoo_account_email_register":
                SdkFacade.getInstance().postWithSrc("emailSms_back_button");
                break;
            case "qihoo_account_email_register_input":
                SdkFacade.getInstance().postWithSrc("emailRegister_back_button");
                break;
            case "qihoo_account_complete_user_enter_info":
                SdkFacade.getInstance().postWithSrc("supply_back_button");
                break;
            case "qihoo_account_bind_mobile":
                SdkFacade.getInstance().postWithSrc("bindMobile_back_button");
                break;
            case "qihoo_account_login_view":
                SdkFacade.getInstance().postWithSrc("accountLogin_close_button");
                break;
            default:
                break;
        }
    }

    /**
     * Called from helpClickListener; the cases differ from trackBackClick, for example bind-email
     * appears only here, and unknown or empty keys post nothing.
     */
    public final void trackHelpClick(String currentPage) {
        if (TextUtils.isEmpty(currentPage)) {
            return;
        }

        switch (currentPage) {
            case "qihoo_account_find_pwd":
                SdkFacade.getInstance().postWithSrc("mobileRePwdSms_help_button");
                break;
            case "qihoo_account_find_pwd_input":
                SdkFacade.getInstance().postWithSrc("mobileRePwd_help_button");
                break;
            case "qihoo_account_find_pwd_other":
                SdkFacade.getInstance().postWithSrc("emailRePwdSms_help_button");
                break;
            case "qihoo_account_find_pwd_other_input":
                SdkFacade.getInstance().postWithSrc("emailRePwd_help_button");
                break;
            case "qihoo_account_phone_pwd_login_view":
                SdkFacade.getInstance().postWithSrc("mobileLogin_help_button");
                break;
            case "qihoo_account_sms_phone_login_view":
                SdkFacade.getInstance().postWithSrc("smsLogin_help_button");
                break;
            case "qihoo_account_umc_cm_login_view":
                SdkFacade.getInstance().postWithSrc("one_cm_help_button");
                break;
            case "qihoo_account_umc_cu_login_view":
                SdkFacade.getInstance().postWithSrc("one_cu_help_button");
                break;
            case "qihoo_account_umc_ct_login_view":
                SdkFacade.getInstance().postWithSrc("one_ct_help_button");
                break;
            case "qihoo_account_sms_verify_view":
                SdkFacade.getInstance().postWithSrc("smsCaptcha_help_button");
                break;
            case "qihoo_account_mobile_register":
                SdkFacade.getInstance().postWithSrc("mobileSms_help_button");
                break;
            case "qihoo_account_mobile_register_input":
                SdkFacade.getInstance().postWithSrc("mobileRegister_help_button");
                break;
            case "qihoo_account_email_register":
                SdkFacade.getInstance().postWithSrc("emailSms_help_button");
                break;
            case "qihoo_account_email_register_input":
                SdkFacade.getInstance().postWithSrc("emailRegister_help_button");
                break;
            case "qihoo_account_complete_user_enter_info":
                SdkFacade.getInstance().postWithSrc("supply_help_button");
                break;
            case "qihoo_account_bind_mobile":
                SdkFacade.getInstance().postWithSrc("bindMobile_help_button");
                break;
            case "qihoo_account_login_view":
                SdkFacade.getInstance().postWithSrc("accountLogin_help_button");
                break;
            case "qihoo_account_bind_email_view":
                SdkFacade.getInstance().postWithSrc("bindEmail_help_button");
                break;
            default:
                break;
        }
    }

    /**
     * Fake bold changes only how this TextView's paint draws the text; the typeface stays the
     * same.
     */
    public void setTitleBold() {
        TextPaint tp = titleView.getPaint();
        tp.setFakeBoldText(true);
    }
}
