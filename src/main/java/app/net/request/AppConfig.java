/*
 * Holds the process-wide client configuration that requests are built from, kept in the static
 * instance field. init is synchronized and installs a new config only while the current one is
 * missing or invalid. It then initializes the account SDK and SdkFacade with the application. Once
 * a valid config is in place, later init calls do nothing. reportError routes exceptions to the
 * current instance's errorCallback, if one is set.
 */
package app.net.request;

import android.app.Application;
import android.text.TextUtils;

import app.net.callback.ExceptionCallback;

import sdk.util.AccountSdkInitializer;

import sdk.log.SdkFacade;

public class AppConfig {

    public static String userAgent = "";

    public static String defaultKey = "";

    public static AppConfig instance = new AppConfig("", "", "");

    public static final AppConfig getInstance() {
        return instance;
    }

    public static ExceptionCallback getErrorCallback() {
        if (instance != null) {
            return instance.errorCallback;
        }

        return null;
    }

    public static final synchronized void init(Application application, String appname, String appver) {
        if ((instance == null) || instance.isInvalid()) {
            instance = new AppConfig(appname, appver);

            AccountSdkInitializer.init(application);

            SdkFacade.init(
                    application,
                    "",
                    "",
                    appname);
        }
    }

    /**
     * Besides building the config, this constructor replaces the static instance, so every call
     * through it changes the global config.
     */
    @Deprecated
    public AppConfig(String store, String appname, String appver) {
        this(appname, appver);
        this.instance = this;
    }


    public final String clientId;

    public final String clientSecret;

    public ExceptionCallback errorCallback;

    public String channel = "";

    public ParamsProvider callback = null;

    public AppConfig(String applicationName, String applicationVersion) {
        if (applicationName.startsWith("")) {
            this.clientId = applicationName.replace("", "");
        } else {
            this.clientId = applicationName;
        }

        // Set from the second argument, which init passes as the app version.
        this.clientSecret = applicationVersion;
    }

    /**
     * Copies only the client id and secret from the given config and sets the channel;
     * errorCallback and the params callback start out null.
     */
    public AppConfig(String channel, AppConfig config) {
        this(config.clientId, config.clientSecret);
        this.channel = channel;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public ParamsProvider getCallback() {
        return callback;
    }

    public void setCallback(ParamsProvider callback) {
        this.callback = callback;
    }

    public String getChannel() {
        return this.channel;
    }

    public static void setUserAgent(final String userAgent) {
        AppConfig.userAgent = userAgent;
    }

    /**
     * The report is dropped without notice when there is no instance or no errorCallback.
     */
    public static void reportError(int errorkey, String message, Throwable t) {
        ExceptionCallback callback = AppConfig.getErrorCallback();
        if (callback != null) {
            callback.onException(errorkey, message, t);
        }
    }

    /**
     * Invalid means a null or empty client id or secret; init uses this to decide whether to
     * replace the instance.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(this.clientId) ||
                TextUtils.isEmpty(this.clientSecret);
    }
}
