/*
 * Builds the mobile-number entry screen for password recovery and serves its bound presenter
 * through the BottomViewActions callbacks. createView inflates the layout once, and initViews
 * wires the header, phone input, reset button and other-way link from the launch bundle. The
 * buttons get no click handlers until the presenter calls setSendAction and setOtherWayAction.
 * Opening captcha verification or another recovery page copies this page's full-page mode into the
 * outgoing bundle.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import app.res2.StringIds;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.SpecialHeaderBar;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.BottomViewActions;
import account.ui.helper.EditTextUtils;
import com.qihoo360.accounts.ui.base.p.FindPwdInputPresenter;

@PresenterBinding(FindPwdInputPresenter.class)
public class FindPwdInputFragment extends BasePage implements BottomViewActions {
    /**
     * Bundle from the latest createView call; on first inflation it is the same object initViews
     * receives as its parameter, so both names are read there.
     */
    public Bundle arguments;
    public View rootView;
    public PhoneInput smsHelper;
    public Button resetButton;
    public TextView otherWayButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        arguments = bundle;
        // Views are wired only on first inflation, so later calls keep the existing listeners and
        // typed input.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_find_pwd_input, group, false);
            initViews(bundle);
        } else {
            // A cached view may still sit in its previous container, and Android refuses to add a
            // child that already has a parent, so it is detached before being returned.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(Bundle args) {
        // Full-page mode shows the title with a subtitle; otherwise only the title is shown, with
        // false passed as the header's last argument.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        if (isFullPage) {
            headerBar.showTitleWithFallback(arguments, "", StringIds.qihoo_accounts_findpwd_by_mobile_reset, true);
            String subTitle = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_findpwd_sub_mobile);
            headerBar.showSubTitle(arguments, subTitle);
        } else {
            headerBar.showTitleWithFallback(arguments, "", StringIds.qihoo_accounts_findpwd_by_mobile_reset, false);
        }

        smsHelper = new PhoneInput(this, rootView);

        resetButton = (Button) rootView.findViewById(R.id.reset_pwd_btn);
        otherWayButton = (TextView) rootView.findViewById(R.id.other_way_btn);

        // The other-way link is hidden if the caller disables it (default shown) or if email is
        // the first recovery way; a bundle missing both keys keeps it visible, since the way
        // defaults to mobile.
        boolean showFindPwd = args.getBoolean("qihoo_account_show_find_pwd", true);
        if (!showFindPwd) {
            otherWayButton.setVisibility(View.GONE);
        }
        String findPwdFirstWay = arguments.getString("qihoo_accounts_account_find_pwd_first_way",
                "pri_mobile_find_pwd");
        if ("pri_email_find_pwd".equals(findPwdFirstWay)) {
            otherWayButton.setVisibility(View.GONE);
        }

        // The keyboard action on the phone field runs the same path as tapping reset.
        EditTextUtils.bindImeAction(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                resetButton.performClick();
            }
        }, smsHelper);
        EditTextUtils.bindButtonState(resetButton, smsHelper);

        // Tapping empty page space dismisses the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
    }

    @Override
    public void setSendAction(final Action10 action) {
        // A null action leaves the button clickable but inert.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void setAccountName(String mobile, String countryId) {
        smsHelper.setCountryCode(mobile);
    }

    @Override
    public String getMobile() {
        return smsHelper.getCountryCode();
    }

    @Override
    public void setSubmitEnabled(boolean enable) {
        smsHelper.setCountryCodeVisible(enable);
    }

    @Override
    public void setLoginAction(final Action10 loginAction) {
        smsHelper.setCountryCodeListener(loginAction);
    }

    @Override
    public String getMobileInput() {
        return smsHelper.getText();
    }

    @Override
    public void setOtherWayAction(final Action10 otherWayAction) {
        otherWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherWayAction != null) {
                    otherWayAction.call();
                }
            }
        });
    }

    @Override
    public void showCaptchaVerify(Bundle args) {
        // Both branches clear the cover flag; only the full-page flag differs, copied from this
        // page so the captcha view keeps its presentation.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_sms_captcha_verify_view", args);
    }

    @Override
    public void showFindPwd(Bundle args) {
        // Only the full-page mode is forwarded to the recovery page being opened.
        if (isFullPage()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_find_pwd", args);
    }
}
