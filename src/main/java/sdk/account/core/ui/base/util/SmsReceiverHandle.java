package sdk.account.core.ui.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A registered listener for the verification SMS: the first 4 to 8 digit number in an incoming SMS
 * is handed to the page as the code.
 */
public class SmsReceiverHandle extends BroadcastReceiver {

    public interface VoiceTaskListener {
        void onSmsCodeReceived(String code);
    }

    public static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    public final VoiceTaskListener listener;

    public SmsReceiverHandle(VoiceTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || listener == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            String code = findCode(message == null ? null : message.getMessageBody());
            if (code != null) {
                listener.onSmsCodeReceived(code);
                return;
            }
        }
    }

    public static String findCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }
}
