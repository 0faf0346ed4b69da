/*
 * Pages over a list of TabItem and builds each page's fragment through the factory. It keeps the
 * live fragments in a list so that a presenter set later can be pushed into every one that
 * implements FileSelectView. setTabs replaces the tab list and notifies the pager. instantiateItem
 * attaches the tab under "extra.tab" and the current presenter, destroyItem drops the fragment
 * from the list, and restoreState rebuilds the list from the child fragment manager.
 */
package app.upload.tabs;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.upload.select.FileSelectPresenter;
import app.upload.select.FileSelectView;
import upload.tab.base.BaseTabFragment;
import upload.tab.base.TabFragmentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
  private final FragmentActivity activity;
  private TabFragmentFactory fragmentFactory;
  private FragmentManager fragmentManager;
  private ArrayList<Fragment> fragments = new ArrayList<>(2);
  private FileSelectPresenter presenter;
  private List<TabItem> tabs = new ArrayList<>();

  public TabPagerAdapter(Fragment fragment, TabFragmentFactory factory) {
    super(fragment.getChildFragmentManager());
    fragmentManager = fragment.getChildFragmentManager();
    activity = fragment.getActivity();
    fragmentFactory = factory;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    fragments.remove(object);
    super.destroyItem(container, position, object);
  }

  @Override public int getCount() {
    return tabs.size();
  }

  @Override public CharSequence getPageTitle(int position) {
    TabItem item = tabs.get(position);
    // A missing item or a zero title resource id cannot be turned into a string, so this fails
    // fast and names the position.
    if (item == null || item.getTitleResId() == 0) {
      throw new IllegalArgumentException("tab item invalid on pos=" + position);
    }
    StringBuilder builder = new StringBuilder(activity.getString(item.getTitleResId()));
    // A badge of -1 means no count yet and shows as an ellipsis. Example: title T with badge 5
    // yields "T(5)".
    if (item.getBadgeCount() != -1) {
      builder.append(String.format(Locale.getDefault(), "(%d)", item.getBadgeCount()));
    } else {
      builder.append("(…)");
    }
    return builder;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    // The superclass either reuses an existing fragment or calls getItem. The cast requires the
    // factory to return a BaseTabFragment, and the arguments and presenter are applied on every
    // call.
    BaseTabFragment fragment = (BaseTabFragment) super.instantiateItem(container, position);

    fragments.add(fragment);
    Bundle bundle = new Bundle();
    bundle.putSerializable("extra.tab", tabs.get(position));
    fragment.setArguments(bundle);
    fragment.setPresenter(presenter);
    return fragment;
  }

  @Override public void restoreState(Parcelable state, ClassLoader loader) {
    super.restoreState(state, loader);
    // After restoring, the list is rebuilt from fragmentManager.getFragments(), then the presenter is pushed
    // again if one is set.
    fragments = new ArrayList<>(fragmentManager.getFragments());
    if (presenter == null) {
      return;
    }
    for (Fragment fragment : fragments) {
      if (fragment instanceof FileSelectView) {
        ((FileSelectView) fragment).setPresenter(presenter);
      }
    }
  }

  @Override public Fragment getItem(int position) {
    TabItem item = tabs.get(position);
    return fragmentFactory.createFragment(item);
  }

  public FileSelectPresenter getPresenter() {
    return presenter;
  }

  public void setPresenter(FileSelectPresenter presenter) {
    this.presenter = presenter;

    // Only fragments in the list right now receive the presenter here. Fragments instantiated
    // later get it in instantiateItem.
    for (Fragment fragment : fragments) {
      if (fragment instanceof FileSelectView) {
        ((FileSelectView) fragment).setPresenter(presenter);
      }
    }
  }

  public List<TabItem> getTabs() {
    return tabs;
  }

  public void setTabs(TabItem... tabs) {
    // Arrays.asList gives a fixed-size list backed by the passed array; notifyDataSetChanged() runs after the swap.
    this.tabs = Arrays.asList(tabs);
    notifyDataSetChanged();
  }
}
