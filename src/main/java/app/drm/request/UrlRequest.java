/*
 * Builds a GET URL from a base and query parameters, downloads the response text, and accepts it
 * only when its first 32 characters equal Md5Util.md5 of the rest. Callers add parameters and then
 * call fetch, which goes through buildUrl and ends in parseResult. Any caught network, status or
 * checksum failure yields null rather than an exception.
 */
package app.drm.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.drm.log.DrmLog;
import com.qihoo.cloudisk.accountlib.util.Md5Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * DRM
 */
public class UrlRequest {
    /**
     * Holds the URL being assembled: addParam appends to it and buildUrl reads it, so parameters
     * must be added before fetch.
     */
    public Uri.Builder builder;

    public UrlRequest(String url) {
        if (url != null) {
            builder = Uri.parse(url).buildUpon();
        } else {
            builder = new Uri.Builder();
        }
    }

    public void addParam(String name, String value) {
        // Empty names or values are skipped, and a name already present keeps its first value:
        // addParam("id","1") then addParam("id","2") leaves id=1.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value) ||
                builder.build().getQueryParameter(name) != null) {
            return;
        }
        builder.appendQueryParameter(name, value);
    }

    public String buildUrl() {
        return builder.build().toString();
    }

    public String fetch() {
        StringBuilder sb = new StringBuilder();
        try {
            Log.i("DrmTrace", "【DRM】this.getUrl():" + buildUrl());
            URL url = new URL(buildUrl());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int responseCode = -1;
            if (con != null) {
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.setConnectTimeout(60000);
                con.setReadTimeout(60000);
            }
            con.connect();
            responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http request failed ,response Code :" + responseCode);
            } else {
                InputStream is = con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is checked and returned as
                    // one joined line.
                    sb.append(line);
                }
                br.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a failed request the buffer stays empty, and parseResult returns null for anything
        // shorter than 32 characters.
        return parseResult(sb.toString());
    }

    public String parseResult(String json) {
        //默认结果前32位为结果的MD5，后面是结果正文
        Log.i("DrmTrace", "===result key:" + json);
        try {
            if (json != null && json.length() >= 32) {
                String md5 = json.substring(0, 32);
                String result = json.substring(32);
                DrmLog.debug("DRMRequest", "MD5:" + md5);
                DrmLog.debug("DRMRequest", "result MD5:" + Md5Util.md5(result));
                if (md5.equals(Md5Util.md5(result))) {
                    DrmLog.debug("DRMRequest", "结果验证通过！");
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }
}
