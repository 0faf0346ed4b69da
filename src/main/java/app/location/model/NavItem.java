package app.location.model;

import java.io.Serializable;

/**
 * Constructor order is path, title, subtitle, which differs from the field order.
 */
public class NavItem implements Serializable {
    public String path;
    public String subtitle;
    public String title;

    public NavItem(String str, String str2, String str3) {
        path = str;
        title = str2;
        subtitle = str3;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
