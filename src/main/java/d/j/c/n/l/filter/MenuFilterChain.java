/*
 * Serves menu IDs for the current selection by asking its filters, in list order, for the first
 * non-null base list, then passing that list through every filter's adjustment step from last to
 * first, including filters that built nothing.
 */
package d.j.c.n.l.filter;

import app.file.ui.NodeSource;
import app.file.action.FileActionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuFilterChain implements FileActionController.SelectionSource {
    public NodeSource provider;
    public List<MenuFilter> filters;

    public MenuFilterChain(NodeSource provider, MenuFilter... filters) {
        this.provider = provider;
        this.filters = new ArrayList<>(Arrays.asList(filters));
    }

    public MenuFilterChain addFilter(MenuFilter filter) {
        // Inserting at the front gives the new filter first pick when building and the last word
        // when filtering.
        filters.add(0, filter);
        return this;
    }

    @Override
    public int getSelectedCount() {
        return provider.getNodes().size();
    }

    @Override
    public List<Integer> getSelectedIds() {
        List<Integer> result = null;
        for (int i = 0, len = filters.size(); i < len; i++) {
            result = filters.get(i).buildMenuIds(provider);
            if (result != null) {
                break;
            }
        }
        // When no filter builds a list, null is returned and no filtering runs.
        if (result != null) {
            for (int i = filters.size() - 1; i >= 0; i--) { // 逆向过滤
                result = filters.get(i).filterMenuIds(result, provider);
            }
        }
        return result;
    }

    @Override
    public int getMaxCount() {
        return provider.getCount();
    }
}
