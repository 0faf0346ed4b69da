/*
 * Shows one level of departments as rows with checkboxes and keeps at most one department
 * selected, in selectedItem. showDeparts replaces the rows and may set a pending id, which is
 * ticked automatically once its row is bound. onBindData sets the name and icon, sends leaf taps
 * to the checkbox and taps on departments with children to the click listener, and records ticks
 * in selectedItem, redrawing so every other row shows unticked. showDeparts never clears
 * selectedItem, so a choice survives moving between levels.
 */
package com.qihoo.cloudisk.function.member.invite.departs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.member.depart.DepartListResponse;

import java.util.List;

@ItemViews(@ItemView(holder = DepartListAdapter.ItemHolder.class, layout = R.layout.depart_item))
public class DepartListAdapter extends MultiTypeAdapter<DepartListResponse.Department> {

    public SelectionListener selectionListener;
    public DepartClickListener clickListener;
    public String pendingId;
    public DepartListResponse.Department selectedItem = null;

    public DepartListAdapter(Context context) {
        super(context);
    }

    public void setClickListener(DepartClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void showDeparts(List<DepartListResponse.Department> depart, String id) {
        // The pending id is taken only when nothing is selected yet, so an existing choice is not
        // replaced by a later preselect.
        if(selectedItem == null) {
            this.pendingId = id;
        }
        clearItems();
        // A department without sub-departments comes with no list (null): it shows no rows.
        if (depart != null) {
            addAllItems(depart);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindData(BaseViewHolder holder, final DepartListResponse.Department m, int position) {
        super.onBindData(holder, m, position);
        ItemHolder itemHolder = (ItemHolder) holder;
        TextView nameLabel = itemHolder.mTextView;
        final CheckBox checkBox = itemHolder.mCheckBox;
        nameLabel.setText(m.getDepartName());
        if(m.getSubDeparts() != null) {
            holder.setImageView(R.id.iv_left, R.drawable.depart_multi);
        } else {
            holder.setImageView(R.id.iv_left, R.drawable.depart_single);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m.getSubDeparts() == null) {
                    checkBox.performClick();
                    return;
                }
                if(clickListener != null) {
                    clickListener.onDepartClick(m);
                }
            }
        });
        // The listener is detached before restoring the tick state, because a recycled holder
        // still carries the previous row's listener and would otherwise change the selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isSelected(m));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The selection listener must be set before any tick, and it runs for both tick
                // and untick.
                selectionListener.onSelected(m);
                if(b) {
                    selectedItem = m;
                } else {
                    selectedItem = null;
                }
                // Redrawing lets isSelected untick the row that was selected before, which keeps
                // the selection single.
                notifyDataSetChanged();
            }
        });
        // Preselect the department passed in once its row is bound
        if(m.getDepartId().equals(pendingId)) {
            // The click is posted to the current looper so that the selection change and its
            // notifyDataSetChanged run after this bind pass rather than inside it.
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    checkBox.performClick();
                }
            });
            // Cleared at once so that only the first bind of the matching row performs the
            // preselect.
            pendingId = null;
        }
    }

    public final boolean isSelected(DepartListResponse.Department department) {
        if(selectedItem == null) {
            return false;
        }
        // Compared with equals, so a row counts as selected when its department equals the stored
        // one.
        return selectedItem.equals(department);
    }

    public void clearSelection() {
        selectedItem = null;
        notifyDataSetChanged();
    }

    public DepartListResponse.Department getSelectedItem() {
        return selectedItem;
    }

    public interface DepartClickListener {
        void onDepartClick(DepartListResponse.Department branch);
    }

    public interface SelectionListener {
        void onSelected(Object object);
    }

    public static class ItemHolder extends BaseViewHolder {
        public TextView mTextView;
        public CheckBox mCheckBox;

        public ItemHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_name);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }

        @Override
        public void setData(Object o, int position) {

        }
    }
}
