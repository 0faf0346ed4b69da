package app.common.network;

import org.json.JSONObject;

/**
 * Answer kept as raw JSON: filled by hand by the converter, data is the "data" object or null.
 */
public class JsonObjectResponse extends NetResponse {
    public int errno;
    public String errmsg;
    public transient JSONObject data;
}
