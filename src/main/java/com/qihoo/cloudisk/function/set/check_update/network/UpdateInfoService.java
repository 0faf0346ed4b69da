/*
 * Retrofit interface with one GET, resolved against the client's base address.
 */
package com.qihoo.cloudisk.function.set.check_update.network;

import retrofit2.http.GET;

import rx.Observable;

public interface UpdateInfoService {
    @GET("manual_update_check_ent.html")
    Observable<UpdateInfoModel> fetchUpdateInfo();
}
