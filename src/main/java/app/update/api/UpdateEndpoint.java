/*
 * Declares the one GET request that fetches update information as an Observable.
 */
package app.update.api;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 升级检测接口定义
 *
 */
public interface UpdateEndpoint {

	@GET("manual_update_check_ent.html")
	public Observable<UpdateInfo> fetchUpdateInfo();

}
