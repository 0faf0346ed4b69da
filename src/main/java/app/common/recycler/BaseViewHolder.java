package app.common.recycler;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder of MultiTypeAdapter: keeps the bound data and caches child lookups by id.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T mData;

    public MultiTypeAdapter mAdapter;

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setAdapter(MultiTypeAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The adapter stores the data here before setData runs.
     */
    public void saveCurrentData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Binds the data of the row at position; the default binds nothing.
     */
    public void setData(T data, int position) {
    }

    /**
     * Told by the drag callback when the row is picked up (true) or dropped (false).
     */
    public void onSelectedChanged(boolean selected) {
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Each lookup is cached. The cast is unchecked, so V must match the real view class.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int resId) {
        View view = mViews.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            mViews.put(resId, view);
        }
        return (V) view;
    }

    public void setText(@IdRes int resId, CharSequence text) {
        TextView tv = getView(resId);
        tv.setText(text);
    }

    public void setHtml(@IdRes int resId, String htmlString) {
        TextView tv = getView(resId);
        tv.setText(Html.fromHtml(htmlString));
    }

    public void setTextColor(@IdRes int resId, int color) {
        TextView tv = getView(resId);
        tv.setTextColor(color);
    }

    /**
     * Sets the background of the image view, as app.widget.list.ViewHolder does.
     */
    public void setImageView(@IdRes int resId, int drawableId) {
        ImageView iv = getView(resId);
        iv.setBackgroundResource(drawableId);
    }

    public void setVisible(@IdRes int resId, int visibility) {
        getView(resId).setVisibility(visibility);
    }

    public void setViewOnClickListener(@IdRes int resId, View.OnClickListener clickListener) {
        getView(resId).setOnClickListener(clickListener);
    }

    public void setText(@IdRes int resId, @androidx.annotation.StringRes int textResId) {
        TextView textView = getView(resId);
        textView.setText(textResId);
    }

    /** The whole row handles clicks (Me tab and settings menu rows). */
    public void setOnItemClickListener(View.OnClickListener clickListener) {
        itemView.setOnClickListener(clickListener);
    }
}
