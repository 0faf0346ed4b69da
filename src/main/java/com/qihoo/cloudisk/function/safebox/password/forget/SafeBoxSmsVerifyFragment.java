/*
 * Hosts the SMS verification step of the forgot-password flow: it forwards user input to the
 * presenter, and the presenter calls back through the view methods. Building the view wires the
 * send button, the submit button and the keyboard done action, hides the content and starts the
 * presenter, so setPresenter must already have been called. The fragment also launches the
 * bind-phone and password-setup activities and turns the bind-phone result into onAuthToggle.
 */
package com.qihoo.cloudisk.function.safebox.password.forget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

public class SafeBoxSmsVerifyFragment extends BaseMvpFragment<ForgetPasswordContract.ForgetPresenter> implements ForgetPasswordContract.ForgetView {

    private TextView phoneText;
    private EditText captchaInput;
    private TextView sendButton;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safe_box_sms_verify_frag, container, false);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        captchaInput = (EditText) view.findViewById(R.id.et_captcha);
        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action submits and is reported as handled; other actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCaptcha();
                    handled = true;
                }
                return handled;
            }
        });
        sendButton = (TextView) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendCaptcha();
            }
        });
        contentView = view.findViewById(R.id.content);
        // Stays hidden until the presenter loads the phone and calls setContentVisible(true).
        contentView.setVisibility(View.GONE);

        // start calls back into the view at once through doOnSubscribe, so every field above must
        // already be assigned.
        presenter.start();

        view.findViewById(R.id.btn_submit).setOnClickListener(this::onSubmitClick);
        return view;
    }

    private void onSubmitClick(View view) {
        submitCaptcha();
    }

    private void submitCaptcha() {
        presenter.submitCaptcha(captchaInput.getText().toString());
    }

    @Override
    public void showCountdown(int second) {
        sendButton.setText(getString(R.string.safe_box_captcha_remain_seconds, second));
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // Enabling also resets the label to the send text, replacing any countdown. Disabling
        // keeps the current text, so the countdown numbers stay visible.
        if (enabled) {
            sendButton.setEnabled(true);
            sendButton.setText(R.string.safe_box_send_captcha);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        FragmentActivity activity = getActivity();
        // View calls that arrive after the fragment is detached do nothing instead of using a null
        // activity.
        if (activity != null) {
            if (loading) {
                LoadingDialogManager.showLoadingCancelable(activity, true);
            } else {
                LoadingDialogManager.dismissLoading();
            }
        }
    }

    @Override
    public void setContentVisible(boolean visibility) {
        contentView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openBindPhone() {
        // Request code 100 must match the check in onActivityResult.
        BindMobileActivity.start(this, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // bind mobile finish
            presenter.onAuthToggle(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void openSetPassword() {
        SafeBoxPwdSetupActivity.startModify(this, 0);
    }

    @Override
    public void setPhone(CharSequence text) {
        phoneText.setText(text);
    }

    @Override
    public void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showInfoToast(activity, msg);
        }
    }

    @Override
    public void finishView() {
        Activity activity = getActivity();
        // Skips finish when the activity is already finishing, so a second finishView call does
        // nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void setPresenter(ForgetPasswordContract.ForgetPresenter presenter) {
        // presenter is the base-class field that onCreateView uses, so it must be set before the
        // view is created.
        this.presenter = presenter;
    }
}
