// Stand-in for the account SDK entry's page launcher (sign-in service; SDK core missing from the tree): opens the SDK's own account screen (AccountEntry's AddAccountActivity) on the log-in page, or on the bind-phone page for a signed-in account (its Q and T), for a result.
package sdk.accounts.lib.ui;

import android.app.Activity;
import android.os.Bundle;

import app.account.api.entry.AccountEntry;
import app.account.strings.AccountCallback;
import d.k.a.f.q.presenter.MobileBindCallback;

public final class AccountFlow {

    private AccountFlow() {
    }

    public static void openPage(Activity activity, Bundle extras, AccountCallback callback, int requestCode) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putSerializable("qihoo_account_callback_listener", callback);
        AccountEntry.start(activity, args, AccountEntry.LOGIN_PAGE, requestCode);
    }

    public static void openPageWithAccount(Activity activity, Bundle extras, MobileBindCallback callback, int requestCode,
                                           String q, String t) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putSerializable("qihoo_account_bind_mobile_callback", callback);
        args.putString("qihoo_account_q", q);
        args.putString("qihoo_account_t", t);
        AccountEntry.start(activity, args, "qihoo_account_bind_mobile", requestCode);
    }
}
