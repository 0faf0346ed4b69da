/*
 * Wraps the FileService Retrofit proxy with one method per remote file operation. Each method
 * packs its arguments into form fields, either as direct parameters or in an ArrayMap. It then
 * hands the resulting Observable to RxUtils.subscribeWithCallback, or, for the two node listings,
 * subscribes it itself on the io scheduler and observes it on the Android main thread.
 * getThumbnails and observeVideoPlayUrl return the Observable unsubscribed, and some methods
 * return the Subscription so callers can cancel. getNodeList, getNodeListByCategory and renameFile
 * read qid and eid from the current SDKUser in GlobalManager, so a user must be set before they
 * are called.
 */
package cloud.valvovik.api;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.log.LogHelper;
import app.manager.GlobalManager;
import app.net.api.ApiObserver;
import app.net.api.ApiRequestInterceptor;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.media.AudioFileResponse;
import app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.NodePageResponse;
import app.cloud.disk.sdk.net.bean.node.OwnerPath;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.cloud.disk.sdk.net.bean.node.UrlsResponse;
import app.department.model.PermissionInfo;
import app.cloud.client.sdk.util.ConfigCodec;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileApiClient extends DefaultApiClient {

    /**
     * Created in the constructor by createProxy, and every request below goes through it.
     */
    public FileService fileService;

    /**
     * The same ApiRequestInterceptor instance that the constructor gives to initRetrofit along
     * with the base URL.
     */
    public ApiRequestInterceptor client;

    /**
     * Holds the shared client once getInstance has created it, and is null until then.
     */
    public static FileApiClient instance;

    public FileApiClient() {
        String baseUrl = "https://api.netdisk.example/";
        client = new ApiRequestInterceptor();
        initRetrofit(baseUrl, client);
        // The proxy is created only after initRetrofit has received the base URL and the
        // interceptor.
        fileService = createProxy(FileService.class);
    }

    /**
     * Builds a form map from alternating key and value arguments: ("a", "1", "b", "2").
     */
    public static ArrayMap<String, String> toParamMap(String... keysAndValues) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Walks the arguments in pairs, so an odd trailing key has no value and is dropped: ("a",
        // "1", "b") yields only a=1. A repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Creates the client on the first call and returns that same object on every later call.
     */
    public static FileApiClient getInstance() {
        if (instance == null) {
            instance = new FileApiClient();
        }
        return instance;
    }

    /*
    搜索
     */
    public void searchByKey(ResultCallback<NodePageResponse> callback, String searchKey
            , int start, int count, String qid, String eid) {
        // The map is Object-valued, so start and count go in as boxed ints and are turned into
        // text when the form is encoded.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("key", searchKey);
        params.put("start", start);
        params.put("count", count);
        params.put("qid", qid);
        params.put("eid", eid);
        RxUtils.subscribeWithCallback(fileService.searchList(params), callback);
    }

    /**
     * Sends the same fields as searchByKey plus file_category, with the category number sent as
     * text, so category 3 becomes "3".
     */
    public void searchByCategory(ResultCallback<NodePageResponse> callback,
                                 String key, int category, int start, int coutn, String qid, String eid) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("key", key);
        params.put("start", start);
        params.put("count", coutn);
        params.put("qid", qid);
        params.put("eid", eid);
        params.put("file_category", String.valueOf(category));
        Observable<NodePageResponse> observable = fileService.searchList(params);
        RxUtils.subscribeWithCallback(observable, callback);
    }


    public void searchFullText(ResultCallback<NodePageResponse> callback, String text, int start, int count, String
            qid, String eid) {
        // Sends the text as word to the full-text endpoint, with fragment_size fixed at 70 and
        // high_light fixed at on for every query.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("word", text);
        params.put("start", start);
        params.put("count", count);
        params.put("qid", qid);
        params.put("eid", eid);
        params.put("fragment_size", 70);
        params.put("high_light", "on");
        RxUtils.subscribeWithCallback(fileService.queryFullText(params), callback);
    }

    public void searchShareFiles(ResultCallback<NodePageResponse> callback,
                                 String searchKey, int start, int count, String qid, String eid) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Uses searchkey rather than key and always sends skey as "1", whereas getShareNodeList
        // takes skey from its caller.
        params.put("searchkey", searchKey);
        params.put("skey", "1");
        params.put("start", start);
        params.put("count", count);
        params.put("qid", qid);
        params.put("eid", eid);
        RxUtils.subscribeWithCallback(fileService.searchShareList(params), callback);
    }

    /*
    获取缩略图链接
     */
    public Observable<UrlsResponse> getThumbnails(String path, String qid, String type) {
        // Returns the request without subscribing, so nothing is sent until the caller subscribes.
        // path goes out as paths, qid as owner_qid and type as size.
        return fileService.getThumbByPath(path, qid, type);
    }

    /*
    获取视频播放链接
     */
    public void fetchVideoPlayUrl(ResultCallback<VideoUrlsResponse> callback, String fname, String qid) {
        RxUtils.subscribeWithCallback(fileService.getPlayUrlByPath(fname, qid), callback);
    }

    /*
    获取视频播放链接
     */
    public Observable<VideoUrlsResponse> observeVideoPlayUrl(String fname, String qid) {
        // Applies RxUtils' transformer for VideoUrlsResponse and leaves subscribing to the caller,
        // unlike fetchVideoPlayUrl, which subscribes with a callback.
        return fileService.getPlayUrlByPath(fname, qid).compose(RxUtils.<VideoUrlsResponse>transformerFor
                (VideoUrlsResponse.class));
    }


    /*
    分享
     */
    public void setSharePermission(ResultCallback<NetResponse> callback, String file, String permission) {
        // Sends file as the path field and permission as the permissions field.
        Observable<NetResponse> observable = fileService.setPermission(file, permission);
        RxUtils.subscribeWithCallback(observable, callback);
    }

    /*
    复制
     */
    public void copyFiles(ResultCallback<NetResponse> callback, String qid, String eid, String pathArr, String
            dest) {
        // pathArr goes out unchanged as a single path_arr field, next to qid, eid and dest.
        RxUtils.subscribeWithCallback(
                fileService.copyByPath(qid, eid, pathArr, dest), callback);
    }

    public Subscription getAllNodesOf(ResultCallback<NodeListResponse> callback, String qid, String eid,
                                      List<NodeModel> items) {
        // Pairs each item's ownerQid with its filePath in input order, and ConfigCodec then
        // encodes the whole list into the one string sent as the path field.
        List<OwnerPath> paths = new ArrayList<>();
        for (NodeModel item : items) {
            paths.add(new OwnerPath(item.ownerQid, item.filePath));
        }

        String pathsString = ConfigCodec.encode(paths, false);

        // Returns the Subscription so the caller can cancel the lookup.
        return RxUtils.subscribeWithCallback(fileService.getAllNodeByPath(qid, eid, pathsString), callback);
    }

    public void getAudioOutputUrl(ResultCallback<AudioFileResponse> callback, String fileName, String
            ownerQid) {
        // fileName is sent as path and ownerQid as owner_qid.
        RxUtils.subscribeWithCallback(fileService.getAudioOutputUrl(fileName, ownerQid), callback);
    }

    public Subscription getNodeList(ResultCallback<SyncResponse> callback, String ownerQid, String path, String
            updatekey, String skey, boolean orderSet, int start, int count) {
        // eid is taken from the user's extra field, and the current user must not be null or the
        // field reads throw.
        SDKUser user = GlobalManager.getInstance().getCurrentUser();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("qid", user.qid);
        params.put("eid", user.extra);

        // owner_qid is added only when it is non-empty. TextUtils.isEmpty also treats null as
        // empty, which matters because Retrofit rejects null values in a field map.
        if (!TextUtils.isEmpty(ownerQid)) {
            params.put("owner_qid", ownerQid);
        }

        params.put("path", path);
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        // orderSet true sends isdesc=1, and false sends isdesc=0.
        params.put("isdesc", orderSet ? "1" : "0");
        params.put("skey", skey);
        params.put("thumb", "true");

        // update_key is sent only with the first page: start 0 adds it, while start 50 leaves it
        // out.
        if (start == 0) {
            params.put("update_key", updatekey);
        }

        // Subscribes here rather than through RxUtils. The request runs on the io scheduler,
        // ApiObserver hands the result to the callback on the main thread, and the returned
        // Subscription lets the caller cancel.
        return fileService.getNodeList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(callback));
    }

    public void createDir(ResultCallback<NodeModel> callback, String fname, String ownerQid) {
        // Sends only fname and an optional owner_qid; unlike renameFile, no qid or eid is added.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("fname", fname);

        if (!TextUtils.isEmpty(ownerQid)) {
            params.put("owner_qid", ownerQid);
        }

        RxUtils.subscribeWithCallback(fileService.createDir(params), callback);
    }

    public void recycleFiles(ResultCallback<NetResponse> callback, String path, String ownerQid) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The path is sent under fname, with owner_qid again added only when it is non-empty.
        params.put("fname", path);

        if (!TextUtils.isEmpty(ownerQid)) {
            params.put("owner_qid", ownerQid);
        }

        RxUtils.subscribeWithCallback(fileService.recycleFiles(params), callback);
    }

    public Subscription getShareNodeList(ResultCallback<SyncResponse> callback, String path, String updatekey, String
            skey, boolean orderSet) {
        // Uses the same isdesc rule as getNodeList, but here update_key is sent on every call
        // rather than only with the first page, and no qid or eid is added.
        String desc = orderSet ? String.valueOf(1) : String.valueOf(0);
        return RxUtils.subscribeWithCallback(fileService.getShareNodeList(toParamMap("isdesc", desc, "path", path,
                "skey", skey, "update_key", updatekey)), callback);
    }

    public void moveFile(ResultCallback<NodeModel> callback, String srcPath, String desPath) {
        // Both paths go through toParamMap, so srcPath becomes src_name and desPath becomes
        // new_name.
        RxUtils.subscribeWithCallback(fileService.moveFile(toParamMap("src_name", srcPath, "new_name", desPath)),
                callback);
    }

    public Subscription getNodeListByCategory(ResultCallback<SyncResponse> callback, String fileCategory, String
            documentCategory, String updatekey, int start, int count, boolean
                                                      orderSet, String skey) {
        SDKUser user = GlobalManager.getInstance().getCurrentUser();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("qid", user.qid);
        params.put("eid", user.extra);

        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        params.put("isdesc", orderSet ? "1" : "0");
        params.put("skey", skey);
        params.put("file_category", fileCategory);
        params.put("thumb", "true");

        // document_category is left out only when it is null; an empty string is still sent,
        // unlike the isEmpty check used for owner_qid.
        if (documentCategory != null) {
            params.put("document_category", documentCategory);
        }

        // As in getNodeList, update_key accompanies only the first page.
        if (start == 0) {
            params.put("update_key", updatekey);
        }

        // Scheduled like getNodeList, but on Schedulers.io().
        return fileService.getNodeListByCategory(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(callback));
    }

    public void getPermission(ResultCallback<PermissionInfo> callback, String path) {
        // The path is the only field sent.
        RxUtils.subscribeWithCallback(fileService.getPermission(path), callback);
    }

    public void renameFile(ResultCallback<NetResponse> callback, String path, String newName, String ownerQid) {
        // Reads qid and eid from the current user, as getNodeList does.
        SDKUser user = GlobalManager.getInstance().getCurrentUser();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("qid", user.qid);
        params.put("eid", user.extra);
        params.put("src_name", path);
        params.put("new_name", newName);

        if (!TextUtils.isEmpty(ownerQid)) {
            params.put("owner_qid", ownerQid);
        }

        // Logs the source path and the new name under the BaseApi tag before the request is sent.
        LogHelper.debugWithTag("BaseApi", "getRenameFile|path:" + path
                + "|name:" + newName);
        RxUtils.subscribeWithCallback(fileService.renameFile(params), callback);
    }


}
