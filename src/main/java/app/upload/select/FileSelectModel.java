/*
 * Data side of the file-selection screen; FileSelectPresenterBase reads the starting folder and
 * mode from it and calls it to save the folder, verify a password and submit the chosen files.
 */
package app.upload.select;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.upload.tabs.TabItem;

import java.util.Collection;

import rx.Observable;

public interface FileSelectModel {

	/**
	 * Values compared with getMode(); the base presenter handles share mode and safe-box mode
	 * specially.
	 */
	public static final int FILE_SELECT_MODE_SHARE = 2;
	public static final int FILE_SELECT_MODE_SAFE_BOX = 4;

	TabItem getTab(int position);

	Observable<LocalFile> getSelectedFiles();

	int getMode();

	NodeModel getRootFile();

	void submitFiles(NodeModel file, Collection<LocalFile> files);

	void close();

	void saveCurrentFile(NodeModel file);

	Observable<Boolean> checkPassword();
}
