/*
 * Actions the recycle-bin list can trigger: selecting single or all nodes, deleting or recovering
 * the selection, reloading and paging.
 */
package recyclebin;

import app.recycle.model.FileNode;

public interface RecycleBinController {

    boolean isSelected(FileNode node);

    void deleteAll();

    void recoverAll();

    void setSelected(FileNode file, boolean isSelected);

    void refresh();

    void loadMore();

    void selectAll(boolean boo);
}
