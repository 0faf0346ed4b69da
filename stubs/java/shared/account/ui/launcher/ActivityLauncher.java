// Stand-in for the account SDK's page launcher (shared.account.ui.launcher, outside code): opens the SDK's own account screen (AccountEntry's AddAccountActivity) on the bind-phone page for the signed-in account (its Q and T, which BindMobileActivity hands over as user name and phone), as AccountFlow opens a page; a bound phone finishes the screen with result code 1, the success the caller reads.
package shared.account.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import app.account.api.entry.AccountEntry;
import app.net.model.TokenInfo;
import d.k.a.f.q.presenter.MobileBindCallback;

public class ActivityLauncher {
    public static final String BIND_MOBILE_PAGE = "qihoo_account_bind_mobile";

    public static void startForResult(Activity activity, Bundle options, String page, int requestCode,
                                      String userName, String phone) {
        Bundle args = options == null ? new Bundle() : new Bundle(options);
        args.putSerializable("qihoo_account_bind_mobile_callback", new BoundAsSuccess());
        args.putString("qihoo_account_q", userName);
        args.putString("qihoo_account_t", phone);
        AccountEntry.start(activity, args, page != null ? page : BIND_MOBILE_PAGE, requestCode);
    }

    /**
     * The bind page calls this once the phone is bound, before it finishes with its own code (2834): the screen
     * finishes here with 1 and the bound account, and its later finish is ignored (the screen is already exiting).
     */
    static final class BoundAsSuccess implements MobileBindCallback {
        @Override
        public void onBind(AppViewActivity activity, TokenInfo info) {
            activity.finishWithResultCode(1, new Intent().putExtra("qihoo_account_user_info", info.toQihooAccount()));
        }
    }
}
