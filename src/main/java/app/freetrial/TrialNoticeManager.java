/*
 * Drives the overdue and renewal notices on a file list fragment: a resident bar and a popup
 * dialog. fetchNotice asks TrialService for the notice info. On success, checkAndShow decides
 * whether to show the bar, and showIfChanged shows the dialog at most once per showId, but only if
 * the fragment's activity is still alive. Bar dismissal is stored in the session preferences under
 * a key built from the user's expire value, so hideBar and isBarHidden share getBarFlagKey.
 * openTrialPage picks the buy or renew pay page from the new-user flag, the overdue flag,
 * privilege and VIP state.
 */
package app.freetrial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.cloudisk.function.pay.PayWebViewActivity;

import weltatro.account.model.PayInfo;
import weltatro.account.model.UserDetail;
import app.cloud.client.feature.account.AccountManager;
import app.freetrial.data.ResidentBarInfo;
import app.freetrial.data.TrialService;
import app.file.ui.FileListFragment2;
import app.net.api.ResultCallback;
import app.backup.UserSession;
import app.backup.common.PreferenceStore;
import app.manager.GlobalManager;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;

public class TrialNoticeManager {

    /**
     * Last showId read by showIfChanged; it is static, so every instance sees the same value.
     */
    public static String storedShowId;
    /**
     * Host fragment that receives showOverdueBar and supplies the context for dialogs.
     */
    public FileListFragment2 fragment;

    public TrialNoticeManager(FileListFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Example: with isNewUser false and overdue false, a non-privileged user whose VIP state is 2
     * gets the renew page, while state 1 or missing VIP info gets the buy page. New or overdue
     * users always get the buy page, and privileged ones the renew page.
     */
    public static void openTrialPage(boolean isNewUser, Context context, boolean overdue) {//根据用户状态打开购买或续费页面
        if (isNewUser || overdue) {            //新用户或过期用户跳转到购买页面
            PayWebViewActivity.launch(context, "https://pay.cloud.example/mapp/buy/mtype/ecs_android");
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isPrivileged()) {
                PayWebViewActivity.launch(context, "https://pay.cloud.example/mapp/goon/mtype/ecs_android");
            } else {
                PayInfo mVipInfo = accountManager.getVipInfo();
                if (mVipInfo == null) {
                    PayWebViewActivity.launch(context, "https://pay.cloud.example/mapp/buy/mtype/ecs_android");
                } else {
                    int vipState = mVipInfo.getVipState();
                    if (vipState == 0 || vipState == 2) {      //状态0或2跳转到续费页面
                        PayWebViewActivity.launch(context, "https://pay.cloud.example/mapp/goon/mtype/ecs_android");
                    } else {
                        PayWebViewActivity.launch(context, "https://pay.cloud.example/mapp/buy/mtype/ecs_android");
                    }
                }
            }
        }
    }

    /**
     * 请求服务器的过期提示信息
     */
    public void fetchNotice() {
        TrialService.getInstance().checkOverdue(AccountManager.getInstance().getEmail(),
            AccountManager.getInstance().getUserId(), new ResultCallback<ResidentBarInfo>() {

                @Override
                public boolean onFailure(int code, String message) {
                    return true;
                }

                @Override
                public void onSuccess(final ResidentBarInfo o) {
                    // The bar check runs before the lifecycle check, so a destroyed activity skips
                    // only the dialog.
                    checkAndShow(o);
                    if (fragment != null) {
                        Activity activity = fragment.getActivity();
                        // Activity.isDestroyed exists from API 17, so older versions fall back to
                        // the fragment's own isAlive check.
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                                return;
                            }
                        } else {
                            if (!fragment.isAlive()) {
                                return;
                            }
                        }
                        showIfChanged(o);
                    }
                }
            });
    }

    /**
     * Example: a user with expire X gives the key "OVERDUE_BAR_CLOSED_FLAG_X", so a closed bar
     * comes back once expire changes. Without cached user details the result is null, and the bar
     * can be neither marked nor read as closed.
     */
    public final String getBarFlagKey() {
        UserDetail userDetail = AccountManager.getInstance().getSettings();
        if (userDetail == null) {
            return null;
        }
        return "OVERDUE_BAR_CLOSED_FLAG_" + userDetail.expire;
    }

    public final void checkAndShow(final ResidentBarInfo info) {
        NewUserHelper.checkNewUser(new NewUserHelper.Callback() {
            @Override
            public void onResult(boolean isNewUser) {
                // The bar is shown whenever isBarHidden is false, including the case where
                // isBarEligible rejected it.
                if (!isBarHidden(info, isNewUser)) {
                    fragment.showOverdueBar(isNewUser, info);
                }
            }
        });
    }

    public final void showIfChanged(final ResidentBarInfo info) {
        // A show value of 0 means the server wants no popup.
        if (info.show == 0)
            return;
        UserSession gm = GlobalManager.getSession();
        PreferenceStore pref = gm.settings;
        // Without a preference store the showId can't be remembered, so the full dialog is shown
        // every time.
        if (pref == null) {
            showDialog(info);
            return;
        }
        // An equal stored id means this notice was shown already. Otherwise the new id is saved
        // before any dialog appears, so each id pops up at most once per store.
        storedShowId = pref.getString("show_buy_continue_notice", "");

        //1、弹过的不提示
        if (info.showId.equals(storedShowId)) {
            return;
        } else {
            pref.putString("show_buy_continue_notice", info.showId);
        }

        //2、弹框提示
        if (AccountManager.getInstance().getSettings().admin) {
            // Admin users get the dialog that can open the pay page; others get a text-only
            // dialog.
            showDialog(info);
        } else {
            showSimpleDialog(info);
        }
    }

    /**
     * 标识条是否已被关闭
     */
    public final boolean isBarHidden(ResidentBarInfo info, boolean isNewUser) {
        // Returns true only when the bar is eligible, a flag key exists and the closed flag is
        // set.
        boolean ret = false;
        if (isBarEligible(info, isNewUser)) {
            String key = getBarFlagKey();
            if (key != null) {
                UserSession gm = GlobalManager.getSession();
                PreferenceStore pref = gm.settings;
                ret = pref.getBoolean(key, false);
            }
        }
        return ret;
    }

    /**
     * 标识条已关闭，不再显示
     */
    public void hideBar() {
        // Marks the bar closed for the current expire value; without cached user details nothing
        // is stored.
        String key = getBarFlagKey();
        if (key != null) {
            UserSession gm = GlobalManager.getSession();
            PreferenceStore pref = gm.settings;
            pref.putBoolean(key, true);
        }
    }

    /**
     * 标识条是否合适显示
     */
    public boolean isBarEligible(ResidentBarInfo info, boolean isNewUser) {
        // Example: an existing user with expire 0 and bar.day 8.5 is eligible; a day of exactly 7,
        // a missing bar or a new user is not.
        if (!isNewUser && info.expire == 0 && info.bar != null && info.bar.day > 7) {
            return true;
        }
        return false;
    }

    public final void showDialog(final ResidentBarInfo info) {
        // With no button text, only the single acknowledge button is offered.
        if (TextUtils.isEmpty(info.buttonText)) {
            DialogUtils.showSingleButtonDialog(fragment.getContext(), info.extraContent, "知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            DialogUtils.showTitleDialogWithButtons(fragment.getActivity(), "", info.extraContent, info.buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // checkNewUser answers before returning, so the loading dialog is dismissed
                    // right away and the pay page then opens. The overdue flag passed on is expire
                    // == 1.
                    CurrentDialog.showLoading(fragment.getContext());
                    NewUserHelper.checkNewUser(new NewUserHelper.Callback() {
                        @Override
                        public void onResult(boolean isNewUser) {
                            CurrentDialog.dismissCurrent();
                            openTrialPage(isNewUser, fragment.getContext(), info.expire == 1);
                        }
                    });
                    dialog.dismiss();
                }
            }, "知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    public final void showSimpleDialog(final ResidentBarInfo info) {
        String text = info.buttonText;
        // Falls back to the acknowledge label when the server sends no button text.
        if (TextUtils.isEmpty(text)) {
            text = "知道了";
        }
        DialogUtils.showSingleButtonDialog(fragment.getContext(), info.extraContent, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
