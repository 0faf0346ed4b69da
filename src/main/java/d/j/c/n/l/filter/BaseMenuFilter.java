/*
 * Converts a subclass's menu ID array into a mutable list and, by default, passes lists through
 * filtering unchanged, so subclasses override only the step they need.
 */
package d.j.c.n.l.filter;

import app.file.ui.NodeSource;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMenuFilter implements MenuFilter {

    @Override
    public List<Integer> buildMenuIds(NodeSource source) {
        List<Integer> result = null;
        int[] menuIds = getMenuIdsArray(source);
        // A null array yields a null list, which lets a chain move on to its next filter; the copy
        // lets later filters edit the list without touching the array.
        if (menuIds != null) {
            result = new ArrayList<>(menuIds.length);
            for (int id : menuIds) {
                result.add(id);
            }
        }
        return result;
    }

    @Override
    public List<Integer> filterMenuIds(List<Integer> ids, NodeSource source) {
        return ids;
    }

    public abstract int[] getMenuIdsArray(NodeSource source);
}
