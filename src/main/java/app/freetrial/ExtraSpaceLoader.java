/*
 * Shows a loading dialog, asks the account's user service for the current user details, and closes
 * that dialog when the request ends, on error or on success; the fetched details are not used
 * here.
 */
package app.freetrial;

import android.content.Context;

import account.net.ResultCallback;
import app.account.AccountManager;
import weltatro.account.model.UserDetail;
import app.ui.dialog.CurrentDialog;

public class ExtraSpaceLoader {

    public static void load(Context context) {
        CurrentDialog.showLoading(context);
        AccountManager.getInstance().getUserService().fetchUser(new ResultCallback<UserDetail>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                CurrentDialog.dismissCurrent();
            }

            @Override
            public void onSuccess(UserDetail user) {
                CurrentDialog.dismissCurrent();
            }
        });
    }
}
