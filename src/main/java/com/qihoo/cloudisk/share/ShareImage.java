/*
 * Sends one local image path to QQ, a WeChat chat, the WeChat timeline or the system share
 * chooser, as chosen by Dest. Each call builds a fresh helper, so nothing but the Activity is kept
 * between shares.
 */
package com.qihoo.cloudisk.share;

import android.app.Activity;

import java.io.File;

import app.share.IntentShare;

public class ShareImage {
    private final Activity activity;

    public ShareImage(Activity activity) {
        this.activity = activity;
    }

    public enum Dest {
        QQ, WX_SESSION, WX_TIMELINE, SYSTEM
    }

    public void share(Dest dest, String path) {
        switch (dest) {
            case QQ : {
                QqShareHelper qqShareHelper = new QqShareHelper(activity);
                qqShareHelper.shareImageToQQ(path);
                break;
            }
            case WX_SESSION : {
                WxShareHelper helper = new WxShareHelper(activity);
                helper.shareImageToWxSession(path);
                break;
            }
            case WX_TIMELINE : {
                WxShareHelper helper = new WxShareHelper(activity);
                helper.shareImageToWxTimeline(path);
                break;
            }
            case SYSTEM : {
                // This case passes the raw File straight to the chooser, with no installed-app
                // check.
                IntentShare.shareFileWithChooserDefault(activity, new File(path));
                break;
            }
        }
    }
}
