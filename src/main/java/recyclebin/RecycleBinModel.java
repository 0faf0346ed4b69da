/*
 * Holds the selected recycle-bin nodes and issues server requests; delete and recover act on that
 * selection, and results arrive through ResultCallback, not return values.
 */
package recyclebin;

import app.net.api.ResultCallback;
import app.recycle.model.DeleteResult;
import app.recycle.model.FileListResult;
import app.recycle.model.FileNode;
import app.recycle.model.RecoverResult;

import java.util.List;

public interface RecycleBinModel {

    boolean containsFile(FileNode node);

    void deleteFiles(ResultCallback<DeleteResult> callback);

    void loadFiles(ResultCallback<FileListResult> callback, int pageIndex, int pageSize);

    void clearFiles();

    List<FileNode> getFiles();

    void recoverFiles(ResultCallback<RecoverResult> callback);

    void addFiles(List<FileNode> nodes);

    void removeFiles(List<FileNode> nodes);
}
