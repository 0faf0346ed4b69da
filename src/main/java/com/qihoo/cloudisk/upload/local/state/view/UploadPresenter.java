/*
 * Base presenter for the upload screen that keeps the destination node in step between model and
 * view and performs the upload hand-off. uploadFiles first rejects the root folder of space type
 * 2. It then checks the safe box token only for space type 4, and on success passes the files to
 * model.loadFiles and closes the view. Errors become toasts, and a false token result shows an
 * expiry message instead. Subclasses supply the tab and selection methods of the contract.
 */
package com.qihoo.cloudisk.upload.local.state.view;

import android.widget.Toast;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.sdk.net.ServerResponseException;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.Collection;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

public abstract class UploadPresenter implements UploadContract.UploadPresenterContract {
    private UploadContract.UploadModel model;
    private UploadContract.UploadView view;
    private NodeModel nodeModel;

    public UploadPresenter(UploadContract.UploadModel model, UploadContract.UploadView view) {
        this.model = model;
        // Seeds the local node from the model so start() can show it before any setNode call.
        this.nodeModel = model.getNode();
        this.view = view;
    }

    @Override
    public void start() {
        view.setCurrentNode(nodeModel);
    }

    @Override
    public void setNode(NodeModel nodeModel) {
        // The node is written to the presenter, model and view together so all three agree on the
        // upload target.
        this.nodeModel = nodeModel;
        this.model.setNode(nodeModel);
        this.view.setCurrentNode(nodeModel);
    }

    /**
     * Returns the subscription so the caller can unsubscribe. It returns null when the root-folder
     * check stops the upload before anything is subscribed.
     */
    protected Subscription uploadFiles(Collection<LocalFile> localFiles) {
        // space type 2 cannot take uploads into its root folder
        if (model.getSpaceType() == 2 && File.separator.equals
                (nodeModel.filePath)) {
            view.showMessage(R.string.select_or_new_a_share_folder, Toast.LENGTH_LONG);
            // Re-shows the current node after the message, leaving the user in place to pick or
            // create a folder.
            view.updateNode(nodeModel);
            return null;
        }
        // Space type flows as a single item: type 4 waits on the token check, and every other type
        // passes through as true. Example: type 1 emits true at once and goes straight to
        // loadFiles.
        return Observable.just(model.getSpaceType())
                .flatMap(new Func1<Integer, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Integer spaceType) {
                        return checkTokenFor(spaceType);
                    }

                    private Observable<Boolean> checkTokenFor(Integer spaceType) {
                        if (spaceType == 4) {
                            return model.checkSafeBoxToken();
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
                        if (e instanceof ServerResponseException) {
                            // Server errors show their own message only while the view is active;
                            // any other error shows a fixed network-unavailable toast without that
                            // check.
                            if (view.isActive()) {
                                view.showToast(((ServerResponseException) e).getMsg());
                            }
                        } else {
                            view.showToast("网络不可用，请稍候重试");
                        }
                    }

                    @Override
                    public void onNext(Boolean success) {
                        handleResult(success);
                    }

                    public void handleResult(Boolean success) {
                        if (success) {
                            // nodeModel is read when the result arrives, so a setNode call made
                            // during the token check changes where the files go.
                            model.loadFiles(nodeModel, localFiles);
                            if (view.isActive()) {
                                view.finishView();
                            }
                        } else {
                            // Token check returned false: the view stays open and nothing is
                            // loaded.
                            view.showMessage(R.string.safe_box_pwd_token_expired, 3);
                        }
                    }
                });
    }

    @Override
    public void showNode() {
        view.updateNode(nodeModel);
    }
}
