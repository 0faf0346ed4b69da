package com.qihoo.cloudisk.function.set.check_update.network;

import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.h;

import rx.Observable;

public interface UpdateInfoService {
    @h(a = "manual_update_check_ent.html")
    Observable<UpdateInfoModel> fetchUpdateInfo();
}
