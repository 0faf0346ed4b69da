/*
 * Limits the menu to IDs 2 and 4 when the account is not privileged; for a privileged account it
 * builds nothing, leaving the choice to the next filter in a chain, and its filter step passes
 * lists through.
 */
package d.j.c.n.l.filter;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.NodeSource;

public class RestrictedMenuFilter extends BaseMenuFilter {

    public static final int[] ALLOWED_IDS = new int[]{2, 4};

    @Override
    public int[] getMenuIdsArray(NodeSource source) {
        int[] menuIds = null;
        AccountManager account = AccountManager.getInstance();
        boolean guestAllowed = account.isPrivileged();
        if (!guestAllowed) {
            menuIds = ALLOWED_IDS;
        }
        return menuIds;
    }
}
