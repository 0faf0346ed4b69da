package action;

import app.cloud.client.feature.account.AccountManager;
import app.freetrial.data.FreeTrialStatus;
import app.freetrial.data.TrialService;
import app.net.api.ResultCallback;
import com.qihoo.cloudisk.function.trial.NewUserGetFreeTrialDialogActivity;
import weltatro.account.model.PayInfo;

/**
 * Checks the VIP state of the account; accounts without VIP info may be
 * offered a free trial. Privileged users pass this step.
 */
public class TrialCheckStep extends VipExpiryStep {
	/**
	 * Unlike VipExpiryStep, this step passes vip state 2 and does not check isFreeTrial.
	 */
	@Override
	public void check(final BooleanCallback callback) {
		AccountManager accountManager = AccountManager.getInstance();

		if (accountManager.isPrivileged()) {
			callback.onResult(true);
		} else if (accountManager.isAutoRenew()) {
			PayInfo vipInfo = AccountManager.getInstance().getVipInfo();
			if (vipInfo == null) {
				// if this account has never been VIP
				// get free trial status
				TrialService.getInstance().checkFreeTrial(
						AccountManager.getInstance().getEmail(),
						new ResultCallback<FreeTrialStatus>() {
							@Override
							public void onSuccess(FreeTrialStatus freeTrialStatus) {
								if (freeTrialStatus.freeTrial) {
									// login user can receive trial offer
									NewUserGetFreeTrialDialogActivity.start32(getContext(), freeTrialStatus);
								} else {
									showBuyDialog(callback);
								}
							}

							@Override
							public boolean onFailure(int error, String message) {
								showBuyDialog(callback);
								return true;
							}
						});
			} else {
				int state = vipInfo.getVipState();
				// State 2 passes, state 0 shows the expired dialog, and unlisted states show the
				// buy dialog.
				switch (state) {
					case 2:
						callback.onResult(true);
						break;

					case 0:
						showExpiredDialog(callback);
						break;

					case 9:
						break;
					default:
						showBuyDialog(callback);
				}
			}
		} else {
			// Accounts that are neither privileged nor auto-renewing get the company expiry
			// prompt.
			showCompanyExpiredDialog(callback);
		}
	}
}
