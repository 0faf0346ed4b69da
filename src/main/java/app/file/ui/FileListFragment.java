/*
 * Lists the contents of one folder node passed in the "node" argument and adapts the screen to
 * where that folder sits. Pages are requested through the store for the fragment's space type,
 * using the sort mode from the session settings. handleFileChanged decides whether a finished
 * upload affects what this folder shows. At the root of space type 1 the title becomes a toggle
 * for CategoryPopup; other folders get a white title bar with a back action and a title. Event-bus
 * subscribers reload the list when a picture is removed from this folder and reset the action or
 * adapter state around the more-menus dialog.
 */
package app.file.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.viewmodel.FileListView;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.manager.GlobalManager;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.sync.cache.TaskCacheFacade;
import app.cloud.upload.UploadJobInfo;
import homepage.HomePageBinder;
import app.file.action.FileActionController;
import app.filelist.sort.SortOptionMapper;
import app.common.util.Analytics;
import app.common.util.ValueRunnable;

import java.io.File;
import java.util.List;

public class FileListFragment extends AbstractFileListFragment {

    public View homeFunctionsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder to show comes from the fragment arguments, so every later use of currentNode
        // assumes the argument was supplied.
        currentNode = (NodeModel) getArguments().getSerializable("node");
    }

    @Override
    public void loadNodesFromServer(NodeListener listener, boolean refresh, int pageIdx, int pageSize) {
        // The view is given the current node before each request, including refreshes and later
        // pages.
        fileListView.setCurrentNode(currentNode);
        int orderbyType = GlobalManager.getSession().settings.getSortMode();
        // Maps the stored sort mode to a pair of order key and ascending flag, and both are passed
        // to the store request.
        Pair<String, Boolean> option = new SortOptionMapper().getSortOption(orderbyType);
        String order = option.first;
        boolean asc = option.second;
        getFileManager().request(listener, getCurrentNode(),
                refresh, order, asc, pageIdx, pageSize);
    }

    @Override
    public Object getExtraForAction(int action) {
        // Only action 4 receives an extra, which is the current folder; every other action gets
        // null.
        switch (action) {
            case 4:
                return getCurrentNode();
            default:
                return null;
        }
    }

    @Override
    public boolean handleFileChanged(UploadJobInfo action) {
        NodeModel currentNode = getCurrentNode();
        if (null == currentNode) {
            return false;
        }
        String folderPath = currentNode.filePath;
        // The folder path is normalised to end with a separator, so the prefix test below matches
        // only entries inside this folder and not siblings that share the name as a prefix.
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        int spaceType = getSpaceType();
        // The check is skipped only when the folder is the root and the space type is neither 1
        // nor 4.
        if (!File.separator.equals(folderPath)
                || (spaceType == 1)
                || (spaceType == 4)) {
            // 非My资源目录，不需要处理上层目录的移动文件
            String newFilePath = action.remoteFile;
            if (newFilePath.startsWith(folderPath)) {
                String relativePath = newFilePath.substring(
                        folderPath.length(), newFilePath.length());
                // Example: folder "/docs/" and upload "/docs/a.txt" leave "a.txt" with no
                // separator, so the method returns true; "/docs/sub/b.txt" leaves "sub/b.txt",
                // index 3, giving "/docs/sub/", which returns true only when the list does not
                // already show that folder. An index of 0, an empty segment, falls through to
                // false.
                int index = relativePath.indexOf(File.separator);
                if (index < 0) {
                    // 新增文件位于当前目录
                    return true;
                } else if (index > 0) {
                    String midFolderPath = folderPath
                            + relativePath.substring(0, index + 1);
                    if (!fileListView.containsPath(midFolderPath)) {
                        // 新增文件位于中间目录，并且该目录在列表中未显示
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public NodeModel getCurrentNode() {
        return currentNode;
    }

    public TaskCacheFacade getFileManager() {
        // A new lookup on every call, by the current space type.
        return GlobalManager.getInstance().getStoreForType(getSpaceType());
    }

    private void onBackClick(View view) {
        if (getFragmentManager() != null) {
            // the system back's path: the host asks the folder stack (BaseFileFragment) first, which pops a level
            getActivity().onBackPressed();
        }
    }

    private void onSearchClick(View view) {
        FileSearchActivity.startSearch(getActivity(), getSpaceType());
    }

    @Override
    public FileListView.ViewListener getViewListener() {
        return new FileListView.ViewListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onEmpty() {
                // The home functions panel is shown on an empty root listing, except for space
                // types 4 and 2, and is bound to the current node each time it appears.
                if (homeFunctionsView != null && "/".equals(getCurrentNode().filePath) && getSpaceType() != 4 && getSpaceType() != 2) {
                    homeFunctionsView.setVisibility(View.VISIBLE);
                    HomePageBinder.bindHomePage(homeFunctionsView, getSpaceType(), getCurrentNode());
                }
            }

            @Override
            public void onContentShown() {
                // Content at the root hides the panel again.
                if (homeFunctionsView != null && "/".equals(getCurrentNode().filePath)) {
                    homeFunctionsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
            }
        };
    }

    @Override
    public FileActionController.SelectionSource createMenuConfig() {
        // The menu chain reads the total item count and the checked nodes from the list view at
        // the moment it asks, not when the chain is built.
        return FileListChains.forSpaceType(getSpaceType(), new NodeSource() {
            @Override
            public int getCount() {
                return fileListView.getAllItemCount();
            }

            @Override
            public List<NodeModel> getNodes() {
                return fileListView.getCheckedNodeList();
            }
        });
    }

    @Subscribe(tags = {@Tag("remove_pic")})
    public void onPicRemove(final NodeModel nodeModel) {
        // Reacts only when the removed picture's parent is the folder shown here.
        if (getCurrentNode().nid.equals(nodeModel.pid)) {
            // Pending work tagged with this fragment is cancelled before the reload is queued.
            cancelTasksWithTag(FileListFragment.this);
            // The reload waits until the fragment is visible.
            runWhenVisible(new ValueRunnable(FileListFragment.this) {
                @Override
                public void run() {
                    reloadList();
                }
            });
        }
    }

    @Subscribe(tags = @Tag("TAG_SHOW_MORE_MENUS_DIALOG"))
    public void onShowMoreMenusDialog(String flag) {
        actionManager.resetState();
    }

    @Subscribe(tags = @Tag("TAG_MORE_MENUS_DIALOG_DISMISS"))
    public void onMoreMenusDialogDismiss(String flag) {
        fileListView.resetAdapter();
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        final TitleBarLayout titleBar = (TitleBarLayout) rootView.findViewById(R.id.file_title_bar);
        View searchButton = rootView.findViewById(R.id.layout_search_bg);
        // 首页展示分类目录
        if (currentNode.filePath.equals("/") && getSpaceType() == 1) {
            rootView.setBackgroundColor(Color.parseColor("#F7F8FC"));
            rootView.findViewById(R.id.file_view_mv).setBackgroundColor(Color.parseColor("#F7F8FC"));
            titleBar.setBackgroundColor(Color.parseColor("#F7F8FC"));
            searchButton.setBackgroundResource(R.drawable.selector_search);
            titleBar.hideBackButton();
            final View titleView = View.inflate(rootView.getContext(), R.layout.layout_first_page_title, null);
            final ImageView arrow = (ImageView) titleView.findViewById(R.id.arrow);
            titleBar.setLeftView(titleView);
            titleView.setOnClickListener(new View.OnClickListener() {
                public CategoryPopup popup;

                @Override
                public void onClick(View v) {
                    // The popup is created on the first tap and then reused, so later taps toggle
                    // the same instance.
                    if (popup == null) {
                        popup = new CategoryPopup((Activity) rootView.getContext(), titleView);
                    }
                    // The dismiss callback is set on every tap; it turns the arrow back down,
                    // whether the panel was closed from here or from inside it.
                    popup.setOnDismissListener(() -> {
                        arrow.setImageResource(R.drawable.ic_classify_arrow_down);
                        return null;
                    });

                    // A tap while the panel is showing closes it with animation; otherwise the
                    // panel opens and the arrow points up. The analytics event is sent in both
                    // cases.
                    if (popup.isShowing()) {
                        popup.dismiss(true);
                    } else {
                        popup.show();
                        arrow.setImageResource(R.drawable.ic_classify_arrow_up);
                    }
                    Analytics.onEvent(App.getInstance(), "file_category");
                }
            });
        } else {
            // 非首页不展示分类目录
            rootView.setBackgroundColor(Color.WHITE);
            rootView.findViewById(R.id.file_view_mv).setBackgroundColor(Color.WHITE);
            titleBar.setBackgroundColor(Color.WHITE);
            searchButton.setBackgroundResource(R.drawable.selector_search_deep);
            View searchLayout = rootView.findViewById(R.id.layout_search);
            ViewGroup.MarginLayoutParams searchParamsLayout = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
            // The bottom margin is set in raw pixels, because layout parameter margins are not
            // scaled by density.
            searchParamsLayout.bottomMargin = 20;
            searchLayout.setLayoutParams(searchParamsLayout);
            // 设置标题栏
            if (getSpaceType() == 2) {
                titleBar.setTitle("共享文件");
            } else {
                titleBar.setTitle(currentNode.getFileName());
            }
            titleBar.setOnBackListener(v -> onBackClick(v));

            // The search box is hidden for space type 4 and also when the host is
            // SearchJump2FolderActivity.
            if (getSpaceType() == 4) {
                searchLayout.setVisibility(View.GONE);
            }
            if (getActivity() instanceof SearchJump2FolderActivity) {
                searchLayout.setVisibility(View.GONE);
            }
        }
        searchButton.setOnClickListener(v -> onSearchClick(v));
        // The panel must exist in the layout; it starts hidden and is then shown or hidden by the
        // view listener callbacks.
        homeFunctionsView = rootView.findViewById(R.id.layout_home_functions);
        homeFunctionsView.setVisibility(View.GONE);
    }


    /**
     * Set in onCreate from the arguments and read through getCurrentNode.
     */
    public NodeModel currentNode;
}
