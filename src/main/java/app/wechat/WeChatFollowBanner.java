/*
 * Decides whether to show a reminder banner inside the home fragment's view and wires its two
 * clicks. show inflates the banner from a ViewStub only when the session's "wechat_follow_close"
 * flag is unset, the user detail and user exist, the user's VIP status is not NOT_VIP, and
 * wxFollowStatus is 0. Closing slides the banner down and stores the flag, so later show calls
 * skip it. Clicking the banner opens the guide activity and logs an analytics event. hide
 * collapses a banner that was inflated.
 */
package app.wechat;

import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.wechar_follow.WeChatFollowGuideActivity;

import weltatro.account.model.UserDetail;
import weltatro.account.model.VipStatus;
import weltatro.account.model.WeltatroUser;
import app.backup.UserSession;
import app.manager.GlobalManager;
import app.backup.common.PreferenceStore;
import app.cloud.client.feature.account.AccountManager;
import app.common.util.Analytics;

public final class WeChatFollowBanner {
    public View bannerView;

    public final void show(Fragment fragment, View homeFragmentView) {
        UserSession userSession = GlobalManager.getSession();
        // A missing session or preference store counts as not closed.
        boolean closed = false;
        if (userSession != null) {
            PreferenceStore preferences = userSession.settings;
            if (preferences != null) {
                closed = preferences.getBoolean("wechat_follow_close", false);
            }
        }
        UserDetail settings = AccountManager.getInstance().getSettings();
        WeltatroUser session = AccountManager.getInstance().getSession();
        if (settings != null && session != null && session.getVipStatus() != VipStatus.NOT_VIP && settings.wxFollowStatus == 0 && !closed) {
            // A ViewStub is replaced by its inflated layout, so the stub can be found and inflated
            // only once per home view.
            View banner = ((ViewStub) homeFragmentView.findViewById(R.id.stub_wechat_account_follow_reminder)).inflate();
            this.bannerView = banner;
            banner.findViewById(R.id.btnClose).setOnClickListener(clicked -> onCloseClick(banner, clicked));
            banner.setOnClickListener(clicked -> onBannerClick(fragment, clicked));
        }
    }

    public static final void onCloseClick(View banner, View clicked) {
        // Moves the banner down by its own height without changing its visibility. For example, a
        // 120 px banner moves 120 px.
        banner.animate().translationY((float) banner.getHeight()).start();
        UserSession userSession = GlobalManager.getSession();
        // With no session or store, the close flag is not saved and the banner can appear again on
        // the next show.
        if (userSession != null && userSession.settings != null) {
            userSession.settings.putBoolean("wechat_follow_close", true);
        }
    }

    public static final void onBannerClick(Fragment fragment, View view) {
        FragmentActivity activity = fragment.getActivity();
        // A fragment detached from its activity ignores the click.
        if (activity != null) {
            WeChatFollowGuideActivity.Companion.start(activity);
            Analytics.trackEvent(activity, "follow_guide_banner_click");
        }
    }

    public final void hide() {
        View view = this.bannerView;
        if (view != null) {
            // The banner then takes no layout space. Before show has inflated
            // anything, this does nothing.
            view.setVisibility(View.GONE);
        }
    }
}
