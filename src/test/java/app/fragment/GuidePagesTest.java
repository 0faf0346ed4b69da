package app.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core2.ViewIdentifiers;

/** The first-run guide: a page's pictures stay hidden until its animation starts, then fade in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidePagesTest {

    @Test
    public void theFirstGuidePageRevealsItsPicturesWhenItsAnimationStarts() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuideFragment page = new GuideFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View sprite = page.getView().findViewById(ViewIdentifiers.guide_sprite1);
        assertEquals(View.INVISIBLE, sprite.getVisibility());

        page.startAnimation();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, sprite.getVisibility());
        assertEquals(1f, sprite.getAlpha(), 0.01f);
    }
}
