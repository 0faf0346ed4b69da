package com.qihoo.cloudisk.utils;

import android.content.Context;

import d.b.a.i_2;
import d.b.a.j_2;
import d.b.a.p.i.n.d_2;
import d.b.a.r.a;

import app.backup.SdkConfig;
import app.image.ImageNode;
import app.image.ImageNodeModelLoader;

import java.io.File;
import java.io.InputStream;

public class CloudGlideModule implements a {

    /**
     * Resolved once at class load, as <external dir>/.c/img.
     */
    public static final File imageCacheDir = new File(new File(SdkConfig.getExternalDir(), ".c"), "img");

    @Override
    public void a(Context context, j_2 builder) {
        // 1024 * 1024 * 250 = 262,144,000 bytes (250 MiB), which still fits in an int.
        builder.b(new d_2(imageCacheDir.getAbsolutePath(),
                1024 * 1024 * 250));
    }

    @Override
    public void b(Context context, i_2 glide) {
        // Lets ImageNode models be loaded as InputStreams through ImageNodeModelLoader.
        glide.t(ImageNode.class, InputStream.class, new ImageNodeModelLoader.ImageNodeModelLoaderFactory());
    }
}
