package account.net;

import android.content.Context;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds the account client's OkHttp client with the given interceptors, in order, and the shared
 * server-address override.
 */
public class HttpHelper {

    public static OkHttpClient createClient(Context context, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
        }
        ApiHostOverride.apply(builder);
        return builder.build();
    }
}
