package app.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.UriJumpActivity;
import com.qihoo.cloudisk.function.campaign.CampaignDialog;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account4.SignedIn;
import cloudserver.MeMethods;

/** A campaign the server sets up shows as a dialog on the main screen; tapping it opens its link. */
@RunWith(RobolectricTestRunner.class)
public class CampaignDialogTest {

    @Test
    public void theCampaignDialogJumpsToItsLink() throws Exception {
        try (SignedIn s = SignedIn.start("6701")) {
            String link = "https://cloud-disk.example/campaign/spring";
            MeMethods.addCampaignForTest(s.account.qid, "127.0.0.1:" + s.server.port(), 1, link);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CampaignDialog);
            Dialog campaign = ShadowDialog.getLatestDialog();
            assertTrue(campaign.isShowing());

            SignedIn.waitFor(() -> campaign.findViewById(R.id.iv_ad_image).getHeight() > 0);   // the picture has come
            shadowOf(main).clearNextStartedActivities();
            SignedIn.tapShown(campaign.findViewById(R.id.iv_ad_image));
            Intent jump = shadowOf(main).getNextStartedActivity();
            assertEquals(UriJumpActivity.class.getName(), jump.getComponent().getClassName());
            assertEquals(link, jump.getStringExtra("uri"));
            assertFalse(campaign.isShowing());
            SignedIn.waitFor(() -> MeMethods.reports(s.account.qid) > 0);
        }
    }
}
