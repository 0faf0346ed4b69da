package app.britelin.moremenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.menu.MenuBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom popup hosting a MenuBarView. Menu clicks are forwarded to listener.
 */
public class MenuPopup extends PopupView implements MenuItemClickListener {
  public View view;
  public final List<MenuItemData> items = new ArrayList<>();
  public MenuItemClickListener listener;

  @Override
  public void onContentViewSet(View contentView) {
    // Items are pushed on every show, so a setItems call takes effect on the next show or on
    // updateMenuBar.
    updateMenuBar();
  }

  public void setItems(List<MenuItemData> itemsSource) {
    // A null or empty source leaves the list empty.
    items.clear();
    if (itemsSource != null && itemsSource.size() > 0) {
      items.addAll(itemsSource);
    }
  }

  public void updateMenuBar() {
    menuBar.setItems(items);
  }

  /**
   * Returns the first match by id, or null.
   */
  public MenuItemData findItem(int itemId) {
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
    menuBar.setOnMenuItemClickListener(this);
    setContentView(view);
  }

  @Override
  public void onMenuItemClick(int itemId, MenuItemData itemData) {
    // The local copy makes the null check and the call use the same listener.
    MenuItemClickListener listener = this.listener;
    if (listener != null) {
      listener.onMenuItemClick(itemId, itemData);
    }
  }

  public void setOnMenuItemClickListener2(MenuItemClickListener listener) {
    this.listener = listener;
  }
}
