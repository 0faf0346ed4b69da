/*
 * Third guide page: inflates its layout, hides the logo, the third word and the start button, then
 * scales each up from zero when startAnimation runs, and lets the start button hand control back
 * to the hosting SplashActivity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.SplashActivity;

import static app.core2.ViewIdentifiers.*;

public final class SplashGuideThreeFragment extends BaseGuideFragment {
    /**
     * Set when the pop-in sequence is launched and cleared in onDestroyView, so startAnimation
     * runs at most once for each created view.
     */
    public boolean animationStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_guide3, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets a view created later for this fragment play the sequence again.
        animationStarted = false;
    }

    /**
     * Runs only when isAlive() reports true and no sequence has started yet; any repeated call is
     * ignored.
     */
    @Override
    public void startAnimation() {
        // Only start the animation once per created view
        if (isAlive() && !animationStarted) {
            animationStarted = true;
            // Each helper adds another 100 ms to the delay it is given, so the logo starts at 200
            // ms and the word and button start together at 500 ms, each lasting 300 ms.
            animateLogo(300, 0 + 100);
            animateWord3(300, 3 * 100 + 100);
            animateStartButton(300, 3 * 100 + 100);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the three views in the layout, holding their space while
     * they wait to pop in.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide the views until their animation starts
        getView().findViewById(guide_word3).setVisibility(View.INVISIBLE);
        getView().findViewById(guide_logo).setVisibility(View.INVISIBLE);
        getView().findViewById(btn_start_now).setVisibility(View.INVISIBLE);
        // A click does nothing unless the host activity is a SplashActivity, in which case it
        // calls onSplashDelayDone on it.
        getView().findViewById(btn_start_now).setOnClickListener(v -> {
            SplashGuideThreeFragment fragment = SplashGuideThreeFragment.this;
            if(fragment.getActivity()  instanceof SplashActivity){
                SplashActivity activity = (SplashActivity) fragment.getActivity() ;
                activity.onSplashDelayDone();
            }
        });
    }

    /**
     * getView() is used without a null check, so this must run while the view exists; the view
     * becomes visible at scale zero and grows to full size about its default centre pivot.
     */
    public final void animateLogo(long duration, long delay) {
        getView().findViewById(guide_logo).setVisibility(View.VISIBLE);
        getView().findViewById(guide_logo).setScaleX(0f);
        getView().findViewById(guide_logo).setScaleY(0f);
        getView().findViewById(guide_logo).animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    public final void animateWord3(long duration, long delay) {
        getView().findViewById(guide_word3).setVisibility(View.VISIBLE);
        getView().findViewById(guide_word3).setScaleX(0f);
        getView().findViewById(guide_word3).setScaleY(0f);
        getView().findViewById(guide_word3).animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }

    public final void animateStartButton(long duration, long delay) {
        getView().findViewById(btn_start_now).setVisibility(View.VISIBLE);
        getView().findViewById(btn_start_now).setScaleX(0f);
        getView().findViewById(btn_start_now).setScaleY(0f);
        getView().findViewById(btn_start_now).animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay + 100)
                .setDuration(duration)
                .start();
    }
}
