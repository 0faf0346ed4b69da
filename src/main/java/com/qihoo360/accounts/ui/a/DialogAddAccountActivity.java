/*
 * Shows only the passive login page in a small centered dialog window and acts as its own
 * PageNavigator. Any page opened from it starts a separate add-account activity for result,
 * picking the full-page or sheet class from the page data. When that child returns a non-zero
 * result, this dialog passes the same result on and closes, while a cancelled child leaves it
 * open.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.widget.RcFrameLayout;

import com.qihoo360.accounts.ui.base.PageNavigator;
import app.account.ui.fragment.PassiveLoginFragment;
import account.ui.helper.AddAccountActivityResolver;
import account.ui.helper.DensityUtils;

public class DialogAddAccountActivity extends BaseAddAccountActivity implements PageNavigator {

    @Override
    public void initPages() {
        registerPageClass("qihoo_account_passive_login_view", PassiveLoginFragment.class);
    }

    @Override
    public FrameLayout createContainer() {
        RcFrameLayout container = new RcFrameLayout(this);
        int radius = DensityUtils.dpToPx(this, 10.0F);
        // All four corners are rounded because the window floats in the middle of the screen.
        container.setCornerRadius(radius, radius, radius, radius);

        return container;
    }

    @Override
    public PageNavigator createPageManager() {
        return this;
    }

    @Override
    public void openPage(String pageNo, Bundle data, int requestCode) {
        // requestCode and removeSelf play no part; every page opens as a new activity with request
        // code 100.
        openPageWithCover(pageNo, data, false);
    }

    @Override
    public void finishPage(int resultCode, Intent data) {
        popPageWithResult(resultCode, data);
    }

    @Override
    public void openPageWithCover(String pageNo, Bundle data, boolean removeSelf) {
        // data may be null here. Its full-page flag, when present, picks which activity class to open.
        Class clazz = AddAccountActivityResolver.getAddAccountActivityClass(data != null && data.getBoolean("qihoo_account_is_full_page"));
        Intent intent = new Intent(this, clazz);
        if (data != null) {
            intent.putExtras(data);
        }
        try {
            // This activity's launch extras are added after data, so they win on shared keys; any
            // exception here is ignored so the page still opens.
            intent.putExtras(getIntent().getExtras());
        } catch (Exception e) {
        }

        // Set last so the requested page name overrides any same key copied from the extras.
        intent.putExtra("qihoo_account_first_page", pageNo);
        // onActivityResult matches this request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onFinishing() {
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager manager = getWindowManager();
        DisplayMetrics d = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(d);
        // Height wraps the content; width is 90% of the screen in portrait and 50% otherwise, for
        // example 972px on a 1080px-wide portrait screen.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (d.widthPixels * 0.9f);
        } else {
            params.width = (int) (d.widthPixels * 0.5f);
        }

        Window window = getWindow();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        // A touch outside the window closes the dialog.
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is a cancel, which keeps the dialog open; any other result from the child
        // is passed on and the dialog finishes.
        if (requestCode == 100 && resultCode != 0) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
