/*
 * Shows an introduction to the lock password. Its button opens SetPasswordActivity for a result,
 * and this screen closes itself only when that activity returns RESULT_OK.
 */
package com.qihoo.cloudisk.function.set.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class LockGuideActivity extends BaseActivity {

    /**
     * Static entry point that starts the guide from any context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LockGuideActivity.class));
    }

    private TitleBarLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_guide_activity);
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.lock_pwd_setting));
        findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10001 must match the check in onActivityResult.
                startActivityForResult(new Intent(LockGuideActivity.this, SetPasswordActivity.class),
                        10001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other result leaves the guide open so the user can try again.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
