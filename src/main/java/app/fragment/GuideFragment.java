/*
 * Plays a one-time entrance animation for eleven sprite images on a guide page. onViewCreated
 * hides every sprite. startAnimation, guarded by isAlive and guideStarted, then calls one
 * animateSprite method per sprite. Each method makes its sprite visible but transparent, applies a
 * start offset, scale or pivot, and runs a ViewPropertyAnimator to full opacity and a rest pose.
 * The staggered delays chain the sprites into waves, and onDestroyView clears the flag so a new
 * view can animate again.
 */
package app.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import kotlin.jvm.internal.Intrinsics;

import app.core2.ViewIdentifiers;
import app.britelin.RotateLoadingDrawable;

public final class GuideFragment extends BaseGuideFragment {
    /**
     * Set once the animation begins so that repeated startAnimation() calls do nothing. It is
     * cleared again in onDestroyView().
     */
    public boolean guideStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_splash_guide1, container,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag lets the next view, which onViewCreated hides again, play the
        // animation; without the reset, a recreated view would keep its sprites hidden for good.
        guideStarted = false;
    }

    @Override
    public void startAnimation() {
        // isAlive() also confirms getView() is non-null, which every animateSprite call dereferences.
        if (isAlive() && !guideStarted ) {
            guideStarted = true;
            // Each method adds 100 ms to its delay, giving this schedule in ms: sprites 1 and 4
            // run 100-400, 5 runs 200-400, 6 runs 200-300, 2 and 9 run 400-700, 7 and 8 run
            // 400-1000, and 3, 10 and 11 run 700-1000.
            animateSprite1(300L, 0L);
            animateSprite4(300L, 0L);
            animateSprite5(200L, 100L);
            animateSprite6(100L, 100L);
            animateSprite2(300L, 300L);
            animateSprite9(300L, 300L);
            animateSprite3(300L, 600L);
            animateSprite10(300L, 600L);
            animateSprite11(300L, 600L);
            // The arguments are duration then delay, so these two fades last 600 ms and start at
            // 400 ms.
            animateSprite7(600L, 300L);
            animateSprite8(600L, 300L);
        }
    }

    /**
     * Hides all eleven sprites so none shows before its animateSprite call sets it back to
     * VISIBLE. Sprite 8 also gets a RotateLoadingDrawable built from guide_rotate, replacing the
     * image the layout gave it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws at once for a null view, before any sprite is touched.
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite1)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite6)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite2)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite3)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite10)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite7)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite8)).setVisibility(View.INVISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite8)).setImageDrawable(
                new RotateLoadingDrawable(requireContext(), R.drawable.guide_rotate, 700));
    }

    /**
     * Scales dp by the display density, and the cast truncates the result, e.g. 350 dp at density
     * 2.625 gives 918.75 and becomes 918. requireContext throws if the fragment has no context.
     */
    public final int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, requireContext().getResources().getDisplayMetrics());
    }

    /**
     * Drops sprite 1 from 350 dp above its current offset while it fades in. It animates to
     * translationY 0, so it comes to rest with no vertical offset; e.g. from offset 0 at density
     * 2, it starts 700 px up. Like each animateSprite method, it calls getView() directly and
     * needs a live view.
     */
    public final void animateSprite1(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite1)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite1)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite1)).setTranslationY(
                ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite1)).getTranslationY() - (float)dpToPx(350));
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite1)).animate()
                .translationY(0.0F)
                .alpha(1.0F)
                .setStartDelay(delay + (long) 100)
                .setDuration(duration)
                .start();
    }

    /**
     * Slides sprite 4 in from the lower left: it shifts 140 dp left and 180 dp down, then animates
     * back to the offsets captured first while fading in.
     */
    public final void animateSprite4(long duration, long delay) {
        // These are read before the shift below so the animation returns to them; read after the
        // shift, they would make the sprite animate to where it already is.
        final float translationX = ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).getTranslationX();
        final float translationY = ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).getTranslationY();
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).setTranslationX(
                ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).getTranslationX() - (float)dpToPx(140));
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).setTranslationY(
                ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).getTranslationY() + (float)dpToPx(180));
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite4)).animate()
                .translationX(translationX)
                .translationY(translationY)
                .alpha(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Fade-in only, so sprite 10 keeps its position and scale.
     */
    public final void animateSprite10(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite10)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite10)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite10)).animate()
                .alpha(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Grows sprite 11 out of its top-left corner: pivot (0,0) anchors the scale there while alpha
     * and scale both go from 0 to 1.
     */
    public final void animateSprite11(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setPivotX(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setPivotY(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setScaleX(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).setScaleY(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite11)).animate()
                .alpha(1.0F)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Fades sprite 2 in while it grows from half size to full size about its pivot, which is the
     * view centre unless a pivot was set elsewhere.
     */
    public final void animateSprite2(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite2)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite2)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite2)).setScaleX(0.5F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite2)).setScaleY(0.5F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite2)).animate()
                .alpha(1.0F)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Same as sprite 2, but scaling from 0, so sprite 3 pops out of its pivot.
     */
    public final void animateSprite3(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite3)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite3)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite3)).setScaleX(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite3)).setScaleY(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite3)).animate()
                .alpha(1.0F)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Moves sprite 5 by a short 20 dp diagonal from the lower right back to its captured offsets,
     * fading in over the 200 ms that startAnimation passes.
     */
    public final void animateSprite5(long duration, long delay) {
        final float translationX = ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).getTranslationX();
        final float translationY = ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).getTranslationY();
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).setTranslationX(
                ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).getTranslationX() + (float)dpToPx(20));
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).setTranslationY(
                ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).getTranslationY() + (float)dpToPx(20));
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite5)).animate()
                .translationX(translationX)
                .translationY(translationY)
                .alpha(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Fade-in only; startAnimation gives it the shortest run, 100 ms.
     */
    public final void animateSprite6(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite6)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite6)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite6)).animate()
                .alpha(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    public final void animateSprite7(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite7)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite7)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite7)).animate()
                .alpha(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Fades in sprite 8, whose image onViewCreated replaced; only alpha is animated here.
     */
    public final void animateSprite8(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite8)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite8)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite8)).animate()
                .alpha(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }

    /**
     * Grows sprite 9 out of its bottom-right corner by setting the pivot to its width and height.
     * These are read at call time, so an unlaid-out view would put the pivot at (0,0).
     */
    public final void animateSprite9(long duration, long delay) {
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setPivotX(((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).getWidth());
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setPivotY(((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).getHeight());
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setAlpha(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setScaleX(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).setScaleY(0.0F);
        ((ImageView)getView().findViewById(ViewIdentifiers.guide_sprite9)).animate()
                .alpha(1.0F)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setStartDelay(delay + (long)100)
                .setDuration(duration)
                .start();
    }
}
