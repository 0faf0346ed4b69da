/*
 * Carries a safe_key cookie from one request to the next. Before each request, the interceptor
 * appends the key held by GlobalManager to the Cookie header. After the response, it reads
 * Set-Cookie for a new safe_key and stores it back, so later requests send the newest key.
 * SafeBoxManager installs it on its OkHttp client.
 */
package cloud.cyvizo.api;

import app.manager.GlobalManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class CookieInterceptor implements Interceptor {

    /**
     * Returns the safe_key value from the response's Set-Cookie header, or null if there is none.
     */
    public final String extractSafeKey(Response response) {
        try {
            String cookie = response.header("Set-Cookie");
            if (cookie == null)
                return null;
            // Splits on semicolons only, and a segment must start exactly with safe_key=. So
            // "safe_key=abc; Path=/" yields abc, but a segment with a leading space is not
            // matched.
            String[] cookieItem2 = cookie.split(";");
            String key = "safe_key=";
            for (String cookieItem : cookieItem2) {
                if (cookieItem.startsWith(key))
                    return cookieItem.substring(key.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Sends the stored safe key as a cookie and stores any new one the server returns.
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request original = chain.request();
        try {
            String safeKey = GlobalManager.getInstance().getUserValue();
            if (safeKey != null) {
                String safeKeyTag = "safe_key=";
                String values = original.header("Cookie");
                // With an existing header "a=1" and key k, this gives "a=1;safe_key=k"; with no
                // Cookie header it is just "safe_key=k".
                values = values == null ? safeKeyTag+safeKey : values+";"+safeKeyTag+safeKey;
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Cookie", values);
                original = requestBuilder.build();

            }

            Response response = chain.proceed(original);
            if (response != null) {
                String newSafeKey = extractSafeKey(response);
                if (newSafeKey != null) {
                    GlobalManager.getInstance().setUserValue(newSafeKey);
                }
            }
            return response;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chain.proceed(original);
    }
}
