/*
 * Full-screen notice shown after free-trial extra space is granted. launch packs an image File and
 * an expiry string into the Intent, and onCreate closes at once if either is missing. Otherwise
 * Glide loads the image into the content view. Only once the image is ready are the expiry line
 * and the close button revealed, so a failed load leaves both hidden.
 */
package com.qihoo.cloudisk.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import java.io.File;

public class FreeTrialExtraSpaceGetSuccessActivity extends BaseActivity {

    public ImageView contentImage;
    // 关闭按钮
    public ImageView closeButton;

    public TextView overdueText;

    /**
     * The File travels as a Serializable extra and is read back with getSerializableExtra in
     * onCreate; the two key constants below must match on both sides.
     */
    public static void launch(Context context, File imageFile, String expire) {
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FILE, imageFile);
        intent.putExtra(KEY_EXPIRE, expire);

        intent.setClass(context, FreeTrialExtraSpaceGetSuccessActivity.class);
        context.startActivity(intent);
    }

    private static final String KEY_IMAGE_FILE = "KEY_IMAGE_FILE";
    private static final String KEY_EXPIRE = "KEY_EXPIRE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_notice_img_activity);
        File imageFile = (File) getIntent().getSerializableExtra(KEY_IMAGE_FILE);
        String expire = getIntent().getStringExtra(KEY_EXPIRE);
        // An empty expire string counts as missing, as does null, so the screen never shows an
        // expiry line with no date in it.
        if (imageFile == null || TextUtils.isEmpty(expire)) {
            finish();
            return;
        }
        contentImage = (ImageView) findViewById(R.id.iv_content);
        RequestBuilder<Drawable> options = Glide.with(this).load(imageFile);
        // Returning false from both callbacks lets Glide go on with its default handling, so on
        // success the drawable is still set into contentImage.
        options = options.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean first) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean first) {
                // The views are looked up here rather than up front because they are only needed
                // once the image has loaded. The expire value is captured from onCreate.
                closeButton = (ImageView) findViewById(R.id.iv_close);
                overdueText = (TextView) findViewById(R.id.tv_overdue);
                overdueText.setVisibility(View.VISIBLE);
                overdueText.setText("有效期至：" + expire);

                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                return false;
            }
        });
        // Starts the asynchronous load; the listener above fires later on completion.
        options.into(contentImage);

    }

}
