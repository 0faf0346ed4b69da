/*
 * Serializable entry with title, summary and payload plus a group and child position, where -1
 * means not positioned. equals compares the three content fields by reference, so two entries are
 * equal only when they share the same title, summary and payload objects. Positions are ignored in
 * that comparison.
 */
package app.widget.model;

import java.io.Serializable;

public class IndexedItem implements Serializable {

  public String title;
  public String summary;
  public Object payload;

  public int childIndex = -1;
  public int groupIndex = -1;

  public IndexedItem(String title, String summary, Object payload) {
    this.title = title;
    this.summary = summary;
    this.payload = payload;
  }

  /**
   * Only groupIndex decides this; childIndex is not checked.
   */
  public boolean isPositioned() {
    return groupIndex != -1;
  }

  public int getChildIndex() {
    return childIndex;
  }

  public int getGroupIndex() {
    return groupIndex;
  }

  public void reset() {
    groupIndex = -1;
    childIndex = -1;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }

    if (other == this) {
      return true;
    }

    if (!(other instanceof IndexedItem)) {
      return false;
    }

    IndexedItem castOther = (IndexedItem) other;
    // The == comparison means equal strings held in separate objects do not match.
    return (castOther.title == this.title &&
      castOther.summary == this.summary &&
      castOther.payload == this.payload);
  }


  public void setPosition(int sectionIndex, int index) {
    // The first argument becomes the group index, the second the child index.
    this.groupIndex = sectionIndex;
    this.childIndex = index;
  }
}
