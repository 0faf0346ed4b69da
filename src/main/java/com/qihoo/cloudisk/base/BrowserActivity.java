/*
 * Shows a web page inside a BaseActivity, with a title bar, pull-to-refresh, a progress bar and a
 * status view. Callers start it through static helpers that pack the URL, title, cookie list and a
 * from-created flag into intent extras. onCreate reads these back, or reads them from saved state,
 * builds the views and, when a URL is present, sets cookies and loads the page. The WebViewClient
 * and WebChromeClient send progress, title and error events into updateProgress, applyTitle and
 * the status view, and the chrome client keeps the file-chooser callback that onActivityResult
 * later completes. Subclasses change behaviour through overridable hooks such as
 * shouldHideProgress, canUpdateTitle and onLoadError.
 */
package com.qihoo.cloudisk.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.BrowserWebView;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import app.backup.SdkConfig;
import app.backup.common.AppMetaReader;
import app.log.LogHelper;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

@SuppressLint("InlinedApi")
public class BrowserActivity extends BaseActivity {

    /**
     * These keys are shared by the intent extras and onSaveInstanceState, so readArguments can
     * restore from either bundle.
     */
    static final String KEY_URL = "key.url";
    private static final String KEY_TITLE = "key.title";
    private static final String KEY_COOKIE = "key.cookie";
    private static final String KEY_FROM_CREATED = "key.from.create";
    private static final String TAG = "BrowserActivity";
    /**
     * A non-empty pageTitle from the arguments wins over titles reported by the page, unless
     * customTitle is set.
     */
    public String pageTitle;
    public String pageUrl;
    public ArrayList<String> cookies;
    public ProgressBar progressBar;
    public TitleBarLayout titleBar;
    public BrowserWebView webView;
    public SmoothRefreshLayout refreshLayout;

    /**
     * These request codes tell file-chooser results apart in onActivityResult: uploadMessage goes
     * with the KitKat code and uploadMessagesAboveL with the Lollipop code.
     */
    static final int REQUEST_FILE_PICKER_LOLLIPOP = 2;
    static final int REQUEST_FILE_PICKER_KITKAT = 1;
    /**
     * When non-null, it overrides every other title source in applyTitle.
     */
    public String customTitle;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessagesAboveL;
    public MultiStatusView statusView;

    /**
     * Passes an empty title and an empty cookie list, so applyTitle falls back to page titles.
     */
    public static void startBrowserWithUrl(Context context, String url,
                                           Class<? extends BrowserActivity> clazz, boolean fromCreated) {
        startBrowserActivity(context, url, "", new ArrayList<String>(), clazz, fromCreated);
    }

    public static void startBrowserWithTitle(Context context, String pageUrl, String pageTitle,
                                             Class<? extends BrowserActivity> clazz) {
        startBrowserActivity(context, pageUrl, pageTitle, new ArrayList<String>(), clazz, false);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it; the cookie list goes in as a
     * Serializable and readArguments casts it back to ArrayList<String>.
     */
    public static void startBrowserActivity(Context context, String url, String title,
                                            ArrayList<String> cookies, Class<? extends BrowserActivity> clazz,
                                            boolean fromCreated) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_FROM_CREATED, fromCreated);
        args.putSerializable(KEY_COOKIE, cookies);
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static ValueCallback getUploadMessagesAboveL(BrowserActivity activity) {
        return activity.uploadMessagesAboveL;
    }

    public static ValueCallback setUploadMessagesAboveL(BrowserActivity activity, ValueCallback callback) {
        activity.uploadMessagesAboveL = callback;
        return callback;
    }

    /**
     * Subclasses can override this factory; the client built here returns events to this
     * activity's progress, title and error handling.
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.debugTagged(TAG, "onPageFinished:url" + url);
                // Forcing 100 hides the bar even if the last progress callback stopped short;
                // onPageLoaded then ends any refresh in progress.
                updateProgress(100);
                onPageLoaded(view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.debugTagged(TAG, "onPageStarted:url" + url);
                // Progress 0 makes the bar visible again for the new load.
                updateProgress(0);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                LogHelper.debugTagged(TAG, "onReceivedError_errorCode:" + errorCode + ";description=" + description);
                // The error icon and message are shown first, then the onLoadError hook receives
                // the same arguments.
                statusView.showErrorWithIcon(R.drawable.cloud_status_error,
                        getString(R.string.multi_status_err_msg));
                onLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.debugTagged(TAG, "shouldOverrideUrlLoading:url" + url);

                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                String lowerUrl = url.toLowerCase(Locale.getDefault());

                if (lowerUrl.startsWith("mailto")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogHelper.debugTagged(TAG, "no activity for mailto:" + e);
                    }
                    // Returns true even when no app handles mailto, so the page never tries to
                    // load it.
                    return true;
                }

                if (lowerUrl.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

                return false;
            }

            // This overload first applies the mailto and .apk handling of the string overload,
            // then blocks every other URL that is not http or https from loading in the page.
            // Other http and https URLs load normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request returns false, leaving the load to the WebView.
                if (null == request) return false;
                String url = request.getUrl().toString();
                if (shouldOverrideUrlLoading(view, url)) return true;
                return !URLUtil.isNetworkUrl(url);
            }
        };
    }

    /**
     * With no saved state, the arguments come from the intent extras; otherwise from the bundle
     * that onSaveInstanceState wrote.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            readIntentArguments();
        } else {
            readArguments(savedInstanceState);
        }
    }

    /**
     * A null bundle leaves all three fields as they were; a missing key sets its field to null.
     */
    public final void readArguments(Bundle args) {
        if (args == null) {
            return;
        }

        pageTitle = args.getString(KEY_TITLE);
        pageUrl = args.getString(KEY_URL);
        cookies = (ArrayList<String>) args.getSerializable(KEY_COOKIE);
    }

    public final void readIntentArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            readArguments(intent.getExtras());
        }
    }

    /**
     * titleBar must be assigned before applyTitle. The refresh check is posted so that
     * shouldDisableRefresh runs after onCreate finishes, and pull-to-refresh reloads the webView
     * that initWebView sets up.
     */
    public final void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        applyTitle(pageTitle);

        refreshLayout = (SmoothRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (shouldDisableRefresh()) {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                webView.reload();
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        initWebView();
        statusView = (MultiStatusView) findViewById(R.id.layout_status);
    }

    /**
     * onWebViewCreated runs after JavaScript is enabled but before the user agent changes;
     * onWebViewReady runs after it. Devices whose lowercased model starts with the given prefix
     * render in a software layer.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        webView = (BrowserWebView) findViewById(R.id.web_view);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        webView.requestFocusFromTouch();

        webView.getSettings().setJavaScriptEnabled(true);
        onWebViewCreated(webView);
        String MI2 = "mi 2";
        String model = Build.MODEL;
        if (model != null && model.toLowerCase(Locale.getDefault()).startsWith(MI2)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        // The default agent is kept and three tokens are appended: the app version code, the
        // distribution channel and a fixed client tag.
        settings.setUserAgentString(buildUserAgent(ua));
        onWebViewReady(webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Any cookies from the arguments are copied first. For a host ending in the checked suffix,
     * the account cookies are added and everything is set for the host; otherwise only the given
     * cookies are set for the full URL.
     */
    public void loadPage() {
        List<String> cookiesList = new ArrayList<>();
        if (cookies != null && !cookies.isEmpty()) {
            cookiesList.addAll(cookies);
        }
        //筛选domain
        Uri uri = Uri.parse(pageUrl);
        String domain = uri.getHost();
        if (domain.toLowerCase(Locale.getDefault()).endsWith(".service.example")) {
            cookiesList.addAll(buildCookieList());
            webView.setCookies(domain, cookiesList, false);
        } else {
            webView.setCookies(pageUrl, cookiesList, false);
        }
        webView.loadUrl(pageUrl);
    }

    /**
     * An empty URL, or one equal to the current pageUrl, is ignored; otherwise the cookies are set
     * again and the page reloads.
     */
    public void changeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.equals(pageUrl)) {
            return;
        }

        pageUrl = url;
        loadPage();
    }

    public String buildUserAgent(String defUserAgent) {
        StringBuffer sb = new StringBuffer(defUserAgent);
        return sb.append(" AppVerCode/" + AppMetaReader.getAppVersionCode(this))
                .append(" Dist/" + SdkConfig.getChannel())
                .append(" ecloud/mpc_eyun_and")
                .toString();
    }

    /**
     * Builds three cookies from AccountManager: Q from the user name, T from the phone and token
     * from the access token.
     */
    public static ArrayList<String> buildCookieList() {
        ArrayList<String> cookies = new ArrayList<>();
        cookies.add("Q=" + AccountManager.getInstance().getUserName());
        cookies.add("T=" + AccountManager.getInstance().getPhone());
        cookies.add("token=" + AccountManager.getInstance().getAccessToken());
        return cookies;
    }

    public void updateTitle(String title) {
        applyTitle(title);
    }

    /**
     * Precedence is customTitle, then a non-empty pageTitle, then the given title, then the app
     * name. For example, with both pageTitle and title empty the bar shows app_name.
     */
    public void applyTitle(CharSequence title) {
        if (customTitle != null) {
            titleBar.setTitle(customTitle);
        } else if (TextUtils.isEmpty(pageTitle)) {
            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(R.string.app_name);
            } else {
                titleBar.setTitle(title);
            }
        } else {
            titleBar.setTitle(pageTitle);
        }
    }

    /**
     * The bar shows for values below 100 and hides at 100: 40 shows it at 40, and 100 hides it.
     */
    public void updateProgress(int value) {
        if (shouldHideProgress()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setProgress(value);
            progressBar.setVisibility(value < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Each callback is answered once and then cleared, so the next chooser starts fresh; a
        // cancelled or empty pick gives null to the KitKat callback, and parseResult handles the
        // Lollipop one.
        Uri result = null;
        if (requestCode == REQUEST_FILE_PICKER_KITKAT) {
            if (null == uploadMessage) return;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == REQUEST_FILE_PICKER_LOLLIPOP) {
            if (null == uploadMessagesAboveL) return;
            uploadMessagesAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessagesAboveL = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes when there is no history to go back to, or when the current entry is about:blank.
        if (!webView.canGoBack()) {
            finish();
            return;
        }

        WebBackForwardList history = webView.copyBackForwardList();
        int nowIndex = history.getCurrentIndex();
        WebHistoryItem historyItem = history.getCurrentItem();
        String historyUrl = historyItem.getUrl();
        if (historyUrl.equalsIgnoreCase("about:blank")) {
            finish();
            return;
        }

        boolean canGoBack = false;
        int gobackSteps = 0;

        // 仅带 _r 参数且无 fragment 的页面直接关闭
        try {
            Uri uri = Uri.parse(historyUrl);
            String fragment = uri.getFragment();

            Set<String> queryParamNames = uri.getQueryParameterNames();
            if (TextUtils.isEmpty(fragment) && (queryParamNames.size() == 1)
                    && queryParamNames.contains("_r")) {
                finish();
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 循环找到上一个可以回退的页面，跳过相同页面和空白页
        for (int i = nowIndex - 1; i >= 0; i--) {
            WebHistoryItem item = history.getItemAtIndex(i);
            String url = item.getUrl();
            if (!(url.equals(historyUrl) || url.equalsIgnoreCase("about:blank"))) {
                canGoBack = true;
                gobackSteps = i;
                break;
            }
        }

        // When no such entry exists, both values stay at their defaults and the activity finishes.
        if (canGoBack || gobackSteps != 0) {
            webView.goBackOrForward(gobackSteps - nowIndex);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so pageTitle, pageUrl and cookies are
        // filled by the time initViews and loadPage run; with no URL, the page is never loaded.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        initViews();
        if (pageUrl != null) {
            loadPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is torn down after the base teardown and set to null; any exception during
        // teardown is printed, not thrown.
        try {
            if (webView != null) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that readArguments reads, so a recreated activity restores the same
        // page and cookies.
        outState.putString(KEY_TITLE, pageTitle);
        outState.putString(KEY_URL, pageUrl);
        outState.putSerializable(KEY_COOKIE, cookies);
    }

    /**
     * Always stops the refresh spinner; the title changes only when canUpdateTitle allows it.
     */
    public void onPageLoaded(String title) {
        refreshLayout.refreshComplete(true);
        if (canUpdateTitle()) {
            applyTitle(title);
        }
    }

    public WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogHelper.debugTagged(TAG, "onReceivedTitle:title" + title);
                if (canUpdateTitle()) {
                    applyTitle(title);
                }
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, FileChooserParams fileChooserParams) {
                // Any callback still pending is answered with null before the new one is stored,
                // so the WebView is never left waiting on it. If no app can handle the chooser
                // intent, the callback is cleared and false is returned.
                if (uploadMessagesAboveL != null) {
                    uploadMessagesAboveL.onReceiveValue(null);
                    uploadMessagesAboveL = null;
                }
                uploadMessagesAboveL = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_FILE_PICKER_LOLLIPOP);
                } catch (ActivityNotFoundException e) {
                    uploadMessagesAboveL = null;
                    return false;
                }
                return true;
            }

        };
    }

    /**
     * The default hooks keep the progress bar, allow pull-to-refresh and let page titles update
     * the bar; subclasses override them to change this.
     */
    public boolean shouldHideProgress() {
        return false;
    }

    public boolean shouldDisableRefresh() {
        return false;
    }

    public boolean canUpdateTitle() {
        return true;
    }

    /**
     * Empty hooks that subclasses override to adjust the web view at the two setup points, or to
     * react to load errors.
     */
    public void onWebViewCreated(BrowserWebView browserWebView) {
    }

    public void onWebViewReady(BrowserWebView browserWebView) {

    }

    public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {

    }


}
