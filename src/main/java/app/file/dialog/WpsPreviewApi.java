package app.file.dialog;

import app.net.api.ApiCaller;
import app.net.api.DefaultApiClient;
import app.net.call.ApiPath2;
import app.net.call.FieldParam;
import app.net.call.Headers;
import app.cloud.disk.sdk.net.request.RequestInterceptor;

import rx.Observable;

public final class WpsPreviewApi extends DefaultApiClient {
    public static final WpsPreviewApi INSTANCE = new WpsPreviewApi();

    public static final WpsPreviewApiService service;

    private WpsPreviewApi() {
    }

    static {
        // INSTANCE is created before this block runs because its field comes first. initRetrofit
        // must run before getProxy so the proxy is built on the configured client.
        INSTANCE.initRetrofit("https://api.service.example/", new RequestInterceptor());
        Object proxy = INSTANCE.getProxy(WpsPreviewApiService.class);
        service = (WpsPreviewApiService) proxy;
    }

    public final Observable<PreviewUrlResult> fetchViewerUrl(String qid, String eid, String path, String ownerQid, String isSafe) {
        // ApiCaller.call converts the raw response into a PreviewUrlResult stream.
        Observable<PreviewUrlResult> observable = service.getConfig(qid, eid, path, ownerQid, isSafe).compose(ApiCaller.call(PreviewUrlResult.class));
        return observable;
    }

    public interface WpsPreviewApiService {
        /**
         * All five values are sent as form fields. is_safe goes as a string, not a boolean.
         */
        @Headers
        @ApiPath2("intf.php?method=Wps.getViewerUrl")
        Observable<PreviewUrlResult> getConfig(@FieldParam("qid") String qid, @FieldParam("eid") String eid, @FieldParam("path") String path, @FieldParam("owner_qid") String ownerQid, @FieldParam("is_safe") String isSafe);
    }
}
