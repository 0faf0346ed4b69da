/*
 * List adapter for dialogs with two row layouts: plain text, and icon plus text. The ItemViews
 * annotation maps view type 0 to TextHolder with list_dialog_text_item, and view type 1 to
 * IconTextHolder with list_dialog_icon_text_item. Each holder looks up its views once in its
 * constructor and fills them in setData.
 */
package com.qihoo.cloudisk.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;

@ItemViews({
        @ItemView(layout = R.layout.list_dialog_text_item, holder = ListDialogAdapter.TextHolder.class, viewType = 0),
        @ItemView(layout = R.layout.list_dialog_icon_text_item, holder = ListDialogAdapter.IconTextHolder.class, viewType = 1)
})
public class ListDialogAdapter extends MultiTypeAdapter {

    public ListDialogAdapter(Context context) {
        super(context);
    }

    // Data for a view type 1 row; iconRes is a drawable resource id passed directly to
    // setImageResource.
    public static class IconTextItem {
        public int iconRes;
        public CharSequence text;
    }

    public static class TextHolder extends BaseViewHolder<CharSequence> {

        private TextView mTextView;

        public TextHolder(View itemView) {
            super(itemView);
            // The lookup happens once per holder, so each rebind through setData only sets the
            // text.
            mTextView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override
        public void setData(CharSequence data, int position) {
            mTextView.setText(data);
        }
    }

    public static class IconTextHolder extends BaseViewHolder<IconTextItem> {
        private ImageView mIconView;
        private TextView mTextView;

        public IconTextHolder(View itemView) {
            super(itemView);
            // Both ids must exist in list_dialog_icon_text_item, or setData fails on a null view.
            mIconView = (ImageView) itemView.findViewById(R.id.icon_view);
            mTextView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override
        public void setData(IconTextItem data, int position) {
            mIconView.setImageResource(data.iconRes);
            mTextView.setText(data.text);
        }
    }
}
