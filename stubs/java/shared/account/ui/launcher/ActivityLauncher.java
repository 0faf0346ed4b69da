// Stand-in for the account SDK's page launcher (shared.account.ui.launcher, outside code): hands the
// bind-mobile request to the account SDK's page by intent; the page answers result code 1 on success.
package shared.account.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {
    public static final String ACTION_BIND_MOBILE = "shared.account.ui.action.BIND_MOBILE";

    public static void startForResult(Activity activity, Bundle options, String page, int requestCode,
                                      String userName, String phone) {
        Intent intent = new Intent(ACTION_BIND_MOBILE);
        intent.setPackage(activity.getPackageName());
        if (options != null) {
            intent.putExtras(options);
        }
        if (page != null) {
            intent.putExtra("page", page);
        }
        intent.putExtra("user_name", userName);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, requestCode);
    }
}
