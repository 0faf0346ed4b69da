package com.privelin.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Tints the status bar of a reading screen. */
public class StatusBarHelper {
    public static void applyColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
