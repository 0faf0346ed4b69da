package app.cloud.client.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the text at a URL off the main thread. The callback runs on the main thread:
 * onSuccess with the body of a successful answer, then onFinish in every case.
 */
public class NetworkFetcher {

    public interface Callback {
        void onSuccess(String text);

        void onFinish();
    }

    public static OkHttpClient client;

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = ApiHostOverride.apply(new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)).build();
        }
        return client;
    }

    public static void fetch(String url, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try {
                    body = response.isSuccessful() && response.body() != null
                            ? response.body().string() : null;
                } catch (IOException e) {
                    body = null;
                } finally {
                    response.close();
                }
                final String text = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            callback.onSuccess(text);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
