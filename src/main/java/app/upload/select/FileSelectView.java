package app.upload.select;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.mvp.status.StatusContract;

import java.util.List;

public interface FileSelectView<T extends FileSelectPresenter> extends StatusContract<T> {

	/**
	 * Receives the selected files, their list positions and the number selected.
	 */
	void onFilesSelected(LocalFile[] localFile, int[] positions, int selectCount);

    void onRefresh();

	void onFileClicked(LocalFile item);

	void onFilesLoaded(List<LocalFile> result, boolean hasNext);

}
