// Stand-in for the cloud-disk account client (sign-in service; its class is missing from the tree): it exchanges the stored login (Q, T, qid) for a session token and loads the user and enterprise details from the account server (reached through ApiHostOverride, which points it at the test server; routes /_standin/login, /_standin/userinfo, /_standin/enterprise).
package account.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.qihoo.cloudisk.accountlib.util.ErrorCodes;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.TokenInfo;
import weltatro.account.model.UserDetail;

public class AccountClient {

    public static final String DEFAULT_SERVER = "https://api.cloud.example/";
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_NO_LOGIN = -2;

    public final OkHttpClient httpClient;
    public final Gson gson;
    public final Context context;
    public final ErrorListener errorListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile BaseLoginInfo loginInfo;
    public volatile boolean released;

    public AccountClient(OkHttpClient httpClient, Gson gson, Context context, ErrorListener errorListener) {
        this.httpClient = httpClient;
        this.gson = gson;
        this.context = context;
        this.errorListener = errorListener;
    }

    public BaseLoginInfo getSession() {
        return loginInfo;
    }

    public void setBaseLoginInfo(BaseLoginInfo info) {
        this.loginInfo = info;
    }

    public void release() {
        released = true;
        executor.shutdownNow();
    }

    public static String serverUrl() {
        return DEFAULT_SERVER;
    }

    public final JsonElement post(String route, FormBody body) throws ResponseException, ServerException, IOException {
        Request request = new Request.Builder().url(serverUrl() + route).post(body).build();
        try (Response response = httpClient.newCall(request).execute()) {
            return readAnswer(response);
        } catch (TokenExpiredException e) {
            // The session is no longer valid: the account manager's listeners end it.
            if (errorListener != null) {
                errorListener.onError(e.getError().code, e.getError().message);
            }
            throw e;
        }
    }

    public final JsonElement readAnswer(Response response) throws ResponseException, ServerException, IOException {
        if (!response.isSuccessful() || response.body() == null) {
            throw new ServerException(response.code(), response.message());
        }
        JsonObject json;
        try {
            json = new JsonParser().parse(response.body().string()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ServerException(response.code(), "bad answer");
        }
        int errno = json.has("errno") ? json.get("errno").getAsInt() : 0;
        if (errno != 0) {
            String errmsg = json.has("errmsg") ? json.get("errmsg").getAsString() : "";
            if (errorListener != null && ErrorCodes.isAccountBlockedCode(errno)) {
                errorListener.onError(errno, errmsg);
            }
            throw new ResponseException(errno, errmsg);
        }
        return json.get("data");
    }

    public final FormBody loginForm() throws ResponseException {
        BaseLoginInfo info = loginInfo;
        if (info == null || !info.isValid()) {
            throw new ResponseException(ERROR_NO_LOGIN, "no login info");
        }
        FormBody.Builder form = new FormBody.Builder()
                .add("qid", info.getQid())
                .add("q", info.getLoginName())
                .add("t", info.getLoginType());
        if (!TextUtils.isEmpty(info.getEid())) {
            form.add("eid", info.getEid());
        }
        if (!TextUtils.isEmpty(info.getUcName())) {
            form.add("name", info.getUcName());
        }
        return form.build();
    }

    /** Exchanges the login info for a session token, on the calling thread. */
    public TokenInfo loginSync() throws ResponseException, ServerException, IOException {
        return gson.fromJson(post("_standin/login", loginForm()), TokenInfo.class);
    }

    public interface Call<T> {
        T run() throws Exception;
    }

    public final <T> void enqueue(final Call<T> call, final ResultCallback<T> callback) {
        if (released) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                int code = 0;
                String message = null;
                try {
                    result = call.run();
                } catch (ResponseException e) {
                    code = e.code;
                    message = e.getMessage();
                } catch (TokenExpiredException e) {
                    code = e.getError().code;
                    message = e.getError().message;
                } catch (Exception e) {
                    code = ERROR_NETWORK;
                    message = e.getMessage();
                }
                final T data = result;
                final int errCode = code;
                final String errMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (errCode == 0) {
                            callback.onSuccess(data);
                        } else {
                            callback.onError(errCode, errMessage);
                        }
                    }
                });
            }
        });
    }

    public void login(ResultCallback<TokenInfo> callback) {
        enqueue(new Call<TokenInfo>() {
            @Override
            public TokenInfo run() throws Exception {
                return loginSync();
            }
        }, callback);
    }

    public void fetchUserDetail(ResultCallback<UserDetail> callback) {
        enqueue(new Call<UserDetail>() {
            @Override
            public UserDetail run() throws Exception {
                return gson.fromJson(post("_standin/userinfo", new FormBody.Builder().build()), UserDetail.class);
            }
        }, callback);
    }

    public void fetchEnterpriseDetail(ResultCallback<EnterpriseInfo> callback) {
        enqueue(new Call<EnterpriseInfo>() {
            @Override
            public EnterpriseInfo run() throws Exception {
                return gson.fromJson(post("_standin/enterprise", new FormBody.Builder().build()), EnterpriseInfo.class);
            }
        }, callback);
    }
}
