package com.qihoo.cloudisk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
     * Opens the "uri" extra and finishes at once. The only target in this tree is the web page
     * screen: H5Activity.Companion.start opens https links and drops anything else.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("uri");
        if (uri != null) {
            H5Activity.Companion.start(this, uri);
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
