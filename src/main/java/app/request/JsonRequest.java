package app.request;

import android.content.Context;
import android.net.Uri;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET request whose address is built from parts (scheme, host, path) and query parameters, and
 * whose answer is a JSON object.
 */
public abstract class JsonRequest extends RequestTask {
    public final Context context;
    private final Uri.Builder query = new Uri.Builder();
    private String scheme;
    private String host;
    private String path;

    public JsonRequest(Context context) {
        this.context = context;
    }

    public void setUrlParts(String scheme, String host, String path) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
    }

    public void addQueryParam(String name, String value) {
        query.appendQueryParameter(name, value);
    }

    /** Sends the request; the answer's body, or null when there is none. */
    public String executeRequest() {
        Uri url = query.build().buildUpon().scheme(scheme).authority(host).path(path).build();
        OkHttpClient client = ApiHostOverride.apply(new OkHttpClient.Builder()).build();
        try (Response response = client.newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The answer as a JSON object, or null when it is none. */
    public JSONObject parseResponse(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
