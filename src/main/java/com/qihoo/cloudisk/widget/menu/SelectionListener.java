/*
 * Callback that receives the new index after a selection change.
 */
package com.qihoo.cloudisk.widget.menu;

public interface SelectionListener {
    void onIndexChanged(int newIndex);
}
