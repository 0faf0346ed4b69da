/*
 * Supplies OkHttpGlideLoader objects through the nested Factory, each holding one e.a instance.
 * Every a(model, width, height) call on a loader returns a new OkHttpStreamFetcher for the given d
 * model, using that same instance.
 */
package com.qihoo.glide.integration.okhttp3;

import android.content.Context;

import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.b.d;
import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

import okhttp3.e;
import okhttp3.w;

/**
 * 根据一个由OkHttpClient处理的网络请求创建一个InputStream
 *
 */
public class OkHttpGlideLoader implements l<d, InputStream> {
  private final e.a callFactory;

  public OkHttpGlideLoader(e.a client) {
    this.callFactory = client;
  }

  /**
   * width and height are not used.
   */
  @Override
  public c<InputStream> a(d model, int width, int height) {
    return new OkHttpStreamFetcher(callFactory, model);
  }

  /**
   * The default factory for {@link OkHttpGlideLoader}s.
   */
  public static class Factory implements m<d, InputStream> {
    /**
     * Shared by every Factory built with the no-arg constructor, and created at most once.
     */
    private static volatile e.a internalCallFactory;
    private final e.a callFactory;

    public Factory() {
      this(getInternalCallFactory());
    }

    public Factory(e.a client) {
      this.callFactory = client;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * w, and the second check under the lock stops two threads from each creating one.
     */
    private static e.a getInternalCallFactory() {
      if (internalCallFactory == null) {
        synchronized (Factory.class) {
          if (internalCallFactory == null) {
            internalCallFactory = new w();
          }
        }
      }
      return internalCallFactory;
    }

    /**
     * Ignores both arguments; every loader returned shares this factory's callFactory.
     */
    @Override
    public l<d, InputStream> a(Context context, com.bumptech.glide.load.b.c factories) {
      return new OkHttpGlideLoader(callFactory);
    }

    @Override
    public void a() {
      // Do nothing.
    }
  }
}
