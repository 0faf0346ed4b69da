package app.location.model;

public class MenuItem {
    public int id;
    public int iconRes;
    public String text;

    /**
     * Constructor order is id, icon resource, text.
     */
    public MenuItem(int i, int i2, String str) {
        id = i;
        iconRes = i2;
        text = str;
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
