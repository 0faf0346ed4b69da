/*
 * Drives the PDF preview screen. It asks the model to download the current file, shows progress,
 * opens the finished file and saves the page the user reaches. start() shows the file name and
 * calls fetchDocument. The download callback either loads the file through loadDocument or maps
 * the failure to an error code and view action. stop() cancels the task, drops the subscription
 * and closes the model. pendingLoad is shared by onResume, checkDownloadStatus and the document
 * listener, so a file that could not be opened on resume is shown when a later download success
 * arrives while the page is visible.
 */
package app.preview.pdf;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.preview.pdf.model.PreviewRecord;

import app.common.dialog.ApiException2;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.RxUtils;
import app.pdf.error.PdfException;
import app.pdf.error.PdfPasswordException;
import app.pdf.error.PdfRenderException;
import app.pdf.error.PdfUnsupportedException;
import app.pdf.preview.PreviewErrorCodes;
import app.pdf.preview.PreviewTask;
import app.preview.CellularDownloadException;
import app.preview.RetryException;
import app.preview.pdf.PdfPreviewModel.DocumentListener;
import app.preview.pdf.PdfPreviewModel.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PdfPreviewPresenterImpl implements PdfPreviewPresenter {
	public final DocumentListener documentListener = new DocumentListener() {
		@Override
		public void onSuccess(NodeModel nodeModel) {
			// Each callback that checks isAlive skips all view updates once the view reports it is
			// no longer alive.
			if (view.isAlive()) {
				view.setDownloadButtonEnabled(true);
				if (view.isPageVisible()) {
					view.showToast(R.string.pdf_preview_file_downloaded, 4);
					// pendingLoad is cleared before the recheck so this success triggers only one
					// check. The recheck's downloading observer may set it again.
					if (pendingLoad) {
						pendingLoad = false;
						checkDownloadStatus();
					}
				}
			}
		}

		@Override
		public void onFailure(NodeModel nodeModel) {
			if (view.isAlive()) {
				view.setDownloadButtonEnabled(true);
				if (view.isPageVisible()) {
					view.showToast(R.string.pdf_preview_file_download_failed, 2);
				}
			}
		}

		@Override
		public void onUpdate(NodeModel nodeModel) {
			if (view.isAlive()) {
				view.setDownloadButtonEnabled(true);
			}
		}

		@Override
		public void onIdle(NodeModel nodeModel) {
			if (view.isAlive()) {
				view.setDownloadButtonEnabled(false);
			}
		}
	};

	public final DownloadCallback downloadListener = new DownloadCallback() {
		@Override
		public void onStart() {
			view.showProgress(R.string.pdf_preview_download_doc, 0, 0);
		}

		@Override
		public void onProgress(int count, int total) {
			if (view.isAlive()) {
				view.showProgress(R.string.pdf_preview_download_doc, count, total);
			}
		}

		@Override
		public void onSuccess(File file) {
			if (view.isAlive()) {
				view.hideLoading();
				loadDocument(file.getAbsolutePath());
			}
			// Dropping the finished task means the next fetchDocument starts a new download
			// instead of resuming this one.
			downloadTask = null;
			model.reportEvent("preview.pdf.load.success", null);
		}

		@Override
		public void onError(Throwable throwable) {
			// These defaults cover any throwable not matched below: code 3001, the generic
			// fetch-failed message, and the error panel. An IOException only changes the code to
			// 3007.
			int errCode = 3001;
			int resMsg = R.string.pdf_preview_doc_fetch_failed;
			boolean handled = true;
			// The cellular and retry cases return early, so they never report
			// preview.pdf.load.failed.
			if (throwable instanceof CellularDownloadException) {
				NodeModel currentFile = model.getCurrentFile();
				long size = currentFile.countSize;
				// Integer division by 1048576 truncates; for example, 5767168 becomes 5.
				view.showSizeExceeded((int) (size / (1024L * 1024L)));
				view.hideLoading();
				return;
			} else if (throwable instanceof RetryException) {
				view.hideLoading();
				view.showRetryView();
				model.reportEvent("preview.pdf.load.timeout", null);
				return;
			} else if (throwable instanceof ApiException2) {
				ApiException2 apiException2 = (ApiException2) throwable;
				// Clearing handled sends these codes to showDownloadButton below instead of
				// showError.
				if (apiException2.errorCode == 10086) {
					errCode = 3003;
					resMsg = R.string.pdf_preview_doc_unsupported;
					handled = false;
				} else if (apiException2.errorCode == 10081) {
					errCode = 3006;
					resMsg = R.string.pdf_preview_conversion_service_unavailable;
					handled = false;
				} else {
					// A socket-timeout cause is tested before the network state. Any other API
					// code is reported unchanged and also logs an unknown-failure event.
					if (throwable.getCause() != null && (throwable.getCause() instanceof SocketTimeoutException)) {
						errCode = 3004;
						resMsg = R.string.pdf_preview_retry_download_msg;
					} else if (!model.hasNetwork()) {
						errCode = 3005;
						resMsg = R.string.pdf_preview_doc_fetch_failed_network_issue;
					} else {
						errCode = apiException2.errorCode;
						model.reportEvent("preview.pdf.load.failed.unknown", null);
						handled = false;
					}
				}
			} else if (throwable instanceof IOException) {
				errCode = 3007;
			} else if (throwable instanceof PdfException) {
				errCode = ((PdfException) throwable).getErrorCode();
				handled = false;
			}
			// Reported on every remaining path, even when the view is gone; for example, an
			// IOException sends errCode "3007".
			model.reportEvent("preview.pdf.load.failed", Collections.singletonMap("errCode", String.valueOf(errCode)));
			if (view.isAlive()) {
				if (handled) {
					view.showError(errCode, resMsg);
				} else {
					view.showDownloadButton(model.getCurrentFile());
				}
				view.hideLoading();
			}
		}
	};
	/**
	 * Set to true only by onPause; fetchDocument reads it to decide whether a new task starts
	 * paused.
	 */
	public PdfPreviewModel model;
	public boolean paused = false;
	/**
	 * When true, a document download success seen while the page is visible makes the presenter
	 * recheck and open the file.
	 */
	public boolean pendingLoad = false;
	public PreviewTask downloadTask;
	public Subscription subscription;
	public PdfPreviewView view;
	/**
	 * Once set, later scrolls never schedule another refresh.
	 */
	public boolean scrolled;

	/**
	 * The view and model must be ready here, because both are registered with immediately.
	 */
	public PdfPreviewPresenterImpl(PdfPreviewView view, PdfPreviewModel model) {
		this.view = view;
		this.model = model;
		view.setPresenter(this);
		model.addListener(documentListener, null);
	}

	@Override
	public void onResume() {
		// A false result means the file could not be opened yet, so the load is left pending for a
		// later download success.
		if (!checkDownloadStatus()) {
			pendingLoad = true;
		}
	}

	@Override
	public void onPasswordInput(String password) {
		try {
			// authenticate may throw. handleError then shows the download button for a
			// PdfPasswordException, or an error panel otherwise.
			if (view.authenticate(password)) {
				view.hidePasswordDialog();
				view.reload();
			} else {
				view.showToast(R.string.pdf_preview_password_wrong, 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
		}
	}

	@Override
	public NodeModel getCurrentFile() {
		return model.getCurrentFile();
	}

	@Override
	public void onRetry() {
		requestPreview();
	}

	@Override
	public void onScroll(int position) {
		if (!scrolled && view.isAlive()) {
			// Only the first scroll schedules the 500 ms refresh. scrolled becomes true even when
			// the view is not alive, so that scroll schedules nothing.
			view.scheduleRefresh(500L);
		}
		scrolled = true;
	}

	public final void loadDocument(String path) {
		try {
			view.loadFile(path);
			// A document that needs a password asks for it and skips restoring the saved page.
			if (view.needsPassword()) {
				view.showPasswordDialog();
				return;
			}
			view.reload();
			// The saved page from the last onPageChanged restores the reading position; with no
			// record the document stays where reload left it.
			PreviewRecord record = model.getRecord(model.getCurrentFile());
			if (record != null) {
				view.jumpToPage(record.getPage(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
		}
	}

	@Override
	public void onPause() {
		paused = true;
		model.pause();
		// paused is already true here, so the fetchDocument reached through onRetry computes
		// shouldPause as false.
		onRetry();
	}

	public final void requestPreview() {
		fetchDocument();
	}

	public final void fetchDocument() {
		// The new task starts paused only when not paused, on a mobile connection, and auto-download
		// applies to this file.
		boolean shouldPause = !paused
				&& model.isMobileConnected()
				&& model.shouldAutoDownload(model.getCurrentFile());
		NodeModel currentFile = model.getCurrentFile();
		view.showProgress(R.string.pdf_preview_fetch_doc, 0, 0);
		// A paused existing task only has its flag set to shouldPause. Any other state, including
		// a null task or a non-null running one, replaces the reference with a new download.
		if (downloadTask != null && downloadTask.isPaused()) {
			downloadTask.setPaused(shouldPause);
		} else {
			downloadTask = model.startDownload(currentFile, downloadListener, shouldPause);
		}
		model.reportEvent("preview.pdf.load", null);
	}

	/**
	 * @return true if can open loaded doc
	 */
	public final boolean checkDownloadStatus() {
		// Only the first branch returns true. Ignorable states wait on the downloading observer,
		// while states 1 and 500 only toast and disable the download button.
		int state = model.getDownloadState(model.getCurrentFile());
		// these states let the downloaded file be opened
		if (state == 10000 || state == -3) {
			pendingLoad = false;
			view.showDocument(model.getCurrentFile(), model.getToken());
			return true;
		} else if (PreviewErrorCodes.isIgnorableError(state)) {
			// A live subscription is reused, so repeated resumes do not stack observers. Results
			// come back on the main thread because the callback touches the view.
			if (subscription == null || subscription.isUnsubscribed()) {
				subscription = model.observeDownloading(model.getCurrentFile())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Boolean>() {
							@Override
							public void call(Boolean downloading) {
								if (downloading) {
									pendingLoad = true;
									view.showToast(R.string.preview_file_downloading, 4);
								}
							}
						}, RxUtils.defaultErrorAction());
			}
		} else if (state == 1 || state == 500) {
			view.showToast(R.string.preview_file_downloading, 1);
			view.setDownloadButtonEnabled(false);
		}
		return false;
	}

	public final void handleError(Throwable throwable) {
		// Password exceptions fall back to the download button. Any exception that is not a PDF
		// error shows unknown_err with code 0.
		boolean showProgressDialog = true;
		int resMsg;
		int errCode = 0;
		if (throwable instanceof PdfRenderException) {
			errCode = ((PdfRenderException) throwable).getErrorCode();
			resMsg = R.string.pdf_preview_doc_load_failed;
		} else if (throwable instanceof PdfUnsupportedException) {
			errCode = ((PdfUnsupportedException) throwable).getErrorCode();
			resMsg = R.string.pdf_preview_lib_load_failed;
		} else if (throwable instanceof PdfPasswordException) {
			errCode = ((PdfPasswordException) throwable).getErrorCode();
			resMsg = R.string.pdf_preview_doc_unsupported;
			showProgressDialog = false;
		} else {
			resMsg = R.string.unknown_err;
		}
		if (view.isAlive()) {
			view.hideLoading();
			if (showProgressDialog) {
				view.showError(errCode, resMsg);
			} else {
				view.showDownloadButton(model.getCurrentFile());
			}
		}
	}

	@Override
	public void start() {
		// The file name and cache state are shown before the download request starts.
		view.showMessage(model.getCurrentFile().getFileName());
		view.setSupportsDownload(model.isCached(model.getCurrentFile()));
		requestPreview();
	}

	@Override
	public void stop() {
		// Only a running, cancellable task is cancelled, but the reference is dropped in every
		// case.
		if (downloadTask != null && downloadTask.isRunning() && downloadTask.isCancellable()) {
			downloadTask.cancel();
		}
		downloadTask = null;
		if (subscription != null) {
			subscription.unsubscribe();
		}
		model.close();
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onPageChanged() {
		if (view.isAlive()) {
			int currentPage = view.getCurrentPage();
			// The record pairs the file's nid with the current page and the time it was saved;
			// loadDocument reads it back to restore the page.
			PreviewRecord previewRecord = new PreviewRecord();
			previewRecord.setNid(model.getCurrentFile().nid);
			previewRecord.setPage(currentPage);
			previewRecord.setTime(System.currentTimeMillis());
			model.saveRecord(model.getCurrentFile(), previewRecord);
		}
	}

	@Override
	public void onReloadFile() {
		// This local shadows the model field and holds the current node.
		NodeModel model = this.model.getCurrentFile();
		view.showFileInfo(model);
	}
}
