/*
 * Leaves the builder untouched. In the second callback it passes d.class, InputStream.class and a
 * new no-arg OkHttpGlideLoader.Factory, which uses the shared w instance, to glide.a.
 */
package com.qihoo.glide.integration.okhttp3;

import android.content.Context;

import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.d;

import java.io.InputStream;

/**
 * 修改Glide的配置，使用OkHttp
 *
 */
public class OkHttpGlideModule implements com.bumptech.glide.e.a {
  @Override
  public void a(Context context, j glideBuilder) {
    // Do nothing.
  }

  @Override
  public void a(Context context, i glide) {
    glide.a(d.class, InputStream.class, new OkHttpGlideLoader.Factory());
  }
}
