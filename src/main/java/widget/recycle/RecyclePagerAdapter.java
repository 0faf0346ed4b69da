/*
 * Makes a ViewPager adapter reuse page views. destroyItem removes a page from the container and
 * files it in the RecycleBin under its position and view type. instantiateItem asks the bin for a
 * view of the same type and passes it to createView. Subclasses supply createView and may override
 * the view type methods; a type of -1 keeps a page out of reuse.
 */
package widget.recycle;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that reuses the item views removed from the container.
 */
public abstract class RecyclePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
	public final RecycleBin recycleBin;

	public RecyclePagerAdapter() {
		this(new RecycleBin());
	}

	/**
	 * @param recycleBin 可自定重复使用策略的池子
	 */
	public RecyclePagerAdapter(RecycleBin recycleBin) {
		this.recycleBin = recycleBin;
		// getViewTypeCount is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		recycleBin.setViewTypeCount(getViewTypeCount());
	}

	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 只有相同的类型的 View 才可以重用
	 */
	public int getViewType(int position) {
		return 0;
	}

	public abstract View createView(int position, View recycleView, ViewGroup container);

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View recycleView = null;
		int viewType = getViewType(position);
		if (viewType != -1) {
			recycleView = recycleBin.getScrapView(position, viewType);
		}
		// recycleView is either null or a view last used for this or another position of the same
		// type. The returned view is added to the container here.
		View newChild = createView(position, recycleView, container);
		container.addView(newChild);
		return newChild;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View theView = (View) object;
		container.removeView(theView);
		int viewType = getViewType(position);
		if (viewType != -1) {
			recycleBin.addScrapView(theView, position, viewType);
		}
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// The object for each page is its view, so identity comparison matches them.
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		// Moves any active views into scrap before the pager refreshes its pages.
		recycleBin.scrapActiveViews();
		super.notifyDataSetChanged();
	}
}
