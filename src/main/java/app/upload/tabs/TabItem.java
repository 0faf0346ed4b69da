/*
 * Holds one tab's title resource, tab id, space type and a badge count that stays -1 until set.
 * Equality and hashing use only tab id and space type, so title and badge never affect them.
 */
package app.upload.tabs;

import java.io.Serializable;

public class TabItem implements Serializable {
  private int titleResId;
  private int tabId;
  private int badgeCount = -1;
  private int spaceType;

  public TabItem(int titleResId, int tabId, int spaceType) {
    this.titleResId = titleResId;
    this.tabId = tabId;
    this.spaceType = spaceType;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TabItem item = (TabItem) o;
    return getTabId() == item.getTabId()
        && getSpaceType() == item.getSpaceType();
  }

  @Override public int hashCode() {
    int result = getTabId();
    // Example: tabId 2 with spaceType 1 gives 31*2+1 = 63.
    result = 31 * result + getSpaceType();
    return result;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public int getTabId() {
    return tabId;
  }

  public int getBadgeCount() {
    return badgeCount;
  }

  public int getSpaceType() {
    return spaceType;
  }

  public void setBadgeCount(int badgeCount) {
    this.badgeCount = badgeCount;
  }
}
