/*
 * Fetches pages of uploaded-file node info from a form-encoded POST endpoint. fetchNodes wraps the
 * callback-based requestNodes in an Observable that emits one page and then completes, or fails
 * with a BasicServerException holding the server's code and message. The Retrofit proxy is built
 * once in the constructor and shared through a lazily created static instance.
 */
package cloud.galrotro.sync;

import app.net.api.BasicServerException;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;

import cloud.galrotro.sync.model.CloudAccount;
import cloud.galrotro.sync.model.UploadedPage;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class NodeSourceImpl extends DefaultApiClient implements NodeSource {

    public NodeInfoService service;

    public static NodeSourceImpl instance;

    public NodeSourceImpl() {
        initRetrofit("https://service.storage.example/", new RequestInterceptor());
        this.service = createProxy(NodeInfoService.class);
    }

    /**
     * Creates the shared instance on the first call, and later calls return that same object.
     */
    public static NodeSourceImpl getInstance() {
        if (instance == null) {
            instance = new NodeSourceImpl();
        }
        return instance;
    }

    @Override
    public Observable<UploadedPage> fetchNodes(final CloudAccount account, final int fileCategory,
                                               final int offset, final int count) {
        // Nothing is requested until a subscriber arrives, and each subscription issues its own
        // request. BackpressureMode.NONE is enough here because at most one page is emitted.
        return Observable.create(new Action1<Emitter<UploadedPage>>() {
            @Override
            public void call(final Emitter<UploadedPage> emitter) {
                requestNodes(account, fileCategory, offset, count, new ResultCallback<UploadedPage>() {

                    @Override
                    public boolean onFailure(int i, String s) {
                        emitter.onError(new BasicServerException(i, s));
                        return true;
                    }

                    @Override
                    public void onSuccess(UploadedPage nodeInfos) {
                        emitter.onNext(nodeInfos);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    public void requestNodes(CloudAccount account, int fileCategory, int offset, int limit, ResultCallback<UploadedPage> callback) {
        // The page index becomes a row offset: offset 2 with limit 1000 asks the server to start
        // at row 2000.
        long start = offset * limit;
        // The request goes through the shared instance's proxy, not through this object's own
        // service field.
        RxUtils.subscribeWithCallback(getInstance().service.fetchNodeInfo(
                account.getQid(), account.getEid(), fileCategory, start, limit), callback);
    }

    public interface NodeInfoService {

        @FormUrlEncoded
        @POST("intf.php?method=MFile.getNodesBaseInfo")
        Observable<UploadedPage> fetchNodeInfo(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("file_category") int fileCategory,
                @Field("start") long start,
                @Field("count") long count);

    }
}
