/*
 * Holds a file path with a title and subtitle; Serializable lets an instance travel through Java
 * serialization as long as its String fields do.
 */
package app.location.model;

import java.io.Serializable;

public class NavItem implements Serializable {
    public String path;
    public String subtitle;
    public String title;

    /**
     * Arguments come in path, title, subtitle order, which differs from the order the fields are
     * declared in.
     */
    public NavItem(String path, String title, String subtitle) {
        this.path = path;
        this.title = title;
        this.subtitle = subtitle;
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
