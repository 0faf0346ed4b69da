/*
 * Moves the selected nodes into the safe box's root. The work is split into a view, a data source
 * and a task, which execute wires together inside the VipChecker continuation. The task registers
 * itself with the view in its constructor, so the view's dialog buttons can call back into execute
 * or cancel. start scans the items first: a synced node shows the sync-directory dialog, a linked
 * or shared node asks for confirmation, and otherwise the import runs at once. The import joins
 * node names with '|', shows progress while the move is subscribed, and reports the outcome
 * through toasts and the callback.
 */
package app.fileaction.handler;

import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.open.SafeBoxOpenActivity;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import app.common.dialog.ToastUtils;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.common.util.RxUtils;
import app.common.util.StringUtil2;
import app.manager.GlobalManager;
import app.net.api.ServerResponseException;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;
import cloud.cyvizo.api.SafeBoxManager;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 保险箱导入
 */
@FileAction(action = 7)
public class SafeBoxImportAction extends FileActionHandler {

    private final Context context;

    public SafeBoxImportAction(Context context) {
        this.context = context;
    }

    @Override
    public boolean execute(final List<NodeModel> items, Object data, final FileActionDelegate.FileActionCallback callback) {
        // 导入
        VipChecker checker = new VipChecker(context);
        checker.append(new VipExpiryStep());
        checker.start(new VoidAction() {
            @Override
            public void call() {
                ImportViewImpl importView = new ImportViewImpl(context);
                ImportDataSourceImpl dataSource = new ImportDataSourceImpl(context, items);
                new ImportTaskImpl(importView, dataSource, callback).start();
            }
        });
        // Logged as soon as execute runs, whether or not the continuation fires.
        Analytics.logEvent(context, "SafeBox.import");
        return true;
    }

    public static class ImportViewImpl implements ImportView {

        /**
         * Set by setTask, which the ImportTaskImpl constructor calls, so the dialog listeners
         * reach the task that created this view.
         */
        private ImportTask presenter;

        private Context context;

        public ImportViewImpl(Context context) {
            this.context = context;
        }

        @Override
        public void showMessage(String msg, int type) {
            ToastUtils.showWithType(context, msg, type);
        }

        @Override
        public void showCancelDialog() {
            // Shown when a selected node is linked or shared. Confirming runs the import, while
            // canceling the dialog cancels the task and reports onCancel.
            DialogUtils.showOkCancelDialog(context, context.getString(R.string.safe_box_move_in_confirm_cancel_link), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.execute();
                    dialog.dismiss();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.cancel();
                }
            });
        }

        @Override
        public void setTask(ImportTask task) {
            presenter = task;
        }

        @Override
        public void setProgressVisible(boolean visible) {
            if (visible) {
                CurrentDialog.showLoading(context);
            } else {
                CurrentDialog.dismissCurrent();
            }
        }

        @Override
        public void showSyncDirDialog() {
            //不允许保险柜和同步盘操作
            DialogUtils.showMessageOkDialog(context,
                    context.getString(R.string.safe_box_move_in_confirm_contains_sync_dir),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK cancels rather than dismisses, so the OnCancelListener fires and
                            // the task is canceled exactly as on a back press.
                            dialog.cancel();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            presenter.cancel();
                        }
                    });
        }

        @Override
        public void openSafeBox() {
            SafeBoxOpenActivity.start(context);
        }
    }

    public static class ImportDataSourceImpl implements ImportDataSource {
        private Context context;
        private List<NodeModel> items;

        public ImportDataSourceImpl(Context context, List<NodeModel> data) {
            this.context = context;
            // A null selection becomes an empty list, so getItems never returns null and the loops
            // in start and onCompleted need no null check.
            this.items = (data == null) ? Collections.<NodeModel>emptyList() : data;
            SDKUser user = GlobalManager.getSession().user;
        }

        @Override
        public Observable<NetResponse> moveFiles(String names, String dest) {
            return SafeBoxManager.getInstance().moveToSafeBox(names, dest);
        }

        @Override
        public List<NodeModel> getItems() {
            return items;
        }

        @Override
        public String getString(int resId) {
            return context.getString(resId);
        }
    }

    public static class ImportTaskImpl implements ImportTask {

        /**
         * Holds the running move so cancel can unsubscribe it; clear() leaves the composite usable
         * for a later execute.
         */
        private final CompositeSubscription subscriptions = new CompositeSubscription();

        private ImportView view;

        private final ImportDataSource dataSource;

        private FileActionDelegate.FileActionCallback callback;

        public ImportTaskImpl(ImportView view, ImportDataSource dataSource, FileActionDelegate.FileActionCallback callback) {
            this.view = view;
            this.dataSource = dataSource;
            view.setTask(this);
            this.callback = callback;
        }

        @Override
        public void execute() {
            // Each node is mapped through nodeToName, collected, and joined with '|', so nodes
            // named a, b and c become the single string a|b|c sent in one moveToSafeBox call.
            Subscription subscription = Observable.just(dataSource.getItems())
                    .flatMap(RxUtils.<NodeModel>fromList())
                    .map(RxUtils.nodeToName())
                    .toList()
                    .map(RxUtils.joinWith("|"))
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String names) {
                            // An empty joined string aborts with NoSuchElementException, which
                            // reaches onError as a non-server error and shows the generic failure
                            // message.
                            if (StringUtil2.isEmpty(names)) {
                                throw new NoSuchElementException("no selection");
                            }
                        }
                    })
                    .flatMap(new Func1<String, Observable<NetResponse>>() {
                        // The move request is subscribed on the IO scheduler, and its response
                        // comes back on the main thread before the errorCode check.
                        @Override
                        public Observable<NetResponse> call(String names) {
                            //目标位置: 根目录
                            return dataSource.moveFiles(names, "/")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                    })
                    .doOnNext(new Action1<NetResponse>() {
                        @Override
                        public void call(NetResponse netResponse) {
                            // A nonzero errorCode becomes a plain RuntimeException, so it ends in
                            // onError's generic branch with code -1, not the server's code.
                            if (netResponse.errorCode != 0) {
                                throw new RuntimeException("illegal response");
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        // Progress is shown when the subscription starts, and doOnTerminate hides
                        // it on both completion and error.
                        @Override
                        public void call() {
                            view.setProgressVisible(true);
                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            view.setProgressVisible(false);
                        }
                    })
                    .subscribe(new Observer<NetResponse>() {
                        @Override
                        public void onCompleted() {
                            view.showMessage(dataSource.getString(R.string.move2safe_box_success), 4);
                            if (callback != null) {
                                // onNext ignores the response, so success reports every selected
                                // item using the literal action 7, the same value as this class's
                                // @FileAction annotation.
                                callback.onSuccess(7, dataSource.getItems());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String message;
                            int errorCode = -1;
                            if (e instanceof ServerResponseException) {
                                ServerResponseException e1 = (ServerResponseException) e;
                                message = e1.getErrorMessage();
                                errorCode = e1.getCode();
                                // Code 82003 returns before onFailure and the toast. The callback
                                // hears about it only when the sync dialog is later canceled,
                                // which calls cancel and so onCancel.
                                if (errorCode == 82003) {
                                    // 不允许保险库操作同步目录
                                    view.showSyncDirDialog();
                                    return;
                                }
                                if (StringUtil2.isEmpty(message)) {
                                    message = dataSource.getString(R.string.move2safe_box_failed);
                                }
                                // For 1002 and 31203 the safe-box open screen is started, and the
                                // failure is still reported and shown as a toast.
                                if (errorCode == 1002 || errorCode == 31203) {
                                    // 打开保险箱
                                    view.openSafeBox();
                                }
                            } else {
                                // Non-server errors, including the empty-selection and
                                // nonzero-errorCode cases above, report code -1.
                                message = dataSource.getString(R.string.move2safe_box_failed);
                            }
                            if (callback != null) {
                                callback.onFailure(7, errorCode, message);
                            }
                            view.showMessage(message, 2);
                        }

                        @Override
                        public void onNext(NetResponse netResponse) {

                        }
                    });
            // onStart is reported only after the subscription is set up, from the thread that
            // called execute.
            subscriptions.add(subscription);
            if (callback != null) {
                callback.onStart(7, dataSource.getItems());
            }
        }

        @Override
        public void cancel() {
            // Unsubscribing does not terminate the stream, so doOnTerminate will not hide
            // progress; it is hidden explicitly on the next line.
            subscriptions.clear();
            view.setProgressVisible(false);
            if (callback != null) {
                callback.onCancel(7);
            }
        }

        @Override
        public void start() {
            // The loop stops at the first synced node because that outcome outranks sharing, while
            // a shared node only sets a flag. For example, a shared node followed by a synced one
            // shows the sync dialog.
            boolean hasSyncDir = false;
            boolean hasShared = false;
            for (NodeModel item : dataSource.getItems()) {
                if (item.isSync == 1) {
                    hasSyncDir = true;
                    break;
                }
                if (item.isLink == 1 || item.isShare()) {
                    hasShared = true;
                }
            }
            if (hasSyncDir) {
                // 包含同步目录
                view.showSyncDirDialog();
            } else if (hasShared) {
                // 包含分享内容
                view.showCancelDialog();
            } else {
                execute();
            }
        }
    }
}
