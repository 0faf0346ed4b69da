/*
 * Declares what the PDF preview presenter calls on its screen: progress, errors, the password
 * dialog, the document, file info and the download button. The presenter checks isAlive, and
 * sometimes isPageVisible, before most calls. setPresenter is called from the presenter's
 * constructor.
 */
package app.preview.pdf;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.mvp.status.PresenterContract;
import app.pdf.view.PdfViewer;

public interface PdfPreviewView extends PdfViewer, PresenterContract<PdfPreviewPresenter> {
	void setPresenter(PdfPreviewPresenter presenter);

	void hideLoading();

	void hidePasswordDialog();

	boolean isPageVisible();

	boolean isAlive();

	void showPasswordDialog();

	void scheduleRefresh(long delayMillis);

	void setDownloadButtonEnabled(boolean enabled);

	void setSupportsDownload(boolean supported);

	void showDocument(NodeModel nodeModel, String token);

	void showDownloadButton(NodeModel nodeModel);

	void showError(int errorCode, int messageRes);

	void showFileInfo(NodeModel nodeModel);

	void showMessage(CharSequence message);

	/**
	 * The presenter passes 0, 0 when a fetch or download begins, then the count and total reported
	 * by the download.
	 */
	void showProgress(int messageRes, int progress, int total);

	void showRetryView();

	/**
	 * Receives the file size truncated to whole mebibytes.
	 */
	void showSizeExceeded(int sizeMb);
}
