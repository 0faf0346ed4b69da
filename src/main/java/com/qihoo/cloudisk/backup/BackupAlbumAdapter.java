/*
 * Backs the album list with a shared set of selected albums. resetData replaces the list and the
 * selection together. Single-album select, deselect and query calls act on that set.
 * getSelectedAlbums hands out a snapshot copy. The row layout and holder come from the ItemTypes
 * annotation.
 */
package com.qihoo.cloudisk.backup;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ItemTypes({
        @ItemType(layoutRes = R.layout.backup_album_item, holderClass = AlbumItemHolder.class)
})
public class BackupAlbumAdapter extends BaseRecyclerAdapter<AlbumModel> {

    // Individual add, remove and contains calls lock internally. Multi-step work below locks on
    // this same set object so it runs as one unit.
    private final Set<AlbumModel> selectedAlbums = Collections.synchronizedSet(new HashSet<AlbumModel>());

    public BackupAlbumAdapter(Context context) {
        super(context);
    }

    public void resetData(List<AlbumModel> all, List<AlbumModel> selectedAlbums) {
        // Holding the set's lock keeps other locked readers, such as getSelectedAlbums, from
        // seeing the selection half cleared or half refilled.
        synchronized (this.selectedAlbums) {
            clearItems();
            addAll(all);
            this.selectedAlbums.clear();
            this.selectedAlbums.addAll(selectedAlbums);
            // Runs only after both the list and the selection are replaced, so rows bind with the
            // new selection state.
            refreshItems();
        }
    }

    public void deselectAlbum(AlbumModel album) {
        selectedAlbums.remove(album);
    }

    public void selectAlbum(AlbumModel album) {
        selectedAlbums.add(album);
    }

    public boolean isSelected(AlbumModel album) {
        return selectedAlbums.contains(album);
    }

    public List<AlbumModel> getSelectedAlbums() {
        // Copying iterates the set, which a synchronized set does not lock on its own; without
        // this block a concurrent select could break the copy.
        synchronized (selectedAlbums) {
            return new ArrayList<AlbumModel>(selectedAlbums);
        }
    }

}
