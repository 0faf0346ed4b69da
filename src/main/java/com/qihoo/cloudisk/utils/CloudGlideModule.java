/*
 * Sets up Glide for the app. The image disk cache goes in an img folder under .c in the SDK's
 * external directory and is capped at 250 MB. ImageNode models are loaded as InputStreams through
 * ImageNodeModelLoader's factory.
 */
package com.qihoo.cloudisk.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import app.backup.SdkConfig;
import app.image.ImageNode;
import app.image.ImageNodeModelLoader;

import java.io.File;
import java.io.InputStream;

public class CloudGlideModule implements GlideModule {

    public static final File imageCacheDir = new File(new File(SdkConfig.getExternalDir(), ".c"), "img");

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cap 1024 * 1024 * 250 works out to 262,144,000 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(imageCacheDir.getAbsolutePath(),
                1024 * 1024 * 250));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(ImageNode.class, InputStream.class, new ImageNodeModelLoader.ImageNodeModelLoaderFactory());
    }
}
