package accounts.ui.header;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import com.qihoo.cloudisk.R;

import android.view.View;

import com.qihoo360.accounts.ui.base.BasePage;
import sdk.account.core.ui.base.util.SmsTimeRecorder;

public class RegisterSmsInput extends SmsCodeInput {
    
    public RegisterSmsInput(BasePage fragment, View view, CaptchaInputView owner) {
        super(fragment, view, owner);
    }
    
    /**
     * After the base hides the captcha row, stores the register send time and restyles the send
     * button with the send-time hint.
     */
    @Override
    public void onCodeRequested() {
        super.onCodeRequested();
        SmsTimeRecorder.getInstance().registerSmsSendTime = System.currentTimeMillis();
        AccountStateCleaner.applyStyle(sendButton, hintFormat, sendText, sendButton.getResources().getResourceName(R.color.qihoo_accounts_popup_item_text_color));
    }

}
