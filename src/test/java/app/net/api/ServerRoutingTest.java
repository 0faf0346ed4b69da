package app.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.backup.AppSettings;
import app.cloud.disk.sdk.net.request.ApiRequester;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.JsonObjectResponse;
import app.common.network.NetResponse;
import app.manager.ErrorHandler;
import app.manager.GlobalManager;
import app.net.api.error.TaskMonitor;
import app.net.api.error.detail.ApiErrorException;
import app.net.convert.GsonResponseBodyConverter;

import cloudserver.CloudServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;
import com.qihoo.cloudisk.utils.log.CrashHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.POST;
import rx.Observable;

/**
 * A call to an API host named in the code reaches the stand-in server through the one setting, with
 * the signed-in user's cookie; an unknown session comes back as errno 2006 in onFailure, or, when
 * the app is signed in, is renewed by GlobalManager's ErrorHandler and the request sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRoutingTest {

    interface SysConfig {
        @POST("intf.php?method=User.getSysConfig")
        Observable<JsonObjectResponse> fetch();

        @POST("intf.php?method=User.getSysConfig")
        Observable<NetResponse> fetchChecked();
    }

    static final class Recorder implements ResultCallback<JsonObjectResponse> {
        JsonObjectResponse success;
        Integer code;

        @Override
        public void onSuccess(JsonObjectResponse result) {
            success = result;
        }

        @Override
        public boolean onFailure(int code, String message) {
            this.code = code;
            return true;
        }
    }

    CloudServer server;
    SysConfig api;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        OkHttpClient client = ApiHostOverride.apply(new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())).build();
        final Gson gson = new Gson();
        // the envelope parser of app.net.convert.GsonConverterFactory (that factory is built with the
        // GlobalManager cycle)
        Converter.Factory envelope = new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return new GsonResponseBodyConverter<>(type, gson, gson.getAdapter(TypeToken.get(type)));
            }
        };
        api = new Retrofit.Builder().client(client).baseUrl("https://api.cloud.example/")
                .addConverterFactory(envelope).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(SysConfig.class);
    }

    @After
    public void tearDown() {
        ApiRequester.setUser(null);
        GlobalManager.instance = null;
        server.close();
    }

    private Recorder call() throws InterruptedException {
        Recorder recorder = new Recorder();
        RxUtils.subscribeWithCallback(api.fetch(), recorder);
        for (int i = 0; i < 500 && recorder.success == null && recorder.code == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    private static SDKUser user(String qid, String eid, String token) {
        SDKUser user = new SDKUser();
        user.qid = qid;
        user.eid = eid;
        user.token = token;
        return user;
    }

    @Test
    public void signedInCallReachesStandInAndUnknownSessionFailsWith2006() throws Exception {
        CloudServer.Account account = server.addUser("10001", "20001", "alice");
        ApiRequester.setUser(user(account.qid, account.eid, account.token));
        Recorder ok = call();
        assertNotNull("no answer", ok.success);
        assertEquals(0, ok.success.errno);
        assertNotNull(ok.success.data);

        ApiRequester.setUser(user(account.qid, account.eid, "expired-token"));
        Recorder expired = call();
        assertTrue(expired.success == null);
        assertEquals(Integer.valueOf(2006), expired.code);
    }

    @Test
    public void expiredSessionIsRenewedByTheErrorHandlerAndTheRequestRepeated() throws Exception {
        final CloudServer.Account account = server.addUser("10002", "20002", "bob");
        // logging is set up at app start (the ErrorHandler logs the relogin)
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        new CrashHandler().init(RuntimeEnvironment.getApplication(), "less", "test", false);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        final GlobalManager manager = GlobalManager.getInstance();
        manager.session.settings = new AppSettings(RuntimeEnvironment.getApplication(), "user_test");
        manager.errorHandler = new ErrorHandler(manager.session, new ErrorHandler.ErrorCallback() {
            @Override
            public void onError(ApiErrorException e) {
            }
        });
        // the app's token refresh: sign in again and hand the new session to GlobalManager
        manager.setTaskMonitor(new TaskMonitor() {
            @Override
            public void flush() {
                manager.setUser(user(account.qid, account.eid, account.token));
            }
        });
        manager.setUser(user(account.qid, account.eid, "expired-token"));

        final NetResponse[] answer = new NetResponse[1];
        final Integer[] failure = new Integer[1];
        RxUtils.subscribeWithCallback(api.fetchChecked(), new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse result) {
                answer[0] = result;
            }

            @Override
            public boolean onFailure(int code, String message) {
                failure[0] = code;
                return true;
            }
        });
        for (int i = 0; i < 500 && answer[0] == null && failure[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, failure[0]);
        assertNotNull(answer[0]);
        assertEquals(0, answer[0].errorCode);
    }
}
