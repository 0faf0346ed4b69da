/*
 * Wraps a form-encoded POST endpoint that returns a viewer URL for a stored file. The static block
 * configures the singleton client with the base URL and a RequestInterceptor, then builds the
 * Retrofit service proxy once. fetchViewerUrl passes its five arguments to that proxy as form
 * fields.
 */
package app.file.dialog;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

import app.net.api.DefaultApiClient;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import com.qihoo.cloudisk.function.preview.PreviewUrlResult;

import rx.Observable;

public final class WpsPreviewApi extends DefaultApiClient {
    public static final WpsPreviewApi INSTANCE = new WpsPreviewApi();

    public static final WpsPreviewApiService service;

    private WpsPreviewApi() {
    }

    static {
        // INSTANCE is declared above this block, so static initialisation order has already
        // constructed it here; moving the block above the field would leave INSTANCE null.
        INSTANCE.initRetrofit("https://api.service.example/", new RequestInterceptor());
        Object proxy = INSTANCE.createProxy(WpsPreviewApiService.class);
        service = (WpsPreviewApiService) proxy;
    }

    /**
     * The arguments map in order to the form fields qid, eid, path, owner_qid and is_safe.
     */
    public final Observable<PreviewUrlResult> fetchViewerUrl(String qid, String eid, String path, String ownerQid, String isSafe) {
        // RxUtils.transformerFor runs the call off the main thread and turns a non-zero errno into an error.
        Observable<PreviewUrlResult> observable = service.getConfig(qid, eid, path, ownerQid, isSafe).compose(RxUtils.transformerFor(PreviewUrlResult.class));
        return observable;
    }

    public interface WpsPreviewApiService {
        @FormUrlEncoded
        @POST("intf.php?method=Wps.getViewerUrl")
        Observable<PreviewUrlResult> getConfig(@Field("qid") String qid, @Field("eid") String eid, @Field("path") String path, @Field("owner_qid") String ownerQid, @Field("is_safe") String isSafe);
    }
}
