package app.net.api;

import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.net.convert.GsonConverterFactory;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Base of the app.net.api clients: one Retrofit per client, built by {@link #initRetrofit} from a
 * base URL and the client's request interceptor; service interfaces return rx Observables whose
 * answers are parsed by {@link GsonConverterFactory} (errno/errmsg/data envelope).
 */
public class DefaultApiClient {
    public Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

    public Retrofit retrofit;

    public DefaultApiClient() {
    }

    public DefaultApiClient(String baseUrl) {
        initRetrofit(baseUrl, new RequestInterceptor());
    }

    public void initRetrofit(String baseUrl, Interceptor interceptor) {
        OkHttpClient client = ApiHostOverride.apply(buildHttpClient(interceptor).newBuilder()).build();
        retrofit = retrofitBuilder
                .client(client)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public OkHttpClient buildHttpClient(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return ApiHostOverride.apply(builder).build();
    }

    public <T> T createProxy(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T createService(Class<T> service) {
        return createProxy(service);
    }

    /** A multipart file part named after the file (used by the feedback log and contacts uploads). */
    public okhttp3.MultipartBody.Part filePart(String name, java.io.File file) {
        return namedFilePart(name, file.getName(), file);
    }

    public okhttp3.MultipartBody.Part namedFilePart(String name, String fileName, java.io.File file) {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file);
        return okhttp3.MultipartBody.Part.createFormData(name, fileName, body);
    }
}
