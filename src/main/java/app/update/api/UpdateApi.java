/*
 * Provides a lazily created shared client for the update service. The constructor points Retrofit
 * at an HTTPS base built from host and builds the UpdateEndpoint proxy. checkUpdate subscribes to
 * the endpoint's request and delivers its result or failure to a ResultCallback.
 */
package app.update.api;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import rx.Observable;

/**
 * 检测升级API
 *
 */

public class UpdateApi extends DefaultApiClient {

	public static UpdateApi instance;
	public UpdateEndpoint endpoint;
	public String host = "update.example";

	public static UpdateApi getInstance() {
		if (instance == null) {
			instance = new UpdateApi();
		}
		return instance;
	}

	public UpdateApi() {
		// host is already set here because field initializers run before the constructor body; the
		// trailing slash is what Retrofit needs in a base URL.
		String base = "https://" + host + "/";
		super.initRetrofit(base, null);
		this.endpoint = createProxy(UpdateEndpoint.class);
	}

	@Override
	public OkHttpClient buildHttpClient(Interceptor webLogsInterceptor) {
		// The stand-in server setting applies to this client too (no-op when unset).
		return ApiHostOverride.apply(new OkHttpClient.Builder()).build();
	}

	public void checkUpdate(int type, ResultCallback<UpdateInfo> callback) {
		Observable<UpdateInfo> request = this.endpoint.fetchUpdateInfo();
		RxUtils.subscribeWithCallback(request, callback);
	}
}
