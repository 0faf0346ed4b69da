/*
 * Process-wide holder of the WeChat SDK handle, created once from the application context and
 * registered with the app id at construction. checkWxInstalled asks the SDK whether WeChat is
 * present and warns the user with a toast when it is not.
 */
package com.qihoo.cloudisk.function.pay.wechat;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatApiManager {

    private final int sdkVersion = 0x21020001;
    private static WechatApiManager instance;

    private Context context;
    private IWXAPI api;

    public static WechatApiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WechatApiManager.class) {
                if (instance == null) {
                    instance = new WechatApiManager(context);
                }
            }
        }
        return instance;
    }

    private WechatApiManager(Context context) {
        // The application context keeps the singleton from holding an Activity alive.
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns the SDK's answer unchanged; the toast is a side effect only when it is false.
     */
    public boolean checkWxInstalled() {
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            ToastUtils.showWarningResToast(context, R.string.wechat_not_installed);
        }
        return installed;
    }


}
