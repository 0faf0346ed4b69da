/*
 * Extends the transfer controls with adding download tasks from nodes and removing jobs by id.
 */
package app.download.manager;

import app.cloud.transfer.TransferControl;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public interface DownloadCallback extends TransferControl {
	void addDownloadTasks(List<NodeModel> files, String nid, int type);

	void removeJobs(List<Long> ids, boolean deleteFile);
}
