/*
 * Runs the countdown on a verification-code button. sendCode asks EnterpriseApi for a captcha. On
 * success it stores the send time under the given key in a private preference store and, if a
 * TextView is bound, starts a 120-second countdown that disables the view and rewrites its text
 * each second. resume works out the time left from the stored timestamp, so a countdown started
 * earlier carries on from there. bind must come before resume or a countdown, and each new timer
 * cancels the previous one.
 */
package app.britelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.widget.TextView;

import app.enterprise.EnterpriseApi;
import app.net.api.ResultCallback;
import app.common.network.NetResponse;
import app.backup.common.PreferenceStore;

public class CountdownButton {
    private static final int TIMEOUT = 120;

    public TextView textView;
    public String tickFormat;
    public String finishText;

    public PreferenceStore prefs;

    public CountDownTimer timer;

    public CountdownListener listener;

    public CountdownButton(Context context) {
        SharedPreferences sp = context.getSharedPreferences("esc_contdown.xml", Context.MODE_PRIVATE);
        prefs = new PreferenceStore(sp);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Milliseconds left until a new code may be requested for this key
    public long getRemainingTime(String key) {
        long lastTime = prefs.getLong(key, 0L);
        long current = System.currentTimeMillis();
        // Example: a code sent 30 s ago gives 120000 - 30000 = 90000 ms. With no stored key,
        // lastTime is 0, the result is a large negative value, and resume shows finishText.
        long remain = TIMEOUT * 1000 - (current - lastTime);
        return remain;
    }

    public void sendCode(String mobile, String sid, final String key) {
        if (listener != null) {
            listener.onStart();
        }
        final EnterpriseApi api = EnterpriseApi.getInstance();
        api.getCaptcha(mobile, sid, key, new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                if (textView != null) {
                    // The countdown starts only when a view was bound, but the timestamp below is
                    // saved either way so a later resume can pick it up.
                    startCountdown();
                }
                prefs.putLong(key, System.currentTimeMillis());
                if (listener != null) {
                    listener.onResult(true, 0, "");
                }
            }

            @Override
            public boolean onFailure(int code, String message) {
                if (listener != null) {
                    listener.onResult(false, code, message);
                }
                return false;
            }
        });
    }

    /**
     * Returns this so resume can be chained. The key is not stored here, so the same key must be
     * passed to resume.
     */
    public CountdownButton bind(TextView view, String key, String tickFormat, String finishText) {
        this.textView = view;
        this.tickFormat = tickFormat;
        this.finishText = finishText;
        return this;
    }

    public void setListener(CountdownListener l) {
        this.listener = l;
    }

    public CountdownButton resume(String key) {
        if (textView == null) {
            return this;
        }
        long remaining = getRemainingTime(key);
        if (remaining > 0) {
            startTimer(remaining);
        } else {
            textView.setText(finishText);
        }
        return this;
    }

    public void startCountdown() {
        startTimer(TIMEOUT * 1000);
    }

    public void startTimer(long duration) {
        // Cancelling first keeps a single timer writing to the view, even if sendCode succeeds
        // twice.
        cancelTimer();

        textView.setEnabled(false);
        textView.setClickable(false);
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onFinish() {
                textView.setClickable(true);
                textView.setEnabled(true);
                textView.setText(finishText);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are passed as a long, so tickFormat needs an integer specifier. For
                // example, 89500 ms left shows 89.
                textView.setText(String.format(tickFormat, millisUntilFinished / 1000));
            }
        };
        timer.start();
    }

    public interface CountdownListener {
        void onStart();

        void onResult(boolean success, int code, String message);
    }
}
