/*
 * Reloads the full user through the account user service while a loading dialog covers the given
 * context. Both success and error only remove the dialog, and the loaded user is not used here.
 */
package com.qihoo.cloudisk.function.trial;

import android.content.Context;

import account.net.ResultCallback;
import weltatro.account.model.WeltatroUser;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

public class UserRefresher {

	public static  void refreshUser(Context context){
		LoadingDialogManager.showLoading(context);
		app.account.AccountManager.getInstance().getUserService().loadAll(new ResultCallback<WeltatroUser>() {
			@Override
			public void onSuccess(WeltatroUser weltatroUser) {
				LoadingDialogManager.dismissLoading();
			}

			@Override
			public void onError(int errCode, String errMsg) {
				LoadingDialogManager.dismissLoading();

			}
		});
	}
}
