package com.qihoo.cloudisk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import app.account4.SignedIn;

/** Rules: which links UriJumpActivity opens, and which page links the web screen hands to other apps. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

    SignedIn session;
    Application app;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7401");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void plainHttpAndOtherAppLinksOpenNothing() {
        for (String link : new String[] {"http://help.trusted.example/faq", "eyun360://app.example/launch"}) {
            android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            UriJumpActivity.startUri(caller, link);
            Intent open = shadowOf(caller).getNextStartedActivity();
            UriJumpActivity jump = Robolectric.buildActivity(UriJumpActivity.class, open).setup().get();
            assertTrue(jump.isFinishing());
            assertNull(link, shadowOf(jump).getNextStartedActivity());
        }
    }

    @Test
    public void mailAndApkLinksGoToOtherAppsWebLinksStayInThePage() {
        BrowserActivity.startBrowserWithTitle(app, "https://forum.example/faq", "FAQ", BrowserActivity.class);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mailto:help@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://dl.example/app/Client.APK"));
        assertEquals(Uri.parse("https://dl.example/app/Client.APK"), shadowOf(page).getNextStartedActivity().getData());

        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://forum.example/faq/2"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void onCurrentPlatformsAMailLinkStillGoesToAMailApp() {
        BrowserActivity.startBrowserWithTitle(app, "https://forum.example/faq", "FAQ", BrowserActivity.class);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page.webView, tap("mailto:help@example.com")));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertNotNull("no app was asked to open the mail link", mail);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
    }

    @Test
    public void aMailLinkWithNoMailAppLeavesThePageOpen() {
        BrowserActivity.startBrowserWithTitle(app, "https://forum.example/faq", "FAQ", BrowserActivity.class);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        shadowOf(app).checkActivities(true);

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mailto:help@example.com"));
        assertFalse(page.isFinishing());
    }

    /** A link the user taps in the page, as WebView hands it to the client on current platforms. */
    static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
