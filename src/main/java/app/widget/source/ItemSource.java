/*
 * Source of an item count and a type for each position.
 */
package app.widget.source;

public interface ItemSource {
    int getCount();
    int getItemType(int position);
}
