package app.net.api;

import app.cloud.disk.sdk.net.request.ApiRequester;
import app.cloud.disk.sdk.net.request.RequestInterceptor;

/**
 * Request interceptor of the app.net.api clients (Trends, safe box): adds the signed-in user's
 * session parameters that {@link ApiRequester} supplies, like the one ShareApi builds by hand.
 */
public class ApiRequestInterceptor extends RequestInterceptor {
    public ApiRequestInterceptor() {
        super(new ApiRequester());
    }
}
