/*
 * Hosts the upload selection screen, a titled pager of tabs plus an UploadPanel, and serves as the
 * view for a FileSelectPresenter. The presenter supplies tabs through setOptions and badge counts
 * through updateProgress. Panel actions go through panelListener to presenter calls keyed by the
 * selected tab's id. The presenter reaches the pager adapter from setPresenter or onViewCreated,
 * starts in onViewCreated and stops in onDestroyView.
 */
package app.upload.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.SelectUploadPathActivity;
import com.qihoo.cloudisk.widget.DeactivatableViewPager;
import com.qihoo.cloudisk.widget.indicator.FillScrollableTabLayout;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Preconditions;
import app.mvp.status.MvpFragment;
import app.update.TrafficWarningDialog;
import app.upload.select.FileSelectPresenter;
import app.upload.select.FileSelectScreen;
import upload.tab.base.TabFragmentFactory;

public class TabbedUploadFragment<T extends FileSelectPresenter> extends MvpFragment<T> implements FileSelectScreen<T> {
  /**
   * onActivityResult accepts a result only when both the request code and the result code equal
   * this value.
   */
  private static final int REQUEST_CODE = 3000;
  private int spaceType;
  private DeactivatableViewPager viewPager;
  private TabLayout tabLayout;
  private UploadPanel uploadPanel;
  private TabPagerAdapter pagerAdapter;
  /**
   * Tab whose id keys presenter calls. setOptions sets it to the first tab and each page selection
   * updates it; it is null until one of those happens.
   */
  private TabItem selectedTab;
  private int titleResId;
  private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageSelected(int position) {
      selectedTab = pagerAdapter.getTabs().get(position);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageScrollStateChanged(int state) {
    }
  };
  /**
   * Each callback maps a panel action to a presenter call. Callbacks that use getCurrentTab() need
   * selectedTab to be set first.
   */
  private final UploadPanel.UploadActionListener panelListener = new UploadPanel.UploadActionListener() {
    @Override public void onUploadClicked() {
      presenter.showError(getCurrentTab().getTabId());
    }

    @Override public void onPauseClicked() {
      presenter.reload();
    }

    @Override public void onResumeClicked() {
      presenter.removeItem(getCurrentTab().getTabId());
    }

    @Override public void onContinueRequested() {
      // Only confirming the dialog calls showProgress; cancelling does nothing.
      new TrafficWarningDialog(getActivity(), R.string.upload, R.string.continue_to_upload, new TrafficWarningDialog.Listener() {
        @Override public void onConfirm() {
          presenter.showProgress();
        }

        @Override public void onCancel() {
        }
      });
    }

    @Override public void onCancel() {
      presenter.removeItem(getCurrentTab().getTabId());
    }
  };

  private TabItem getCurrentTab() {
    return selectedTab;
  }

  @Override public void setOptions(TabItem... items) {
    // Empty input fails here, before the adapter or selectedTab change. A single tab hides the tab
    // strip.
    Preconditions.checkArgument(items.length > 0, "tabs length must greater than 0");
    tabLayout.setVisibility(items.length > 1 ? View.VISIBLE : View.GONE);

    pagerAdapter.setTabs(items);
    // Sets the current tab directly to the first item instead of waiting for a page change.
    selectedTab = items[0];
  }

  @Override public void updateProgress(int tabId, int count) {
    // Finds the first tab with a matching id, stores the count as its badge and rebuilds only that
    // tab's text from getPageTitle. Example: count 3 on a tab titled T gives "T(3)". Unknown ids
    // change nothing.
    for (int i = 0; i < pagerAdapter.getTabs().size(); i++) {
      TabItem item = pagerAdapter.getTabs().get(i);
      if (tabId == item.getTabId()) {
        item.setBadgeCount(count);

        TabLayout.Tab tab = tabLayout.getTabAt(i);
        if (tab != null) {
          tab.setText(pagerAdapter.getPageTitle(i));
        }
        break;
      }
    }
  }

  @Override public void setItemEnabled(int count, boolean selectedAll) {
    uploadPanel.updateFileCount(count, selectedAll);
  }

  @Override public boolean interceptBackPress() {
    // While the path popup is showing, back closes the panel and removes the current tab's item
    // instead of leaving the screen.
    if (uploadPanel.isShowing()) {
      uploadPanel.dismiss();
      presenter.removeItem(getCurrentTab().getTabId());
      return true;
    } else {
      return super.interceptBackPress();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Missing keys default to space type 1 and the file upload title. getArguments() must not be
    // null here.
    spaceType = getArguments().getInt("extra.spaceType", 1);
    titleResId = getArguments().getInt("extra.titleResId", R.string.upload_title_file);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.album_detail_fragment, container, false);

    viewPager = (DeactivatableViewPager) view.findViewById(R.id.view_pager);
    tabLayout = (TabLayout) view.findViewById(R.id.indicator);
    TitleBarLayout titleBar = (TitleBarLayout) view.findViewById(R.id.file_title_bar);
    titleBar.setTitle(titleResId);
    titleBar.setOnBackListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().finish();
      }
    });

    viewPager.addOnPageChangeListener(pageChangeListener);
    // Reads spaceType set in onCreate; before that it is still 0.
    uploadPanel = new UploadPanel(getActivity(), panelListener, spaceType);
    pagerAdapter = new TabPagerAdapter(this, new TabFragmentFactory());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Removes the listeners that setupWithViewPager added and adds one that switches pages with
    // smoothScroll false, so tab clicks jump without animation.
    tabLayout.clearOnTabSelectedListeners();
    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
      @Override public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition(), false);
      }
    });
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Keeps a presenter already handed over by setPresenter and fills one in only when the adapter
    // has none.
    if (pagerAdapter.getPresenter() == null) {
      pagerAdapter.setPresenter(presenter);
    }
    presenter.start();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    presenter.stop();
  }

  /**
   * Loading shows the bar and path popup and locks paging and tabs. Finishing hides the panel and
   * unlocks both.
   */
  @Override public void setLoading(boolean isLoading) {
    if (isLoading) {
      uploadPanel.reset();
      viewPager.setPagingEnabled(false);
      FillScrollableTabLayout.setTabsEnabled(tabLayout, false);
    } else {
      uploadPanel.dismiss();
      viewPager.setPagingEnabled(true);
      FillScrollableTabLayout.setTabsEnabled(tabLayout, true);
    }
  }

  @Override public void showCurrentFolder(NodeModel node) {
    uploadPanel.updatePath(node);
  }

  @Override public void updateTitle(NodeModel node) {
    SelectUploadPathActivity.startFromFragment(this, spaceType, node);
  }

  @Override public void showMessage(CharSequence text) {
    ToastUtils.showText(getContext(), text);
  }

  @Override public void finish() {
    getActivity().finish();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The chosen folder arrives as a serialized NodeModel under "key.node.model" and goes to the
    // presenter only if one is attached.
    if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
      NodeModel nodeModel = (NodeModel) data.getSerializableExtra("key.node.model");
      if (presenter != null) {
        presenter.setCurrentFile(nodeModel);
      }
    }
  }

  @Override public void setPresenter(T presenter) {
    super.setPresenter(presenter);

    // The adapter exists only after onCreateView, so an earlier presenter reaches it through
    // onViewCreated instead.
    if (pagerAdapter != null) {
      pagerAdapter.setPresenter(presenter);
    }
  }
}
