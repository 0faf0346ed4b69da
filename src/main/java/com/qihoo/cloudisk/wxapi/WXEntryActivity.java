/*
 * Receives callbacks from the WeChat SDK. The IWXAPI made in onCreate passes the launching intent,
 * and any later one from onNewIntent, to this activity as handler, which leads to onReq or onResp.
 * Show-message requests open a URI through UriJumpActivity. Responses to sent messages finish the
 * activity and then show a toast for the result.
 */
package com.qihoo.cloudisk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.UriJumpActivity;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.socialize.wechat.WxCallbackActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WxCallbackActivity {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent keeps getIntent in step with the intent that is handled next.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);

        // Only show-message requests are acted on. Their messageExt is passed to
        // UriJumpActivity.startUri.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
                && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            UriJumpActivity.startUri(this, req.message.messageExt);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { //分享的回调
            int toastKind = 0;
            int messageResId;
            // Each error code picks a message string and a toast kind number for ToastUtils. Any
            // code other than success, user cancel or auth denied gets the failure message with
            // kind 2.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    messageResId = R.string.wx_share_success;
                    toastKind = 4;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    messageResId = R.string.wx_share_user_cancel;
                    toastKind = 1;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    messageResId = R.string.wx_share_auth_deny;
                    toastKind = 3;
                    break;
                default:
                    messageResId = R.string.wx_share_fail;
                    toastKind = 2;
            }


            final int messageId = messageResId;
            final int toastKind1 = toastKind;
            // The activity is finished first. The toast is posted 500 ms later on a Handler bound
            // to the current thread's looper, and it still uses this activity as its context.
            finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showResToast(WXEntryActivity.this, messageId, toastKind1);
                }
            }, 500);
        }
    }
}
