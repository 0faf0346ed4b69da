/*
 * Contract for a keyed, ordered item store. It provides a derived display list, bulk add, replace
 * and remove, and selection marking. It also offers the account check and last-update time that
 * callers use to judge freshness.
 */
package app.pdf.ui.model;

import java.util.Collection;
import java.util.List;

public interface ItemStore {
    boolean isCacheValid();
    void replaceAll(List<BaseItem> items);
    BaseItem getByKey(String id_os);
    BaseItem getAt(int index);
    boolean update(BaseItem baseItem);
    void addAll(List<BaseItem> baseItems);
    int count();
    List<BaseItem> getItems();
    void clear();
    int size();
    Collection<BaseItem> values();
    void removeAll(Collection<BaseItem> baseItems);
    Collection<BaseItem> markSelection(boolean selected);
    void remove(BaseItem baseItem);
    long getLastUpdate();
}
