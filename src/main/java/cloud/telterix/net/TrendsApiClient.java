/*
 * Lazily created shared Retrofit client for the trends API. The constructor configures Retrofit
 * with a Gson converter that uses RecentItemListDeserializer for ItemList, the RxJava call adapter
 * and an ApiRequestInterceptor, then builds the TrendsService proxy. Each request method
 * subscribes to one service call through RxUtils.subscribeWithCallback and reports to a
 * ResultCallback. The preview and download reporting calls use a callback that discards both
 * outcomes.
 */
package cloud.telterix.net;

import com.google.gson.GsonBuilder;
import com.qihoo.cloudisk.function.recent.net.RecentItemListDeserializer;

import app.cloud.client.feature.account.AccountManager;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.net.api.ApiRequestInterceptor;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.pdf.ui.model.ItemList;
import app.net.convert.GsonConverterFactory;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import okhttp3.Interceptor;

public class TrendsApiClient extends DefaultApiClient {

    public static TrendsApiClient instance;

    public TrendsService service;

    public TrendsApiClient() {
        super();
        // initRetrofit runs first so the retrofit field is built before the service proxy is
        // created.
        initRetrofit("https://api.trends.example/", new ApiRequestInterceptor());
        service = createProxy(TrendsService.class);
    }

    public static TrendsApiClient getInstance() {
        // Created on first use; later calls return the same instance.
        if (instance == null) {
            instance = new TrendsApiClient();
        }
        return instance;
    }

    @Override
    public void initRetrofit(String url, Interceptor client) {
        // 注册列表反序列化器后构建请求客户端
        GsonBuilder builder = new GsonBuilder();
        // ItemList responses go through the custom deserializer instead of Gson's default
        // reflection.
        builder.registerTypeAdapter(ItemList.class, new RecentItemListDeserializer());
        retrofitBuilder.client(buildHttpClient(client));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(builder.create()));
        retrofitBuilder.baseUrl(url);
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofit = retrofitBuilder.build();
    }

    /**
     * 发送预览脉动信息
     */
    public static void addPreviewIfValid(NodeModel model, int type) {
        // A null model or type 4 sends nothing; any other type reports a preview for the current
        // account.
        if (model != null && type != 4) {
            TrendsApiClient.getInstance().addPreviewTrends(
                    AccountManager.getInstance().getEmail(),
                    AccountManager.getInstance().getUserId(),
                    model);
        }
    }

    /**
     * Download trend of a file opened after its download; fire-and-forget like addPreviewTrends.
     */
    public void addDownloadTrends(String qid, String eid, NodeModel model) {
        // model must be non-null: nid, ownerQid and filePath are read from it, and filePath is
        // sent as the name field.
        RxUtils.subscribeWithCallback(service.addDownloadTrends(qid, eid, model.nid, model.ownerQid, model.filePath), emptyCallback());
    }

    /**
     * 预览脉动
     */
    public void addPreviewTrends(String qid, String eid, NodeModel model) {
        RxUtils.subscribeWithCallback(service.addPreviewTrends(qid, eid, model.nid, model.ownerQid, model.filePath), emptyCallback());
    }

    /**
     * onFailure returns true and success is ignored, so reporting errors are dropped without
     * notice.
     */
    public final <T> ResultCallback<T> emptyCallback() {
        return new ResultCallback<T>() {

            @Override
            public boolean onFailure(int errorCode, String errorMsg) {
                return true;
            }

            @Override
            public void onSuccess(T object) {

            }
        };
    }

    /**
     * 加载脉动列表
     */
    public void loadTrendsList(ResultCallback<ItemList> callback, String qid, String eid, int start) {
        RxUtils.subscribeWithCallback(service.loadTrendsList(qid, eid, start), callback);
    }

    /**
     * 加载分组脉动列表
     */
    public void loadGroupList(ResultCallback<ItemList> callback, String qid, String eid, String gid, int start) {
        // start is the paging offset passed through from the data source's offset argument.
        RxUtils.subscribeWithCallback(service.loadGroupList(qid, eid, gid, start), callback);
    }

    /**
     * 隐藏脉动信息
     * @param callback  callback
     * @param qid qid
     * @param eid eid
     * @param nids nids, 以"|"分隔
     */
    public void hideTrends(ResultCallback<NetResponse> callback, String qid, String eid, String nids) {
        RxUtils.subscribeWithCallback(service.hideTrends(qid, eid, nids), callback);
    }
}
