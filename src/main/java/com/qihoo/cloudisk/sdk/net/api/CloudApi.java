package com.qihoo.cloudisk.sdk.net.api;

import androidx.collection.ArrayMap;

import app.manager.GlobalManager;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.audio.VideoModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeListModel;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.Subscription;

/**
 * File calls of the sdk.net clients; the same requests as cloud.valvovik.api.FileApiClient
 * (MFile.getNodeListByCategory, MFileShare.setPermission, Video.getPlayUrlByPath).
 */
public class CloudApi extends RetrofitApi {
    private static CloudApi instance;

    private final CloudService service;

    public static CloudApi getInstance() {
        if (instance == null) {
            instance = new CloudApi();
        }
        return instance;
    }

    private CloudApi() {
        init("https://api.netdisk.example/", new HostInterceptor());
        service = createProxiedService(CloudService.class);
    }

    /**
     * One page of a category listing; the update key goes only with the first page, so an
     * unchanged listing answers without node_list.
     */
    public Subscription getNodeListWithUpdateKey(ResultCallback<NodeListModel> callback, String category,
                                                 String subCategory, String updateKey, int start, int count,
                                                 boolean asc, String order) {
        SDKUser user = GlobalManager.getInstance().getCurrentUser();
        Map<String, String> params = new ArrayMap<>();
        params.put("qid", user.qid);
        params.put("eid", user.extra);
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        params.put("isdesc", asc ? "0" : "1");
        params.put("skey", order);
        params.put("file_category", category);
        params.put("thumb", "true");
        if (subCategory != null) {
            params.put("document_category", subCategory);
        }
        if (start == 0) {
            params.put("update_key", updateKey);
        }
        return subscribeWithCallback(service.getNodeListByCategory(params), callback);
    }

    public Subscription setPermission(ResultCallback<NetModel> callback, String path, String permissions) {
        return subscribeWithCallback(service.setPermission(path, permissions), callback);
    }

    public Subscription getVideoUrl(ResultCallback<VideoModel> callback, String path, String ownerQid) {
        return subscribeWithCallback(service.getPlayUrlByPath(path, ownerQid), callback);
    }

    interface CloudService {
        @FormUrlEncoded
        @POST("intf.php?method=MFile.getNodeListByCategory")
        Observable<NodeListModel> getNodeListByCategory(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("intf.php?method=MFileShare.setPermission")
        Observable<NetModel> setPermission(@Field("path") String path, @Field("permissions") String permissions);

        @FormUrlEncoded
        @POST("intf.php?method=Video.getPlayUrlByPath")
        Observable<VideoModel> getPlayUrlByPath(@Field("fname") String path, @Field("owner_qid") String ownerQid);
    }
}
