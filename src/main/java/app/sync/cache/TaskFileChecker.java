/*
 * Finds where a node's downloaded file lives and derives a status for it from the matching task in
 * the store for fileType. resolveFile picks the path, and getStatus matches the task's local file
 * against it. When the task reports status 10000, checkFileMatch checks the file against the
 * node's version and size.
 */
package app.sync.cache;

import android.text.TextUtils;

import app.backup.UserSession;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.download.manager.DownloadJobInfo;
import app.manager.GlobalManager;

import java.io.File;

public class TaskFileChecker {

    public UserSession context;
    public int fileType;
    public int fileVariant;

    public TaskFileChecker(UserSession session) {
        this(session, 1);
    }

    public TaskFileChecker(UserSession session, int fileType) {
        this(session, fileType, 0);
    }

    public TaskFileChecker(UserSession session, int fileType, int fileVariant) {
        this.context = session;
        this.fileType = fileType;
        this.fileVariant = fileVariant;
    }

    public static File getStorageFile(NodeModel node, int fileType, int fileVariant) {
        return GlobalManager.getInstance().getSafeStoreByType(fileType).getLocalFile(node, fileVariant);
    }

    public String getAbsolutePath2(NodeModel node) {
        return resolveFile(node).getAbsolutePath();
    }

    /**
     * Prefers the file the store reports, then the old download path under the user's root
     * directory. When neither exists it returns the store file, so new downloads target that path.
     */
    public File resolveFile(NodeModel node) {
        File manager = getStorageFile(node, this.fileType, this.fileVariant);
        File legacyRoot = new File(this.context.userDirs.getRootDir(), node.getDownloadPathOld());
        if (manager.exists()) {
            return manager;
        }
        if (legacyRoot.exists()) {
            return legacyRoot;
        }
        return manager;
    }

    /**
     * Directories, nodes without a task, and tasks whose local file matches neither case below all
     * give -1.
     */
    public int getStatus(NodeModel node) {
        if (node.isDir()) {
            return -1;
        }
        DownloadJobInfo job = GlobalManager.getInstance().getSafeStoreByType(this.fileType).findTask(node.nid, node.filePath, this.fileVariant);
        File file = resolveFile(node);
        if (job != null && job.localFile != null) {
            if (job.localFile.equals(file.getAbsolutePath())) {
                int status = job.status;
                if (status == 10000) {
                    return checkFileMatch(node, job);
                }
                return status;
            }
            // A task still writing a .tmp file whose path contains the resolved path reports its
            // own status, with no check.
            if (job.localFile.endsWith(".tmp") && job.localFile.contains(file.getAbsolutePath())) {
                return job.status;
            }
        }
        return -1;
    }

    /**
     * Gives -1 for null input, a different remote path, an empty or unparsable version, or a
     * missing file. It gives -2 when the parsed version differs from node.version and -3 when the
     * length differs from countSize; task version "7" on a node of version 8 gives -2.
     */
    public final int checkFileMatch(NodeModel node, DownloadJobInfo jobInfo) {
        if (node == null || jobInfo == null) {
            return -1;
        }
        if (!TextUtils.equals(node.filePath, jobInfo.remoteFile)) {
            return -1;
        }
        if (TextUtils.isEmpty(jobInfo.version)) {
            return -1;
        }
        try {
            long version = Long.parseLong(jobInfo.version);
            File file = new File(jobInfo.localFile);
            if (file.exists()) {
                if (version != node.version) {
                    return -2;
                }
                if (file.length() != node.countSize) {
                    return -3;
                }
                return 10000;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
