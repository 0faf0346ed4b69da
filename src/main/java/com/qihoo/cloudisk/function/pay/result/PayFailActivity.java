/*
 * Shown after a failed payment. It keeps the URL passed under "FAIL_URL", and when the back button
 * is pressed it reopens PayWebViewActivity at that URL and closes itself. failUrl is read before
 * initViews runs, so the click listener uses the value from the Intent.
 */
package com.qihoo.cloudisk.function.pay.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class PayFailActivity extends BaseActivity {
    public TitleBarLayout titleBar;
    public String failUrl;

    public static void start(Context context, String failUrl) {
        Intent intent = new Intent(context, PayFailActivity.class);
        intent.putExtra("FAIL_URL", failUrl);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_fail_activity);
        // getStringExtra returns null when no URL was passed, and that null is forwarded unchanged
        // to PayWebViewActivity.launch.
        failUrl = getIntent().getStringExtra("FAIL_URL");
        initViews();
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.pay_success));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web page is launched before finish, so this screen leaves the back stack and
                // pressing back from the page does not return here.
                PayWebViewActivity.launch(PayFailActivity.this, failUrl);
                finish();
            }
        });
    }
}
