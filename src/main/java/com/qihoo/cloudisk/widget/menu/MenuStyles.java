/*
 * Icon, title and color resources for one popup menu row.
 */
package com.qihoo.cloudisk.widget.menu;

public class MenuStyles {
    public static class MenuStyle {
        int iconRes;
        String title;
        int colorRes;
    }
}
