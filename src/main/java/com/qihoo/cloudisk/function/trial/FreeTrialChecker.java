/*
 * Decides whether the signed-in account may take a free trial, and runs the check that may open
 * the trial prompt. queryFreeTrialStatus reads cached account info from AccountManager and passes
 * the answer to the listener before it returns, so callers such as OverdueReminder can act on it
 * at once. checkAndShowTrialDialog first tries the extra-space grant. Only when that grant does
 * not start does it ask the server, and a positive reply opens NewUserGetFreeTrialDialogActivity.
 */
package com.qihoo.cloudisk.function.trial;

import android.app.Activity;

import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.PayInfo;
import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.function.ad.OppoAdReportType;
import com.qihoo.cloudisk.function.ad.OppoAdReporter;
import com.qihoo.cloudisk.function.trial.net.CanFreeTrialModel;
import com.qihoo.cloudisk.function.trial.net.FreeTrialClient;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

/**
 * "免费体验"逻辑
 */

public class FreeTrialChecker {

	/**
	 * The listener is required and is called exactly once, on the calling thread.
	 */
	public static void queryFreeTrialStatus(final ResultListener listener) {
		if (listener == null) {
			throw new RuntimeException("listener can not be null");
		}
		EnterpriseInfo enterpriseDetail = AccountManager.getInstance().getAccountInfo();
        listener.onResult(hasFreeTrial(enterpriseDetail));
	}

    /**
     * Null account info counts as trial available. Account info without pay info counts as
     * unavailable. Otherwise only a freeTrial value of 1 counts, so 0 or 2 both give false.
     */
    private static boolean hasFreeTrial(EnterpriseInfo enterpriseDetail) {
        if(enterpriseDetail==null)
        	return true;
        PayInfo payInfo= enterpriseDetail.getPayInfo();
		if(payInfo==null)
			return false;
        return 1==payInfo.getFreeTrial();
    }

	public interface ResultListener {

		void onResult(boolean hasFreeTrail);
	}


	/**
	 * 先尝试赠送空间<br/>
	 * 若未进入赠送流程且用户可免费试用，则显示试用弹框<br/>
	 * 否则不作处理
	 */
	public static void checkAndShowTrialDialog(final Activity activity) {

        // When the grant flow starts, the trial prompt is skipped, so a user never gets both from
        // one call.
        if (FreeTrialSpaceHelper.tryGrantExtraSpace(activity)) {
            return;
        }

		// Exceptions thrown while issuing the request are only printed. Failures reported in the
		// reply go to onFailure instead.
		try {
			FreeTrialClient.getInstance().checkCanFreeTrial(AccountManager.getInstance().getEmail(), new ResultCallback<CanFreeTrialModel>() {
				@Override
				public void onSuccess(CanFreeTrialModel canFreeTrialModel) {
					// Only a positive answer reports the registration ad event and opens the
					// prompt. A false answer does nothing.
					if(canFreeTrialModel.freeTrial){
						OppoAdReporter.INSTANCE.report(OppoAdReportType.Register);
						NewUserGetFreeTrialDialogActivity.start(activity, canFreeTrialModel);
					}
				}
				@Override
				public boolean onFailure(int errCode, String errMsg) {
                    return true;
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
