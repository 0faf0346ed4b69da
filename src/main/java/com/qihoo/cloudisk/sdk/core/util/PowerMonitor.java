/*
 * Tracks battery charge as a percentage and forwards each update to registered listeners. One
 * shared receiver, created through InstanceHolder, listens for battery-changed broadcasts;
 * onReceive recomputes batteryLevel from the intent extras and then calls every listener with it.
 * Static helpers read the last level and add or remove listeners without exposing the instance.
 */
package com.qihoo.cloudisk.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PowerMonitor extends BroadcastReceiver {
    public interface BatteryListener {
        public void onBatteryChanged(float batteryLevel);
    }

    public static void addListener(BatteryListener listener) {
        InstanceHolder.monitor.listeners.add(listener);
    }

    public static void removeListener(BatteryListener listener) {
        InstanceHolder.monitor.listeners.remove(listener);
    }

    public static float getBatteryLevel() {
        return InstanceHolder.monitor.batteryLevel;
    }

    public static boolean isLowBattery() {
        // 20%以上才表示充足
        final int GOOD_BATTERY = 20;
        // The comparison is strict, so exactly 20.0 does not count as low.
        return getBatteryLevel() < GOOD_BATTERY;
    }

    public static void register(Context context) {
        unregister(context);
        context = context.getApplicationContext();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed broadcasts are sticky, so registering delivers the current state right
        // away instead of waiting for the next change.
        context.registerReceiver(InstanceHolder.monitor, batteryFilter);
    }

    public static void unregister(Context context) {
        try {
            context.getApplicationContext().unregisterReceiver(InstanceHolder.monitor);
        } catch (Exception e) {
            // java.lang.IllegalArgumentException: Receiver not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            try {
                Bundle extras = intent.getExtras();
                int level = extras.getInt(BatteryManager.EXTRA_LEVEL);
                int scale = extras.getInt(BatteryManager.EXTRA_SCALE);
                // Level 45 with scale 100 gives 45.0; level 3 with scale 5 gives 60.0. The float
                // cast keeps integer division from truncating to 0.
                batteryLevel = level/(float)scale * 100;
            } catch (Exception e) {
            }
            // If reading the extras threw, listeners still get the previously stored level.
            // Iterating a synchronizedSet requires holding its lock, or a concurrent add or remove
            // could break the loop.
            synchronized (listeners) {
                for (BatteryListener listener: listeners) {
                    listener.onBatteryChanged(batteryLevel);
                }
            }
        }
    }

    // single shared instance
    public interface InstanceHolder {
        /**
         * Interface fields are implicitly static and final, so this is one instance created when
         * the holder is first used.
         */
        PowerMonitor monitor = new PowerMonitor();
    }

    private PowerMonitor() {
        // Reads as 100 until the first broadcast arrives.
        batteryLevel = 100;
        listeners = Collections.synchronizedSet(new HashSet<BatteryListener>());
    }

    public float batteryLevel;
    public final Set<BatteryListener> listeners;
}
