/*
 * Recycler adapter with a single item type, index 0, declared through the ItemTypes annotation.
 * The annotation pairs a text-row layout with TextHolder, which binds each CharSequence item into
 * that row's TextView.
 */
package com.qihoo.cloudisk.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

@ItemTypes(value = {
	@ItemType(index = 0, layoutRes = R.layout.delete_dialog_text_item, holderClass= DeleteListDialogAdapter.TextHolder.class),
})
public class DeleteListDialogAdapter extends BaseRecyclerAdapter {
	protected DeleteListDialogAdapter() {
		super(null);
	}

	public static class TextHolder extends RecyclerViewHolder<CharSequence> {
		private TextView mTextView;

		public TextHolder(View itemView) {
			super(itemView);
			// Looked up once per holder, so setData only sets text when a row is rebound.
			mTextView = (TextView) itemView.findViewById(R.id.text_view);
		}

		@Override
		public void setData(CharSequence data, int position) {
			mTextView.setText(data);
		}
	}
}
