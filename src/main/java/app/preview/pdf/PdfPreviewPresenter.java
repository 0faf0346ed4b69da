/*
 * Declares the events the PDF preview screen forwards to its presenter, plus the lifecycle start
 * and stop it inherits.
 */
package app.preview.pdf;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.mvp.status.Lifecycle;

public interface PdfPreviewPresenter extends Lifecycle {
	void onPageChanged();

	void onPasswordInput(String password);

	void onReloadFile();

	void onRetry();

	void onScroll(int position);

	NodeModel getCurrentFile();

	void onResume();

	void onDetach();

	void onPause();

	@Override
	void start();

	@Override
	void stop();
}
