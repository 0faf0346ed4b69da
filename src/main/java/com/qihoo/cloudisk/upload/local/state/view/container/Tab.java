/*
 * Describes one page of the upload tab pager: a title string resource, a display id, a category,
 * and a mutable item count shown beside the title. Equality and hashing use only id and category,
 * so tabs with different titles or counts still compare equal. The two shared constants are single
 * instances, so a count set on one of them is seen by every holder.
 */
package com.qihoo.cloudisk.upload.local.state.view.container;

import java.io.Serializable;

public class Tab
        implements Serializable {
    private int tabNameResId;
    private int id;
    private int category;
    public static final int ID_ALL = 0;
    public static final int ID_FILTERED = 1;

    /**
     * Marks a count that is not yet known; the pager then shows an ellipsis instead of a number.
     */
    public static final int COUNT_NONE = -1;
    public static final int ID_DOC_OFFICE = 2000;
    public static final int ID_DOC_PDF = 2001;
    public static final int ID_DOC_TXT = 2002;

    public Tab(int titleStringRestId, int displayId, int iconId) {
        tabNameResId = titleStringRestId;
        id = displayId;
        category = iconId;
    }

    public int getTabNameResId() {
        return tabNameResId;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tab tab = (Tab) o;

        if (getId() != tab.getId()) return false;
        return getCategory() == tab.getCategory();

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same two fields equals compares; for
        // example, id 1 and category 1 give 31 * 1 + 1 = 32.
        int result = getId();
        result = 31 * result + getCategory();
        return result;
    }

    /**
     * Starts as unknown and is set by the fragment's showMessage once a tally arrives.
     */
    private int count = COUNT_NONE;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static final Tab TAB_IMAGE_UNUPLOADED = new Tab(0, ID_FILTERED, 1);
    public static final Tab TAB_IMAGE_ALL = new Tab(0, ID_ALL, 1);

}
