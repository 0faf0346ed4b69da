package com.qihoo.cloudisk.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import androidx.recyclerview.widget.RecyclerView;

import app.account4.SignedIn;
import app.common.util.SizeFormatter;

/** Part N: the settings screen (cache size and clearing, log out). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("6101");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void theCacheIsMeasuredAndCleared() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cached = new File(settings.getExternalCacheDir(), "img.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final SettingActivity screen = settings;
        SignedIn.waitFor(() -> !screen.calculatingLabel.equals(screen.cacheSizeItem.getSubtitle()));
        assertEquals(SizeFormatter.formatFileSize(2048), settings.cacheSizeItem.getSubtitle());

        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.mine_clear_cache));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        SignedIn.clickText(confirm.getWindow().getDecorView(), settings.getString(R.string.ok));
        SignedIn.waitFor(() -> "0KB".equals(screen.cacheSizeItem.getSubtitle()));
        assertFalse(cached.exists());
    }

    @Test
    public void logOutReturnsToTheSplash() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.settle(300);
        settings.findViewById(R.id.mine_logout_btn).performClick();
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(app.cloud.client.feature.account.AccountManager.getInstance().isLoggedIn());
    }
}
