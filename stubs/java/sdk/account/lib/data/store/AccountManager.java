// Stand-in for the account SDK core's store of the accounts used on this device (the saved-accounts list of its log-in page; the SDK core is missing from the tree): kept in memory per app key, newest first, one entry per qid.
package sdk.account.lib.data.store;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManager {

    private static final Map<String, List<QihooAccount>> saved = new HashMap<>();

    private String appKey = "";

    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }

    public QihooAccount[] getAccounts(Context context) {
        synchronized (saved) {
            List<QihooAccount> list = saved.get(appKey);
            return list == null ? new QihooAccount[0] : list.toArray(new QihooAccount[0]);
        }
    }

    public void save(Context context, QihooAccount account) {
        if (account == null) {
            return;
        }
        synchronized (saved) {
            List<QihooAccount> list = saved.get(appKey);
            if (list == null) {
                list = new ArrayList<>();
                saved.put(appKey, list);
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                if (account.qid != null && account.qid.equals(list.get(i).qid)) {
                    list.remove(i);
                }
            }
            list.add(0, account);
        }
    }
}
