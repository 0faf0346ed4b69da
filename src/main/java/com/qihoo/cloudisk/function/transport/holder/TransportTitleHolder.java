/*
 * Base for section header rows whose item is a SelectionState.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.view.View;
import android.widget.CheckedTextView;

import com.qihoo.cloudisk.R;

import app.transport.ui.select.SelectionState;

public abstract class TransportTitleHolder<T extends SelectionState> extends EditViewHolder<T> {

    public CheckedTextView mTitleView;

    public TransportTitleHolder(View view) {
        super(view);
        mTitleView = (CheckedTextView) getView(R.id.title);
    }

    abstract public CharSequence getTitle(T t);

    @Override
    public void setData(final T t, int position) {
        super.setData(t, position);
        mTitleView.setText(getTitle(t));
        // The title's check mark follows autoSelect, separately from the edit checkbox, which
        // shows isAllSelected.
        mTitleView.setChecked(t.autoSelect);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header taps do nothing outside edit mode; in edit mode they toggle the edit
                // checkbox.
                if (isEditMode()) {
                    clickEditButton();
                }
            }
        });
    }
}
