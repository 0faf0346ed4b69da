package com.qihoo.cloudisk.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.H5Activity;
import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.pay.record.BuyRecordActivity;
import com.qihoo.cloudisk.function.set.AboutActivity;
import com.qihoo.cloudisk.support.netdiagnose.NetDiagnoseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import androidx.recyclerview.widget.RecyclerView;

import app.account4.SignedIn;
import app.common.util.SizeFormatter;
import app.manager.GlobalManager;
import app.update.UpdateManager;
import cloudserver.MeMethods;
import ui.sdcard.SdcardSelectDialog;

/** The settings screen (cache, update, download location, purchase records, about and agreements, log out). */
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
    public void anUpdateIsFoundAndItsPackageDownloadedWithProgress() {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionName = "1.0.0";
        installed.versionCode = 1;
        MeMethods.latestVersionCode = 2;
        MeMethods.latestVersionName = "1.1.0";
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.upgrade_check_title));
            SignedIn.waitFor(() -> settings.upgradeHelper.updateDialog != null
                    && settings.upgradeHelper.updateDialog.isShowing());
            SignedIn.assertAbove(settings.upgradeHelper.updateDialog.findViewById(R.id.detail),
                    settings.upgradeHelper.updateDialog.findViewById(R.id.btn_1)); // what is new, then Update now
            SignedIn.tapShown(settings.upgradeHelper.updateDialog.findViewById(R.id.btn_1));
            SignedIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok));

            UpdateManager.DownloadTask download = UpdateManager.task;
            SignedIn.waitFor(() -> download.progressBar.getProgress() == 100);
            assertEquals("100%", download.percentText.getText().toString().replaceAll("[^0-9%]", ""));
            File apk = new File(settings.upgradeHelper.downloader.downloadDir, "acmedrive_android.apk");
            assertEquals(64 * 1024, apk.length());
            // the stand-in's package is not this app's, so it is refused rather than installed
            SignedIn.waitFor(() -> SignedIn.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    Html.fromHtml(settings.getString(R.string.upgrade_file_check)).toString()) != null);
            SignedIn.assertAbove(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content),
                    ShadowDialog.getLatestDialog().findViewById(R.id.btn_1)); // the failure, then Retry
        } finally {
            MeMethods.latestVersionCode = 1;
            MeMethods.latestVersionName = "1.0.0";
            UpdateManager.task = null;
        }
    }

    @Test
    public void theInstalledVersionIsNoUpdate() {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionName = MeMethods.latestVersionName;
        installed.versionCode = MeMethods.latestVersionCode;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.upgrade_check_title));
        SignedIn.waitFor(() -> !settings.upgradeHelper.progressDialog.isShowing());
        SignedIn.settle(300);
        assertNull(settings.upgradeHelper.updateDialog);
    }

    @Test
    public void aForcedUpdateCannotBePutOffAndCancellingItClosesTheApp() {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionName = "1.0.0";
        installed.versionCode = 1;
        MeMethods.latestVersionCode = 2;
        MeMethods.latestVersionName = "1.1.0";
        MeMethods.latestForceUpdate = 1;
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.upgrade_check_title));
            SignedIn.waitFor(() -> settings.upgradeHelper.updateDialog != null
                    && settings.upgradeHelper.updateDialog.isShowing());
            assertEquals(View.GONE, settings.upgradeHelper.updateDialog.findViewById(R.id.btn_2).getVisibility());
            settings.upgradeHelper.updateDialog.cancel();
            SignedIn.settle(300);
            assertTrue(settings.isFinishing());
        } finally {
            MeMethods.latestVersionCode = 1;
            MeMethods.latestVersionName = "1.0.0";
            MeMethods.latestForceUpdate = 0;
        }
    }

    @Test
    public void theDownloadLocationIsChosenInADialog() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.sdcard_download_path));
        SdcardSelectDialog choose = (SdcardSelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        String downloads = GlobalManager.getSession().userDirs.getRootDir().getName();
        assertTrue(choose.pathTextView.getText().toString().endsWith(downloads));
        SignedIn.shownWith((TextView) choose.findViewById(R.id.btn_confirm), settings.getString(R.string.confirm)).performClick();
        assertFalse(choose.isShowing());
    }

    @Test
    public void aDownloadLocationSavedWithStoragePermissionIsWhereFilesGo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.sdcard_download_path));
        SdcardSelectDialog choose = (SdcardSelectDialog) ShadowDialog.getLatestDialog();
        SignedIn.shownWith((TextView) choose.findViewById(R.id.btn_confirm), settings.getString(R.string.confirm)).performClick();

        File saved = new File(GlobalManager.getSession().settings.getSaveSdPath());
        assertEquals(saved, GlobalManager.getSession().userDirs.getRootDir().getParentFile());
    }

    @Test
    public void purchaseRecordsAboutItsHiddenNetworkDiagnosisAndTheAgreementsOpen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.buy_record));
        assertEquals(BuyRecordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.mine_about));
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "3.1.4";
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) aboutScreen.findViewById(R.id.versionText)).getText().toString().contains("3.1.4."));
        SignedIn.shownWith(aboutScreen.findViewById(R.id.logo), null);
        SignedIn.assertAbove(aboutScreen.findViewById(R.id.title_bar), aboutScreen.findViewById(R.id.logo));
        for (int tap = 0; tap < 6; tap++) { // rapid taps on the logo open the hidden network diagnosis
            aboutScreen.findViewById(R.id.logo).performClick();
        }
        assertEquals(NetDiagnoseActivity.class.getName(),
                shadowOf(aboutScreen).getNextStartedActivity().getComponent().getClassName());

        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.about_eyun_protocol));
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("key.url").endsWith("/mapp/agreement"));
    }

    @Test
    public void logOutReturnsToTheSplash() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.settle(300);
        SignedIn.tapShown(settings.findViewById(R.id.mine_logout_btn));
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(app.cloud.client.feature.account.AccountManager.getInstance().isLoggedIn());
    }
}
