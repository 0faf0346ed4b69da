/*
 * A process-wide singleton that lazily builds and wires the account stack: a
 * SharedPreferences-backed SessionStorage, an in-memory SessionManager over it, an AccountSaver
 * writing to both, the interceptors and OkHttpClient, an AccountClient, and the LoginManager and
 * SessionLoader on top. Each getter creates its object on first use and gets its dependencies
 * through the other getters, so any piece can be requested first. init must run before
 * getInstance, and reset drops every built object so the next getter call rebuilds it. The manager
 * also relays errors to registered listeners and restores the previous session when switching
 * accounts fails.
 */
package app.account;

import android.content.Context;

import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;
import account.net.AuthInterceptor;
import account.net.CommonParamsInterceptor;
import account.net.AccountClient;
import account.net.ErrorListener;
import account.net.HttpHelper;
import account.net.ResultCallback;
import account.net.SchemeFallbackInterceptor;

import app.common.util.ObjectCloner;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户信息管理：
 * 1. 用户信息存储对象，可以更新用户信息（存在SharedPreferences中）
 * 2. LoginManager，处理登陆请求
 * 3. SessionLoader，用于加载用户信息
 * 4. HTTP请求对象
 */
public class AccountManager implements ErrorListener {

    public Context context;
    public Gson gson;
    public Config config;
    public SessionStorage prefs;

    /**
     * A HashSet, so a listener added twice is kept once and notification order is not defined;
     * reset does not clear it.
     */
    public final Set<ErrorListener> listeners;
    public AuthInterceptor responseParser;
    public SessionManager accountStore;
    public AccountClient apiClient;
    public AccountSaver saver;
    public LoginManager loginService;
    public SessionLoader userService;
    public CommonParamsInterceptor userInfoLoader;
    public OkHttpClient httpClient;

    public AccountManager(Config config) {
        this.config = config;
        context = config.getContext();
        gson = new Gson();
        listeners = new HashSet<>();
    }

    /**
     * volatile so the unlocked null checks in init and getInstance see a fully constructed
     * instance set by another thread.
     */
    public static volatile AccountManager instance;

    /**
     * Throws IllegalStateException until init has run; it never creates the instance itself.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call init first");
        }
        return instance;
    }

    /**
     * The first call wins; any later call, even with a different Config, returns without effect.
     */
    public static void init(Config config) {
        if (instance != null) return;
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager(config);
            }
        }
    }

    /**
     * AccountClient receives this manager as its ErrorListener, so the errors it reports arrive
     * here and go to every registered listener.
     */
    @Override
    public void onError(int i, String s) {
        notifyListeners(i, s);
    }
    public void addListener(ErrorListener errorListener) {
        if (errorListener == null) {
            return;
        }
        listeners.add(errorListener);
    }

    /**
     * Built once with the SchemeFallbackInterceptor, the AuthInterceptor from getResponseParser
     * and the CommonParamsInterceptor from getUserInfoLoader, then reused until reset clears it.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpHelper.createClient(context, new SchemeFallbackInterceptor(),
                    getResponseParser(), getUserInfoLoader());
        }
        return httpClient;
    }

    public final AccountClient getApiClient() {
        if (apiClient == null) {
            apiClient = new AccountClient(getHttpClient(), gson, context, this);
        }
        return apiClient;
    }

    /**
     * Synchronized so concurrent first calls share one SessionManager, the single session holder
     * the saver, interceptors and services all use.
     */
    public final synchronized SessionManager getAccountStore() {
        if (accountStore == null) {
            accountStore = new SessionManager(getPrefs());
        }
        return accountStore;
    }

    public synchronized LoginManager getLoginService() {
        if (loginService == null) {
            loginService = new LoginManager(getApiClient(), getAccountSaver(),
                    getAccountStore(), getUserService());
        }
        return loginService;
    }

    public CommonParamsInterceptor getUserInfoLoader() {
        if (userInfoLoader == null) {
            userInfoLoader = new CommonParamsInterceptor(getAccountStore(), config);
        }
        return userInfoLoader;
    }

    public synchronized  SessionLoader getUserService() {
        if (userService == null) {
            userService = new SessionLoader(getApiClient(), getAccountSaver(), getAccountStore());
        }
        return userService;
    }

    public AuthInterceptor getResponseParser() {
        if (responseParser == null) {
            responseParser = new AuthInterceptor(gson, getAccountSaver(), getAccountStore());
        }
        return responseParser;
    }

    /**
     * Private SharedPreferences file named "ecs_account.xml"; it holds the persisted half of each
     * AccountSaver write.
     */
    public SessionStorage getPrefs() {
        if (prefs == null) {
            prefs = new SessionStorage(context.getSharedPreferences("ecs_account.xml",
                    Context.MODE_PRIVATE), gson);
        }
        return prefs;
    }

    public final AccountSaver getAccountSaver() {
        if (saver == null) {
            saver = new AccountSaver(getAccountStore(), getPrefs());
        }
        return saver;
    }

    public WeltatroUser getCurrentUser() {
        return getAccountStore().getSession();
    }

    /**
     * True only when a session exists and holds all four parts: base login, token, user detail and
     * enterprise detail.
     */
    public boolean isLoggedIn() {
        WeltatroUser weltatroUser = getAccountStore().getSession();
        return weltatroUser != null && weltatroUser.isComplete();
    }

    /**
     * Weaker than isLoggedIn: needs only base login info with non-empty login name, login type and
     * qid.
     */
    public boolean isLoginValid() {
        WeltatroUser weltatroUser = getAccountStore().getSession();
        return weltatroUser != null && weltatroUser.isBaseLoginValid();
    }

    /**
     * Compares qid and eid only. Example: a current login with qid "q1" and eid "e1" matches new
     * info with the same two values even under another login name, but never new info whose eid is
     * empty.
     */
    public final boolean matchesLoginInfo(BaseLoginInfo newBaseLoginInfo) {
        WeltatroUser weltaTroUser = getCurrentUser();
        return (weltaTroUser != null && weltaTroUser.getBaseLoginInfo() != null
                && weltaTroUser.getBaseLoginInfo().matchesAccount(newBaseLoginInfo));
    }


    /**
     * Order matters: the session is cleared while the saver can still write, since a stopped saver
     * ignores saveUser; then the saver is stopped so late callbacks cannot write back, and the
     * client and services are released.
     */
    public synchronized void reset() {
        if (saver != null) {
            saver.saveUser(null);
            saver.stop();
        }

        if (apiClient != null) {
            apiClient.release();
        }
        if (loginService != null) {
            loginService.stop();
        }
        if (userService != null) {
            userService.stop();
        }

        // Nulling the fields makes the next getter call build a fresh object; listeners, config
        // and the singleton survive.
        userInfoLoader = null;
        responseParser = null;
        saver = null;
        accountStore = null;
        apiClient = null;
        loginService = null;
        userService = null;
        prefs = null;
        httpClient = null;
    }

    /**
     * Listeners must not call addListener from inside onError, since changing the HashSet while
     * iterating it throws ConcurrentModificationException.
     */
    public final void notifyListeners(int errno, String errmsg) {
        if (listeners == null) {
            return;
        }
        for (ErrorListener errorListener : listeners) {
            errorListener.onError(errno, errmsg);
        }
    }

    /**
     * Null or invalid info (login name, login type and qid are required) fails with
     * IllegalArgumentException before any request.
     */
    public void login(final BaseLoginInfo newLoginInfo, final ResultCallback<WeltatroUser> callback) {
        if (newLoginInfo == null || !newLoginInfo.isValid()) {
            throw new IllegalArgumentException("BaseLoginInfo is invalid");
        }
        // Same qid and eid as the current session: the login runs directly and no backup is taken.
        if (matchesLoginInfo(newLoginInfo)) {
            getLoginService().login(newLoginInfo, callback);
            return;
        }

        // 切换账号前备份当前用户，登录失败时恢复
        WeltatroUser backupUser = null;
        // With no current session the thrown IllegalStateException is caught here, backupUser
        // stays null, and a failed login restores nothing.
        try {
            if (getCurrentUser() == null) {
                throw new IllegalStateException("current user is invalid");
            }
            // A copy failure is caught the same way and also leaves no backup.
            backupUser = ObjectCloner.deepCopy(getCurrentUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final WeltatroUser restoreUser = backupUser;
        getLoginService().login(newLoginInfo, new ResultCallback<WeltatroUser>() {
            @Override
            public void onSuccess(WeltatroUser user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // The backup goes back through the saver, so both the in-memory session and the
                // stored one revert before the caller hears of the error.
                if (restoreUser != null) {
                    AccountManager.this.getAccountSaver().saveUser(restoreUser);
                }
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    public static class Builder {
        public Context context;
        public String appKey;
        public String appSecret;
        public String channel;
        public String source;

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Config build() {
            if (context == null) {
                throw new NullPointerException("Context is null");
            }

            return new Config(appKey, appSecret, channel, context, source);
        }
    }

    /**
     * AccountManager的配置类
     */
    public static class Config {
        public String appKey = "";
        public String appSecret = "";
        public String channel = "";
        public String source;
        public Context context;

        /**
         * Fields take the passed values, so the "" defaults above are replaced even by null
         * arguments.
         */
        public Config(String appKey, String appSecret, String channel, Context context, String source) {
            this.appKey = appKey;
            this.appSecret = appSecret;
            this.channel = channel;
            this.source = source;
            this.context = context;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public Context getContext() {
            return context;
        }

        public String getChannel() {
            return channel;
        }

        public String getSource() {
            return source;
        }
    }
}
