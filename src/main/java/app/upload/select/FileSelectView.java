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

	void hideLoading();

	void showLoading();

	void showEmptyPage();

	void hideStatus();

	/** An error page with the icon (-1 for the default), the message resource and, if asked, a retry. */
	void showErrorCode(int iconId, int messageResId, boolean hasRetry);

}
