// Stand-in for the wallet SDK's WeChat Pay callback screen: no WeChat app is present, so it closes at once.
package com.qihoo360pp.wallet.thirdpay;

import android.app.Activity;
import android.os.Bundle;

public class WXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
