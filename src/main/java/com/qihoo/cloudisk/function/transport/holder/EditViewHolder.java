/*
 * Adds an edit-mode checkbox to transport list rows and routes each toggle to a selection. Task
 * rows (TaskInfo) pass check and uncheck to the adapter when it implements JobSelectionHost.
 * Section rows (SelectionState) change their own selection and then redraw the whole list.
 * Subclasses bind through setData, and their row clicks reach the checkbox through
 * clickEditButton.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;

import app.cloud.transfer.TaskInfo;
import app.transport.ui.JobSelectionHost;
import app.transport.ui.select.SelectionState;

public abstract class EditViewHolder<T> extends TransportBaseHolder<T> implements JobSelectionHost {

    public CheckBox mEditButton;

    public EditViewHolder(View view) {
        super(view);
        mEditButton = (CheckBox) getView(R.id.edit_button);
    }

    @Override
    public void setData(T t, int position) {
        mEditButton.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        // The listener is removed before setChecked because a recycled holder still carries its
        // previous item's listener, and restoring the state would otherwise check or uncheck that
        // earlier task.
        mEditButton.setOnCheckedChangeListener(null);
        mEditButton.setChecked(isChecked(t));
        mEditButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (t instanceof TaskInfo) {
                    if (isChecked) {
                        checkJob((TaskInfo) t);
                    } else {
                        unckeckJob((TaskInfo) t);
                    }
                } else if (t instanceof SelectionState) {
                    SelectionState state = (SelectionState) t;
                    if (isChecked) {
                        // Both branches redraw the whole adapter so the section's task rows
                        // re-read their state through isJobChecked.
                        state.refresh();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        state.clearSelection();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private boolean isChecked(T t) {
        if (t instanceof TaskInfo) {
            return isJobChecked((TaskInfo) t);
        } else if (t instanceof SelectionState) {
            SelectionState state = (SelectionState) t;
            // A section row shows as checked only when all of its items are selected.
            return state.isAllSelected();
        }
        return false;
    }

    public void clickEditButton() {
        // performClick toggles the checkbox and fires the listener set in setData, so a row tap
        // and a checkbox tap take the same path.
        mEditButton.performClick();
    }

    @Override
    public void checkJob(TaskInfo task) {
        // Selection lives in the adapter. With an adapter that is not a JobSelectionHost these
        // calls do nothing and the queries return false, so the checkbox stays hidden.
        if (mAdapter instanceof JobSelectionHost) {
            ((JobSelectionHost) mAdapter).checkJob(task);
        }
    }

    @Override
    public void unckeckJob(TaskInfo task) {
        if (mAdapter instanceof JobSelectionHost) {
            ((JobSelectionHost) mAdapter).unckeckJob(task);
        }
    }

    @Override
    public boolean isJobChecked(TaskInfo task) {
        if (mAdapter instanceof JobSelectionHost) {
            return ((JobSelectionHost) mAdapter).isJobChecked(task);
        }
        return false;
    }

    @Override
    public boolean isEditMode() {
        if (mAdapter instanceof JobSelectionHost) {
            return ((JobSelectionHost) mAdapter).isEditMode();
        }
        return false;
    }
}
