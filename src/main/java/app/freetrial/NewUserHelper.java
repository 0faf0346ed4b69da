/*
 * Works out whether the account counts as new and, for such users, offers the free-trial dialog.
 * showNewUserDialog first lets FreeTrialHelper claim extra space. Only when that path is not taken
 * does it ask TrialService whether a free trial is available; if one is, it reports a register
 * event and opens the trial dialog activity. checkNewUser reads the cached account info and calls
 * its callback before returning.
 */
package app.freetrial;

import android.app.Activity;

import com.qihoo.cloudisk.function.trial.NewUserGetFreeTrialDialogActivity;

import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.PayInfo;
import app.cloud.client.feature.account.AccountManager;
import app.ads.AdEvent;
import app.ads.AdRouter;
import app.freetrial.data.FreeTrialStatus;
import app.freetrial.data.TrialService;
import app.net.api.ResultCallback;

public class NewUserHelper {

    /**
     * Missing account info counts as new, and info without pay info counts as not new; otherwise
     * the account is new only when the free-trial flag is 1, so 0 or 2 give false.
     */
    public static boolean isNewUser(EnterpriseInfo enterpriseInfo) {
        if (enterpriseInfo == null) {
            return true;
        }
        PayInfo payInfo = enterpriseInfo.getPayInfo();
        if (payInfo == null) {
            return false;
        }
        return 1 == payInfo.getFreeTrial();
    }

    public static void checkNewUser(Callback listener) {
        if (listener == null) {
            // The result is delivered only through the listener, so a null one is rejected up
            // front.
            throw new RuntimeException("listener can not be null");
        }
        EnterpriseInfo enterpriseInfo = AccountManager.getInstance().getAccountInfo();
        boolean isNewUser = isNewUser(enterpriseInfo);
        listener.onResult(isNewUser);
    }

    public interface Callback {
        void onResult(boolean isNewUser);
    }

    /**
     * 显示对话框领取试用空间
     */
    public static void showNewUserDialog(final Activity activity) {
        // Eligible users go to the extra-space success flow instead, so both screens never start
        // from one call.
        if (FreeTrialHelper.tryShowTrialSuccess(activity)) {
            return;
        }
        // Exceptions thrown while starting the request are printed and dropped, and no dialog is
        // shown.
        try {
            TrialService.getInstance().checkFreeTrial(AccountManager.getInstance().getEmail(), new ResultCallback<FreeTrialStatus>() {

                @Override
                public boolean onFailure(int code, String message) {
                    return true;
                }

                @Override
                public void onSuccess(final FreeTrialStatus status) {
                    // 可以试用时上报注册成功
                    if (status.freeTrial) {
                        AdRouter.instance.reportEvent(AdEvent.Register);
                        NewUserGetFreeTrialDialogActivity.start32(activity, status);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
