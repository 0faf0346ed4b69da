package account.net;

import com.google.gson.Gson;

import java.io.IOException;

import app.account.AccountSaver;
import app.account.SessionManager;
import com.qihoo.cloudisk.accountlib.util.ErrorCodes;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import weltatro.account.model.BaseResponse;

/**
 * Reads each account answer: an errno that marks the session token as invalid
 * (ErrorCodes.isTokenInvalidCode) ends the call with a TokenExpiredException. Other answers pass
 * through unchanged.
 */
public class AuthInterceptor implements Interceptor {

    public final Gson gson;
    public final AccountSaver saver;
    public final SessionManager sessionManager;

    public AuthInterceptor(Gson gson, AccountSaver saver, SessionManager sessionManager) {
        this.gson = gson;
        this.saver = saver;
        this.sessionManager = sessionManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            return response;
        }
        ResponseBody peek = response.peekBody(1024 * 1024);
        BaseResponse base = null;
        try {
            base = gson.fromJson(peek.string(), BaseResponse.class);
        } catch (Exception e) {
            // not a JSON answer: left to the caller
        }
        if (base != null && ErrorCodes.isTokenInvalidCode(base.errorCode)) {
            response.close();
            throw new TokenExpiredException(base.errorCode, base.errorMessage);
        }
        return response;
    }
}
