/*
 * Requests an SMS verification code through the enterprise client and, after a successful send,
 * disables a text view for a 120-second countdown. The send time is saved in private shared
 * preferences under the caller's key, so resume can later work out the remaining time and either
 * restart the countdown or show the finish text. setup must come before resume or startCountdown,
 * since both use the view and strings it stores.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.qihoo.cloudisk.function.account.enterprise.EnterpriseClient;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.utils.KeyUtil;

/**
 * 处理短信验证码的倒计时和接口请求
 */
public class CountdownHelper {
	/**
	 * 120 seconds in milliseconds; used both as the full countdown length and as the window
	 * measured from the saved send time.
	 */
	private static final long TIMER_LIMIT = 120 * 1000L;

	private KeyUtil prefs;

	private TextView textView;

	private String tickFormat;
	private String finishText;

	private CountDownTimer timer;

	private String hint;

	private CountdownListener listener;

	public CountdownHelper(Context context) {
		prefs = new KeyUtil(context.getSharedPreferences("esc_contdown.xml", Context.MODE_PRIVATE));
	}

	public CountdownHelper setup(TextView textView, String hint, String tickFormat, String finishText) {
		this.textView = textView;
		this.hint = hint;
		this.tickFormat = tickFormat;
		this.finishText = finishText;
		return this;
	}

	/**
	 * Does nothing unless setup supplied a view; a non-positive remainder means the window has
	 * passed, so only the finish text is shown.
	 */
	public CountdownHelper resume(String key) {
		if (textView != null) {
			long mills = remainingMillis(key);
			if (mills > 0) {
				startCountdown(mills);
			} else {
				textView.setText(finishText);
			}
		}
		return this;
	}

	/**
	 * Subtracts the time elapsed since the stored send time from the limit, e.g. stored 1,000,000
	 * and now 1,030,000 leaves 120,000 - 30,000 = 90,000 ms.
	 */
	public long remainingMillis(String key) {
		long startTime = prefs.getLong(key, 0L);
		long awayMillis = System.currentTimeMillis() - startTime;
		return TIMER_LIMIT - awayMillis;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public void start63() {
		startCountdown(TIMER_LIMIT);
	}

	public void startCountdown(long mills) {
		// Cancels any running timer first so two timers never write to the same view; the view
		// stays disabled until onFinish.
		cancelTimer();

		textView.setEnabled(false); // 倒计时过程中不可点击
		textView.setClickable(false);
		timer = new CountDownTimer(mills, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the value, so 119,500 ms is shown as 119.
				long second = millisUntilFinished / 1000;
				textView.setText(String.format(tickFormat, second));
			}

			@Override
			public void onFinish() {
				textView.setClickable(true); // 倒计时后可点击
				textView.setEnabled(true);
				textView.setText(finishText);
			}
		}.start();
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 发送短信验证码api */
	public void submitRequest(String mobile, String countryCode, final String key) {
		if (listener != null)
			listener.onStart();

		EnterpriseClient.getInstance().getCaptcha(mobile, countryCode, key, new ResultCallback<NetModel>() {

			@Override
			public void onSuccess(NetModel netModel) {
				// The countdown starts only when a view was set up, but the send time is still
				// stored, so a later resume picks it up.
				if (textView != null) {
					// 禁止频繁点击，开启倒计时
					start63();
				}
				// 记录发送成功的时间
				prefs.putLong(key, System.currentTimeMillis());
				if (listener != null)
					listener.onResult(true, 0, "");
			}

			@Override
			public boolean onFailure(int i, String s) {
				if (listener != null)
					listener.onResult(false, i, s);
				return false;
			}
		});
	}

	public interface CountdownListener {
		void onStart();

		void onResult(boolean success, int errCode, String errMsg);
	}
}
