package app.upload.select;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.mvp.status.PresenterContract;
import app.upload.tabs.TabItem;

public interface FileSelectScreen<T extends FileSelectPresenter> extends PresenterContract<T> {

    public void updateTitle(NodeModel currentFile);

	public void showMessage(CharSequence message);

    public void showCurrentFolder(NodeModel file);

	public void setOptions(TabItem... tabItems);

	/**
	 * The base presenter calls this after a successful submit, once it has checked that the view
	 * is alive.
	 */
	public void finish();

	/** Whether the screen is still shown (the base presenter checks it before calling back). */
	public boolean isAlive();

	public void setLoading(boolean show);

	public void updateProgress(int p, int total);

	public void setItemEnabled(int i, boolean b);

}
