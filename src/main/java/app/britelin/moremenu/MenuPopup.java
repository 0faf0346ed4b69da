/*
 * Bottom popup holding a menu bar built from its own list of MenuItemData. PopupView.showInternal
 * calls onContentViewSet on every show, so the bar is rebuilt from the current items each time it
 * is shown. Items changed while showing appear only after updateMenuBar or the next show. A bar
 * click is mapped back to its MenuItemData by a recursive id search and passed to the listener set
 * through setOnMenuItemClickListener2. A click with no listener is dropped.
 */
package app.britelin.moremenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.menu.MenuBarView;
import com.qihoo.cloudisk.widget.menu.MenuItem2;
import com.qihoo.cloudisk.widget.menu.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MenuPopup extends PopupView implements MenuItemClickListener {
  public View view;
  public final List<MenuItemData> items = new ArrayList<>();
  public MenuItemClickListener listener;

  @Override
  public void onContentViewSet(View contentView) {
    updateMenuBar();
  }

  /**
   * Copies the source list, so later changes to it do not affect the popup; the MenuItemData
   * objects themselves are shared. Null or empty input leaves the list empty.
   */
  public void setItems(List<MenuItemData> itemsSource) {
    items.clear();
    if (itemsSource != null && itemsSource.size() > 0) {
      items.addAll(itemsSource);
    }
  }

  /**
   * The bar shows MenuItem2 copies of the items (same id, icon, title, enabled state and sub items).
   */
  public void updateMenuBar() {
    menuBar.setItems(toBarItems(items));
  }

  private static List<MenuItem2> toBarItems(List<MenuItemData> source) {
    List<MenuItem2> result = new ArrayList<>();
    for (MenuItemData data : source) {
      MenuItem2 item = new MenuItem2(data.itemId, data.iconRes, data.title, data.enabled);
      // An empty sub item list is treated like none, so no sub menu is added.
      if (data.subItems != null && !data.subItems.isEmpty()) {
        item.hasSubMenu = true;
        item.subItems = toBarItems(data.subItems);
      }
      result.add(item);
    }
    return result;
  }

  /**
   * Searches the items and their sub items by id; null when none matches.
   */
  private static MenuItemData findItemIn(List<MenuItemData> source, int itemId) {
    for (MenuItemData item : source) {
      if (item.itemId == itemId) {
        return item;
      }
      // Depth-first: a parent is checked before its children, and the first match wins when ids
      // repeat.
      if (item.subItems != null) {
        MenuItemData found = findItemIn(item.subItems, itemId);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public MenuItemData findItem(int itemId) {
    // Checks the top level only, unlike findItemIn, so sub item ids return null here.
    for (MenuItemData item : items) {
      if (item.itemId == itemId) {
        return item;
      }
    }
    return null;
  }

  public MenuBarView menuBar;

  public MenuPopup(Activity activity) {
    super(activity);
    view = LayoutInflater.from(activity).inflate(R.layout.menu_bar_view, null, false);
    menuBar = view.findViewById(R.id.menu_bar_view);
    // The bar reports its MenuItem2 copy; the click is passed on with the item's id and data.
    menuBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
      @Override
      public void onMenuItemClick(int position, MenuItem2 item) {
        // itemData is null when no item in the current list has that id.
        MenuPopup.this.onMenuItemClick(item.id, findItemIn(items, item.id));
      }
    });
    // setContentView does not call onContentViewSet, so the bar is filled on show and not here.
    setContentView(view);
  }

  @Override
  public void onMenuItemClick(int itemId, MenuItemData itemData) {
    // Read once into a local, so the null check and the call use the same listener.
    MenuItemClickListener listener = this.listener;
    if (listener != null) {
      listener.onMenuItemClick(itemId, itemData);
    }
  }

  public void setOnMenuItemClickListener2(MenuItemClickListener listener) {
    this.listener = listener;
  }
}
