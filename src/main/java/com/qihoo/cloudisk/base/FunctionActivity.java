/*
 * Acts on a link passed as the intent data without showing any UI. handleUri reads the action from
 * the last path segment and the sharing fields from query parameters, then hands them to
 * WeChatShare. The activity finishes right after.
 */
package com.qihoo.cloudisk.base;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.share.WeChatShare;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/**
 * 特定功能的调起页面, 所有功能在这里实现
 * 不需要UI逻辑
 */

public final class FunctionActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A missing data Uri throws here, before handleUri runs.
        Intrinsics.checkNotNull(uri);
        handleUri(uri);
        finish();
    }

    public final void handleUri(Uri uri) {
        String action = uri.getLastPathSegment();
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        String typeStr = uri.getQueryParameter("type");
        int type;
        try {
            // A missing or non-numeric type makes parseInt throw, and the link is dropped with
            // nothing done.
            type = Integer.parseInt(typeStr);
        } catch (NumberFormatException e) {
            return;
        }
        String curPath = uri.getQueryParameter("path");
        String cardId = uri.getQueryParameter("user_name");
        String thumbImg = uri.getQueryParameter("image_url");
        String pageUrl = uri.getQueryParameter("web_page_url");
        String withTicketStr = uri.getQueryParameter("with_ticket");
        // with_ticket defaults to true when absent; any value other than "true", ignoring case,
        // gives false.
        boolean withTicket = withTicketStr == null ? true : Boolean.parseBoolean(withTicketStr);

        // Both actions make the same call and differ only in the mode passed, 1 or 2; any other
        // action does nothing.
        if (Objects.equals(action, "share_mini_program")) {
            WeChatShare share = new WeChatShare(this);
            share.shareMiniProgram(this, 1, cardId, type, curPath, title, desc, thumbImg, pageUrl, withTicket);
        } else if (Objects.equals(action, "launch_mini_program")) {
            WeChatShare share = new WeChatShare(this);
            share.shareMiniProgram(this, 2, cardId, type, curPath, title, desc, thumbImg, pageUrl, withTicket);
        }
    }
}
