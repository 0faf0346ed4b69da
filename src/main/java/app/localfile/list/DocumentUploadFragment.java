/*
 * Shows one tab of local documents picked for upload as a RecyclerView list, with a
 * MultiStatusView for empty and error pages. The presenter hands file lists to onFilesLoaded,
 * which cancels any running load and starts loadFileList. That Single builds a diff on the
 * computation scheduler in computeDiff, then applies the list to the UploadAdapter on the main
 * thread in applyFileList. The adapter and both views are created in onCreateView, and the methods
 * that read them throw an uninitialized-property exception if called earlier. The subscription
 * field is the only shared async state; status pages and view teardown unsubscribe it so a late
 * result cannot change the list.
 */
package app.localfile.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.MultiStatusView;

import app.upload.select.FileSelectPresenter;
import upload.tab.base.BaseTabFragment;
import app.upload.tabs.TabItem;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NotImplementedError;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.Objects;

import rx.Scheduler;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class DocumentUploadFragment extends BaseTabFragment<FileSelectPresenter> {
    public static final Factory Companion = new Factory(null);
    /**
     * One instance is kept for the fragment's lifetime, so onRefresh can cancel the exact runnable
     * it queued before.
     */
    public final Runnable refreshRunnable;
    public RecyclerView mRecyclerView;
    public MultiStatusView mMultiStatusView;
    public UploadAdapter mUploadAdapter;
    /**
     * Holds the load started by the most recent onFilesLoaded call; it is never reset to null, and
     * cancelSubscription skips it once unsubscribed.
     */
    public Subscription subscription;
    /**
     * Evaluated on the first getEmptyMsgResId call, which reads the fragment arguments at that
     * moment; the value is then cached.
     */
    public final Lazy<Integer> emptyMsgResIdDelegate;

    public DocumentUploadFragment() {
        this.refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                // Refreshing only redraws the current adapter data; it does not reload files.
                notifyAdapterChanged(DocumentUploadFragment.this);
            }
        };
        // Reads the empty-state message from the arguments, falling back to the default one.
        final class EmptyMsgResIdInitializer extends Lambda<Integer> implements Function0<Integer> {
            @Override
            public Integer invoke() {
                return Integer.valueOf(getResId());
            }

            public final int getResId() {
                Bundle arguments = DocumentUploadFragment.this.getArguments();
                if (arguments == null) {
                    return R.string.empty_data;
                }
                return arguments.getInt("extra.EMPTY_MSG_RES_ID", R.string.empty_data);
            }

            EmptyMsgResIdInitializer() {
                super(0);
            }
        }
        // Wrapping the initializer in LazyKt.lazy makes the arguments lookup run once, on first
        // use, not in the constructor.
        this.emptyMsgResIdDelegate = LazyKt.lazy(new EmptyMsgResIdInitializer());
    }

    /**
     * Throws if the view was never created, because mUploadAdapter is only assigned in
     * onCreateView.
     */
    public static final void notifyAdapterChanged(DocumentUploadFragment fragment) {
        UploadAdapter uploadAdapter = fragment.mUploadAdapter;
        if (uploadAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
            throw null;
        }
        uploadAdapter.notifyDataSetChanged();
    }

    public final int getEmptyMsgResId() {
        // Example: if newInstance stored a message id, that id is returned; with no arguments or
        // no such key, R.string.empty_data is returned.
        return ((Number) this.emptyMsgResIdDelegate.getValue()).intValue();
    }

    @Override
    public void onFilesLoaded(List<LocalFile> localFileList, boolean append) {
        Intrinsics.checkNotNullParameter(localFileList, "localFileList");
        // Cancelling first keeps an older, slower load from being applied after this newer one.
        cancelSubscription();
        this.subscription = loadFileList(localFileList, append);
    }

    @Override
    public void onFilesSelected(LocalFile[] localFiles, int[] selectedPosition, int selectCount) {
        Intrinsics.checkNotNullParameter(localFiles, "localFiles");
        Intrinsics.checkNotNullParameter(selectedPosition, "selectedPosition");
        throw new NotImplementedError("An operation is not implemented: no supported");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.list, viewGroup, false);
        View recyclerView = contentView.findViewById(R.id.recycler_view);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "findViewById(R.id.recycler_view)");
        this.mRecyclerView = (RecyclerView) recyclerView;
        View statusView = contentView.findViewById(R.id.file_view_mv);
        Intrinsics.checkNotNullExpressionValue(statusView, "findViewById(R.id.file_view_mv)");
        this.mMultiStatusView = (MultiStatusView) statusView;
        // Passing null as the item animator makes diff updates and full refreshes redraw without
        // move or fade animations.
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setItemAnimator(null);
        TabItem tabItem = this.tab;
        Intrinsics.checkNotNullExpressionValue(tabItem, "mTab");
        // The adapter gets this fragment for its context and presenter, and the tab for the tab id
        // it reports with check changes.
        this.mUploadAdapter = new UploadAdapter(this, tabItem);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.mUploadAdapter.setHasStableIds(true);
        this.mRecyclerView.setAdapter(this.mUploadAdapter);
        return contentView;
    }

    @Override
    public void onRefresh() {
        // Removes any earlier queued refresh before queuing again, so repeated onRefresh calls do
        // not stack duplicate redraws.
        cancelPending(this.refreshRunnable);
        runWhenVisible(this.refreshRunnable);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the view is torn down keeps a pending result from reaching the
        // adapter afterward.
        cancelSubscription();
        super.onDestroyView();
    }

    @Override
    public void onFileClicked(LocalFile localFile) {
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        UploadAdapter uploadAdapter = this.mUploadAdapter;
        if (uploadAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
            throw null;
        }
        // Removal refreshes the list only when the file was present, and the empty page is then
        // re-evaluated. Example: clicking the only row leaves a count of 0, so the empty message
        // is shown.
        uploadAdapter.removeFile(localFile);
        updateEmptyView();
    }

    @Override
    public void showErrorCode(int iconId, int messageResId, boolean hasRetry) {
        // A load still running could finish and hide the error page through updateEmptyView, so it
        // is cancelled first.
        cancelSubscription();
        super.showErrorCode(iconId, messageResId, hasRetry);
    }

    @Override
    public void showErrorMessage(int iconId, String message, boolean hasRetry) {
        cancelSubscription();
        super.showErrorMessage(iconId, message, hasRetry);
    }

    @Override
    public MultiStatusView getMultiStatusView() {
        MultiStatusView multiStatusView = this.mMultiStatusView;
        if (multiStatusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMultiStatusView");
            throw null;
        }
        return multiStatusView;
    }

    public final void cancelSubscription() {
        Subscription subscription = this.subscription;
        boolean active = false;
        // A null subscription, or one already unsubscribed, is left alone, so the method can be
        // called any number of times.
        if (subscription != null && !subscription.isUnsubscribed()) {
            active = true;
        }
        if (active) {
            Subscription subscription2 = this.subscription;
            if (subscription2 != null) {
                subscription2.unsubscribe();
            }
        }
    }

    @Override
    public void showEmptyPage() {
        // Cancelled for the same reason as the error pages: a late result would replace the empty
        // page with list data.
        cancelSubscription();
        super.showEmptyPage();
    }

    public final void updateEmptyView() {
        UploadAdapter uploadAdapter = this.mUploadAdapter;
        if (uploadAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
            throw null;
        } else if (uploadAdapter.getItemCount() == 0) {
            showErrorPage(getEmptyMsgResId());
        } else {
            hideStatus();
        }
    }

    // The first list is the old one and the second the new one; computeDiff passes the incoming
    // list first and the adapter's current data second.
    public final DiffUtil.Callback createDiffCallback2(final List<? extends LocalFile> oldList, final List<? extends LocalFile> newList) {
        // Both item identity and content are judged by LocalFile.equals, so two equal files count
        // as the same row with the same content.
        return new DiffUtil.Callback() {
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }
        };
    }

    public final Subscription loadFileList(List<LocalFile> list, boolean append) {
        // The list and the append flag travel together as a Pair so the background step sees both.
        Single single = Single.just(new Pair(list, Boolean.valueOf(append)));
        Scheduler computation = Schedulers.computation();
        final DocumentUploadFragment fragment = this;
        // Diffing runs on the computation scheduler, and the result is observed on the main
        // thread, where the adapter may be changed.
        Subscription subscribe = single.observeOn(computation).map(new Func1() {
            @Override
            public final Object call(Object pair) {
                return DocumentUploadFragment.computeDiff(fragment, (Pair) pair);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public final void call(Object result) {
                DocumentUploadFragment.applyFileList(fragment, (Triple) result);
            }
        }, new Action1() {
            @Override
            public final void call(Object error) {
                DocumentUploadFragment.printLoadError((Throwable) error);
            }
        });
        Intrinsics.checkNotNullExpressionValue(subscribe, "just(Pair(localFileList, isAppend))\n                .observeOn(Schedulers.computation())\n                .map { (list, isAppend) ->\n                    val diffResult: DiffUtil.DiffResult? =\n                            if (isAppend) {\n                                val callback = createDiffCallback(list, mUploadAdapter.mData)\n                                DiffUtil.calculateDiff(callback, false)\n                            } else null\n                    Triple(list, diffResult, isAppend)\n                }\n                .observeOn(AndroidSchedulers.mainThread())\n                .subscribe(\n                        { (list, diffResult, isAppend) ->\n                            if (isAppend) {\n                                mUploadAdapter.mData.addAll(list)\n                                mUploadAdapter.notifyDataSetChanged()\n                            } else {\n                                mUploadAdapter.mData = list\n                                diffResult?.dispatchUpdatesTo(mUploadAdapter)\n                                        ?: mUploadAdapter.notifyDataSetChanged()\n                                checkEmpty()\n                            }\n                        },\n                        { error ->\n                            error.printStackTrace()\n                        }\n                )");
        // The caller stores this subscription so a newer load, a status page or view teardown can
        // cancel it.
        return subscribe;
    }

    // Runs on the computation scheduler; a diff is only computed when appending.
    public static final Triple computeDiff(DocumentUploadFragment fragment, Pair pair) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Pair order is (list, append), matching what loadFileList built.
        List list = (List) pair.getFirst();
        boolean booleanValue = ((Boolean) pair.getSecond()).booleanValue();
        DiffUtil.DiffResult diffResult = null;
        if (booleanValue) {
            UploadAdapter uploadAdapter = fragment.mUploadAdapter;
            if (uploadAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
                throw null;
            }
            // Moves are not detected, which makes the diff cheaper. The incoming list is passed as
            // the old list and the adapter data as the new one.
            diffResult = DiffUtil.calculateDiff(fragment.createDiffCallback2(list, uploadAdapter.getMData()), false);
        }
        // Example: a replacement load of 5 files yields Triple(list, null, false); an append
        // yields the list with a computed DiffResult and true.
        return new Triple(list, diffResult, Boolean.valueOf(booleanValue));
    }

    public static final void applyFileList(DocumentUploadFragment fragment, Triple triple) {
        Unit unit;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        List list = (List) triple.getFirst();
        DiffUtil.DiffResult diffResult = (DiffUtil.DiffResult) triple.getSecond();
        // Append path: the new files are added after the existing rows and the whole list is
        // redrawn; this branch returns before updateEmptyView runs.
        if (((Boolean) triple.getThird()).booleanValue()) {
            UploadAdapter uploadAdapter = fragment.mUploadAdapter;
            if (uploadAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
                throw null;
            }
            uploadAdapter.getMData().addAll(list);
            UploadAdapter uploadAdapter2 = fragment.mUploadAdapter;
            if (uploadAdapter2 != null) {
                uploadAdapter2.notifyDataSetChanged();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
                throw null;
            }
        }
        UploadAdapter uploadAdapter3 = fragment.mUploadAdapter;
        if (uploadAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
            throw null;
        }
        // The adapter now holds the caller's list object itself, so later appends and removals act
        // on that list.
        uploadAdapter3.setMData(list);
        // computeDiff builds no diff for a replacement, so this path ends in notifyDataSetChanged().
        if (diffResult == null) {
            unit = null;
        } else {
            UploadAdapter uploadAdapter4 = fragment.mUploadAdapter;
            if (uploadAdapter4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
                throw null;
            }
            diffResult.dispatchUpdatesTo(uploadAdapter4);
            unit = Unit.INSTANCE;
        }
        // A null unit means no diff was dispatched, so the list falls back to a full refresh.
        if (unit == null) {
            UploadAdapter uploadAdapter5 = fragment.mUploadAdapter;
            if (uploadAdapter5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mUploadAdapter");
                throw null;
            }
            uploadAdapter5.notifyDataSetChanged();
        }
        // Example: replacing with an empty list leaves 0 items, so the empty message page is
        // shown; any non-empty list hides the status view.
        fragment.updateEmptyView();
    }

    public static final void printLoadError(Throwable error) {
        // A failed load is only printed; the adapter keeps whatever data it had.
        error.printStackTrace();
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * Delegates to the no-argument constructor; the Companion field is built through it with a
         * null marker.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final DocumentUploadFragment newInstance(TabItem tab, int emptyMsgResId) {
            Intrinsics.checkNotNullParameter(tab, "tab");
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra.tab", tab);
            // The message id goes under the same key the lazy initializer reads back in getResId.
            bundle.putInt("extra.EMPTY_MSG_RES_ID", emptyMsgResId);
            DocumentUploadFragment documentUploadFragment = new DocumentUploadFragment();
            documentUploadFragment.setArguments(bundle);
            return documentUploadFragment;
        }
    }
}
