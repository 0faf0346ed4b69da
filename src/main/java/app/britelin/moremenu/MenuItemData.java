/*
 * Mutable record for one menu entry: id, icon resource, title, enabled and checked flags, and
 * optional sub items that make a tree. The three-argument constructor creates the item enabled.
 */
package app.britelin.moremenu;

import java.util.List;

public class MenuItemData {
  public int itemId;
  public CharSequence title;
  public int iconRes;
  public boolean enabled = true;
  public boolean checked;
  public List<MenuItemData> subItems;

  public MenuItemData(int itemId, int iconRes, CharSequence title) {
    this(itemId, iconRes, title, true);
  }

  public MenuItemData(int itemId, int iconRes, CharSequence title, boolean enabled) {
    this.itemId = itemId;
    this.iconRes = iconRes;
    this.title = title;
    this.enabled = enabled;
  }
}
