/*
 * Shared presenter logic for choosing local files to submit into a remote folder. It starts at the
 * model's root folder and keeps the current folder in step with the model and the screen. On
 * confirmation it checks the mode: share mode refuses the root folder, safe-box mode first asks
 * the model to check the password, and other modes submit at once. After a successful submit the
 * screen is finished if it is still alive.
 */
package app.upload.select;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.net.api.ServerResponseException;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.Collection;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

public abstract class FileSelectPresenterBase implements FileSelectPresenter {
	/**
	 * Target folder for submission; starts as the model's root and is replaced by setCurrentFile.
	 */
	public NodeModel currentFile;
	public FileSelectScreen view;
	public FileSelectModel model;

	public FileSelectPresenterBase(FileSelectModel model, FileSelectScreen view) {
		this.model = model;
		this.currentFile = model.getRootFile();
		this.view = view;
	}

	@Override
	public void reload() {
		view.updateTitle(currentFile);
	}

	@Override
	public void setCurrentFile(NodeModel file) {
		this.currentFile = file;
		// The new folder goes to the model as well as to the field, and only then does the screen
		// show it.
		model.saveCurrentFile(file);
		view.showCurrentFolder(file);
	}

	/**
	 * Returns null, with no subscription, when share mode is on and the current folder's path
	 * equals the platform separator, so callers must check for null.
	 */
	public Subscription confirmSelection(final Collection<LocalFile> files) {
		if (model.getMode() == FileSelectModel.FILE_SELECT_MODE_SHARE
				&& File.separator.equals(currentFile.filePath)) {
			view.showToast(R.string.select_or_new_a_share_folder, 1);
			view.updateTitle(currentFile);
			return null;
		}

		// Wrapping the mode in an observable lets the safe-box password check and the plain case
		// feed one subscriber that decides whether to submit.
		return Observable.just(model.getMode())
				.flatMap(new Func1<Integer, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(Integer mode) {
						if (mode == FileSelectModel.FILE_SELECT_MODE_SAFE_BOX) {
							return getModel(FileSelectPresenterBase.this).checkPassword();
						}
						return Observable.just(true);
					}
				})
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Server errors show their own message only while the screen is alive; any
						// other error shows a generic network message without that check.
						if (e instanceof ServerResponseException) {
							if (getView(FileSelectPresenterBase.this).isAlive()) {
								getView(FileSelectPresenterBase.this).showMessage(((ServerResponseException) e).getErrorMessage());
							}
						} else {
							getView(FileSelectPresenterBase.this).showMessage("网络不可用，请稍候重试");
						}
					}

					@Override
					public void onNext(Boolean allow) {
						if (allow) {
							getModel(FileSelectPresenterBase.this).submitFiles(getCurrentFile(FileSelectPresenterBase.this), files);
							if (getView(FileSelectPresenterBase.this).isAlive()) {
								getView(FileSelectPresenterBase.this).finish();
							}
						} else {
							// False can only come from the password check, since other modes emit
							// true; the expired-token toast shows and the screen stays open.
							getView(FileSelectPresenterBase.this).showToast(R.string.safe_box_pwd_token_expired, 3);
						}
					}
				});
	}

	@Override
	public void start() {
		view.showCurrentFolder(currentFile);
	}

	/**
	 * Static accessors that the anonymous observers use to reach the presenter's fields.
	 */
	public static FileSelectScreen getView(FileSelectPresenterBase presenter) {
		return presenter.view;
	}

	public static NodeModel getCurrentFile(FileSelectPresenterBase presenter) {
		return presenter.currentFile;
	}

	public static FileSelectModel getModel(FileSelectPresenterBase presenter) {
		return presenter.model;
	}
}
