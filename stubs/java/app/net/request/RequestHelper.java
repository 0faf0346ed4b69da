// Stand-in for the account SDK's request helper (SDK core missing from the tree; its real signing and answer decoding use keys the tree hides): common parameters are added in plain form (method, client id, version), nothing is signed, answers are read as plain JSON, and requests go to the account server address, pointed at this machine by ApiHostOverride's setting when it is set.
package app.net.request;

import android.content.Context;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import java.net.URI;
import java.util.Map;

import okhttp3.HttpUrl;

public class RequestHelper {

    public static final String ACCOUNT_SERVER = "https://accounts.example/intf.php";

    public final AppConfig config;

    public RequestHelper(AppConfig config) {
        this.config = config;
    }

    public void addCommonParams(Context context, String apiName, Map<String, String> params) {
        params.put("method", apiName);
        if (config != null) {
            params.put("from", config.getClientId());
            params.put("v", config.clientSecret);
        }
    }

    public Map<String, String> signParams(Map<String, String> params) {
        return params;
    }

    public String decode(Context context, String input) {
        return input;
    }

    public URI getUri() throws Exception {
        HttpUrl url = ApiHostOverride.rewrite(HttpUrl.parse(ACCOUNT_SERVER));
        return url.uri();
    }
}
