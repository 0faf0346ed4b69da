/*
 * Callback for a menu click, given the item's id and its data.
 */
package app.britelin.moremenu;

public interface MenuItemClickListener {
  void onMenuItemClick(int itemId, MenuItemData itemData);
}
