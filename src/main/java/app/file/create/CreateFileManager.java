package app.file.create;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.net.api.service.http.annotation.ApiPath2;
import app.net.api.service.http.annotation.FieldParam;
import app.net.api.service.http.annotation.Headers;

import rx.Observable;

public final class CreateFileManager extends DefaultApiClient {
    public static final CreateFileManager INSTANCE = new CreateFileManager();
    public static final CreateFileApiService createFileApi;

    static {
        // INSTANCE is assigned before this block because static initializers run in source order.
        // initRetrofit has to run before createProxy.
        INSTANCE.initRetrofit("https://api.files.example/", new RequestInterceptor());
        createFileApi = (CreateFileApiService) INSTANCE.createProxy(CreateFileApiService.class);
    }

    private CreateFileManager() {

    }

    /**
     * path is sent as the fname field. The result or the error reaches listener through RxUtils.
     */
    public final void createFile(String qid, String eid, String path, ResultCallback<NodeModel> listener) {
        Observable<NodeModel> observable = createFileApi.createFile(qid, eid, path);
        RxUtils.subscribeWithCallback(observable, listener);
    }

    public interface CreateFileApiService {

        @Headers
        @ApiPath2("intf.php?method=Wps.newFile")
        Observable<NodeModel> createFile(
                @FieldParam("qid") String qid,
                @FieldParam("eid") String eid,
                @FieldParam("fname") String name
        );
    }
}
