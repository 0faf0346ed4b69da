/*
 * Adds a selection flag to a recent item; the flag is transient, so Java serialization leaves it
 * out.
 */
package com.qihoo.cloudisk.function.recent.model;

public abstract class CheckableRecentItem extends RecentItem {

    private transient boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
