package app.freetrial;

import android.content.Context;

import app.account.AccountCenter;
import app.account.model.CloudUser;
import app.account.net.AccountCallback;
import app.ui.dialog.CurrentDialog;

public class ExtraSpaceLoader {

    /**
     * Refreshes user info behind a loading dialog. Both outcomes dismiss the dialog, and the
     * fetched user is not used here.
     */
    public static void load(Context context) {
        CurrentDialog.showLoading(context);
        AccountCenter.getInstance().getUserService().fetchUserInfo(new AccountCallback<CloudUser>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                CurrentDialog.dismissCurrent();
            }

            @Override
            public void onSuccess(CloudUser user) {
                CurrentDialog.dismissCurrent();
            }
        });
    }
}
