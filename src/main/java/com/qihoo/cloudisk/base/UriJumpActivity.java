package com.qihoo.cloudisk.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import d.j.c.n.share.browser.BrowserCallHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 全局Uri跳转入口
 * 不需要UI逻辑
 */
public final class UriJumpActivity extends BaseActivity {
    public static final UriJumpActivity.Companion Companion = new UriJumpActivity.Companion((DefaultConstructorMarker) null);

    public static final void startUri(Context context, String uri) {
        Companion.start(context, uri);
    }

    /**
     * Opens the "uri" extra and finishes at once. The app's own function links
     * (eyun360://.../function/<action>?..., the links the manifest declares for FunctionActivity and
     * the splash keeps as target_uri) open FunctionActivity with the link as its data; a browser's call
     * (an eyun360 link with a method, e.g. checkFiles or pay) goes to BrowserCallHelper; anything else
     * goes to the web page screen, whose H5Activity.Companion.start opens https links and drops the rest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("uri");
        if (uri != null) {
            Uri link = Uri.parse(uri);
            String path = link.getPath();
            if ("eyun360".equals(link.getScheme()) && path != null && path.startsWith("/function/")) {
                startActivity(new Intent(Intent.ACTION_VIEW, link, this, FunctionActivity.class));
            } else if ("eyun360".equals(link.getScheme()) && link.isHierarchical() && link.getQueryParameter("method") != null) {
                BrowserCallHelper.savePendingCheckFile(uri);
                BrowserCallHelper.handleBrowserCall(this);
            } else {
                H5Activity.Companion.start(this, uri);
            }
        }
        finish();
    }

    public static final class Companion {
        public Companion() {
        }

        public final void start(Context context, String uri) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(uri, "url");
            Intent intent = new Intent(context, UriJumpActivity.class);
            intent.putExtra("uri", uri);
            context.startActivity(intent);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
