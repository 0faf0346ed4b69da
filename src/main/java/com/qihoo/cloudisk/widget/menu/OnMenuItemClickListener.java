/*
 * Callback for a menu tap, receiving the position and item tapped.
 */
package com.qihoo.cloudisk.widget.menu;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, MenuItem2 item);
}
