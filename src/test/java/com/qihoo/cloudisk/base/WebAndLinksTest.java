package com.qihoo.cloudisk.base;

import static app.account4.SignedIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.feedback.FeedbackActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.mine.SettingActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import app.account4.SignedIn;
import app.common.dialog.ToastUtils;
import app.fragment.WebBridge;

/** Web pages with their JS bridge, links opened through UriJumpActivity, network loss and return. */
@RunWith(RobolectricTestRunner.class)
public class WebAndLinksTest {

    SignedIn session;
    final List<CharSequence> toasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7201");
        ToastUtils.setToaster((context, text, type) -> toasts.add(text));
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void theAgreementOpensInTheWebScreenWhoseBridgeTrustsOnlyItsOwnHosts() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.settle(300);
        SignedIn.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.about_eyun_protocol));
        H5Activity page = next(settings, H5Activity.class);
        assertEquals("https://portal.example/mapp/agreement", shadowOf(page.webView).getLastLoadedUrl());

        // the page's script asks to open a link: this host is not a trusted one, so nothing opens
        WebBridge bridge = (WebBridge) shadowOf(page.webView).getJavascriptInterface("JsInterface");
        bridge.handleOpenUrl("https://help.trusted.example/notice");
        SignedIn.settle(100);
        assertNull(shadowOf(page).getNextStartedActivity());
        bridge.close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aTrustedPageOpensFeedbackWhoseFaqOpensInTheBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UriJumpActivity.startUri(main, "https://help.trusted.example/faq");
        UriJumpActivity jump = next(main, UriJumpActivity.class);
        assertTrue(jump.isFinishing());
        H5Activity page = next(jump, H5Activity.class);
        assertEquals("https://help.trusted.example/faq", shadowOf(page.webView).getLastLoadedUrl());

        ((WebBridge) shadowOf(page.webView).getJavascriptInterface("JsInterface")).feedback();
        SignedIn.settle(100);
        FeedbackActivity feedback = next(page, FeedbackActivity.class);
        TextView faq = feedback.findViewById(R.id.feedback_faq);
        ((Spanned) faq.getText()).getSpans(0, faq.length(), ClickableSpan.class)[0].onClick(faq);
        BrowserActivity browser = next(feedback, BrowserActivity.class);
        assertEquals("https://forum.example/faq/firstLevel.html?id=413&channelid=40", shadowOf(browser.webView).getLastLoadedUrl());
        assertNull(shadowOf(browser.webView).getJavascriptInterface("JsInterface"));
    }

    /** The program started with a link: the splash keeps it, the main screen opens it through UriJumpActivity (returned). */
    static UriJumpActivity startWith(Uri link) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        SignedIn.waitFor(() -> !splash.loggingIn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash's delay
        MainActivity main = next(splash, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the main screen opens the kept link a second after it shows
        return next(main, UriJumpActivity.class);
    }

    @Test
    public void anAppLinkOpensItsScreenThroughUriJumpActivity() {
        Uri link = Uri.parse("eyun360://app.example/function/launch_mini_program?type=0&user_name=gh_1&path=/pages/index");
        UriJumpActivity jump = startWith(link);
        FunctionActivity function = next(jump, FunctionActivity.class);
        assertEquals(link, function.getIntent().getData());
        // the mini program needs WeChat, which this device lacks
        assertEquals(Arrays.asList(jump.getString(R.string.wechat_not_installed)), toasts);
    }

    @Test
    public void aBrowsersCallOpensTheFolderItNamesOrTheBuyPage() {
        session.server.putFile(session.account, "/docs/a.txt", new byte[]{1});
        cloudserver.MeMethods.freeTrialForTest("7201"); // on the trial: the buy page opens (a never-bought account has no pay info, and nothing opens)
        startWith(Uri.parse("eyun360://app.example/call?method=checkFiles&qid=7201&eid=e7201&pid=1&filepath=/docs/"));
        SearchJump2FolderActivity folder = next(SearchJump2FolderActivity.class); // (past the main screen's trial offer)
        SignedIn.waitFor(() -> folder.listFragment.getFileListFragment() != null
                && SignedIn.shown(folder.listFragment.getFileListFragment()).contains("/docs/a.txt"));

        UriJumpActivity.startUri(folder, "eyun360://app.example/call?method=pay&qid=7201&eid=e7201");
        next(UriJumpActivity.class);
        PayWebViewActivity pay = next(PayWebViewActivity.class);
        assertEquals("https://pay.example/mapp/buy/mtype/ecs_android", shadowOf(pay.webView).getLastLoadedUrl());
    }

    @Test
    public void aLostNetworkAndItsReturnReachTheListeners() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SignedIn.network(-1);
        assertSame(NetworkMonitor.getInstance().offlineState, NetworkMonitor.getState());

        SignedIn.network(ConnectivityManager.TYPE_MOBILE);
        assertSame(NetworkMonitor.getInstance().defaultState, NetworkMonitor.getState());
        Context app = RuntimeEnvironment.getApplication();
        // (each earlier test's application left its listener with the process-wide monitor: distinct texts)
        assertEquals(Arrays.asList(app.getString(R.string.notification_network_unavailable),
                app.getString(R.string.notification_network_available)), new ArrayList<>(new LinkedHashSet<>(toasts)));
    }
}
