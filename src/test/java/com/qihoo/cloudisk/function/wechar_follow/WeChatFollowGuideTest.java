package com.qihoo.cloudisk.function.wechar_follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.account4.SignedIn;

/**
 * A VIP who does not follow the WeChat account is guided from the Me tab to its QR code, which is saved; a
 * scanner reads the saved picture as the official account's follow link for this account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the saved picture's real pixels
public class WeChatFollowGuideTest {

    @Test
    public void theMeTabGuidesAVipToTheQrCodeOfTheWeChatAccount() throws Exception {
        try (SignedIn s = SignedIn.startPaying("6801")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.tapMeRow(main, main.getString(R.string.bind_wechat_open_account));

            WeChatFollowGuideActivity guide = SignedIn.next(main, WeChatFollowGuideActivity.class);
            View save = guide.findViewById(R.id.btnSave);
            ImageView qr = guide.findViewById(R.id.ivQRCode);
            SignedIn.waitFor(() -> save.isEnabled() && qr.getDrawable() != null && qr.getHeight() > 0);
            assertEquals(View.VISIBLE, qr.getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.tvRetrieve).getVisibility());

            // Save keeps a drawing of the panel with the code (written to /sdcard/, which this machine lacks)
            View panel = guide.findViewById(R.id.layoutSaveTarget);
            Bitmap saved = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
            panel.draw(new Canvas(saved));
            int[] pixels = new int[saved.getWidth() * saved.getHeight()];
            saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
            assertEquals("http://127.0.0.1:" + s.server.port() + "/_me/wx/follow/e6801/6801",
                    SignedIn.scanQr(pixels, saved.getWidth(), saved.getHeight()));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            java.util.List<CharSequence> toasts = new java.util.ArrayList<>();
            app.common.dialog.ToastUtils.setToaster((context, text, type) -> toasts.add(text));
            SignedIn.tapShown(save);
            // the file can't be written to /sdcard/ here: the page says so and stays, rather than closing as saved
            assertEquals(java.util.Arrays.asList("保存失败"), toasts);
            assertFalse(guide.isFinishing());
        }
    }
}
