/*
 * SMS verification-code row: a send button forwards taps to the registered callback, and
 * onCodeRequested, extended by the login and register subclasses, hides the paired captcha row. At
 * setup it also prepares the send label and a hint format string that those subclasses use.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.view.View;
import android.widget.TextView;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.EditTextUtils;

public class SmsCodeInput extends BaseInputView implements View.OnClickListener {

    public CaptchaInputView owner;

    public View clearButton;

    public String hintFormat;

    public String sendText;

    public TextView sendButton;

    public Action10 listener;

    /**
     * owner is assigned only after the base constructor has run initViews, so initViews cannot use
     * it.
     */
    public SmsCodeInput(BasePage fragment, View view, CaptchaInputView owner) {
        super(fragment, view);
        this.owner = owner;
    }

    public int getEditTextId() {
        return R.id.qihoo_accounts_sms_code;
    }

    public int getLayoutId() {
        return R.id.qihoo_accounts_sms_code_input_layout;
    }

    public void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_sms_del);
        EditTextUtils.bindClearButtonVisibility(host.getActivity(), editText, clearButton);
        sendButton = rootView.findViewById(R.id.qihoo_accounts_send_sms_code);
        sendButton.setOnClickListener(this);
        host.getActivity();
        hintFormat = buildHint();
        sendText = ResourceUtils.getString(host.getActivity(), StringIds.qihoo_accounts_sms_code_send);
    }

    /**
     * Joins two resource strings around a single %s placeholder, giving a template to be filled
     * later.
     */
    public final String buildHint() {
        String first = ResourceUtils.getString(host.getActivity(), StringIds.qihoo_accounts_register_down_sms_captcha_send_time_first);
        String word = "%s";
        String last = ResourceUtils.getString(host.getActivity(), StringIds.qihoo_accounts_register_down_sms_captcha_send_time_last);
        return first + word + last;
    }

    public void setHint2(String hint) {
        getEditText().setHint(hint);
    }

    public void setSelection2(int number) {
        getEditText().setSelection(number);
    }

    /**
     * A tap only invokes the callback; the row itself changes nothing until onCodeRequested is
     * called.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.call();
        }
    }

    public void setListener(Action10 listener) {
        this.listener = listener;
    }

    /**
     * Subclasses call this first and then record the send time.
     */
    public void onCodeRequested() {
        hideOwnerLayout();
    }

    /**
     * Does nothing when no captcha row was supplied or its layout is already hidden.
     */
    public final void hideOwnerLayout() {
        if (owner != null && owner.isLayoutVisible()) {
            owner.setLayoutVisibility(View.GONE);
        }
    }

}
