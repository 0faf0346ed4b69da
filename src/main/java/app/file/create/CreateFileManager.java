/*
 * Sends a form-encoded POST that asks the server to create a new file, then hands the resulting
 * node to a callback. A static initializer sets the singleton's Retrofit base URL and request
 * interceptor. Only after that does it build the CreateFileApiService proxy, which every
 * createFile call goes through.
 */
package app.file.create;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import rx.Observable;

public final class CreateFileManager extends DefaultApiClient {
    public static final CreateFileManager INSTANCE = new CreateFileManager();
    public static final CreateFileApiService createFileApi;

    static {
        INSTANCE.initRetrofit("https://api.files.example/", new RequestInterceptor());
        createFileApi = INSTANCE.createProxy(CreateFileApiService.class);
    }

    private CreateFileManager() {

    }

    public final void createFile(String qid, String eid, String path, ResultCallback<NodeModel> listener) {
        Observable<NodeModel> observable = createFileApi.createFile(qid, eid, path);
        // The observable and the listener go to RxUtils.subscribeWithCallback, which decides how
        // results and errors reach the listener.
        RxUtils.subscribeWithCallback(observable, listener);
    }

    public interface CreateFileApiService {

        /**
         * The path argument of createFile is sent here as the fname form field.
         */
        @FormUrlEncoded
        @POST("intf.php?method=Wps.newFile")
        Observable<NodeModel> createFile(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("fname") String name
        );
    }
}
