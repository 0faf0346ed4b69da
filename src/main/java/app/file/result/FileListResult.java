/*
 * Holds a total count and a read-only view of one page of nodes. The view reflects later changes
 * to the list passed in, and a null list throws. create only calls the constructor.
 */
package app.file.result;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.Collections;
import java.util.List;

public class FileListResult {

    public int total;

    public List<NodeModel> items;

    public FileListResult(int total, List<NodeModel> items) {
        this.total = total;
        this.items = Collections.unmodifiableList(items);
    }

    public static FileListResult create(int total, List<NodeModel> items){
        return new FileListResult(total, items);
    }

    public int getTotal() {
        return total;
    }
}
