/*
 * Shows text items as a list dialog with a cancel button. The items go into a ListDialogAdapter
 * held by a RecyclerView set up through PagedRecyclerHelper. The helper's OnAttachListener
 * callback passes the holder's adapter position and the matching item to the registered listener
 * and then dismisses the dialog. The static show methods create, fill, register and show in a
 * single call.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.dialog.ListDialogAdapter;

import app.common.recycler.PagedRecyclerHelper;

import java.util.Arrays;
import java.util.Collection;

public class ListDialog extends androidx.appcompat.app.AppCompatDialog {
	public RecyclerView recyclerView;
	public Button cancelButton;
	public ListDialogAdapter adapter;
	public ItemSelectListener callback;

	/**
	 * Same as showList, but bottom-anchored at full width; the style is applied after the dialog
	 * is already showing.
	 */
	public static ListDialog showListWithDefaults(Context context,
			ItemSelectListener<CharSequence> listener,
			CharSequence... titles) {
		ListDialog dialog = showList(context, listener, titles);
		DialogUtils.applyBottomStyle(dialog);
		return dialog;
	}

	public static ListDialog showList(Context context,
			ItemSelectListener<CharSequence> listener, CharSequence[] titles) {
		ListDialog dialog = new ListDialog(context);
		// Arrays.asList wraps the varargs array, and setItems then copies it into the adapter.
		dialog.setItems(Arrays.asList(titles));
		dialog.setOnItemSelectedListener(listener);
		dialog.show();
		return dialog;
	}

	public interface ItemSelectListener<T> {
		void onItemSelected(int index, T selected);
	}

	public ListDialog(Context context) {
		this(context, R.style.bottom_list_dialog);
	}

	/**
	 * The content view must be set before the findViewById calls, because the RecyclerView and
	 * cancel button come from list_dialog.
	 */
	public ListDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.list_dialog);
		recyclerView = (RecyclerView) findViewById(R.id.list_view);
		adapter = new ListDialogAdapter(context);

		PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
		builder.setRecyclerView(recyclerView);
		builder.setDataAdapter(adapter);
		builder.setOrientation(LinearLayoutManager.VERTICAL);
		builder.enablePreload();
		builder.setAttachListener(new PagedRecyclerHelper.OnAttachListener() {
			@Override
			public void onAttached(RecyclerView.ViewHolder vh) {
				// The callback reports the holder's current adapter position, and that position is
				// also used to fetch the item.
				int adapterPosition = vh.getAdapterPosition();
				if (callback != null) {
                    callback.onItemSelected(adapterPosition, getAdapter(ListDialog.this).getData(adapterPosition));
                }
                // The dialog closes whether or not a listener is registered.
                dismiss();
			}
		});
		builder.build(context);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so any OnCancelListener on the dialog fires too.
				cancel();
			}
		});
        setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Replaces any earlier listener; with null, a selection only closes the dialog.
	 */
	public void setOnItemSelectedListener(ItemSelectListener callback) {
		this.callback = callback;
	}

	/**
	 * Replaces the whole list by clearing, inserting from index 0 and then refreshing the view.
	 */
	public void setItems(Collection<CharSequence> titles) {
		adapter.clearItems();
		adapter.addAllTyped(0, titles);
		adapter.notifyDataSetChanged();
	}

	public static  ListDialogAdapter getAdapter(ListDialog dialog) {
		return dialog.adapter;
	}
}
