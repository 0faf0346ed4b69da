/*
 * Shows a page with two buttons that lead to two ways of resetting a password, each going to its
 * own input page. createView inflates the layout once and caches it. initViews runs on every call,
 * rebuilding the header and listeners and replacing the stored arguments with the latest bundle.
 * The fragment itself is the click listener, and onClick passes the stored arguments on to the
 * chosen page.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import app.res2.StringIds;
import accounts.ui.header.HeaderBar;
import com.qihoo360.accounts.ui.base.BasePage;

public class FindPwdEnterFragment extends BasePage implements View.OnClickListener {
    public View rootView;
    public HeaderBar titleHelper;
    public Button resetPhoneButton;
    public Button resetEmailButton;
    /**
     * Holds the latest bundle from createView and is forwarded unchanged by onClick.
     */
    public Bundle arguments;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_find_pwd_enter, container, false);
        } else {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup vg = (ViewGroup) p;
                vg.removeView(rootView);
            }
        }
        // Runs on every createView, not only after inflation, so a fresh header is built each time
        // the page is shown.
        initViews(arguments);
        return rootView;
    }

    public final void initViews(Bundle arguments) {
        this.arguments = arguments;
        titleHelper = new HeaderBar(this, rootView, arguments);
        titleHelper.setTitleRes(StringIds.qihoo_accounts_findpwd_by_mobile_reset);

        resetPhoneButton = (Button) rootView.findViewById(R.id.reset_pwd_phone_btn);
        resetEmailButton = (Button) rootView.findViewById(R.id.reset_pwd_email_btn);

        TextView content = (TextView) rootView.findViewById(R.id.text_content);
        content.setText(ResourceUtils.getString(activity, StringIds.qihoo_accounts_modify_pwd_enter_tv_content));

        resetPhoneButton.setOnClickListener(this);
        resetEmailButton.setOnClickListener(this);
    }

    /**
     * Returns false, so this page does not take over the back press.
     */
    @Override
    public boolean isInterceptBack() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Clicks from any other view are ignored.
        if (view.getId() == R.id.reset_pwd_phone_btn) {
            navigate("qihoo_account_find_pwd_input", arguments);
        } else if (view.getId() == R.id.reset_pwd_email_btn) {
            navigate("qihoo_account_find_pwd_other_input", arguments);
        }
    }
}
