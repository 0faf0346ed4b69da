/*
 * Wraps the recent-trends endpoints of RecentApiService behind one lazily created shared instance.
 * The constructor configures Retrofit with a Gson that routes RecentItemList through
 * RecentItemListDeserializer, then builds the service proxy. Each public method subscribes the
 * service's Observable and reports through a ResultCallback. addPreview is the static entry point:
 * it reads qid and eid from AccountManager and sends a request whose result is ignored.
 */
package com.qihoo.cloudisk.function.recent.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.recent.model.RecentItemList;
import com.qihoo.cloudisk.sdk.net.HeaderInterceptor;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.sdk.net.support.converter.e;

import okhttp3.t;

public class RecentApi extends RetrofitApi {

  private static RecentApi instance;
  private RecentApiService api;

  public RecentApi() {
    super();
    // init is the override below and runs before createProxiedService, so the service is created
    // only after retrofit is built with the custom Gson.
    init("https://api.storage.example/", new HeaderInterceptor());
    api = createProxiedService(RecentApiService.class);
  }

  /**
   * Created on the first call and reused on every later call.
   */
  public static RecentApi getInstance() {
    if (instance == null) {
      instance = new RecentApi();
    }
    return instance;
  }

  @Override
  protected void init(String baseUrl, t headerInterceptor) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // The registration makes list responses go through the node/group dispatch in
    // RecentItemListDeserializer.
    gsonBuilder.registerTypeAdapter(RecentItemList.class, new RecentItemListDeserializer());

    Gson gson = gsonBuilder.create();
    retrofit = retrofitBuilder
        .a(createOkHttpClient(headerInterceptor))
        .a(e.a(gson))
        .a(baseUrl)
        .a(com.qihoo.cloudisk.sdk.net.support.retrofit2.adapter.rxjava.f.a())
        .a();
  }

  public void loadTrendsList(ResultCallback<RecentItemList> callback, String qid, String eid,
      int start) {
    subscribeWithCallback(api.getTrendsList(qid, eid, start), callback);
  }

  public void loadGroupList(ResultCallback<RecentItemList> callback, String qid, String eid,
      String subId, int start) {
    subscribeWithCallback(api.getGroupList(qid, eid, subId, start), callback);
  }

  public void hideTrends(ResultCallback<NetModel> callback, String qid, String eid, String nids) {
    subscribeWithCallback(api.hideTrends(qid, eid, nids), callback);
  }

  /**
   * Returns without a request when node is null or category equals 4.
   */
  public static void addPreview(NodeModel node, int category) {
    if (node == null || category == 4) return;
    getInstance().addPreviewTrends(
        AccountManager.getInstance().getQid(),
        AccountManager.getInstance().getEid(),
        node
    );
  }

  public void addPreviewTrends(String qid, String eid, NodeModel node) {
    subscribeWithCallback(
        api.addPreviewTrends(qid, eid, node.nid, node.ownerQid, node.filePath),
        this.<NetModel>emptyCallback()
    );
  }

  /**
   * Used for fire-and-forget requests: onSuccess drops the result and onFailure returns true for
   * any error code.
   */
  private <T> ResultCallback<T> emptyCallback() {
    return new ResultCallback<T>() {
      @Override public void onSuccess(T result) {
      }

      @Override public boolean onFailure(int errorCode, String msg) {
        return true;
      }
    };
  }
}
