/*
 * Entry page for changing the password: two buttons lead to the phone-based or the email-based
 * flow, and both pass on the bundle this page was created with. initViews stores that bundle and
 * registers the page as the click listener for both buttons. onClick then picks the target view
 * key by button id.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import accounts.ui.header.HeaderBar;

public class ModifyPwdEnterFragment extends BasePage implements View.OnClickListener {
    public HeaderBar titleBar;
    public Button phoneResetButton;
    public Button emailResetButton;
    public Bundle args;

    public View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_modify_pwd_enter, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        initViews(savedInstanceState);
        return rootView;
    }

    public final void initViews(final Bundle savedInstanceState) {
        // Kept so onClick can forward the same arguments to either next page.
        this.args = savedInstanceState;
        titleBar = new HeaderBar(this, rootView, savedInstanceState);
        titleBar.setTitleRes(StringIds.qihoo_accounts_modify_pwd_title);
        phoneResetButton = (Button) rootView.findViewById(R.id.reset_pwd_phone_btn);
        emailResetButton = (Button) rootView.findViewById(R.id.reset_pwd_email_btn);
        phoneResetButton.setOnClickListener(this);
        emailResetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared one by one; a click from any other view does nothing.
        if (v.getId() ==(R.id.reset_pwd_phone_btn)) {
            navigate("qihoo_account_modify_password_view", args);
        } else if (v.getId() ==(R.id.reset_pwd_email_btn)) {
            navigate("qihoo_account_modify_password_email_view", args);
        }
    }

    @Override
    public boolean isPassiveMode() {
        return false;
    }
}
