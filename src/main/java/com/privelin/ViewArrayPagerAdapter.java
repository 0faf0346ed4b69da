/*
 * Pages a fixed array of views, attaching and detaching each view itself.
 */
package com.privelin;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewArrayPagerAdapter extends PagerAdapter {

	private View[] views;
	
	public ViewArrayPagerAdapter(View[] views) {
		this.views = views;
	}
	
	@Override
	public int getCount() {
		// A null array yields zero pages.
		return views == null?0:views.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views[position]);
		return views[position];
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position and ignores the object argument.
		container.removeView(views[position]);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as its key, so identity suffices.
		return object == view;
	}
}
