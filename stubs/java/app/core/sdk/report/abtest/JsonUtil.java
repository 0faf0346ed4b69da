// Stand-in for the analytics SDK's JSON helper (the SDK is not in the tree): a Bundle's entries as a JSON object.
package app.core.sdk.report.abtest;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    /** Null for a null bundle. */
    public static JSONObject fromBundle(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return json;
    }
}
