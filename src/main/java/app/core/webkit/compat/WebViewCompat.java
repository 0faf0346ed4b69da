package app.core.webkit.compat;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform bridge on API levels below 17 (where addJavascriptInterface is
 * unsafe): keeps the page-script objects by name and a pair of clients that pass every event on
 * to the clients the app sets. SafeWebView uses it only below API 17.
 */
public class WebViewCompat {

    private final Map<String, Object> interfaces = new HashMap<>();
    private final WebViewClientCompat webViewClient = new WebViewClientCompat();
    private final WebChromeClientCompat webChromeClient = new WebChromeClientCompat();

    public void addJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
    }

    public void removeJavascriptInterface(String name) {
        interfaces.remove(name);
    }

    public Object getJavascriptInterface(String name) {
        return interfaces.get(name);
    }

    public WebViewClientCompat getWebViewClient() {
        return webViewClient;
    }

    public WebChromeClientCompat getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Passes page events on to the client set with setWebViewClient, if any.
     */
    public static class WebViewClientCompat extends WebViewClient {
        private WebViewClient client;

        public void setWebViewClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client != null && client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (client != null) {
                client.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (client != null) {
                client.onPageFinished(view, url);
            }
        }
    }

    /**
     * Passes chrome events on to the client set with setWebChromeClient, if any.
     */
    public static class WebChromeClientCompat extends WebChromeClient {
        private WebChromeClient client;

        public void setWebChromeClient(WebChromeClient client) {
            this.client = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (client != null) {
                client.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (client != null) {
                client.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return client != null && client.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
