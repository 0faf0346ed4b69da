package sdk.account.core.ui.base.util;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS state of the account pages: the verification-SMS listener a page registers (register and
 * its other names return the handle, unregister and its other names remove it) and the resend
 * countdown on a send button (applyStyle). clean and its other names stop every running countdown
 * when a page is left.
 */
public class AccountStateCleaner {

    public static final long COUNTDOWN_MS = 60_000L;
    public static final List<CountDownTimer> timers = new ArrayList<>();

    public static SmsReceiverHandle register(Context context, SmsReceiverHandle.VoiceTaskListener listener) {
        SmsReceiverHandle handle = new SmsReceiverHandle(listener);
        try {
            context.registerReceiver(handle, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handle;
    }

    public static SmsReceiverHandle registerHandle(Context context, SmsReceiverHandle.VoiceTaskListener listener) {
        return register(context, listener);
    }

    public static SmsReceiverHandle registerReceiver(Context context, SmsReceiverHandle.VoiceTaskListener listener) {
        return register(context, listener);
    }

    public static SmsReceiverHandle registerSmsReceiver(Context context, SmsReceiverHandle.VoiceTaskListener listener) {
        return register(context, listener);
    }

    public static void unregister(Context context, SmsReceiverHandle handle) {
        if (context == null || handle == null) {
            return;
        }
        try {
            context.unregisterReceiver(handle);
        } catch (Exception e) {
            // not registered
        }
    }

    public static void unregisterReceiver(Context context, SmsReceiverHandle handle) {
        unregister(context, handle);
    }

    public static void unregisterSmsReceiver(Context context, SmsReceiverHandle handle) {
        unregister(context, handle);
    }

    public static void releaseHandle(Context context, SmsReceiverHandle handle) {
        unregister(context, handle);
    }

    /**
     * The send button counts down the resend wait: disabled, showing hintFormat with the seconds
     * left; then enabled again with sendText in the named color.
     */
    public static void applyStyle(final TextView button, final String hintFormat, final String sendText, final String colorName) {
        if (button == null) {
            return;
        }
        button.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(COUNTDOWN_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished + 999) / 1000;
                button.setText(hintFormat == null ? String.valueOf(seconds) : String.format(hintFormat, seconds));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(sendText);
                int id = button.getResources().getIdentifier(colorName, null, null);
                button.setTextColor(id != 0 ? button.getResources().getColor(id) : Color.BLACK);
                synchronized (timers) {
                    timers.remove(this);
                }
            }
        };
        synchronized (timers) {
            timers.add(timer);
        }
        timer.start();
    }

    public static void clean() {
        synchronized (timers) {
            for (CountDownTimer timer : timers) {
                timer.cancel();
            }
            timers.clear();
        }
    }

    public static void clear() {
        clean();
    }

    public static void clearAccountState() {
        clean();
    }

    public static void clearAll() {
        clean();
    }

    public static void release() {
        clean();
    }

    public static void reset() {
        clean();
    }
}
