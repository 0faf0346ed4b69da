/*
 * Builds the page that verifies a chosen security email. It shows tips and an email address set by
 * the presenter, takes a code in a RegisterSmsInput, and has a next button. The presenter drives
 * it through MessageViewActions: it installs next and send-code actions, fills setVerifyTips and
 * setEmail, reads getCode, and calls startCountdown after a code is sent. All view fields come
 * from initView, so these methods depend on createView having run.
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
import android.widget.Button;
import android.widget.TextView;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.MessageViewActions;
import account.ui.helper.EditTextUtils;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.RegisterSmsInput;
import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;

@PresenterBinding(VerifySecWayEmailPresenter.class)
public class VerifySecWayEmailFragment extends BasePage implements MessageViewActions {

    private View rootView;
    private TextView hintText;
    private TextView emailText;
    private RegisterSmsInput emailHelper;
    private Button nextButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached. On reuse it is detached from its old parent, since Android
        // will not add a view that still has one, and initView is skipped.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_verify_sec_way_email, container, false);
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
        // Uses the plain HeaderBar with a fixed title, without the full-page handling of the
        // special header.
        HeaderBar headBar = new HeaderBar(this, rootView, savedInstanceState);
        headBar.setTitleRes(StringIds.qihoo_accounts_sec_way_verify_title);
        hintText = (TextView) rootView.findViewById(R.id.verify_tips);
        emailText = (TextView) rootView.findViewById(R.id.selected_sec_way_email);
        emailHelper = new RegisterSmsInput(this, rootView, null);
        emailHelper.setHint2(ResourceUtils.getString(activity, StringIds.qihoo_accounts_email_input_hint));
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        // Clicks next, running the action from setNextAction, or nothing before one is set.
        EditTextUtils.CompletionCallback waitingCallback = new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                getNextButton().performClick();
            }
        };

        EditTextUtils.chainEnterKeyFocus(activity, waitingCallback, emailHelper);
    }

    @Override
    public void setNextAction(Action10 callback) {
        // Replaces any earlier listener. A null callback makes the click a no-op.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    public Button getNextButton() {
        return nextButton;
    }

    @Override
    public String getCode() {
        return emailHelper.getText();
    }

    @Override
    public void setVerifyTips(String hint) {
        // Both texts are set only by the presenter; until then the layout's own text shows.
        hintText.setText(hint);
    }

    @Override
    public void setEmail(String email) {
        emailText.setText(email);
    }

    @Override
    public void setSendCodeAction(Action10 callback) {
        emailHelper.setListener(callback);
    }

    @Override
    public void startCountdown() {
        emailHelper.onCodeRequested();
    }
}
