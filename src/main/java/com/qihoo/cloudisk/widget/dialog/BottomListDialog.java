/*
 * Shows a cancelable list of strings as a bottom dialog and reports which row was tapped. The
 * constructor inflates the layout, connects the RecyclerView to a ListDialogAdapter through
 * RecyclerViewHelper and hooks up the cancel button. setItems then replaces the adapter rows, and
 * setListener stores the callback that every tap reads. showList runs the whole sequence, and
 * DialogFactory applies the bottom style only after the dialog is shown.
 */
package com.qihoo.cloudisk.widget.dialog;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper;

import java.util.Arrays;
import java.util.Collection;

public class BottomListDialog extends androidx.appcompat.app.AppCompatDialog {
	private Button cancelButton;
	private RecyclerView recyclerView;
	private ListDialogAdapter adapter;
	/**
	 * Raw-typed, so any ItemSelectedListener can be stored; the tap handler passes it the
	 * adapter's data for the row.
	 */
	public ItemSelectedListener listener;

	public BottomListDialog(Context context) {
		this(context, R.style.bottom_list_dialog);
	}

	public BottomListDialog(Context context, int style) {
		super(context, style);
		setContentView(R.layout.list_dialog);
		recyclerView = (RecyclerView) findViewById(R.id.list_view);
		adapter = new ListDialogAdapter(context);
		new RecyclerViewHelper.Builder().setRecyclerView(recyclerView).setAdapter(adapter).setOrientation(1).enableDivider()
				.setOnItemClickListener(new RecyclerViewHelper.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.ViewHolder holder) {
				// The same adapter position picks both the index reported and the data fetched, so
				// the callback receives the row that was tapped.
				int position = holder.getAdapterPosition();
				if (listener != null) {
					listener.onItemSelected(position, adapter.getData(position));
				}
				// Dismisses after every tap, even when no listener is set.
				dismiss();
			}
		}).build(context);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so any cancel listener fires just as it does for
				// a back press or an outside touch.
				cancel();
			}
		});
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private static BottomListDialog createDialog(Context context, ItemSelectedListener<CharSequence> listener, CharSequence[] items) {
		BottomListDialog dialog = new BottomListDialog(context);
		// Items and listener are in place before show(), so the first frame already has rows and
		// taps are reported.
		dialog.setItems(Arrays.asList(items));
		dialog.setListener(listener);
		dialog.show();
		return dialog;
	}

	public static BottomListDialog showList(Context context, ItemSelectedListener<CharSequence> listener, CharSequence... items) {
		BottomListDialog dialog = createDialog(context, listener, items);
		// Runs after createDialog has already called show().
		DialogFactory.applyBottomStyle(dialog);
		return dialog;
	}

	/**
	 * Clearing first, then adding as view type 0, leaves the rows equal to items, in their order.
	 */
	public void setItems(Collection<CharSequence> items) {
		adapter.clearItems();
		adapter.addAllTyped(0, items);
		adapter.notifyDataSetChanged();
	}

	public void setListener(ItemSelectedListener listener) {
		this.listener = listener;
	}

	public interface ItemSelectedListener<T> {
		void onItemSelected(int position, T item);
	}
}
