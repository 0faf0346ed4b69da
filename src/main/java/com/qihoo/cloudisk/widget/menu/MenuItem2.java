/*
 * Data for one menu entry: id, icon resource, title, and whether it is enabled, which the
 * three-argument constructor sets to true. subItems matters only when hasSubMenu is set.
 */
package com.qihoo.cloudisk.widget.menu;

import java.util.List;

public class MenuItem2 {
    public int id;
    public boolean enabled = true;
    public CharSequence title;
    public int iconRes;

    // 子菜单
    public boolean hasSubMenu;
    public List<MenuItem2> subItems;

    public MenuItem2(int id, int icon, CharSequence title, boolean enabled) {
        this.id = id;
        this.iconRes = icon;
        this.title = title;
        this.enabled = enabled;
    }

    public MenuItem2(int id, int icon, CharSequence title) {
        this(id, icon, title, true);
    }
}
