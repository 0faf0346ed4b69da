/*
 * Phone row with a zone picker plus a send-code button at its right end, which checks the number
 * before asking CountdownButton to send a code. The button is built after super.applyAttributes,
 * so it follows the clear button in the row. CountdownButton reports back through onStart and
 * onResult, which show and dismiss a loading dialog and show any error as a toast. Each time the
 * window becomes visible, the helper is resumed with the current number.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import app.core2.DisplayUtils;
import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.ToastUtils;
import app.britelin.CountdownButton;
import app.ui.dialog.CurrentDialog;

/** 包含验证码发送判定的电话输入框 */
public class PhoneInputLine extends DefaultPhoneWithZoneLine implements CountdownButton.CountdownListener {

    /**
     * Created in applyAttributes; null before that.
     */
    public TextView sendCodeButton;
    public CountdownButton captchaHelper;

    public PhoneInputLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneInputLine(Context context) {
        super(context);
    }

    @Override
    public void applyAttributes(TypedArray ta) {
        super.applyAttributes(ta);
        sendCodeButton = new TextView(getContext());
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.form_send_sms_code_txt_color));
        sendCodeButton.setBackgroundResource(R.drawable.form_send_sms_code_btn_bg);
        sendCodeButton.setOnClickListener(this);
        captchaHelper = new CountdownButton(getContext());
        captchaHelper.bind(sendCodeButton,
                getResources().getString(R.string.get_captcha),
                getResources().getString(R.string.get_captcha_countdown),
                getResources().getString(R.string.get_captcha));
        captchaHelper.setListener(this);
        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(getContext(), 90), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // 20 is in raw pixels, unlike the dp-converted margin and padding around it.
        params.rightMargin = 20;
        int padding = DisplayUtils.dpToPx(getContext(), 5);
        sendCodeButton.setPadding(padding, padding, padding, padding);
        sendCodeButton.setSingleLine();
        sendCodeButton.setGravity(Gravity.CENTER);
        addView(sendCodeButton, params);
    }

    public void setSDKUser(SDKUser user) {}

    @Override
    public void onClick(View v) {
        // The parent handles taps on the zone; the send-code check then runs for the same click.
        super.onClick(v);
        if (v == sendCodeButton) {
            // A failing validator blocks sending and shows its message. Only a number that passes
            // is sent, together with the account e-mail and the zone from getZone.
            ValidationResult vr = validate();
            if (!vr.valid) {
                ToastUtils.showErrorText(getContext(), vr.message);
            } else {
                captchaHelper.sendCode(AccountManager.getInstance().getEmail(), getZone(), getValue());
            }
        }
    }

    @Override
    public void onStart() {
        // The loading dialog stays up until onResult dismisses it.
        CurrentDialog.showLoading(getContext());
    }

    @Override
    public void onResult(boolean success, int errno, String errmsg) {
        CurrentDialog.dismissCurrent();
        if (!success) {
            ToastUtils.showErrorText(getContext(), errmsg);
        }
    }

    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // captchaHelper is already set here, because FormLayout applies attributes before it
            // adds the row to the window.
            captchaHelper.resume(getValue());
        }
    }
}
