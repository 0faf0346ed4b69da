/*
 * Runs the overseas account login page and closes it once a login succeeds. onCreate logs the page
 * and registers a local receiver for the "qihoo_account_login_success" action, and clearViews
 * unregisters it and logs the page again. CallbackForwarder sends that same action after passing
 * on a login success or verification. Any presenter whose receiver is registered at that moment
 * then finishes its activity. onCreate must run before clearViews, because the receiver only
 * exists once onCreate has run.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import sdk.log.SdkFacade;
import app.net.model.TokenInfo;
import app.account.strings.AccountCallback;
import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.LoginViewCallbacks;

public class OverseasLoginPresenter extends BasePresenter<LoginViewCallbacks> {

    /**
     * Created and registered in onCreate, so it is null until then.
     */
    public LoginSuccessReceiver loginReceiver;

    public Activity activity2;

    public OverseasLoginPresenter(Activity activity) {
        activity2 = activity;
    }

    /**
     * Static accessor for the activity; the inner receiver and clearViews reach the activity
     * through it.
     */
    public static Activity getActivity(OverseasLoginPresenter presenter) {
        return presenter.activity2;
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        SdkFacade.getInstance().sendClick("login_account_overseas_page");

        loginReceiver = new LoginSuccessReceiver();

        // The local broadcast manager only delivers broadcasts sent inside this app's process,
        // such as the one CallbackForwarder sends.
        LocalBroadcastManager.getInstance(activity2)
                .registerReceiver(loginReceiver, new IntentFilter("qihoo_account_login_success"));
    }
    @Override
    public void clearViews() {
        super.clearViews();

        if (activity2 != null) {

            // Unregistering stops a later login broadcast from finishing an activity whose views
            // are already cleared.
            LocalBroadcastManager.getInstance(getActivity(this))
                    .unregisterReceiver(loginReceiver);
        }

        // Uses the same page name as the click logged in onCreate, so the two events pair up.
        SdkFacade.getInstance().sendEvent("login_account_overseas_page");

    }


    // Closes this page once a login success is broadcast.
    public class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity the presenter was built with, whichever context the broadcast
            // arrives on.
            getActivity(OverseasLoginPresenter.this).finish();
        }

    }



    /**
     * Passes every callback on to the wrapped one and broadcasts a login success.
     */
    public static class CallbackForwarder implements AccountCallback {

        public final AccountCallback callback;

        public CallbackForwarder(AccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onFailure(int priority, int reason, String error) {
            if (callback != null) {
                callback.onFailure(priority, reason, error);
            }

            // Always returns false, whatever the wrapped callback would have returned.
            return false;
        }

        @Override
        public boolean onNotify(int priority, int code, String message) {
            if (callback != null) {
                callback.onNotify(priority, code, message);
            }

            return false;
        }

        @Override
        public boolean onLoginSuccess(AppViewActivity activity, TokenInfo token) {
            if (callback != null) {
                callback.onLoginSuccess(activity, token);
            }

            // Sent even when no wrapped callback exists, so the overseas page still closes.
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("qihoo_account_login_success"));

            return false;
        }

        @Override
        public boolean onLoginVerified(AppViewActivity activity, TokenInfo token) {
            if (callback != null) {
                callback.onLoginVerified(activity, token);
            }

            // A verified login closes the page the same way as a plain success.
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("qihoo_account_login_success"));

            return false;
        }
    }
}
