/*
 * Draws the device battery level as a progress bar and tints it green while charging or full, and
 * white otherwise. The receiver is registered when the view attaches and unregistered when it
 * detaches. Because ACTION_BATTERY_CHANGED is a sticky broadcast, registering also returns the
 * current state, so the bar is filled in right away. Until then it shows 100.
 */
package com.qihoo.cloudisk.videoplayer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BatteryProgressBar extends ProgressBar {

    public BatteryReceiver receiver;

    public BatteryProgressBar(Context context) {
        super(context);
        initReceiver();
    }

    public BatteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReceiver();
    }

    public BatteryProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReceiver();
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    public final void initReceiver() {
        receiver = new BatteryReceiver();
        setProgress(100);
    }

    public final void handleBatteryLevel(Intent intent) {
        // Skips a null intent, which happens when no sticky battery broadcast exists yet, and
        // skips any other action.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
            return;
        // The multiplication comes before the division so integer math keeps precision. Level 90
        // on scale 200 gives 9000 / 200 = 45, whereas dividing first would give 0.
        setProgress(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
    }

    public final void applyChargingColor(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so it also gets the green tint.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        if (isCharging) {
            getProgressDrawable().setColorFilter(Color.parseColor("#3DCF55"), PorterDuff.Mode.SRC_IN);
        } else {
            getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = getIntentFilter();
        // The return value is the last sticky battery intent, which gives the current level
        // without waiting for a change.
        Intent stickyIntent = getContext().registerReceiver(receiver, intentFilter);
        handleBatteryLevel(stickyIntent);
        // applyChargingColor reads extras without checking for null, so it is called only when a
        // sticky intent came back.
        if (stickyIntent != null)
            applyChargingColor(stickyIntent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration in onAttachedToWindow, so a detached bar holds no receiver.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Declared as an inner class so it can call the enclosing bar's update methods on every
     * broadcast.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        public BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleBatteryLevel(intent);
            applyChargingColor(intent);
        }
    }
}
