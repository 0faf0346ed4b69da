/*
 * Second guide page: inflates its layout, hides ten sprite and line views, and on startAnimation
 * reveals them in a staggered sequence of fades, scale-ups and left-anchored line growth.
 * startAnimation is guarded by a flag that onDestroyView clears, so each created view plays the
 * sequence once. Every animate helper adds 100 ms to the delay it receives and dereferences
 * getView() directly, so the helpers need the fragment's view to exist.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.qihoo.cloudisk.R;

import static app.core2.ViewIdentifiers.*;

public final class SplashGuideTwoFragment extends BaseGuideFragment {
    /**
     * True from the first accepted startAnimation until the view is destroyed.
     */
    public boolean animationStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_guide2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets a later view created for this fragment play the sequence again.
        animationStarted = false;
    }

    @Override
    public void startAnimation() {
        // Only start the animation once per created view
        if (isAlive() && !animationStarted) {
            animationStarted = true;
            // Effective start times after the extra 100 ms: sprite21 at 200, sprite23 and sprite24
            // at 300, sprite22 and line1 at 400, line2 at 500, line3 at 550, sprite25 at 600,
            // sprite26 at 900 and sprite27 at 1000; the last to finish is line3 at 550 + 600 =
            // 1150 ms. The order of these calls does not matter, because each start time comes
            // from its own delay.
            animateSprite21(300, 0 + 100);
            animateSprite22(300, 200 + 100);
            animateSprite23(300, 1 * 100 + 100);
            animateSprite24(300, 200);
            animateSprite25(300, 500);
            animateSprite26(200, 800);
            animateSprite27(100, 900);
            animateSprite22Line1(100, 300);
            animateSprite22Line2(200, 2 * 100 + 200);
            animateSprite22Line3(600, 3 * 150);
        }
    }

    /**
     * INVISIBLE keeps each view measured and laid out, which animateSprite25 and animateSprite26
     * rely on when they read width and height for their pivots.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide all sprites until their animation starts
        getView().findViewById(guide_sprite21).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite22).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite23).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite24).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite25).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite26).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite27).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite22_line1).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite22_line2).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_sprite22_line3).setVisibility(View.INVISIBLE);
    }

    /**
     * Alpha and both scales start at zero and rise to 1 together, so the sprite fades in while
     * growing from its default centre pivot.
     */
    public final void animateSprite21(long duration, long delay) {
        getView().findViewById(guide_sprite21).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite21).setAlpha(0f);
        getView().findViewById(guide_sprite21).setScaleX(0f);
        getView().findViewById(guide_sprite21).setScaleY(0f);
        getView().findViewById(guide_sprite21).animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    public final void animateSprite22(long duration, long delay) {
        getView().findViewById(guide_sprite22).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite22).setAlpha(0f);
        getView().findViewById(guide_sprite22).setScaleX(0f);
        getView().findViewById(guide_sprite22).setScaleY(0f);
        getView().findViewById(guide_sprite22).animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    /**
     * Pivot X at 0 anchors the left edge, so scaling X from 0 to 1 draws the line out to the
     * right; only X scales, so the line keeps its height.
     */
    public final void animateSprite22Line1(long duration, long delay) {
        getView().findViewById(guide_sprite22_line1).setPivotX(0);
        getView().findViewById(guide_sprite22_line1).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite22_line1).setScaleX(0f);
        getView().findViewById(guide_sprite22_line1).animate()
                .scaleX(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    public final void animateSprite22Line2(long duration, long delay) {
        getView().findViewById(guide_sprite22_line2).setPivotX(0);
        getView().findViewById(guide_sprite22_line2).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite22_line2).setScaleX(0f);
        getView().findViewById(guide_sprite22_line2).animate()
                .scaleX(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    /**
     * Unlike the other lines, this one stops at 0.7 of its width and slows toward the end because
     * of the DecelerateInterpolator; with duration 600 and delay 450 it runs from 550 to 1150 ms.
     */
    public final void animateSprite22Line3(long duration, long delay) {
        getView().findViewById(guide_sprite22_line3).setPivotX(0);
        getView().findViewById(guide_sprite22_line3).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite22_line3).setScaleX(0f);
        getView().findViewById(guide_sprite22_line3).animate()
                .scaleX(0.7f)
                .setStartDelay(delay + 100)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .start();
    }

    /**
     * Fade-only reveal with no scaling, the same form as animateSprite24 and animateSprite27.
     */
    public final void animateSprite23(long duration, long delay) {
        getView().findViewById(guide_sprite23).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite23).setAlpha(0f);
        getView().findViewById(guide_sprite23).animate()
                .alpha(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    public final void animateSprite24(long duration, long delay) {
        getView().findViewById(guide_sprite24).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite24).setAlpha(0f);
        getView().findViewById(guide_sprite24).animate()
                .alpha(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    /**
     * The pivot is the bottom-left corner, read from the current height, so the sprite grows up
     * and to the right; if this runs before layout, the height is 0 and the pivot sits at the
     * top-left corner instead.
     */
    public final void animateSprite25(long duration, long delay) {
        getView().findViewById(guide_sprite25).setPivotX(0);
        getView().findViewById(guide_sprite25).setPivotY(getView().findViewById(guide_sprite25).getHeight());
        getView().findViewById(guide_sprite25).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite25).setScaleX(0f);
        getView().findViewById(guide_sprite25).setScaleY(0f);
        getView().findViewById(guide_sprite25).animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    /**
     * The pivot is the bottom-right corner, taken from the current width and height, so the sprite
     * grows up and to the left while fading in; with duration 200 and delay 800 it runs from 900
     * to 1100 ms.
     */
    public final void animateSprite26(long duration, long delay) {
        getView().findViewById(guide_sprite26).setPivotX(getView().findViewById(guide_sprite26).getWidth());
        getView().findViewById(guide_sprite26).setPivotY(getView().findViewById(guide_sprite26).getHeight());
        getView().findViewById(guide_sprite26).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite26).setScaleX(0f);
        getView().findViewById(guide_sprite26).setScaleY(0f);
        getView().findViewById(guide_sprite26).setAlpha(0f);
        getView().findViewById(guide_sprite26).animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    /**
     * Plain fade from transparent to opaque; called with 100 ms and a start at 1000 ms, it ends
     * together with sprite26 at 1100 ms.
     */
    public final void animateSprite27(long duration, long delay) {
        getView().findViewById(guide_sprite27).setVisibility(View.VISIBLE);
        getView().findViewById(guide_sprite27).setAlpha(0f);
        getView().findViewById(guide_sprite27).animate()
                .alpha(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

}
