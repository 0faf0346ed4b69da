/*
 * Builds menus for share views and removes entries the user may not use on shared nodes. Several
 * nodes always get the multi set; a single node gets the single set only when type is 3, and
 * otherwise the filter builds nothing. Filtering edits the given list in place.
 */
package d.j.c.n.l.filter;

import app.cloud.client.feature.account.AccountManager;
import app.common.util.StringUtil2;
import app.file.ui.NodeSource;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import weltatro.account.model.UserDetail;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareStateMenuFilter extends BaseMenuFilter {

    public static final int[] SHARE_IDS = new int[]{2, 4, 5, 19, 7};

    public static final int[] SHARE_IDS_MULTI = new int[]{2, 4, 19, 7};

    public static final Set<Integer> HIDDEN_IDS;
    static {
        Set<Integer> ids = new HashSet<>();
        ids.add(4);
        ids.add(5);
        ids.add(6);
        ids.add(18);
        ids.add(7);
        HIDDEN_IDS = Collections.unmodifiableSet(ids);
    }

    /**
     * Compared only with 3, when choosing the single-node set.
     */
    public int type;

    public ShareStateMenuFilter(int type) {
        this.type = type;
    }

    @Override
    public List<Integer> filterMenuIds(List<Integer> ids, NodeSource source) {
        if (ids == null) {
            return null;
        }

        UserDetail account = AccountManager.getInstance().getSettings();
        // Without account settings qid is empty, which skips both checks below and leaves admin
        // true.
        String qid = account == null ? "" : account.qid;

        boolean admin = true;
        if (!StringUtil2.isEmpty(qid)) {
            for (NodeModel node : source.getNodes()) {
                // One shared node whose permission is not 2 is enough to treat the user as
                // non-admin for the whole selection.
                if (node.isShare() && node.permission != 2) {
                    admin = false;
                    break;
                }
            }
        }
        int removeIndex;
        for (int i = ids.size() - 1; i > 0; i--) {
            Integer id = ids.get(i);
            removeIndex = -1;
            // 7 is removed when any shared node has a different owner qid, even for an admin.
            if (id == 7 && !StringUtil2.isEmpty(qid)) {
                for (NodeModel t : source.getNodes()) {
                    if (t.isShare() && !t.ownerQid.equals(qid)) {
                        removeIndex = i;
                        break;
                    }
                }
            }
            // Example: a non-admin single selection with type 3 turns {2, 4, 5, 19, 7} into {2,
            // 19}, since 7, 5 and 4 are in HIDDEN_IDS.
            if (removeIndex == -1 && !admin && HIDDEN_IDS.contains(id)) {
                // 非管理员隐藏的菜单
                removeIndex = i;
            }
            if (removeIndex != -1) {
                ids.remove(removeIndex);
            }
        }
        return ids;
    }

    @Override
    public int[] getMenuIdsArray(NodeSource source) {
        int[] menuIds = null;
        int count = source.getNodes().size();
        if (count > 1) {
            menuIds = SHARE_IDS_MULTI;
        } else if (count > 0) {
            if (type == 3) {
                menuIds = SHARE_IDS;
            }
        }
        return menuIds;
    }
}
