/*
 * Plain holder for one menu row's display and behavior settings: label, icon resource id, click
 * listener, hint text with its color, summary, subtitle, sort order, type, and checked, enabled
 * and visible flags. The setters return this, so several can be chained in one expression, and
 * callers read values back through the getters or the public fields directly.
 */
package app.ui.menu;

import android.view.View;

public class MenuItemConfig {
    public String label;
    public View.OnClickListener clickListener;
    public String hint;
    public int hintColor;
    public int resId;
    public String summary;
    public String subtitle;
    public int sortOrder;
    /**
     * Only the int constructor assigns type; the no-argument constructor leaves it 0, and no
     * getter or setter exists for it.
     */
    public int type;
    public boolean checked = false;
    /**
     * enabled and visible have no initializer, so both start false, and no setter exists for them;
     * only direct field writes change them.
     */
    public boolean enabled;
    public boolean visible;

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getHint() {
        return this.hint;
    }

    public int getHintColor() {
        return this.hintColor;
    }

    public int getResId() {
        return this.resId;
    }

    public String getLabel() {
        return this.label;
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public String getSummary() {
        return this.summary;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public MenuItemConfig setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public MenuItemConfig setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public MenuItemConfig setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MenuItemConfig setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Text and color are set together, so changing the hint also means passing a color; a color of
     * 0 is stored as given.
     */
    public MenuItemConfig setHint(String hint, int hintColor) {
        this.hint = hint;
        this.hintColor = hintColor;
        return this;
    }

    public MenuItemConfig setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    /**
     * Only stores the value; nothing in this class compares or sorts by it.
     */
    public MenuItemConfig setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }
    public MenuItemConfig() {
    }

    /**
     * The type constructor leaves every other field at its default, so checked, enabled and
     * visible all start false.
     */
    public MenuItemConfig(int type) {
        super();
        this.type=type;
    }

}
