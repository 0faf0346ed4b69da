/*
 * Fetches one d model. a(Priority) builds a y request from glideUrl.b() and the key/value pairs of
 * glideUrl.c(), runs it through a call from callFactory, and returns the body's byteStream wrapped
 * with its contentLength. a() closes what that fetch opened, and c() calls b() on the call while
 * it is still set.
 */
package com.qihoo.glide.integration.okhttp3;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.b.d;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.e;
import okhttp3.y;

/**
 * 请求网络并读取InputStream
 *
 */
public class OkHttpStreamFetcher implements c {
  private final e.a callFactory;
  private final d glideUrl;
  private InputStream stream;
  private ab responseBody;
  private volatile e call;

  public OkHttpStreamFetcher(e.a client, d glideUrl) {
    this.callFactory = client;
    this.glideUrl = glideUrl;
  }

  @Override
  public InputStream a(Priority priority) throws IOException {
    y.a requestBuilder = new y.a().a(glideUrl.b());
    for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
      String key = headerEntry.getKey();
      requestBuilder.b(key, headerEntry.getValue());
    }
    y request = requestBuilder.a();

    // call is volatile because c() may read it from a different thread than the one running this
    // fetch.
    call = callFactory.a(request);
    aa response = call.a();
    // The body is stored before the status check, so a() can still close it when that check
    // throws.
    responseBody = response.h();
    // When response.d() is false the fetch throws an IOException carrying response.c(), and stream
    // is left unset.
    if (!response.d()) {
      throw new IOException("Request failed with code: " + response.c());
    }
    long contentLength = responseBody.contentLength();
    stream = com.bumptech.glide.h.b.a(responseBody.byteStream(), contentLength);
    return stream;
  }

  @Override
  public void a() {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      // Ignored.
    }
    if (responseBody != null) {
      responseBody.close();
    }
    call = null;
  }

  @Override
  public String b() {
    return glideUrl.d();
  }

  @Override
  public void c() {
    // Reading the volatile field once into a local means a concurrent a() that sets call to null
    // can't cause a null dereference between the check and the use.
    e local = call;
    if (local != null) {
      local.b();
    }
  }
}
