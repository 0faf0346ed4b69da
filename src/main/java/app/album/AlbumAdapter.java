/*
 * Holds the media items for an album list that uses a single row layout, and records which items
 * are selected in a synchronized set. Selection changes one item at a time or all at once through
 * replaceSelection, and callers read it only as a copied snapshot.
 */
package app.album;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.backup.AlbumItemHolder;

import app.backup.media.MediaItemInfo;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ItemViews(
    @ItemView(
        holder = AlbumItemHolder.class,
        layout = R.layout.backup_album_item
    )
)
public class AlbumAdapter extends MultiTypeAdapter<MediaItemInfo> {

    public final Set<MediaItemInfo> selectedItems //NOPMD
            = Collections.synchronizedSet(new HashSet<MediaItemInfo>());

    public AlbumAdapter(Context context) {
        super(context);
    }

    public void selectItem(MediaItemInfo item) {
        // Selecting an item already in the set leaves the set unchanged.
        selectedItems.add(item);
    }

    public List<MediaItemInfo> getSelectedItems() {
        // Copying the set needs its own lock, because iterating a synchronized set without the
        // lock can overlap with writers.
        synchronized (selectedItems) {
            return new ArrayList<>(selectedItems);
        }
    }

    public boolean isSelected(MediaItemInfo item) {
        return selectedItems.contains(item);
    }

    public void replaceSelection(List<MediaItemInfo> items, List<MediaItemInfo> selection) {
        // One lock covers both the list swap and the selection swap, so a snapshot sees either the
        // old selection or the new one, never a mix.
        synchronized (selectedItems) {
            clearItems();
            addAllItems(items);
            selectedItems.clear();
            selectedItems.addAll(selection);
            notifyDataSetChanged();
        }
    }

    public void deselectItem(MediaItemInfo item) {
        selectedItems.remove(item);
    }
}
