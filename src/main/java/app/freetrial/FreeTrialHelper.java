/*
 * Decides whether the signed-in user gets free extra space and, if so, claims it on the server and
 * shows a success screen. tryShowTrialSuccess reads the cached user details and checks them with
 * isTrialEligible. Only when they pass does it call showTrialSuccess, which posts the add-space
 * request with the account email and user id. On a received result, that method downloads the
 * returned page through Glide as a file and launches the success activity with that file and the
 * expiry date.
 */
package app.freetrial;

import android.app.Activity;

import com.qihoo.cloudisk.config.FreeTrialExtraSpaceGetSuccessActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import weltatro.account.model.UserDetail;
import app.cloud.client.feature.account.AccountManager;
import app.freetrial.data.TrialService;
import app.freetrial.data.TrialSpaceResult;
import app.net.api.ResultCallback;

import java.io.File;

public class FreeTrialHelper {

    /**
     * 能否获得免费赠送空间
     */
    public static boolean isTrialEligible(UserDetail userDetail) {
        if (userDetail == null) return false;
        // Eligible only when the user is VIP and packageId is exactly the string "1"; a null
        // packageId gives false.
        return userDetail.vip && "1".equals(userDetail.packageId);
    }

    public static void showTrialSuccess(final Activity activity) {
        TrialService.getInstance().addSpace(AccountManager.getInstance().getEmail(),
            AccountManager.getInstance().getUserId(),
            new ResultCallback<TrialSpaceResult>() {

                @Override
                public boolean onFailure(int code, String message) {
                    return true;
                }

                @Override
                public void onSuccess(final TrialSpaceResult result) {
                    // When the server reports the space as not received, nothing is shown and no
                    // download starts.
                    if (result.received) {
                        Glide.with(activity)
                            .load(result.pageUrl)
                            .downloadOnly(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(File file, Transition<? super File> animation) {
                                    // Runs only after Glide has the page saved as a local file, so
                                    // the success activity always gets an existing file.
                                    FreeTrialExtraSpaceGetSuccessActivity.launch(activity, file, result.expireDate);
                                }
                            });
                    }
                }
            });
    }

    /**
     * True means the claim request was started, not that it succeeded;
     * NewUserHelper.showNewUserDialog uses it to skip its own trial dialog.
     */
    public static boolean tryShowTrialSuccess(Activity activity) {
        UserDetail userDetail = AccountManager.getInstance().getSettings();
        if (isTrialEligible(userDetail)) {
            showTrialSuccess(activity);
            return true;
        }
        return false;
    }
}
