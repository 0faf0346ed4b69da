package com.qihoo.cloudisk.function.trial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.config.FreeTrialExtraSpaceGetSuccessActivity;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account4.SignedIn;

/**
 * An account on the free trial starts the program; the main screen claims the trial's extra space
 * (FreeTrialHelper), Glide fetches the server's picture, and the notice screen shows it with the end date; its
 * close button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialExtraSpaceTest {

    @Test
    public void theTrialsExtraSpaceNoticeOpensOnTheStartAndCloses() throws Exception {
        cloudserver.MeMethods.freeTrialForTest("6402");
        try (SignedIn s = SignedIn.start("6402")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent[] notice = {null};
            SignedIn.waitFor(() -> {
                Intent next;
                while (notice[0] == null && (next = shadowOf(main).getNextStartedActivity()) != null) {
                    if (FreeTrialExtraSpaceGetSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
                        notice[0] = next;
                    }
                }
                return notice[0] != null;
            });

            FreeTrialExtraSpaceGetSuccessActivity screen =
                    Robolectric.buildActivity(FreeTrialExtraSpaceGetSuccessActivity.class, notice[0]).setup().get();
            View close = screen.findViewById(R.id.iv_close);
            ImageView picture = screen.findViewById(R.id.iv_content);
            // the picture's load shows the end date and the close button, then the picture
            SignedIn.waitFor(() -> picture.getDrawable() != null && close.getVisibility() == View.VISIBLE);
            String until = ((TextView) screen.findViewById(R.id.tv_overdue)).getText().toString();
            assertTrue(until, until.matches("有效期至：\\d{4}-\\d{2}-\\d{2}"));
            SignedIn.shownWith(close, null).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
