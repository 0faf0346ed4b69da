/*
 * Download repository under the name "safe_box_download" that takes its download directory and
 * cloud API from category 4 instead of the inherited ones.
 */
package app.download.manager;

import app.backup.UserSession;
import app.cloud.transfer.CloudApi;
import app.cloud.transfer.CloudApiHolder;
import storage.FileLocator;

import java.io.File;

public class SafeBoxDownloadRepository extends DownloadManager {
	public SafeBoxDownloadRepository(UserSession o) {
		super(o, "safe_box_download");
	}

	@Override
	public File getDownloadDir(int type) {
		return FileLocator.getDirectory(4, type);
	}

	@Override
	public CloudApi getCloudApi() {
		return CloudApiHolder.getInstance(4);
	}
}
