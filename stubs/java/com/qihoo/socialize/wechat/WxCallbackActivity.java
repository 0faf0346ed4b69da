// Stand-in for the social-login SDK's WeChat callback page (com.qihoo.socialize.wechat): a plain
// Activity that receives WeChat requests and responses.
package com.qihoo.socialize.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WxCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
    }
}
