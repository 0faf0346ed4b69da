/*
 * Chooses a base menu ID set from the number and kind of selected nodes, then adjusts it per node
 * and per account. A single directory directly under root gets one of three sets: the tag set if
 * its share flag is 1, the detail set if the account settings allow file sharing, and the simple
 * set otherwise. Any other single node gets the default set, several nodes get the multi-select
 * set, and no nodes gives null. Filtering edits the given list in place and returns it.
 */
package d.j.c.n.l.filter;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.NodeSource;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import weltatro.account.model.UserDetail;

import java.util.List;

public class FileMenuFilter extends BaseMenuFilter {

    /**
     * 多文件选择菜单
     */
    public static final int[] MULTI_SELECT_IDS = new int[]{20, 2, 4, 6, 7};

    public static final int[] DETAIL_IDS = new int[]{20, 2, 4, 6, 5, 3, 7};

    public static final int[] SIMPLE_IDS = new int[]{20, 2, 4, 6, 5, 7};

    /**
     * 默认菜单ID
     */
    public static final int[] DEFAULT_IDS = new int[]{20, 2, 4, 6, 5, 7};

    public static final int[] TAG_IDS = new int[]{20, 2, 4, 6, 5, 18, 7};

    @Override
    public List<Integer> filterMenuIds(List<Integer> ids, NodeSource source) {
        if (ids == null) {
            return null;
        }

        // Walking backwards keeps unvisited indices stable when an entry is removed. Example: one
        // non-directory node with fileCategory 1 and a non-admin account turns {20, 2, 4, 6, 5, 7}
        // into {23, 2, 4, 6, 5}.
        for (int i = ids.size() - 1; i >= 0; i--) {
            Integer id = ids.get(i);
            if (id == 20) {
                // 只允许私人文件
                if (source.getNodes().size() == 1) {
                    NodeModel node = source.getNodes().get(0);
                    if (!node.isDir()
                            && node.fileCategory == 1) {
                        ids.set(i, 23);
                    }
                }
            } else if (id == 7) {
                UserDetail status = AccountManager.getInstance().getSettings();
                // Missing settings count as non-admin, so 7 is dropped then too.
                if (status == null || !status.admin) {
                    ids.remove(i);
                }
            }
        }
        return ids;
    }

    @Override
    public int[] getMenuIdsArray(NodeSource source) {
        int[] menuIds = null;
        UserDetail status = AccountManager.getInstance().getSettings();

        int count = source.getNodes().size();
        if (count > 1) {
            menuIds = MULTI_SELECT_IDS;
        } else if (count > 0) {
            NodeModel node = source.getNodes().get(0);
            if (node.isDir()) {
                if (NodeModel.isUnderRoot(node)) {
                    if (node.isShare == 1) {
                        menuIds = TAG_IDS;
                    } else if (status != null && status.showFileShare()) {
                        menuIds = DETAIL_IDS;
                    } else {
                        menuIds = SIMPLE_IDS;
                    }
                } else {
                    menuIds = DEFAULT_IDS;
                }
            } else {
                menuIds = DEFAULT_IDS;
            }
        }
        return menuIds;
    }

}
