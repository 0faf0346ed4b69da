/*
 * Builds the screen where the user enters an email to start a password reset, with an optional
 * button leading to another recovery way. The bound presenter wires it through PanelViewActions:
 * setResetAction and setOtherWayAction install click handlers, and getEmail reads the input.
 * showSmsVerify and showOtherWay navigate onward, copying the current full-page flag into the
 * outgoing bundle. Views are created once in initView and reused on later createView calls, so
 * those methods need createView to have run first.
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

import app.res2.Drawable2;
import app.res2.StringIds;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.PanelViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.AccountInput;
import accounts.ui.header.SpecialHeaderBar;
import com.qihoo360.accounts.ui.base.p.FindPwdOtherInputPresenter;

@PresenterBinding(FindPwdOtherInputPresenter.class)
public class FindPwdOtherInputFragment extends BasePage implements PanelViewActions {

    private View rootView;
    private AccountInput emailHelper;
    private Button resetButton;

    private TextView otherWayButton;

    private Bundle savedState;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;

        // Reuses the inflated view, detaching it from any old parent so it can be added again.
        // initView runs only for the first inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_find_pwd_email_input, container, false);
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
        boolean isFull = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headBar = new SpecialHeaderBar(this, rootView, savedInstanceState);

        String hint = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_findpwd_sub_other);
        // Full-page mode puts the hint in the header subtitle. Otherwise the hint is not shown at
        // all.
        if (isFull) {
            headBar.showTitleWithFallback(savedState, "", StringIds.qihoo_accounts_findpwd_by_mobile_reset, true);
            headBar.showSubTitle(savedState, hint);
        } else {
            headBar.showTitleWithFallback(savedState, "", StringIds.qihoo_accounts_findpwd_by_mobile_reset, false);
        }
        emailHelper = new AccountInput(this, rootView);
        emailHelper.setIconResource(Drawable2.qihoo_accounts_email);
        emailHelper.getEditText().setHint(ResourceUtils.getString(activity, StringIds.qihoo_accounts_register_email_input_hint));

        resetButton = (Button) rootView.findViewById(R.id.reset_pwd_btn);
        otherWayButton = (TextView) rootView.findViewById(R.id.other_way_btn);
        // The other-way button is hidden by either of two rules: the show flag is false, or the
        // first way equals "pri_mobile_find_pwd". That value is also the default when the key is
        // missing, so a bundle without "qihoo_accounts_account_find_pwd_first_way" hides the
        // button. It stays visible only when the flag is true or absent and the first way is set
        // to some other value.
        boolean showFind = savedInstanceState.getBoolean("qihoo_account_show_find_pwd", true);
        if (!showFind) {
            otherWayButton.setVisibility(View.GONE);
        }
        // Read from savedState, which is the same bundle as savedInstanceState at this point.
        String firstWay = savedState.getString("qihoo_accounts_account_find_pwd_first_way", "pri_mobile_find_pwd");
        if ("pri_mobile_find_pwd".equals(firstWay)) {
            otherWayButton.setVisibility(View.GONE);
        }

        // Clicks reset, which does nothing until setResetAction has installed a listener.
        EditTextUtils.CompletionCallback waitingCallback = new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getResetButton().performClick();
            }
        };
        EditTextUtils.chainEnterKeyFocus(activity, waitingCallback, emailHelper);
        // The reset button depends on the single email field being filled.
        EditTextUtils.enableWhenAllFilled(resetButton, emailHelper);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(activity, rootView);
            }
        });
    }

    public Button getResetButton() {
        return resetButton;
    }

    @Override
    public void setResetAction(Action10 callback) {
        // Replaces any earlier listener. A null callback makes the click a no-op.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setOtherWayAction(Action10 callback) {
        // The button is looked up even when hidden, so this works whether or not it is visible. A
        // null callback makes the click a no-op.
        otherWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public String getEmail() {
        return emailHelper.getText();
    }

    @Override
    public void showSmsVerify(Bundle data) {
        // The cover flag is always false, and only the full-page flag follows isFullPage. Unlike
        // the email page, this navigation expects no result.
        if (isFullPage()) {
            data.putBoolean("qihoo_account_be_cover", false);
            data.putBoolean("qihoo_account_is_full_page", true);
        } else {
            data.putBoolean("qihoo_account_be_cover", false);
            data.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_sms_captcha_verify_view", data);
    }

    @Override
    public void showOtherWay(Bundle data) {
        // Only is_full_page is written; any other keys already in data pass through unchanged.
        if (isFullPage()) {
            data.putBoolean("qihoo_account_is_full_page", true);
        } else {
            data.putBoolean("qihoo_account_is_full_page", false);
        }
        navigate("qihoo_account_find_pwd_other", data);
    }

}
