/*
 * Places an SmsVerifyFragment directly in android.R.id.content without inflating a layout. It then
 * binds the fragment to an SmsVerifyPresenterImpl, which reaches SafeBoxManager through
 * CaptchaRemoteImpl.
 */
package com.qihoo.cloudisk.function.safebox.password.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.base.BaseActivity;

import safebox.captcha.CaptchaRemoteImpl;
import safebox.captcha.SmsVerifyFragment;
import safebox.captcha.SmsVerifyPresenterImpl;
import cloud.cyvizo.api.SafeBoxManager;

/**
 * 通过手机号修改密码时短信验证的入口
 */

public class SafeBoxSmsVerifyActivity extends BaseActivity {

    public static void start(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so this relies on the caller passing an Activity
        // context.
        Intent intent = new Intent(context, SafeBoxSmsVerifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager manager = getSupportFragmentManager();

        SmsVerifyFragment fragment = (SmsVerifyFragment) manager
                .findFragmentById(android.R.id.content);
        // The lookup uses android.R.id.content, the same id the fragment is added to, so a
        // restored instance is reused rather than stacked. The presenter is still created fresh on
        // every onCreate.
        if (fragment == null) {
            FragmentTransaction transaction = manager
                    .beginTransaction();
            fragment = new SmsVerifyFragment();
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        }

        SmsVerifyPresenterImpl presenterImpl = new SmsVerifyPresenterImpl(
                fragment, new CaptchaRemoteImpl(SafeBoxManager.getInstance()));
        fragment.setPresenter(presenterImpl);
    }
}
