/*
 * Adds a selection flag to items; being transient, Java serialization and Gson skip it.
 */
package app.pdf.ui.model;

public abstract class SelectableItem extends BaseItem {
    public transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
