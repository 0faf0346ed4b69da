/*
 * Handles a browser request that targets a different account or company than the one logged in. A
 * static launch method stores the raw parameter string and a mode in static fields before starting
 * the activity, and onCreate reads both, so they must be set first. onCreate parses the
 * parameters, finishes at once if any are missing, picks message texts from the "method" value,
 * and then shows the account-switch or the company-switch dialog. Confirming an account switch
 * saves the pending request and logs out; confirming a company switch goes to
 * ConfirmSwitchListener. Cancelling clears the pending state and finishes.
 */
package com.qihoo.cloudisk.function.thirdshare.frombrowser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.account2.SessionManager;
import galterix.CompanySwitcher;
import d.j.c.n.share.browser.BrowserCallHelper;
import app.ui.dialog.DialogUtils;

import java.util.HashMap;

public class ChangeLoginInfoActivity extends Activity {

    public static int loginMode = -1; // 0表示切换账户模式，1表示切换企业模式
    public static String rawInfo; // 浏览器传过来的参数

    public String accountMessage;
    public String companyMessage;

    public HashMap<String, String> info = new HashMap<>();

    public static String getRawInfo() {
        return rawInfo;
    }

    /**
     * Mode 0 makes onCreate show the account-switch dialog.
     */
    public static void launchForPay(Context context, String rawInfo) {
        loginMode = 0;
        ChangeLoginInfoActivity.rawInfo = rawInfo;
        Intent intent = new Intent(context, ChangeLoginInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Mode 1 makes onCreate show the company-switch dialog.
     */
    public static void launchForCheckFiles(Context context, String rawInfo) {
        loginMode = 1;
        ChangeLoginInfoActivity.rawInfo = rawInfo;
        Intent intent = new Intent(context, ChangeLoginInfoActivity.class);
        context.startActivity(intent);
    }

    public final void showGalteRixDialog() {
        try {
            // The raw string is parsed again here because ConfirmSwitchListener and then
            // GalteRixCallback read "eid" and dispatch the request from this map. Any exception
            // from parsing or from building the dialog is only printed.
            HashMap<String, String> map = BrowserCallHelper.parseUrlParams(rawInfo);

            DialogUtils.showTitleDialogWithButtons(ChangeLoginInfoActivity.this, "", companyMessage,
                    "切换企业", new ConfirmSwitchListener(this, map), "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel drops the registered company-switch callback and the pending
                            // check-file request before closing, so neither is left behind.
                            CompanySwitcher.clearCallback();
                            BrowserCallHelper.clearPendingCheckFile();
                            finish();
                        }
                    }).setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showAccountSwitchDialog() {
        DialogUtils.showTitleDialogWithButtons(ChangeLoginInfoActivity.this, "", accountMessage,
                "切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw request is stored before logout so that it is kept after this
                        // activity finishes.
                        BrowserCallHelper.savePendingCheckFile(getRawInfo());
                        SessionManager.logoutAndShowSplash(ChangeLoginInfoActivity.this);
                        finish();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrowserCallHelper.clearPendingCheckFile();
                finish();
            }
        }).setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This reads the static rawInfo that the launch methods set.
        info = BrowserCallHelper.parseUrlParams(rawInfo);

        if (info == null || BrowserCallHelper.isParamsMissing(info)) {
            // 参数不全
            finish();
            return;
        }

        // For any "method" other than "pay" or "checkFiles", both messages stay null.
        if ("pay".equals(info.get("method"))) {
            accountMessage = "当前帐号与您要支付的帐号不一致，是否切换？";
            companyMessage = "当前企业与您要支付的企业不一致，是否切换？";
        } else if ("checkFiles".equals(info.get("method"))) {
            accountMessage = "保存的文件不在当前账号，\n请切换查看";
            // "ename" from the request is quoted in the company prompt.
            companyMessage = "您已将文件存至\"" + info.get("ename") + "\"，请切换企业查看";
        }

        // 启动对话框
        switch (loginMode) {
            case 0:
                // 账户不一致
                showAccountSwitchDialog();
                break;
            case 1:
                // 企业不一致
                showGalteRixDialog();
                break;
            // loginMode stays at -1 unless a launch method set it, and in that case the activity
            // closes without a dialog.
            default:
                finish();
                break;
        }
    }
}
