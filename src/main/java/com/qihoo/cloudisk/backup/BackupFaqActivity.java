/*
 * A browser page for backup help whose title bar gets an extra right-hand "setting" action that
 * opens BackupFaqSettingActivity.
 */
package com.qihoo.cloudisk.backup;

import android.os.Bundle;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BrowserActivity;

public class BackupFaqActivity extends BrowserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setRightText(getString(R.string.setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupFaqSettingActivity.start(v.getContext());
            }
        });
    }
}
