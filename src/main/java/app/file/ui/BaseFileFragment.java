/*
 * Hosts a stack of child FileListFragment screens, one per opened folder, and keeps navStack in
 * step with the child fragment back stack. pushNode adds a navStack entry and commits a replace
 * transaction named after the node's path. popToNode pops the back stack to that name and trims
 * navStack to match. A back press goes first to the visible list, then steps back one folder, then
 * goes to the base class. Sort changes from SortDialog are saved to the session settings and
 * reload the visible list, and actions queued in pendingActions run on the next onResume.
 */
package app.file.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;

import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import d.j.c.n.l.preview.FileCategoryNames;
import app.filelist.sort.SortDialog;
import app.fragment.BaseFragment;
import app.widget.model.IndexedItem;

import java.util.ArrayList;
import java.util.List;

public class BaseFileFragment extends BaseFragment implements SortDialog.SortListener {
    /**
     * Subclasses fill this while the fragment is not added; onResume runs each action, then
     * empties the list.
     */
    public List<PendingAction> pendingActions = new ArrayList<>();
    /**
     * Breadcrumb entries that run parallel to the child back stack, with entry 0 as the root;
     * popToNode matches entry titles against a node's filePath.
     */
    public List<IndexedItem> navStack = new ArrayList<>();

    public View rootView;

    public NodeModel currentNode;

    /**
     * When false, a root list gets extra top padding in pushNode; set from the fragment arguments
     * in onCreate.
     */
    public boolean displayLocationBarUnderRoot = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            displayLocationBarUnderRoot = bundle.getBoolean("extras.isDisplayLocationBarUnderRoot", false);
        }
    }

    /**
     * Stores the choice in the session settings when present, then reloads the visible list so the new order
     * shows at once.
     */
    @Override
    public void onSortChanged(int sortType) {
        if (GlobalManager.getSession().settings != null) {
            GlobalManager.getSession().settings.setSortMode(sortType);
        }
        FileListFragment fileListFragment = getFileListFragment();
        if (fileListFragment != null) {
            fileListFragment.reloadList();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int viewId) {
        // rootView must already be set by a subclass's onCreateView, or this call throws.
        View v = rootView.findViewById(viewId);
        return v == null ? null : (T) v;
    }

    @Override
    public boolean interceptBackPress() {
        List<Fragment> list = getChildFragmentManager().getFragments();
        if(list == null || getChildFragmentManager().getFragments().size() == 0){
            return false;
        }
        // The visible list gets the first chance to consume the press, for example to leave its
        // own mode.
        FileListFragment fileListFragment = (FileListFragment) getChildFragmentManager().findFragmentById(R.id.file_list_fragment_holder);
        if (fileListFragment == null) {
            return false;
        } else if (fileListFragment.interceptBackPress()) {
            return true;
        } else if (navStack.size() > 1) {
            IndexedItem goTo = navStack.get(navStack.size() - 2);
            if (popToNode((NodeModel) goTo.payload)) {
                return true;
            } else if (super.interceptBackPress()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (super.interceptBackPress()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public NodeModel getCurrentNode() {
        return currentNode;
    }

    @Nullable
    public FileListFragment getFileListFragment() {
        // With an empty back stack, such as right after clearStack, this returns null even if a
        // fragment is still shown.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) return null;
        return (FileListFragment) getChildFragmentManager().findFragmentById(R.id.file_list_fragment_holder);
    }

    public void setupViews() {
        onViewsReady();
    }

    public void onViewsReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Actions run in queue order, then the queue is cleared so that each one runs only once.
        for (PendingAction action : pendingActions) {
            action.action();
        }
        pendingActions.clear();
    }

    public void openNode(NodeModel node) {
        pushNode(node);
    }

    public void refreshCurrent() {
        FileListFragment f = getFileListFragment();
        if (f == null) return;
        // At the root the list is only reset; deeper down, the navigation is discarded and the
        // root is opened again.
        if (NodeModel.isRootNode(f.getCurrentNode())) {
            f.resetFileList();
        } else {
            clearStack();
            pushNode(NodeModel.ROOT_NODE);
        }
    }

    public boolean popToNode(NodeModel target) {
        // currentNode changes even when nothing is popped and false is returned.
        currentNode = target;
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            // flags 0: pop down to the named entry but keep it
            getChildFragmentManager().popBackStack(target.filePath, 0);
            // The loop runs downward and stops at the first match, so it ends on the highest
            // matching index, the entry popBackStack pops to.
            // With no match, index stays 0 and only the first entry is kept.
            int index = 0;
            for (int i = navStack.size() - 1; i >= 0; i--) {
                if (navStack.get(i).title.equals(target.filePath)) {
                    index = i;
                    break;
                }
            }
            navStack = navStack.subList(0, index + 1);
            return true;
        } else {
            return false;
        }
    }

    public void clearStack() {
        navStack.clear();
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void pushNode(NodeModel node) {
        // This is set first because getSpaceType overrides read currentNode, so they see the node
        // being pushed.
        currentNode = node;
        int spaceType = getSpaceType();
        // The first entry is titled with the space's category name, and later entries with the
        // file name.
        navStack.add(new IndexedItem(node.filePath, navStack.size() == 0 ? FileCategoryNames.getCategoryName(spaceType) : node.getFileName(), node));
        FileListFragment fileListFragment = new FileListFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("node", node);
        arg.putInt("space_type", spaceType);
        if (!displayLocationBarUnderRoot && NodeModel.isRootNode(node)) {
            arg.putInt("extras.top_padding", (int) getResources().getDimension(R.dimen.dp8));
        }
        fileListFragment.setArguments(arg);
        if (isAdded()) {
            // The root screen is added without the slide-in animation; each transaction is named
            // with the path so that popToNode can pop to it.
            if ("/".equals(node.filePath)) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.file_list_fragment_holder, fileListFragment);
                transaction.addToBackStack(node.filePath);
                transaction.commit();
            } else {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out);
                transaction.replace(R.id.file_list_fragment_holder, fileListFragment);
                transaction.addToBackStack(node.filePath);
                transaction.commit();
            }
        } else {
            // Before the fragment is added, its state may already be saved, so this commit allows
            // state loss.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.file_list_fragment_holder, fileListFragment);
            transaction.addToBackStack(node.filePath);
            transaction.commitAllowingStateLoss();
        }
        // Runs the commit at once, so getFileListFragment sees the new list as soon as pushNode
        // returns.
        getChildFragmentManager().executePendingTransactions();
    }

    public int getSpaceType() {
        // Default space type; subclasses override it, and pushNode passes it both to the list and
        // to the category name lookup.
        return 1;
    }

    public void pushNodes(List<NodeModel> nodes) {
        // Nodes are pushed in list order, so the last one ends up as the visible list.
        for (NodeModel node : nodes) {
            pushNode(node);
        }
    }

    public interface PendingAction {
        void action();
    }
}
