/*
 * Declares the trends endpoints as form-encoded POSTs whose path is a method name resolved against
 * the base URL set in RecentApi, each returning an RxJava 1 Observable. The two list calls page by
 * a start offset and parse into RecentItemList, while hide and add-preview return a plain
 * NetModel.
 */
package com.qihoo.cloudisk.function.recent.api;

import com.qihoo.cloudisk.function.recent.model.RecentItemList;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface RecentApiService {

  @FormUrlEncoded @POST("Trends.getTrendsList")
  Observable<RecentItemList> getTrendsList(@Field("qid") String qid, @Field("eid") String eid,
      @Field("start") int start);

  @FormUrlEncoded @POST("Trends.hideTrends")
  Observable<NetModel> hideTrends(@Field("qid") String qid, @Field("eid") String eid,
      @Field("nids") String nids);

  @FormUrlEncoded @POST("Trends.getGroupList")
  Observable<RecentItemList> getGroupList(@Field("qid") String qid, @Field("eid") String eid,
      @Field("gid") String gid, @Field("start") int start);

  @FormUrlEncoded @POST("Trends.addPreviewTrends")
  Observable<NetModel> addPreviewTrends(@Field("qid") String qid, @Field("eid") String eid,
      @Field("nid") String nid, @Field("owner_qid") String ownerQid, @Field("name") String name);
}
