/*
 * Adds nothing to WXPayCallbackActivity; all its behavior is inherited.
 */
package com.qihoo.cloudisk.wxapi;

import com.qihoo360pp.wallet.thirdpay.WXPayCallbackActivity;

public class WXPayEntryActivity extends WXPayCallbackActivity {

}
