package app.download.manager;

import app.cloud.transfer.TransferCallback;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

/**
 * Download-specific calls added to the generic transfer callback.
 */
public interface DownloadCallback extends TransferCallback {
	void reportFiles(List<NodeModel> files, String action, int trigger);

	void updateTasks(List<Long> keys, boolean full);
}
