/*
 * Keeps detached item views for reuse, grouped by view type, with one SparseArray keyed by
 * position for each type. setViewTypeCount must be called first because it creates those arrays;
 * with a single type, every view goes to singleTypeScrap. addScrapView stores views and
 * getScrapView hands them back, preferring the view scrapped at the same position.
 * scrapActiveViews moves the views held in activeViews into scrap, and trimScrap then caps each
 * type's scrap at the length of activeViews.
 */
package widget.recycle;

import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
	public SparseArray<View>[] scrapViews;

	public SparseArray<View> singleTypeScrap;

	public View[] activeViews = new View[0];

	public int[] activeViewTypes = new int[0];

	public int viewTypeCount;

	/**
	 * Returns and removes the view saved at this position if there is one. Otherwise it takes the
	 * entry with the highest position, or returns null when the scrap is empty. Example: with keys
	 * {2,5,9}, position 5 gives the view at 5, and position 4 gives the view at 9.
	 */
	public static View retrieveFromScrap(SparseArray<View> scrapViews,
										  int position) {
		int size = scrapViews.size();
		if (size <= 0) {
			return null;
		}

		for (int i = 0; i < size; i++) {
			int fromPosition = scrapViews.keyAt(i);
			View view = scrapViews.get(fromPosition);
			if (fromPosition == position) {
				scrapViews.remove(fromPosition);
				return view;
			}
		}

		int index = size - 1;
		View r = scrapViews.valueAt(index);
		scrapViews.remove(scrapViews.keyAt(index));
		return r;
	}

	public void addScrapView(View scrap, int position, int viewType) {
		// With a single type, viewType is ignored. Otherwise it indexes scrapViews directly, so it
		// must lie in 0..viewTypeCount-1. A view already stored at the same position is replaced.
		if (viewTypeCount == 1) {
			singleTypeScrap.put(position, scrap);
		} else {
			scrapViews[viewType].put(position, scrap);
		}

		// Clears any accessibility delegate left on the view before it is reused.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			scrap.setAccessibilityDelegate(null);
		}
	}

	public View getScrapView(int position, int viewType) {
		if (viewTypeCount == 1) {
			return retrieveFromScrap(singleTypeScrap, position);
		} else if (viewType >= 0 && viewType < scrapViews.length) {
			return retrieveFromScrap(scrapViews[viewType], position);
		} else {
			return null;
		}
	}

	public final void trimScrap() {
		final int touchScrapCount = activeViews.length;
		final int typeCount = viewTypeCount;
		final SparseArray<View>[] scrapViews = this.scrapViews;
		for (int i = 0; i < typeCount; i++) {
			final SparseArray<View> scrap = scrapViews[i];
			final int scrapCount = scrap.size();
			// Example: 5 scraps and 3 active slots give an excess of 2, removed from the highest
			// positions down. While activeViews stays at its initial empty array, every scrap list
			// is emptied.
			final int excess = scrapCount - touchScrapCount;
			for (int j = scrapCount - 1, k = 0; k < excess; j--, k++) {
				scrap.remove(scrap.keyAt(j));
			}
		}
	}

	public void scrapActiveViews() {
		final View[] activeViews = this.activeViews;
		final int[] activeViewTypes = this.activeViewTypes;
		final boolean multipleScraps = viewTypeCount > 1;

		SparseArray<View> scrapViews = this.singleTypeScrap;

		// Walks the slots from last to first and clears each one. Each view is filed in its type's
		// scrap under its slot index, and a view with a negative type is dropped.
		for (int i = activeViews.length - 1; i >= 0; i--) {
			final View victim = activeViews[i];
			if (victim != null) {
				final int whichScrap = activeViewTypes[i];

				activeViews[i] = null;
				activeViewTypes[i] = -1;

				if (!isValidViewType(whichScrap)) {
					continue;
				}

				if (multipleScraps) {
					// With several types, each view goes to its own type's scrap, indexed by that
					// type.
					scrapViews = this.scrapViews[whichScrap];
				}

				scrapViews.put(i, victim);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					victim.setAccessibilityDelegate(null);
				}
			}
		}

		trimScrap();
	}

	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}

		@SuppressWarnings("unchecked")
		SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<View>();
		}
		this.viewTypeCount = viewTypeCount;
		// scrapViews[0] also serves as singleTypeScrap, so the single-type and multi-type paths
		// share the storage for type 0. Calling this again discards all existing scrap.
		this.singleTypeScrap = scrapViews[0];
		this.scrapViews = scrapViews;
	}

	public boolean isValidViewType(int viewType) {
		return viewType >= 0;
	}
}
