/*
 * Shows the email address that is waiting for activation, plus a submit button that runs the
 * presenter's action. The presenter named in the annotation calls setEmailText and
 * setSubmitListener, which use fields assigned in initViews, so they only work after createView.
 * The view is inflated and wired once; on later calls it is reused and detached from its old
 * parent before being returned.
 */
package app.account.ui.fragment;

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
import accounts.ui.header.HeaderBar;
import account.ui.helper.EditTextUtils;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.TokenViewActions;

import com.qihoo360.accounts.ui.base.p.RegisterEmailActivePresenter;

@PresenterBinding(RegisterEmailActivePresenter.class)
public class RegisterEmailActiveFragment extends BasePage implements TokenViewActions {
    public View rootView;
    public TextView emailAddrText;
    public Button submitButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_register_email_active, container, false);
            // Wiring happens only on first inflation, so listeners set by the presenter stay on
            // the cached view.
            initViews(savedInstanceState);
        } else {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup vg = (ViewGroup) p;
                vg.removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(Bundle savedInstanceState) {
        // Set title
        HeaderBar headerBar = new HeaderBar(this, rootView, savedInstanceState);
        headerBar.setTitleRes(StringIds.qihoo_accounts_dialog_error_active_title);

        emailAddrText = (TextView) rootView.findViewById(R.id.register_email_addr);

        submitButton = (Button) rootView.findViewById(R.id.register_email_submit);

        // No input fields are passed, only the callback, which clicks submit so it runs the same
        // listener as a tap.
        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                submitButton.performClick();
            }
        });
    }

    @Override
    public void setEmailText(String emailAddr) {
        // Shows the address exactly as passed in.
        emailAddrText.setText(emailAddr);
    }

    @Override
    public void setSubmitListener(final Action10 action) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null action, a click does nothing.
                if (action != null) {
                    action.call();
                }
            }
        });
    }
}
