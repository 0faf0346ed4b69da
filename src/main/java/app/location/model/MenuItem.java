/*
 * Holds an id, an icon resource id and a display text for one menu entry, readable through public
 * fields or getters.
 */
package app.location.model;

public class MenuItem {
    public int id;
    public int iconRes;
    public String text;

    public MenuItem(int id, int iconRes, String text) {
        this.id = id;
        this.iconRes = iconRes;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
