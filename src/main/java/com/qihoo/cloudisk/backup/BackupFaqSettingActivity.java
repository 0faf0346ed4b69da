/*
 * A settings screen with one switch that turns AutoBackupService's foreground mode on or off. The
 * switch starts from the service's static isForeground flag, and each later toggle calls the
 * matching start or stop method with the button's context.
 */
package com.qihoo.cloudisk.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.sdk.core.backup.AutoBackupService;
import com.qihoo.cloudisk.widget.SwitchButton;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class BackupFaqSettingActivity extends BaseActivity{

    public static void start(Context context) {
        context.startActivity(new Intent(context, BackupFaqSettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_faq_setting);
        TitleBarLayout headerView = (TitleBarLayout) findViewById(R.id.title_bar);
        headerView.setTitle(getString(R.string.setting));

        SwitchButton foregroundButton = (SwitchButton) findViewById(R.id.foreground_backup_open);
        // The initial state is set before any listener is attached, so opening the screen never
        // starts or stops the service.
        foregroundButton.setCheckedImmediately(AutoBackupService.isForeground);
        foregroundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    AutoBackupService.startForegroundMode(button.getContext());
                } else {
                    AutoBackupService.stopForegroundMode(button.getContext());
                }
            }
        });
    }
}
