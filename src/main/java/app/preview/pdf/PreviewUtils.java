/*
 * Decides PDF preview eligibility in two ways. getPreviewFlag checks the account's configured
 * extension list, and resolveCapability checks a file path against the fixed PDF extension list.
 * Capability results are two shared instances, so callers get the same object for every supported
 * file.
 */
package app.preview.pdf;

import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.file.ui.FileUtils2;

import weltatro.account.model.UserDetail;

public class PreviewUtils {
	/**
	 * Returns -1 when there are no account settings or the configured list is empty, 1 when the
	 * extension is in the list, and 0 otherwise.
	 */
	public static int getPreviewFlag(String extension) {
		UserDetail settings = AccountManager.getInstance().getSettings();
		if (settings == null) {
			return -1;
		}
		String extensions = settings.previewPdfExtensions;
		if (extensions == null || extensions.length() == 0) {
			return -1;
		}
		return FileUtils2.isExtensionInList(settings.previewPdfExtensions, extension) ? 1 : 0;
	}

	public static PreviewCapability resolveCapability(NodeModel nodeModel) {
		// Only the extension of filePath decides the result; the file's contents are never
		// checked.
		String fileExtension = FileUtils2.getFileExtension(nodeModel.filePath);
		if (FileUtils2.isExtensionInList(FileUtils2.pdfExtension, fileExtension)) {
			return PreviewCapability.SUPPORTED;
		}
		return PreviewCapability.UNSUPPORTED;
	}

	public static class PreviewCapability {
		public static final PreviewCapability SUPPORTED = new PreviewCapability(true);
		public static final PreviewCapability UNSUPPORTED = new PreviewCapability(false);

		public boolean supported = false;

		public PreviewCapability(boolean supported) {
			this.supported = supported;
		}

		public boolean isSupported() {
			return supported;
		}
	}
}
