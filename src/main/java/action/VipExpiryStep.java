/*
 * Decides whether the account may continue. Privileged accounts pass at once, accounts the manager
 * marks as auto-renew are judged by their pay info, and all others get a company-expired prompt.
 * Each prompt is either a toast, when showToastOnly is set, or a message dialog whose buttons
 * report failure to the callback, some after opening a pay page. Accounts with no pay info first
 * query the trial service by email, and a free-trial answer opens the trial dialog activity
 * instead of a prompt. The prompt helpers are public and are shared by subclasses, and this step
 * never asks to be rerun.
 */
package action;

import android.content.DialogInterface;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.trial.NewUserGetFreeTrialDialogActivity;

import app.cloud.client.feature.account.AccountManager;
import app.freetrial.data.FreeTrialStatus;
import app.freetrial.data.TrialService;
import app.common.dialog.ToastUtils;
import app.net.api.ResultCallback;
import app.ui.dialog.DialogUtils;
import weltatro.account.model.PayInfo;
import weltatro.account.model.VipStatus;

/**
 * Checks the VIP state of the account and shows a buy or renewal prompt
 * when it does not pass. Privileged users pass this step.
 */
public class VipExpiryStep extends VipCheckStep {
	/**
	 * When true, every prompt is reduced to a toast, and the helper returns right after showing it
	 * without touching the callback.
	 */
	public boolean showToastOnly;

	@Override
	public void check(final BooleanCallback callback) {
		AccountManager accountManager = AccountManager.getInstance();

		if (accountManager.isPrivileged()) {
			callback.onResult(true);
		} else if (accountManager.isAutoRenew()) {
			PayInfo vipInfo = AccountManager.getInstance().getVipInfo();
			// With no pay info, the trial service chooses between the trial dialog and the buy
			// prompt, and a failed query falls back to the buy prompt.
			if (vipInfo == null) {
				// get free trial status
				TrialService.getInstance().checkFreeTrial(
						AccountManager.getInstance().getEmail(),
						new ResultCallback<FreeTrialStatus>() {
							@Override
							public boolean onFailure(int error, String message) {
								showBuyDialog(callback);
								return true;
							}

							@Override
							public void onSuccess(FreeTrialStatus freeTrialStatus) {
								if (freeTrialStatus.freeTrial) {
									NewUserGetFreeTrialDialogActivity.start32(getContext(), freeTrialStatus);
								} else {
									showBuyDialog(callback);
								}
							}
						});
			} else {
				// Pay info marked as a free trial gets the buy prompt whatever its VIP state.
				if (vipInfo.isFreeTrial()) {
					showBuyDialog(callback);
				} else {
					int state = vipInfo.getVipState();
					// States 0 and 2 share the expired prompt, and every other state gets the buy
					// prompt.
					switch (state) {
						case 0:
						case 2:
							showExpiredDialog(callback);
							break;

						default:
							showBuyDialog(callback);
					}
				}
			}
		} else {
			// Reached by accounts that are neither privileged nor auto-renew.
			showCompanyExpiredDialog(callback);
		}
	}

	public void showBuyDialog(final BooleanCallback callback) {
		if (showToastOnly) {
			ToastUtils.showWithType(App.getInstance(),
					App.getInstance().getString(R.string.vip_not_buy_hint),
					2);
			return;
		}

		// The dialog has an empty title, the not-bought hint as its message, and a buy button and
		// a cancel button, both of which report false.
		DialogUtils.createMessageDialog(
				getContext(),
				"", // empty title
				getContext().getString(R.string.vip_not_buy_hint),
				R.string.buy_package_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						PayWebViewActivity.launch(
								getContext(),
								"https://cloud.example/mapp/buy/mtype/ecs_android");
						// False is reported even after the pay page opens, so with accepts
						// returning false the checker runs onFailure rather than the pending
						// success action.
						callback.onResult(false);
					}
				},
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callback.onResult(false);
						dialogInterface.dismiss();
					}
				}
				)
				.show();
	}

	public void showCompanyExpiredDialog(final BooleanCallback callback) {
		if (showToastOnly) {
			ToastUtils.showWithType(
					App.getInstance(),
					App.getInstance().getString(R.string.company_vip_expire_member),
					2);
			return;
		}

		// Only one button is given, and its click dismisses the dialog and reports false.
		DialogUtils.createMessageDialog(
				getContext(),
				"", // empty title
				getContext().getString(R.string.company_vip_expire_member),
				R.string.trash_btn_txt,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						callback.onResult(false);
					}
				},
				-1,
				null
				)
				.show();
	}

	public void showExpiredDialog(final BooleanCallback callback) {
		if (showToastOnly) {
			ToastUtils.showWithType(
					App.getInstance(),
					App.getInstance().getString(R.string.vip_expire_hit),
					2);
			return;
		}

		DialogUtils.createMessageDialog(
				getContext(),
				"", // empty title
				getContext().getString(R.string.vip_expire_hit),
				R.string.vip_expire_buy,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						// The renewal page opens when the current VIP status is VALID_TOP_VIP or
						// VALID_NORMAL; otherwise the buy page opens.
						VipStatus status = AccountManager.getInstance().getVipStatus();
						boolean isAlmostExpired =  status == VipStatus.VALID_TOP_VIP
								||  status == VipStatus.VALID_NORMAL;
						if (isAlmostExpired) {
							PayWebViewActivity.launch(
									getContext(),
									"https://cloud.example/mapp/goon/mtype/ecs_android");
						} else {
							PayWebViewActivity.launch(
									getContext(),
									"https://cloud.example/mapp/buy/mtype/ecs_android");
						}
						callback.onResult(false);
					}
				},
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callback.onResult(false);
						dialogInterface.dismiss();
					}
				}
		).show();
	}

	@Override
	public boolean accepts(int attempt) {
		return false;
	}
}
