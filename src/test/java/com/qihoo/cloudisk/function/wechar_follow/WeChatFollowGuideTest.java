package com.qihoo.cloudisk.function.wechar_follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account4.SignedIn;

/** Part M: a VIP who does not follow the WeChat account is guided from the Me tab to its QR code, which is saved. */
@RunWith(RobolectricTestRunner.class)
public class WeChatFollowGuideTest {

    @Test
    public void theMeTabGuidesAVipToTheQrCodeOfTheWeChatAccount() throws Exception {
        try (SignedIn s = SignedIn.startPaying("6801")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.tapMeRow(main, main.getString(R.string.bind_wechat_open_account));

            WeChatFollowGuideActivity guide = SignedIn.next(main, WeChatFollowGuideActivity.class);
            View save = guide.findViewById(R.id.btnSave);
            SignedIn.waitFor(() -> save.isEnabled());
            assertEquals(View.VISIBLE, guide.findViewById(R.id.ivQRCode).getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.tvRetrieve).getVisibility());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            SignedIn.tapShown(save);
            assertTrue(guide.isFinishing());
        }
    }
}
