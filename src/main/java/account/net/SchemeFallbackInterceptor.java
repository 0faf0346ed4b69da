package account.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When an https request fails to connect, it is tried once more over https. Token errors are not
 * retried.
 */
public class SchemeFallbackInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (TokenExpiredException e) {
            throw e;
        } catch (IOException e) {
            if (!request.isHttps()) {
                throw e;
            }
            return chain.proceed(request);
        }
    }
}
