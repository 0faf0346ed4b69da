/*
 * Decides whether to show the public notice named in the account settings and opens a notice's
 * link on request. showNotice records the notice URL in session preferences, so the same URL is
 * skipped next time, then hands the download to NoticeFetchCallback, whose dialog button comes
 * back through openNotice.
 */
package app.account2;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.cloudisk.base.UriJumpActivity;

import app.cloud.client.common.UrlUtils;
import app.cloud.client.feature.account.AccountManager;
import app.manager.GlobalManager;
import app.cloud.client.sdk.util.NetworkFetcher;

public class NoticeDisplayer {

    public void showNotice(Activity activity) {
        String noticeUrl = null;
        try {
            noticeUrl = AccountManager.getInstance().getSettings().publicNotice;
        } catch (Exception e1) {
            e1.printStackTrace();
            // If the settings can't be read, nothing is shown and nothing is recorded.
            return;
        }
        if (TextUtils.isEmpty(AccountManager.getInstance().getSettings().publicNotice)) {
            return;
        }
        // Each notice URL is shown only once.
        if (GlobalManager.getSession().accountManager.getString("PUBLIC_NOTICE_URL", "").equals(noticeUrl)) {
            return;
        }
        // The URL is stored before the fetch runs, so a failed download or parse still counts as
        // shown.
        GlobalManager.getSession().accountManager.putString("PUBLIC_NOTICE_URL", noticeUrl);
        NetworkFetcher.fetch(noticeUrl, new NoticeFetchCallback(this, activity));
    }

    public final void jumpToUrl(NoticeResponse response, Activity activity) {
        // Jumps only when the URL is non-empty and UrlUtils accepts it; otherwise the tap just
        // closes the dialog.
        if (!TextUtils.isEmpty(response.getNotice().getUrl()) && UrlUtils.isValidUrl(response.getNotice().getUrl())) {
            UriJumpActivity.Companion.start(activity, response.getNotice().getUrl());
        }

    }

    public static void openNotice(NoticeDisplayer noticeDisplayer, NoticeResponse response, Activity activity) {
        noticeDisplayer.jumpToUrl(response, activity);
    }
}
