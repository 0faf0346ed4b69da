/*
 * Fetches a checksum-checked response from a fixed verification endpoint and unwraps it. The body
 * must be JSON whose "data" object has an "error" of 0 and a string "data", which is what gets
 * returned.
 */
package app.drm.request;

import org.json.JSONObject;

import app.drm.log.DrmLog;

/**
 * DRM 请求验证接口
 */

public class VerifiedRequest extends UrlRequest {

    public VerifiedRequest() {
        super("http://drm-server.example/verfity?");
    }

    @Override
    public String fetch() {
        String json = super.fetch();
        JSONObject res = null;
        try {
            DrmLog.debug("DRMRequest", "结果:" + json);
            res = new JSONObject(json).getJSONObject("data");
            // A nonzero error, a missing key or an unparseable body, including a null from the
            // checksum step, all return null.
            if (res.getInt("error") != 0) {
                return null;
            } else {
                return res.getString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
