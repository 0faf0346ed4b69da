/*
 * Translates menu IDs in two passes: the first maps 3, 15, 18, 20 and 23 to -1 and 7 to 13 and
 * keeps the rest, and the second drops every -1. It returns a new list, leaving the input
 * untouched, and builds nothing itself.
 */
package d.j.c.n.l.filter;

import app.file.ui.NodeSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单ID映射过滤器
 */
public final class TypeMappingFilter extends BaseMenuFilter {

    @Override
    public List<Integer> filterMenuIds(List<Integer> ids, NodeSource source) {
        if (ids != null) {
            List list = new ArrayList(ids.size());
            for (Object element : ids) {
                // Elements are read as Number, so any boxed numeric type works. Example: {23, 2,
                // 4, 6, 5, 7} becomes {2, 4, 6, 5, 13}.
                int id = ((Number) element).intValue();
                int mapped;
                switch (id) {
                    case 3:
                    case 15:
                    case 18:
                    case 20:
                    case 23:
                        mapped = -1;
                        break;
                    case 7:
                        mapped = 13;
                        break;
                    default:
                        mapped = id;
                }
                list.add(mapped);
            }
            List list1 = new ArrayList();
            for (Object element : list) {
                // An ID that was already -1 in the input is dropped here as well.
                if (((Number) element).intValue() != -1) {  // 过滤-1
                    list1.add(element);
                }
            }
            return list1;
        } else {
            return null;
        }
    }

    @Override
    public int[] getMenuIdsArray(NodeSource checkInfoProvider) {
        return null;
    }
}
