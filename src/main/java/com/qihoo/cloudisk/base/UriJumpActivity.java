package com.qihoo.cloudisk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import e.p.d.e_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * 全局Uri跳转入口
 * 不需要UI逻辑
 */
public final class UriJumpActivity extends BaseActivity {
    public static final UriJumpActivity.Companion Companion = new UriJumpActivity.Companion((e_2) null);

    public static final void startUri(Context context, String uri) {
        Companion.start(context, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        public Companion(e_2 marker) {
            this();
        }
    }
}
