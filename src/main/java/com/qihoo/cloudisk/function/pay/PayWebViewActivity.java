/*
 * Hosts the purchase web page in an H5 webview and connects it to native payment. handleIntent
 * picks the page from the launch intent's "type" query parameter. The page calls login, metaInfo,
 * pay and closeWebView on the interface registered in onWebViewCreated. A pay call asks
 * PayApiClient for an order, and the Alipay or WeChat callback hands the returned pay data to
 * QPWalletPlugin. The wallet result comes back through onActivityResult and handlePayResult.
 * loadingDialog, orderId and from are shared by these steps: showLoading opens the dialog, each
 * result path dismisses it, and orderId and from are read on success.
 */
package com.qihoo.cloudisk.function.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BrowserActivity;
import com.qihoo.cloudisk.base.H5Activity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.pay.result.PayFailActivity;
import com.qihoo.cloudisk.function.pay.result.PaySuccessActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.widget.BrowserWebView;
import com.qihoo360pp.wallet.QPWalletPlugin;
import com.qihoo360pp.wallet.thirdpay.model.MobilePayModel;

import weltatro.account.model.WeltatroUser;
import app.cloud.client.feature.account.AccountManager;
import app.ads.AdEvent;
import app.ads.AdRouter;
import com.qihoo.cloudisk.function.pay.network.PayApiClient;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoZFBModel;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoWXModel;
import com.qihoo.cloudisk.function.pay.wechat.WechatApiManager;
import app.lock.ScreenLock;
import app.backup.SdkConfig;
import app.async2.ErrorCodes;
import app.common.dialog.ToastUtils;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import app.account2.SessionManager;
import app.ui.dialog.DialogUtils;
import app.common.util.Analytics;
import app.log.LogHelper;

import java.lang.reflect.Type;
import java.util.Map;

public class PayWebViewActivity extends H5Activity{
    /**
     * Gson needs the full generic type to build a Map<String, String>, so the anonymous TypeToken
     * captures it once for parseJsonMap.
     */
    public static final Type stringMapType = new TypeToken<Map<String, String>>() {}.getType();
    /**
     * How many more times login() from the page may recheck the session and reload. It starts at 2
     * and is never reset, so the third call logs the user out instead.
     */
    public int loginRetryCount=2;
    public Dialog loadingDialog;
    /**
     * Set from the "key.from.create" extra in onCreate. When true, finish also launches
     * MainActivity.
     */
    public boolean fromCreate;
    /**
     * Set by the order-creation callbacks and passed to PaySuccessActivity. It stays empty until
     * an order has been created.
     */
    public String orderId = "";
    /**
     * The "from" query parameter. The value "push" triggers an analytics event when the page opens
     * and another on payment success.
     */
    public String from;

     private void showCancelToast() {
        ToastUtils.showText(PayWebViewActivity.this,"支付取消");
    }
    public static void launch(Context context, String url) {
        BrowserActivity.startBrowserWithUrl(context, url, PayWebViewActivity.class, false);
    }

    @Override
    public void finish() {
        // The activity is finished first, and MainActivity is started afterwards only when
        // fromCreate is set.
        super.finish();
        if(fromCreate)
            MainActivity.launch(this);
    }

    @Override
    public boolean shouldDisableRefresh() {
        return true;
    }

    /**
     * JSON shape returned to the page by metaInfo; the SerializedName keys are the names the page
     * reads.
     */
    public static class PayInfo{
        @SerializedName("v")public String version;
        @SerializedName("devid")public String deviceId;
        @SerializedName("devtype")public String deviceType;
        @SerializedName("devname")public String deviceName;
        @SerializedName("pid")public String productId;


    }

    //必须公有才可以暴露给webview
    public class PayWebJsInterface {
        /**
         * While retries remain, this decrements loginRetryCount and calls checkLoginAndReload,
         * which reloads the page if the session login succeeds. Once retries are used up, it shows
         * the expired message and calls openLogin.
         */
        @JavascriptInterface
        public void login() {
            if (loginRetryCount>0){
                loginRetryCount--;
                PayWebViewActivity.this.checkLoginAndReload();
            }else {
                ToastUtils.showErrorText(PayWebViewActivity.this,getString(R.string.pay_login_expired));
                PayWebViewActivity.this.openLogin();

            }
        }
        @JavascriptInterface
        public String metaInfo() {
            PayInfo info=new PayInfo();
            info.version = SdkConfig.getDeviceId();
            info.deviceType = "ecs_android";
            info.deviceName = SdkConfig.getDeviceModel();
            info.productId = SdkConfig.getChannel();
            return JsonUtils.getGson().toJson(info);
        }
        @JavascriptInterface
        public void pay(String params) {
            LogHelper.debugTagged("pay_debug","pay:content"+params);
            Map<String, String> paramMap = parseJsonMap(params);
            String bankCode = paramMap.get("bank_code");
            switch (bankCode) {
                case "MOBILE_ZFB": {
                    PayApiClient.getInstance().payByAlipay(alipayCallback, AccountManager.getInstance().getEmail(), NetworkMonitor.getIpAddress2(PayWebViewActivity.this), paramMap);
                    break;
                }
                case "MOBILE_WEIXIN":
                    boolean installed = WechatApiManager.getInstance(PayWebViewActivity.this).checkWxInstalled();
                    if (installed) {
                        PayApiClient.getInstance().payByWechat(wechatCallback, AccountManager.getInstance().getEmail(), NetworkMonitor.getIpAddress2(PayWebViewActivity.this), paramMap);
                    } else {
                        ToastUtils.showInfoText(PayWebViewActivity.this, getString(R.string.weixin_not_install));
                        return;
                    }
                    break;
            }
            showLoading();
        }
        @JavascriptInterface
        public void closeWebView() {
            finish();
        }
    }


    @SuppressWarnings("unchecked")
    public final Map<String, String> parseJsonMap(String s) {
        return (Map<String, String>) JsonUtils.fromJson(s,stringMapType);
    }

    public final void handleIntent(){
        // Runs from onCreate and onNewIntent. If the intent has no data URI, no page is loaded and
        // from keeps its earlier value.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            from = uri.getQueryParameter("from");
            if (type == null) {
                // A missing type loads the same buy page as an unrecognised type does through the
                // default case.
                pageUrl = "https://cloud-drive.example/mapp/buy/mtype/ecs_android";
            } else {
                switch (type) {
                    case "buy":
                        pageUrl = "https://cloud-drive.example/mapp/buy/mtype/ecs_android";
                        break;
                    case "renew":
                        pageUrl = "https://cloud-drive.example/mapp/goon/mtype/ecs_android";
                        break;
                    case "extend":
                        pageUrl = "https://cloud-drive.example/mapp/ext/mtype/ecs_android";
                        break;
                    case "update":
                        pageUrl = "https://cloud-drive.example/mapp/update/mtype/ecs_android";
                        break;
                    default:
                        pageUrl = "https://cloud-drive.example/mapp/buy/mtype/ecs_android";
                        break;
                }
            }
            // Loads whichever pageUrl was chosen above, then logs the push-open event if from is
            // "push".
            loadPage();
            if("push".equals(from)){
                Analytics.onEvent(getApplicationContext(),"open_pay_page_from_push");
            }
        }
    }

    public final void dismissLoading() {
        // Dismissing a dialog whose window is already detached can throw, so any error here is
        // only printed.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    public final void openLogin() {
        // Used when login retries run out, when the session refresh after payment fails, and when
        // no valid session exists.
        SessionManager.logoutAndShowSplash(PayWebViewActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理支付结果
        if (resultCode==0) {
            PayWebViewActivity.this.onPayCancelled();
        } else if (resultCode==-1){
            // A RESULT_OK without a data intent is ignored.
            if (data != null) {
                Bundle result = data.getExtras();
                PayWebViewActivity.this.handlePayResult(result);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, fromCreate keeps its default of false.
        if(getIntent().getExtras() != null)
            fromCreate = getIntent().getExtras().getBoolean("key.from.create");
        handleIntent();
        titleBar.setBlackStyle(Color.parseColor("#302D2F"));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleIntent reads getIntent(); without it the old URI
        // would be loaded again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that wechatCallback sets through ScreenLock.skipNextLock, so the flag
        // lasts only until this activity resumes.
        ScreenLock.clearSkipNextLock();
    }

    public final void showCreateOrderError(){
        // The code -1 makes sure showPayError's nonzero check passes.
        showPayError(-1,"创建订单失败");
    }

    public final void showPayError(int err, String message) {
        // Only a nonzero code with a non-empty message shows the toast and dismisses the loading
        // dialog; otherwise the call does nothing.
        if (err != 0 && message != null && !message.isEmpty()){
            ToastUtils.showWithType(PayWebViewActivity.this,message, 2);
            dismissLoading();
        }
    }

    public void onPayCancelled() {
        // The dialog is dismissed at once, but the cancel toast is posted 500 ms later on a
        // Handler tied to the current thread's looper.
        new Handler().postDelayed(this::showCancelToast, 500);
        dismissLoading();
    }

    public void onPayFailed() {
        // 支付失败
        ToastUtils.showErrorText(PayWebViewActivity.this,"支付失败");
        dismissLoading();
        // After finish is called, PayFailActivity is started with the current page URL.
        finish();
        // webView is still usable here because finish() only schedules destruction.
        PayFailActivity.start(this, webView.getUrl());
    }

    public void handlePayResult(Bundle result) {
        // Maps the wallet's pay_state: 100 means success, 200 failure, 300 cancel, and 400, 500
        // and 600 all unknown error. Any other value does nothing.
        int pay_state = result.getInt("pay_state");
        result.getString("result_msg");
        switch (pay_state) {
            case 300:
                this.onPayCancelled();
                break;
            case 100:
                this.onPaySuccess();
                break;
            case 200:
                this.onPayFailed();
                break;
            case 400:
                this.onPayUnknownError();
                break;
            case 500:
                this.onPayUnknownError();
                break;
            case 600:
                this.onPayUnknownError();
                break;
            default:

                break;
        }
    }

    public void onPaySuccess() {
        // 支付成功
        ToastUtils.showSuccessText(PayWebViewActivity.this, "支付成功");
        // Reports the Pay event through AdRouter before the page and other listeners are told.
        AdRouter.INSTANCE.reportEvent(AdEvent.Pay);

        //支付成功后js回调
        webView.loadUrl("javascript:YP_app_pay_cb(0,\"\",\"\",)");
        // Posts an empty object to RxBus subscribers of "TAG_PAY_SUCCESS".
        RxBus.get().post("TAG_PAY_SUCCESS", new Object());
            // Logs in again with the stored session to refresh the account after payment. The
            // loading dialog stays open until one of the callbacks dismisses it.
            WeltatroUser user = AccountManager.getInstance().getSession();
            if (user != null && user.isBaseLoginValid()) {
                app.account.AccountManager.getInstance().getLoginService().login(user.getBaseLoginInfo(), new account.net.ResultCallback<WeltatroUser>() {

                @Override
                    public void onError(int errno, String errmsg) {
                        dismissLoading();
                        openLogin();
                    }

                    @Override
                    public void onSuccess(WeltatroUser user) {
                        dismissLoading();
                        // Sets the cached user info's cache time to 0.
                        clearPayCache();
                        // "login_success" is posted only when the refreshed user detail has vip
                        // set.
                        if (user.getUserDetail() != null && user.getUserDetail().vip) {
                            RxBus.get().post("login_success", AccountManager.getInstance().getSession());
                        }
                        if ("push".equals(from)) {
                            Analytics.onEvent(getApplicationContext(), "pay_success_from_push");
                        }
                        // Opens the success screen with the orderId stored by the order callback,
                        // then closes this page.
                        PaySuccessActivity.start(PayWebViewActivity.this,orderId);
                        finish();

                    }
                });
            } else {
                dismissLoading();
                openLogin();
            }
    }




    public void onPayUnknownError() {
        // 未知错误
        ToastUtils.showErrorText(PayWebViewActivity.this, "未知错误，支付已取消");
        // Unlike onPayFailed, this keeps the page open so the user can try again.
        dismissLoading();
    }

    @Override
    public void onWebViewCreated(BrowserWebView webView) {
        super.onWebViewCreated(webView);

        // "PayWebViewJsInterface" is the global object name through which the page's JavaScript
        // reaches PayWebJsInterface.
        webView.addJavascriptInterface(new PayWebJsInterface(), "PayWebViewJsInterface");
    }

    public final void payByAlipay(String orderInfo) {
        // SDK 支付
        MobilePayModel payData = new MobilePayModel(orderInfo);
        // Request code 1; the WeChat path uses 2, and both results return through
        // onActivityResult.
        QPWalletPlugin.payByZFB(PayWebViewActivity.this, payData, 1);
    }

    public final void checkLoginAndReload() {
        // Without a valid base login, it skips the network call and logs the user out at once.
        WeltatroUser user = AccountManager.getInstance().getSession();
        if (user != null && user.isBaseLoginValid()) {
            app.account.AccountManager.getInstance().getLoginService().login(user.getBaseLoginInfo(), new account.net.ResultCallback<WeltatroUser>() {

                @Override
                public void onError(int errno, String errmsg) {
                    // If ErrorCodes.isRetryableCode is true for errno, the user is logged out with
                    // the expired message. For other codes, only errmsg is shown and the page is
                    // left as it is.
                    if (ErrorCodes.isRetryableCode(errno)) {
                        Activity activity = PayWebViewActivity.this;
                        ToastUtils.showErrorText(activity, activity.getString(R.string.pay_login_expired));
                        openLogin();
                    } else {
                        ToastUtils.showErrorText(PayWebViewActivity.this, errmsg);
                    }
                }

                @Override
                public void onSuccess(WeltatroUser user) {
                    // Reloads the page now that the login call has succeeded.
                    webView.reload();
                }
            });
        } else {
            ToastUtils.showErrorText(PayWebViewActivity.this, getString(R.string.pay_login_expired));
            openLogin();
        }
    }

    public final void showLoading() {
        try {
            // The dialog is created on the first call and reused on later calls; any failure is
            // only printed.
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createPayProgressDialog(this, false);
            }
            loadingDialog.show();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }
    public final void clearPayCache(){
         try {
            // If any step of the account lookup fails, the exception is printed and the cache time
            // is left unchanged.
            AccountManager.getInstance().getAccountInfo().getUserCache().setCacheTime(0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Order callback for Alipay. Failures go to showPayError. A success with empty pay data counts
     * as a create-order error; otherwise orderId is stored and the pay data goes to payByAlipay.
     */
    public ResultCallback<PayOrderInfoZFBModel> alipayCallback = new ResultCallback<PayOrderInfoZFBModel>() {

        @Override
        public boolean onFailure(int errno, String errmsg) {
            showPayError(errno, errmsg);
            return true;
        }

        @Override
        public void onSuccess(PayOrderInfoZFBModel result) {
            String payData = result.getPayData();
            if (TextUtils.isEmpty(payData)) {
                PayWebViewActivity.this.showCreateOrderError();
                return;
            }
            orderId = result.getOrderId();
            payByAlipay(payData);
        }
    };

    public ResultCallback<PayOrderInfoWXModel> wechatCallback = new ResultCallback<PayOrderInfoWXModel>() {

        @Override
        public boolean onFailure(int errno, String errmsg) {
            showPayError(errno, errmsg);
            return true;
        }

        @Override
        public void onSuccess(PayOrderInfoWXModel result) {
            // Stores orderId and marks the next screen lock to be skipped before the wallet's
            // WeChat payment starts with request code 2.
            String payData = result.getPaydata();
            orderId = result.getOrderId();
            ScreenLock.skipNextLock();
            QPWalletPlugin.walletThirdPay(PayWebViewActivity.this, new MobilePayModel(payData), "MOBILE_WEIXIN", 2);
        }
    };
}
