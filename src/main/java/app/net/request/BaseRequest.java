/*
 * Base for requests handed to the HTTP layer through RequestInfo, with a RequestHelper built from
 * the config doing the shared work. getParams builds a fresh map on every call in a fixed order.
 * The subclass fills its own entries, the helper adds common parameters for getApiName, and the
 * signed result is returned.
 */
package app.net.request;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import net.jalvovia.RequestInfo;

public abstract class BaseRequest implements RequestInfo {

    public final Context context;

    public final RequestHelper helper;

    public BaseRequest(Context context, AppConfig config) {
        this.context = context;
        this.helper = new RequestHelper(config);
    }

    public abstract void fillParams(Map<String, String> params);

    @Override
    public Map<String, String> getParams() {
        final HashMap<String, String> unsigned = new HashMap<String, String>();
        fillParams(unsigned);
        helper.addCommonParams(context, getApiName(), unsigned);
        return helper.signParams(unsigned);
    }

    @Override
    public String decode(String input) {
        return helper.decode(context, input);
    }

    @Override
    public URI getUri() {
        try {
            return helper.getUri();
        } catch (Exception e) {
            return null;
        }
    }

}
