package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.qihoo.cloudisk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.common.dialog.ToastUtils;

/** Sending a file itself to QQ or WeChat: the intent handed to the other app, or the "not installed" report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareToAppsTest {
    Activity activity;
    File file;

    @Before
    public void setUp() throws Exception {
        ToastUtils.setCurrentToast(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        file = new File(activity.getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("pdf".getBytes("UTF-8"));
        }
    }

    @After
    public void tearDown() {
        ToastUtils.setCurrentToast(null);
    }

    @Test
    public void aMissingAppIsReported() {
        new QqShareHelper(activity).shareFile(file.getAbsolutePath());
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.qq_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        new WeChatShare(activity).shareFileToWeChat(activity, file);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFileGoesToQqAsAContentUri() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);

        new QqShareHelper(activity).shareFile(file.getAbsolutePath());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", sent.getComponent().getClassName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertEquals("application/pdf", sent.getType());
    }
}
