/*
 * Binds a list of LocalFile rows to UploadItemViewHolder views and keeps each row's check box in
 * step with the fragment's presenter. Binding sets the box from presenter.isSelectable and then
 * installs a listener that reports changes through setItemChecked with this adapter's tab id.
 * Tapping a row clicks its check box, so taps and box toggles reach the presenter the same way.
 * DocumentUploadFragment replaces, appends to and removes from mData directly.
 */
package app.localfile.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.upload.select.FileSelectPresenter;
import upload.tab.base.BaseTabFragment;
import app.upload.tabs.TabItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class UploadAdapter extends RecyclerView.Adapter<UploadItemViewHolder> {
    /**
     * Supplies the context used for inflation and the presenter used for check state.
     */
    public final BaseTabFragment<? extends FileSelectPresenter> mFragment;

    public final TabItem mTab;
    /**
     * Starts as an empty list; setMData swaps in the caller's list rather than copying it.
     */
    public List<LocalFile> mData = new ArrayList();

    public final List<LocalFile> getMData() {
        return this.mData;
    }

    public final void setMData(List<LocalFile> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.mData = list;
    }

    public UploadAdapter(BaseTabFragment<? extends FileSelectPresenter> mFragment, TabItem mTab) {
        Intrinsics.checkNotNullParameter(mFragment, "mFragment");
        Intrinsics.checkNotNullParameter(mTab, "mTab");
        this.mFragment = mFragment;
        this.mTab = mTab;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public UploadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View item = LayoutInflater.from(this.mFragment.getContext()).inflate(R.layout.upload_item_document_constraint, parent, false);
        Intrinsics.checkNotNullExpressionValue(item, "item");
        return new UploadItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final UploadItemViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final LocalFile localFile = this.mData.get(position);
        holder.bind(localFile, position == getItemCount() - 1);
        // The recycled holder may still carry the listener of a previous row, and setChecked would
        // fire it and report a check change for the wrong file; clearing it first avoids that.
        holder.setOnCheckedChangeListener(null);
        holder.setChecked(this.mFragment.getPresenter().isSelectable(localFile));
        // Forwards check changes of this row to the presenter for the current tab.
        final class CheckedChangeAction extends Lambda<Unit> implements Function2<CompoundButton, Boolean, Unit> {
            @Override
            public Unit invoke(CompoundButton compoundButton, Boolean bool) {
                invoke(compoundButton, bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(CompoundButton button, boolean checked) {
                Intrinsics.checkNotNullParameter(button, "$noName_0");
                // The captured localFile is the one bound in this call, so each listener reports
                // its own row's file.
                UploadAdapter.this.mFragment.getPresenter().setItemChecked(UploadAdapter.this.mTab.getTabId(), localFile, checked);
            }

            CheckedChangeAction() {
                super(2);
            }
        }
        // Installed only after setChecked, so the programmatic check above is never reported to
        // the presenter.
        holder.setOnCheckedChangeAction(new CheckedChangeAction());
        holder.setOnItemClickAction(new ItemClickAction(holder));
    }

    public final void removeFile(LocalFile localFile) {
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        // List.remove drops the first element equal to localFile. If none matches, nothing is
        // redrawn.
        if (this.mData.remove(localFile)) {
            notifyDataSetChanged();
        }
    }

    // Clicking a row toggles its check box.
    public static final class ItemClickAction extends Lambda<Unit> implements Function1<View, Unit> {
        public final UploadItemViewHolder holder;

        @Override
        public Unit invoke(View view) {
            onItemClick(view);
            return Unit.INSTANCE;
        }

        public final void onItemClick(View clickedView) {
            Intrinsics.checkNotNullParameter(clickedView, "it");
            // performClick toggles the box, which fires the checked-change listener installed in
            // onBindViewHolder.
            this.holder.getCheckBox().performClick();
        }

        public ItemClickAction(UploadItemViewHolder holder) {
            super(1);
            this.holder = holder;
        }
    }
}
