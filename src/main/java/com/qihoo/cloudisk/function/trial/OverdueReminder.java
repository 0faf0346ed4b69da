/*
 * Asks the server for the account's expiry state and reports it on the file home screen in two
 * ways: an overdue bar and a dialog shown once per showID. On success, checkOverdue first calls
 * dispatchResult. That method gets the trial status from FreeTrialChecker and has the fragment
 * show the bar unless the user closed it for the current expiry. Only while the host is alive does
 * showNoticeIfNeeded decide on a dialog. The action dialog's button goes through openPayPage,
 * which picks between the buy page and the goon page. markOverdueBarClosed and isOverdueBarClosed
 * share one preference key per expiry value.
 */
package com.qihoo.cloudisk.function.trial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import weltatro.account.model.PayInfo;
import weltatro.account.model.UserDetail;
import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.function.file.FileHomeFragment;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.trial.net.CheckOverDueModel;
import com.qihoo.cloudisk.function.trial.net.FreeTrialClient;
import com.qihoo.cloudisk.sdk.AutoBackupPrefs;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

/**
 * 到期提醒
 */
public class OverdueReminder {


    /**
     * Static, so it is shared by every instance. It is reloaded from preferences before each
     * comparison, so a previous value never affects the outcome.
     */
    private static String lastShownShowId;
    /**
     * Target of the bar and source of the context for every dialog.
     */
    private FileHomeFragment fileFragment;

    public OverdueReminder(FileHomeFragment fileFragment) {
        this.fileFragment = fileFragment;
    }

    /**
     * The key includes the current expire value; for example, expire 100 gives
     * OVERDUE_BAR_CLOSED_FLAG_100. Closing the bar therefore lasts only until the expiry changes,
     * and without settings there is no key.
     */
    private String overdueFlagKey(){
        UserDetail userDetail = AccountManager.getInstance().getSettings();
        if(userDetail==null)
            return null;
        return "OVERDUE_BAR_CLOSED_FLAG_" + userDetail.expire;
    }

    public void checkOverdue() {
        FreeTrialClient.getInstance().checkIsOverdue(AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), new ResultCallback<CheckOverDueModel>() {
            @Override
            public void onSuccess(final CheckOverDueModel data) {
                // The bar is handled first, whether or not the host activity is still alive; only
                // the dialog below is guarded.
                dispatchResult(data);

                if(fileFragment!=null){
                    Activity activity = fileFragment.getActivity();
                    // Activity.isDestroyed exists from API 17, so newer devices check that the
                    // activity exists and is neither destroyed nor finishing. Older ones instead
                    // require the fragment to be resumed. Either way, no dialog is built for a
                    // host that is gone.
                    if (Build.VERSION.SDK_INT >= 17) {
                        if(activity!=null&&!activity.isDestroyed()&&!activity.isFinishing()){
                            showNoticeIfNeeded(data);
                        }else{
                            return ;
                        }
                    } else {
                        if(!fileFragment.isResumed()){
                            return ;
                        }else{
                            showNoticeIfNeeded(data);
                        }

                    }
                }
            }

            @Override
            public boolean onFailure(int errCode, String errMsg) {
                // A failure shows neither the bar nor a dialog.
                return true;
            }
        });
    }

    private void dispatchResult(final CheckOverDueModel data) {
        // The trial status is answered synchronously from cached account info, so the bar decision
        // is made within this success callback.
        FreeTrialChecker.queryFreeTrialStatus(new FreeTrialChecker.ResultListener() {
            @Override
            public void onResult(boolean hasFreeTrial) {
                boolean isOverdueBarClosed = isOverdueBarClosed(data, hasFreeTrial);
                if (!isOverdueBarClosed) {
                    fileFragment.showOverdueBar(hasFreeTrial, data);
                }
            }
        });
    }

    private void showNoticeIfNeeded(final CheckOverDueModel data) {
        // A show value of 0 means no dialog for this reply; any other value continues.
        if (data.show == 0) {
            return;
        }

        AutoBackupPrefs preferencesConfig = GlobalManager.getSdkContext().prefs;
        // Without preferences the once-per-showID rule cannot be kept, so the action dialog is
        // shown directly, whatever the admin flag says.
        if (preferencesConfig == null) {
            showActionDialog(data);
            return;
        }

        lastShownShowId = preferencesConfig.getString("show_buy_continue_notice", "");
        // showID must be non-null here. A reply repeating the stored showID shows nothing; for
        // example, showID "a" after "a" was stored is skipped.
        if (data.showID.equals(lastShownShowId)) { // 当前展示信息和上次一致，不再显示直接返回
            return;
        }

        // The id is stored before the dialog is built, so this showID counts as shown from this
        // point.
        preferencesConfig.putString("show_buy_continue_notice", data.showID);
        // Admins get the action dialog that can lead to the pay page, while others get an
        // informational one. Cached settings must be non-null here.
        if (AccountManager.getInstance().getSettings().admin) {
            showActionDialog(data);
        } else {
            showSimpleDialog(data);
        }
    }

    private void showSimpleDialog(final CheckOverDueModel data) {
        // The button text falls back to a fixed default when the server sends none; the only
        // action is to dismiss.
        String dialogBtnTxt = data.confirmButton;
        if (TextUtils.isEmpty(dialogBtnTxt)) {
            dialogBtnTxt = "知道了";
        }
        DialogFactory.createSingleButtonDialog(fileFragment.getContext(),
                data.extraContent,
                dialogBtnTxt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showActionDialog(final CheckOverDueModel data) {
        // Without a confirmButton there is nothing to act on, so this falls back to a single
        // dismiss button with the default text.
        if (TextUtils.isEmpty(data.confirmButton)) {
            DialogFactory.createSingleButtonDialog(fileFragment.getContext(),
                    data.extraContent,
                    "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        } else {
            DialogInterface.OnClickListener onClickTop = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The loading dialog wraps the trial lookup. Because that lookup answers
                    // synchronously, the dialog is dismissed right away and the pay page opens.
                    LoadingDialogManager.showLoading(fileFragment.getContext());
                    FreeTrialChecker.queryFreeTrialStatus(new FreeTrialChecker.ResultListener() {
                        @Override
                        public void onResult(boolean hasFreeTrial) {
                            LoadingDialogManager.dismissLoading();
                            // An expire value of 1 forces the buy page through forRenew; other
                            // values let openPayPage decide from the trial and account status.
                            boolean forRenew = data.expire == 1;
                            openPayPage(hasFreeTrial, fileFragment.getContext(), forRenew);
                        }
                    });
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener onClickBottom = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            // The top button runs the pay flow and the bottom fixed-text button only dismisses;
            // the title is empty.
            DialogFactory.createTitledDialogWithText(fileFragment.getActivity(),
                    "",
                    data.extraContent,
                    data.confirmButton,
                    onClickTop,
                    "知道了",
                    onClickBottom);
        }
    }

    /**
     * With a trial available or forRenew set, this opens the buy page. Otherwise a privileged
     * account goes to goon, missing VIP info to buy, and VIP state 0 or 2 to goon; any other state
     * goes to buy. For example, no trial, not forRenew, not privileged and state 1 lead to buy.
     */
    public static void openPayPage(boolean hasFreeTrail, Context context, boolean forRenew) {
        if (hasFreeTrail || forRenew) {
            PayWebViewActivity.launch(context, "https://cloud.example/mapp/buy/mtype/ecs_android");
        } else {
            boolean showGoon = AccountManager.getInstance().isPrivileged();
            if (showGoon) {
                PayWebViewActivity.launch(context, "https://cloud.example/mapp/goon/mtype/ecs_android");
            } else {
                PayInfo payInfoModel = AccountManager.getInstance().getVipInfo();
                if (payInfoModel == null) {
                    PayWebViewActivity.launch(context, "https://cloud.example/mapp/buy/mtype/ecs_android");
                } else {
                    int vipStatus = payInfoModel.getVipState();
                    if (vipStatus == 0 || vipStatus == 2) {
                        PayWebViewActivity.launch(context, "https://cloud.example/mapp/goon/mtype/ecs_android");
                    } else {
                        PayWebViewActivity.launch(context, "https://cloud.example/mapp/buy/mtype/ecs_android");
                    }
                }
            }
        }
    }

    /**
     * Records the close for the current expiry only; without settings nothing is stored.
     */
    public void markOverdueBarClosed() {
        String closedFlagKey = overdueFlagKey();
        if(closedFlagKey!=null)
            GlobalManager.getSdkContext().prefs.putBoolean(closedFlagKey, true);
    }

    /**
     * 判断是否已经取消过提示
     */
    private boolean isOverdueBarClosed(CheckOverDueModel data, boolean hasFreeTrail) {
        // When no bar is needed this returns false, so dispatchResult still calls showOverdueBar
        // and hands the data to the fragment.
        if (needsOverdueBar(data, hasFreeTrail)) {
            // 查看本地是否记录了用户已关闭到期提醒条
            String closedFlagKey = overdueFlagKey();
            if(closedFlagKey!=null)
                return GlobalManager.getSdkContext().prefs.getBoolean(closedFlagKey,false);
        }
        return false;
    }

    public boolean needsOverdueBar(CheckOverDueModel data, boolean hasFreeTrail) {
        // A bar is needed only with no trial, expire 0 and overdue-bar data reporting more than 7
        // days; for example, days 8 qualifies and days 7 does not.
        return !(hasFreeTrail) && data.expire == 0 && data.overdueBar != null && data.overdueBar.days > 7;
    }
}
