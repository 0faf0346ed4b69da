package app.common.network;

import org.json.JSONObject;

/**
 * Answer kept as raw JSON: filled by hand by the converter, data is the "data" object or null.
 * Its fields are transient so that Gson (which still builds an adapter for the type) does not see
 * two fields named "errno"/"errmsg".
 */
public class JsonObjectResponse extends NetResponse {
    public transient int errno;
    public transient String errmsg;
    public transient JSONObject data;
}
