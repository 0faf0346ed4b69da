/*
 * Shows the server-configured public notice at most once per URL. The notice URL comes from the
 * user detail. If it differs from the last one stored in SDK preferences, it is stored and its
 * content is loaded. The content is parsed as a PublicNotice and shown in an alert dialog whose
 * confirm button may open the notice's URI.
 */
package com.qihoo.cloudisk.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo.cloudisk.base.UriJumpActivity;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;
import com.qihoo.cloudisk.sdk.utils.UrlContentLoader;
import com.qihoo.cloudisk.utils.UrlUtils;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;

/**
 * 全局公告 PUBLIC_NOTICE
 */
public class PublicNoticeManager {
    private static final String KEY_PUBLIC_NOTICE_URL = "PUBLIC_NOTICE_URL";

    public void showPublicNotice(final Activity activity) {
        String publicNoticeUrl;
        // Any exception while reading the user detail ends the call silently.
        try {
            publicNoticeUrl = AccountManager.getInstance().getUserDetail().publicNotice;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(AccountManager.getInstance().getUserDetail().publicNotice)) {
            return;
        }

        // 只显示一次
        String lastNoticeUrl = GlobalManager.getSdkContext().preferences.getString(KEY_PUBLIC_NOTICE_URL, "");
        // An empty stored default cannot match here, because empty notice URLs have already
        // returned.
        if (lastNoticeUrl.equals(publicNoticeUrl)) {
            return;
        }
        // The URL is saved before loading, so a failed or empty load still counts as shown and the
        // same URL is not loaded again.
        GlobalManager.getSdkContext().preferences.putString(KEY_PUBLIC_NOTICE_URL, publicNoticeUrl);

        UrlContentLoader.load(publicNoticeUrl, new UrlContentLoader.Callback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(String content) {
                if (TextUtils.isEmpty(content)) {
                    return;
                }

                try {
                    // Parsing and building the dialog share one try block, so malformed JSON or
                    // missing data fields only print a stack trace and no dialog appears.
                    final PublicNotice notice = JsonUtils.fromJson(content, PublicNotice.class);

                    DialogFactory.createAlertDialog(activity, notice.getData().getTitle(), notice.getData().getMessage(),
                            notice.getData().getConfirmText(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jumpToNoticeUri(notice, activity);
                                    dialog.dismiss();

                                }
                            }, notice.getData().getCancelText(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //打开Uri
    private void jumpToNoticeUri(PublicNotice notice, Activity activity) {
        // The jump happens only for a non-empty URI that UrlUtils.isUrl accepts; otherwise confirm
        // just dismisses the dialog.
        if (!TextUtils.isEmpty(notice.getData().getUri()) && UrlUtils.isUrl(notice.getData().getUri())) {
            UriJumpActivity.Companion.start(activity, notice.getData().getUri());
        }
    }
}
