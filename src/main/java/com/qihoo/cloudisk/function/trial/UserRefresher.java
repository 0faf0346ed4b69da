package com.qihoo.cloudisk.function.trial;

import android.content.Context;

import com.qihoo.cloudisk.accountlib.AccountSdk;
import com.qihoo.cloudisk.accountlib.model.WeltatroUser;
import com.qihoo.cloudisk.accountlib.net.AccountCallback;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

public class UserRefresher {

	/**
	 * Shows a loading dialog while the session refreshes the user, and dismisses it whichever way
	 * the refresh ends.
	 */
	public static  void refreshUser(Context context){
		LoadingDialogManager.showLoading(context);
		AccountSdk.getInstance().getSessionManager().refreshUser(new AccountCallback<WeltatroUser>() {
			@Override
			public void onSuccess(WeltatroUser weltatroUser) {
				LoadingDialogManager.dismissLoading();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				LoadingDialogManager.dismissLoading();

			}
		});
	}
}
