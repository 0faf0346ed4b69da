package com.qihoo.cloudisk.sdk.core.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Slides a bar in from, or out to, the top or bottom edge of its parent. */
public class CommonUtils {
    private static final long DURATION_MS = 250;

    public static void slideInFromTop(View view, Animation.AnimationListener listener) {
        slide(view, -1f, 0f, listener, true);
    }

    public static void slideInFromBottom(View view, Animation.AnimationListener listener) {
        slide(view, 1f, 0f, listener, true);
    }

    public static void slideOutToTop(View view, Animation.AnimationListener listener) {
        slide(view, 0f, -1f, listener, false);
    }

    public static void slideOutToBottom(View view, Animation.AnimationListener listener) {
        slide(view, 0f, 1f, listener, false);
    }

    private static void slide(View view, float fromY, float toY, Animation.AnimationListener listener, boolean show) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION_MS);
        animation.setFillAfter(!show);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }
}
