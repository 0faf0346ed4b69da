package com.qihoo.cloudisk.function.recent.api;

import com.qihoo.cloudisk.function.recent.model.RecentItemList;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.e;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.g;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.q;

import rx.Observable;

/**
 * Retrofit service for the Trends methods. Every call sends the account's qid and eid.
 */
public interface RecentApiService {

  @g @q(a = "Trends.getTrendsList")
  Observable<RecentItemList> getTrendsList(@e(a = "qid") String qid, @e(a = "eid") String eid,
      @e(a = "start") int start);

  @g @q(a = "Trends.hideTrends")
  Observable<NetModel> hideTrends(@e(a = "qid") String qid, @e(a = "eid") String eid,
      @e(a = "nids") String nids);

  /**
   * gid carries the group id; start is the paging offset.
   */
  @g @q(a = "Trends.getGroupList")
  Observable<RecentItemList> getGroupList(@e(a = "qid") String qid, @e(a = "eid") String eid,
      @e(a = "gid") String gid, @e(a = "start") int start);

  /**
   * The caller sends the node's file path as "name".
   */
  @g @q(a = "Trends.addPreviewTrends")
  Observable<NetModel> addPreviewTrends(@e(a = "qid") String qid, @e(a = "eid") String eid,
      @e(a = "nid") String nid, @e(a = "owner_qid") String ownerQid, @e(a = "name") String name);
}
