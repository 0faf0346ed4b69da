/*
 * Check step that passes when the response to SafeBoxManager's saveSafeKey request carries error
 * code 0; an error or a non-zero code makes it fail.
 */
package action;

import cloud.cyvizo.api.SafeBoxManager;

import app.common.network.NetResponse;

import rx.Observer;

public class SubscriptionVipStep extends VipCheckStep {
	@Override
	public void check(final BooleanCallback callback) {
		SafeBoxManager.getInstance().saveSafeKey()
				.subscribe(new Observer<NetResponse>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// A null callback is tolerated, so the outcome is simply dropped.
						if (callback == null) {
							return;
						}
						callback.onResult(false);
					}

					@Override
					public void onNext(NetResponse response) {
						if (callback == null) {
							return;
						}
						// Only code 0 passes; for example, code 5 reports false.
						callback.onResult(response.errorCode == 0);
					}
		});
	}

	@Override
	public boolean accepts(int attempt) {
		return false;
	}
}
