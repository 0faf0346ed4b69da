/*
 * Grants bonus storage to accounts whose cached settings show a VIP user on package "1". When the
 * server confirms, it hands the returned pageUrl to the chained calls and opens
 * FreeTrialExtraSpaceGetSuccessActivity from the File callback. tryGrantExtraSpace answers
 * synchronously whether the flow started, while the grant result arrives later, so true does not
 * mean space was added. FreeTrialChecker relies on that return value to skip its own trial prompt.
 */
package com.qihoo.cloudisk.function.trial;

import android.app.Activity;

import com.bumptech.glide.i;
import com.bumptech.glide.request.b.g;
import weltatro.account.model.UserDetail;
import com.qihoo.cloudisk.config.FreeTrialExtraSpaceGetSuccessActivity;
import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.function.trial.net.AddSpaceForWebModel;
import com.qihoo.cloudisk.function.trial.net.FreeTrialClient;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

import java.io.File;

/**
 * 免费空间赠送
 */
public class FreeTrialSpaceHelper {

    /**
     * 尝试赠送空间
     * @return 是否进入赠送空间流程, 如果为false, 说明该逻辑没有经过
     */
    public static boolean tryGrantExtraSpace(Activity activity) {
        // Reads cached settings; no request is made unless the package check passes.
        final UserDetail detail = AccountManager.getInstance().getSettings();
        if (isVipPackage(detail)) {
            grantExtraSpace(activity);
            return true;
        }
        return false;
    }

    private static void grantExtraSpace(final Activity activity) {
        FreeTrialClient.getInstance().addSpaceForWeb(
                AccountManager.getInstance().getEmail(),
                AccountManager.getInstance().getUserId(),
                new ResultCallback<AddSpaceForWebModel>() {

            @Override
            public void onSuccess(final AddSpaceForWebModel addSpaceForWebModel) {
                // When addSuccess is false nothing is shown and no error reaches the user.
                if (addSpaceForWebModel.addSuccess) {
                    // The success screen opens only from the File callback below, so nothing opens
                    // if that callback is never delivered.
                    i.a(activity)
                        .a(addSpaceForWebModel.pageUrl)
                        .a(new g<File>() {
                            @Override
                            public void a(final File resource,
                                    com.bumptech.glide.request.a.c<? super File> glideAnimation) {
                                // The expiry passed on comes from the grant response, not from the
                                // account settings.
                                FreeTrialExtraSpaceGetSuccessActivity.start(activity, resource, addSpaceForWebModel.expire);
                            }
                        });
                }
            }

            @Override
            public boolean onFailure(int i, String s) {
                // A failed grant shows nothing. tryGrantExtraSpace has already returned true, so
                // the trial prompt is also skipped for this run.
                return true;
            }
        });

    }

    private static boolean isVipPackage(UserDetail detail) {
        // All three must hold: settings present, vip set, and packageId exactly "1". A null
        // packageId just gives false because equals is called on the constant.
        return detail != null && detail.vip && "1".equals(detail.packageId);
    }

}
