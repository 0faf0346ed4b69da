package app.update.api;

import app.core.main.common.net.call.http.annotation.ApiPath;

import rx.Observable;

/**
 * 升级检测接口定义
 *
 */
public interface UpdateEndpoint {

	@ApiPath("manual_update_check_ent.html")
	public Observable<UpdateInfo> fetchUpdateInfo();

}
