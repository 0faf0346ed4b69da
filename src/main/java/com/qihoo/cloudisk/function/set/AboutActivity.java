/*
 * Shows the About screen: a version line built from the app's version name and two SdkConfig
 * values, plus two entries that open web pages in H5Activity under a title. The logo doubles as a
 * hidden trigger for NetDiagnoseActivity. A run of quick taps opens it, and the tap-timing state
 * that counts the run lives in two fields.
 */
package com.qihoo.cloudisk.function.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.base.BrowserActivity;
import com.qihoo.cloudisk.base.H5Activity;
import com.qihoo.cloudisk.support.netdiagnose.NetDiagnoseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.backup.SdkConfig;
import app.backup.common.AppMetaReader;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    public TitleBarLayout titleBar;
    /**
     * Time of the previous logo tap in epoch milliseconds. Starting at 0 makes the first tap
     * always count as "too late", so a run always begins at clickCount 0.
     */
    public long lastClickTime = 0;
    /**
     * Number of logo taps in the current run, not counting the first. A gap of more than 2000 ms
     * drops it back to 0, so six taps each within two seconds of the last bring it to 5 and open
     * the diagnostics screen.
     */
    public int clickCount = 0;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo:
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000) {
                    clickCount = 0;
                } else {
                    clickCount++;
                }
                lastClickTime = currentTime;
                if (clickCount >= 5) {
                    NetDiagnoseActivity.launch(this);
                    // Cleared after launching, so a second launch needs another full run. The next
                    // quick tap after returning only brings the count to 1.
                    clickCount = 0;
                }
                break;
            case R.id.business_license:
                BrowserActivity.startBrowserWithTitle(this, "https://cloud.vendor.example/index/businessLicense",
                        "营业执照", H5Activity.class);
                break;
            case R.id.about_eyun_help:
                BrowserActivity.startBrowserWithTitle(this, "https://m.bbs.vendor.example/faq/firstLevel.html?id=413&channelid=40",
                        getString(R.string.about_eyun_help), H5Activity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initViews();
    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle("关于");
        findViewById(R.id.logo).setOnClickListener(this);
        findViewById(R.id.about_eyun_help).setOnClickListener(this);
        findViewById(R.id.business_license).setOnClickListener(this);

        // The version line joins the app's version name and two SdkConfig values with dots.
        String versionInfo = AppMetaReader.getVersionName(this) + "." + SdkConfig.getAppId() + "." + SdkConfig.getChannel();
        TextView versionText = (TextView) findViewById(R.id.versionText);
        // The joined string is passed as the format argument of the about_version_name resource
        // rather than shown raw.
        versionText.setText(getString(R.string.about_version_name, versionInfo));
    }
}
