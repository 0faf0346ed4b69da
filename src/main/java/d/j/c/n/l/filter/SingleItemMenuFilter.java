/*
 * Appends 24 when exactly one node is selected; a null source, null node list or null ID list
 * leaves the list unchanged. It never builds a base list, so in a chain it only extends one built
 * by another filter.
 */
package d.j.c.n.l.filter;

import app.file.ui.NodeSource;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

/**
 * 单个文件选择时追加菜单项
 */
public final class SingleItemMenuFilter extends BaseMenuFilter {
    @Override
    public List<Integer> filterMenuIds(List<Integer> ids, NodeSource source) {
        boolean singleSource = false;
        if (source != null) {
            List<NodeModel> nodes = source.getNodes();
            singleSource = nodes != null && nodes.size() == 1;
        }
        if (singleSource && ids != null) {
            ids.add(24);
        }
        return ids;
    }

    @Override
    public int[] getMenuIdsArray(NodeSource source) {
        return null;
    }
}
