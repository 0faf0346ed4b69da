/*
 * Declares what the PDF preview presenter needs from its data layer: download tasks for a file,
 * download state and cache checks, saved reading positions, network facts, a token and event
 * reporting. Listeners registered through addListener report document download outcomes back to
 * the presenter. In the presenter, getDownloadState feeds the decision to open the file, and
 * observeDownloading is watched while no decision can be made yet.
 */
package app.preview.pdf;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.pdf.preview.PreviewCallback;
import app.pdf.preview.PreviewTask;

import com.qihoo.cloudisk.function.preview.pdf.model.PreviewRecord;

import java.io.File;
import java.util.Map;

import rx.Single;

public interface PdfPreviewModel {
	/**
	 * The presenter passes null for the viewer listener.
	 */
	void addListener(DocumentListener documentListener, ViewerListener viewerListener);

	void close();

	PreviewRecord getRecord(NodeModel nodeModel);

	void saveRecord(NodeModel nodeModel, PreviewRecord previewRecord);

	/**
	 * The presenter passes paused as true only on a mobile connection when auto-download applies
	 * to the file; it keeps the returned task so it can resume or cancel it later.
	 */
	PreviewTask startDownload(NodeModel nodeModel, DownloadCallback downloadCallback, boolean paused);

	int getDownloadState(NodeModel nodeModel);

	boolean isCached(NodeModel nodeModel);

	/**
	 * The presenter treats an emitted true as a download in progress and marks the load as
	 * pending.
	 */
	Single<Boolean> observeDownloading(NodeModel nodeModel);

	NodeModel getCurrentFile();

	void pause();

	void reportEvent(String event, Map<String, String> data);

	String getToken();

	boolean isMobileConnected();

	boolean shouldAutoDownload(NodeModel nodeModel);

	boolean hasNetwork();

	/**
	 * In the presenter, onSuccess, onFailure and onUpdate enable the download button and onIdle
	 * disables it.
	 */
	interface DocumentListener {
		void onSuccess(NodeModel nodeModel);

		void onFailure(NodeModel nodeModel);

		void onUpdate(NodeModel nodeModel);

		void onIdle(NodeModel nodeModel);
	}

	interface DownloadCallback extends PreviewCallback<File> {
		void onStart();
	}

	interface ViewerListener {
		void onViewerOpened(NodeModel nodeModel);

		void onViewerClosed(NodeModel nodeModel);

		void onViewerError(NodeModel nodeModel);
	}
}
