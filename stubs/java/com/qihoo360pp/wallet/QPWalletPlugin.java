// Stand-in for the wallet SDK (Alipay / WeChat Pay): no payment is made. Each pay call answers the
// caller's onActivityResult with "not paid" (RESULT_CANCELED) unless a test has set another answer.
package com.qihoo360pp.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360pp.wallet.thirdpay.model.MobilePayModel;

import java.lang.reflect.Method;

public class QPWalletPlugin {

    /** pay_state the wallet reports: 100 success, 200 failure, 300 cancel, 400-600 unknown. */
    private static Integer nextPayState = null;
    private static MobilePayModel lastRequest;
    private static String lastChannel;

    /**
     * For tests only: the pay_state that the next pay call answers with (once); null = not paid.
     */
    public static void setNextPayStateForTest(Integer payState) {
        nextPayState = payState;
    }

    public static MobilePayModel getLastRequest() {
        return lastRequest;
    }

    public static String getLastChannel() {
        return lastChannel;
    }

    public static void payByZFB(Activity activity, MobilePayModel model, int requestCode) {
        answer(activity, model, "MOBILE_ZFB", requestCode);
    }

    public static void walletThirdPay(Activity activity, MobilePayModel model, String channel, int requestCode) {
        answer(activity, model, channel, requestCode);
    }

    private static void answer(final Activity activity, MobilePayModel model, String channel, final int requestCode) {
        lastRequest = model;
        lastChannel = channel;
        final Integer state = nextPayState;
        nextPayState = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = null;
                int resultCode = Activity.RESULT_CANCELED;
                if (state != null) {
                    Bundle extras = new Bundle();
                    extras.putInt("pay_state", state);
                    extras.putString("result_msg", "");
                    data = new Intent().putExtras(extras);
                    resultCode = Activity.RESULT_OK;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
