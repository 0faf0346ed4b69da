/*
 * Data source for the open flow, with each result delivered as an RxJava Observable.
 */
package safebox.open;

import weltatro.account.model.VipStatus;

import rx.Observable;

public interface SafeBoxRepository {

    Observable<Boolean> openSafeBox();

    Observable<VipStatus> getVipStatus();

    Observable<SafeBoxStatus> getSafeBoxStatus();
}
