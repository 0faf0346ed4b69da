/*
 * Describes one call to a named API and collects what it sends: request parameters and a cookie
 * string. Parameters added with addParam are merged into the map that BaseRequest.getParams fills,
 * extends with common fields and signs. The constructor always adds a trace_id that SdkFacade
 * returns for this API name. getCookie rebuilds the cookie on each call from the pair set by
 * setCredentials and the fields added with addField.
 */
package app.net.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import sdk.log.SdkFacade;

public class ApiRequest extends BaseRequest {

    public final String url;

    public Map<String, String> extraParams;

    public HashMap<String, String> extraFields;

    public String firstValue;

    public String secondValue;

    public ApiRequest(Context context, AppConfig config, String apiName) {
        super(context, config);
        url = apiName;
        addParam("trace_id", SdkFacade.getInstance().traceRequest(apiName));
    }

    @Override
    public String getCookie() {
        StringBuffer cookie = new StringBuffer();
        // The credential pair is written only when both values are non-empty; if either is
        // missing, neither appears.
        if (!TextUtils.isEmpty(firstValue) && !TextUtils.isEmpty(secondValue)) {
            appendParam(cookie, "" + "", firstValue);
            appendParam(cookie, "" + "", secondValue);
        }
        // HashMap order is unspecified, so {a=1,b=2} can give "a=1;b=2" or "b=2;a=1".
        if (extraFields != null) {
            for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                appendParam(cookie, entry.getKey(), entry.getValue());
            }
        }

        return cookie.toString();
    }

    /**
     * Adds ";" only when the buffer already has text, so the first pair has no leading separator;
     * keys and values go in unescaped, and a null value appears as "null".
     */
    public final void appendParam(StringBuffer buffer, String key, String value) {
        if (buffer.length() > 0) {
            buffer.append(";");
        }
        buffer.append(key);
        buffer.append("=");
        buffer.append(value);
    }

    public ApiRequest setCredentials(String first, String second) {
        firstValue = first;
        secondValue = second;

        return this;
    }

    public ApiRequest addField(String name, String value) {
        // Empty or null names are ignored; a repeated name replaces the earlier value.
        if (TextUtils.isEmpty(name)) {
            return this;
        }

        if (extraFields == null) {
            extraFields = new HashMap<String, String>();
        }

        extraFields.put(name, value);
        return this;
    }

    /**
     * Unlike addField, this accepts any name; a repeated name overwrites the earlier value.
     */
    public ApiRequest addParam(String name, String value) {
        if (extraParams == null) {
            extraParams = new HashMap<String, String>();
        }

        extraParams.put(name, value);
        return this;
    }

    @Override
    public String getApiName() {
        return url;
    }

    @Override
    public void fillParams(Map<String, String> params) {
        if (extraParams != null) {
            params.putAll(extraParams);
        }
    }
}
