/*
 * Base row holder for ListAdapter2. It keeps the row's root view, the adapter, the last bound data
 * and a cache of child views by id. Helper setters look children up through getView and set text,
 * images, colors, visibility, selection or click listeners. ListAdapter2 calls setAdapter once
 * when a holder is created, and saveCurrentData then setData on every bind. Subclasses implement
 * setData.
 */
package app.widget.list;

import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

public abstract class ViewHolder<T> {

  private T mData;

  public ListAdapter2 mAdapter;
  public View itemView;
  private SparseArray<View> mViews;

  public ViewHolder(View itemView) {
    mViews = new SparseArray<>();
    this.itemView = itemView;
  }

  public T getData() {
    return mData;
  }

  public View getItemView() {
    return itemView;
  }

  /**
   * The first lookup per id runs findViewById and caches the result. The cast is unchecked, so a
   * wrong view type throws ClassCastException where the result is assigned. A null result is
   * cached but looked up again next time.
   */
  public <V extends View> V getView(@IdRes int resId) {
    View view = mViews.get(resId);

    if (view == null) {
      view = itemView.findViewById(resId);
      mViews.put(resId, view);
    }
    return (V) view;
  }

  /**
   * 保存当前 ViewHolder 的数据
   */
  public void saveCurrentData(T data) {
    mData = data;
  }

  public void setAdapter(ListAdapter2 adapter) {
    mAdapter = adapter;
  }

  public void setHtml(@IdRes int resId, String htmlString) {
    TextView tv = getView(resId);
    tv.setText(Html.fromHtml(htmlString));
  }

  public void setImageView(@IdRes int viewId, int drawableId) {
    ImageView iv = getView(viewId);
    // Sets the background; setImageViewSrc sets the image source instead.
    iv.setBackgroundResource(drawableId);
  }

  public void setImageViewSrc(@IdRes int viewId, int drawableId) {
    ImageView iv = getView(viewId);
    iv.setImageResource(drawableId);
  }


  /**
   * 放置item点击事件
   */
  public void setOnItemClickListener(View.OnClickListener clickListener) {
    itemView.setOnClickListener(clickListener);
  }

  public void setText(@IdRes int resId, String text) {
    TextView tv = getView(resId);
    tv.setText(text);
  }

  /**
   * 设置字体颜色
   */
  public void setTextColor(@IdRes int textViewId, int color) {
    TextView tv = getView(textViewId);
    tv.setTextColor(color);
  }

  /**
   * 设置 view 背景色
   */
  public void setViewBackground(@IdRes int viewId, int color) {
    View button = getView(viewId);
    button.setBackgroundColor(color);
  }

  public void setViewOnClickListener(@IdRes int resId, View.OnClickListener clickListener) {
    getView(resId).setOnClickListener(clickListener);
  }

  public void setViewSelected(@IdRes int resId, boolean selected) {
    getView(resId).setSelected(selected);
  }

  /**
   * 设置view 可见性
   */
  public void setVisible(@IdRes int viewId, int visiable) {
    View aText = getView(viewId);
    aText.setVisibility(visiable);
  }

  public void setText(int viewId, Spanned text) {
    TextView button = getView(viewId);
    button.setText(text);
  }

  /**
   * The int is a string resource id, not text.
   */
  public void setText(int viewId, int textId) {
    TextView button = getView(viewId);
    button.setText(textId);
  }

  /**
   * Called by ListAdapter2 on every bind with the row's data and position.
   */
  public abstract void setData(T data, int position);

  public void onSelectedChanged(boolean selected) {
  }
}
