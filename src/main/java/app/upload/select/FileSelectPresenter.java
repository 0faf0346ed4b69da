/*
 * Presenter contract for picking local files: views report checks, folder opens and list changes
 * through it, and it keeps the target folder for submission.
 */
package app.upload.select;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.mvp.status.Lifecycle;

public interface FileSelectPresenter extends Lifecycle {

	void showProgress();

	void setItemChecked(int position, LocalFile file, boolean checked);

	void showError(int error);

	void reload();

	void addItem(int index, LocalFile item);

	void removeItem(int index);

	void setTitle(int title);

	void openFolder(int index, FileSelectView view);

	void setCurrentFile(NodeModel currentFile);

	boolean isSelectable(LocalFile item);

	void openList(int index, FileSelectView view);

	/**
	 * Maps a local file to some other object; the result type is up to the implementer.
	 */
	public interface FileTransformer {
		Object transform(LocalFile file);
	}

}
