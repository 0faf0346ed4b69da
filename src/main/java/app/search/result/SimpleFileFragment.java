/*
 * Shows a file list whose navigation stack is seeded from a root node or path passed in the
 * fragment arguments. The two factory methods store either a serialized node or a path string,
 * plus the share and last-path flags. onCreate copies those flags into fields, and onCreateView
 * inflates the layout once. If the fragment came from a share, showBriefPath pushes just two
 * entries; otherwise populateNodes pushes one node per ancestor folder, using splitPathPrefixes.
 * Bus events and returning activity results reload the child list fragment, and file-action events
 * latch actionPerformed.
 */
package app.search.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Preconditions;
import app.file.result.FileListResult;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.BaseFileFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFileFragment extends BaseFileFragment {

	public boolean isFromShare;

	public boolean isLastPathInclusive = false;

	public boolean actionPerformed = false;

	/**
	 * Puts the node under EXTRA_NODE, which populateNodes prefers over EXTRA_NODE_PATH and
	 * showBriefPath requires, so this is the only factory usable for share mode.
	 */
	public static SimpleFileFragment newInstanceWithNode(String title, NodeModel rootNode,
			boolean isFromShare, boolean isLastPathInclusive) {
		SimpleFileFragment fragment = new SimpleFileFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_NODE", rootNode);
		args.putBoolean("EXTRA_IS_FROM_SHARE", isFromShare);
		args.putBoolean("EXTRA_IS_LAST_PATH_INCLUSIVE", isLastPathInclusive);
		args.putBoolean("extras.isDisplayLocationBarUnderRoot", true);
		args.putString("EXTRA_TITLE", title);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores only a path, so the node is rebuilt from the string in populateNodes; showBriefPath
	 * would throw for a fragment built here.
	 */
	public static SimpleFileFragment newInstanceWithPath(String title, String rootNodePath,
			boolean isFromShare, boolean isLastPathInclusive
	) {
		SimpleFileFragment fragment = new SimpleFileFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_NODE_PATH", rootNodePath);
		args.putBoolean("EXTRA_IS_FROM_SHARE", isFromShare);
		args.putBoolean("EXTRA_IS_LAST_PATH_INCLUSIVE", isLastPathInclusive);
		args.putBoolean("extras.isDisplayLocationBarUnderRoot", true);
		args.putString("EXTRA_TITLE", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 1000, 2000 and 3000 trigger a list reload; any other code, and
		// the result code itself, are ignored.
		if (requestCode == 1000
				|| requestCode == 2000
				|| requestCode == 3000) {
			AbstractFileListFragment abstractFileListFragment = getFileListFragment();
			if (abstractFileListFragment != null) {
				abstractFileListFragment.reloadList();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFromShare = getArguments().getBoolean("EXTRA_IS_FROM_SHARE");
		isLastPathInclusive = getArguments().getBoolean("EXTRA_IS_LAST_PATH_INCLUSIVE");
		getArguments().getString("EXTRA_TITLE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept across view recreation; it must be detached from its
		// old parent first, because adding a view that still has a parent throws
		// IllegalStateException.
		if (rootView != null) {
			ViewParent parent = rootView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(rootView);
			}
			return rootView;
		}

		rootView = inflater.inflate(R.layout.file_simple_fragment, container, false);
		setupViews();
		// Only the first inflation seeds the node stack, so a reused view does not push the nodes
		// again.
		if (isFromShare) {
			showBriefPath();
		} else {
			populateNodes();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public NodeModel getCurrentNode() {
		return super.getCurrentNode();
	}

	@Override
	public int getSpaceType() {
		if (isFromShare) {
			// In share mode the result depends on whether the current node's path is exactly the
			// platform separator; outside share mode it is always 1.
			return File.separator.equals(getCurrentNode().filePath) ? 2
					: 3;
		} else {
			return 1;
		}
	}

	@Override
	public void openNode(NodeModel node) {
		pushNode(node);
	}

	/**
	 * Returns every prefix ending in "/"; for "/pub/A/b.txt" the separators at 0, 4 and 6 give
	 * "/", "/pub/", "/pub/A/", and no prefix is removed because the path does not end in "/". A
	 * path with no "/" yields an empty list.
	 */
	public final ArrayList<String> splitPathPrefixes(String nodePath) {
		ArrayList<String> result = new ArrayList<String>();

		int sep = -1;
		while ((sep = nodePath.indexOf("/", sep + 1)) != -1) {
			result.add(nodePath.substring(0, sep + 1));
		}

		// Remove the last prefix when it is the folder path itself
		// E.g. splitPathPrefixes("/pub/A/") should return ("/", "/pub/")
		if (nodePath.endsWith("/")) {
			result.remove(result.size() - 1);
		}
		return result;
	}

	public boolean isActionPerformed() {
		return actionPerformed;
	}

	@Subscribe(tags = {
		@Tag("TAG_FILE_ACTION_PERFORMED")
	})
	public void onFileActionPerformed(FileListResult fileListResult) {
		// Only totals other than 2 set the flag, and nothing in this class resets it, so it stays
		// true once set.
		if (fileListResult.getTotal() != 2) {
			actionPerformed = true;
		}
	}

	@Subscribe(tags = {
		@Tag("node_refresh")
	})
	public void onRefresh(Object event) {
		AbstractFileListFragment abstractFileListFragment = getFileListFragment();
		if (abstractFileListFragment != null) {
			abstractFileListFragment.reloadList();
		}
	}

	public final void populateNodes() {
		// A node in the arguments wins over the path string; the path is used only when no node
		// was supplied.
		currentNode = (NodeModel) getArguments().getSerializable("EXTRA_NODE");

		String rootNodePath = getArguments().getString("EXTRA_NODE_PATH");
		if (currentNode != null) {
			rootNodePath = currentNode.filePath;
		} else if (!TextUtils.isEmpty(rootNodePath)) {
			NodeModel rootNode = new NodeModel();
			currentNode = rootNode;
			rootNode.filePath = rootNodePath;
			rootNode.nid = "";
			// A trailing "/" marks the rebuilt node with type 1, otherwise type 0, which decides
			// whether isLastPathInclusive can add it below.
			rootNode.type = rootNodePath.endsWith("/") ? 1L : 0L;
		} else {
			throw new IllegalArgumentException("At least one of rootNode and nodePath must not be null or empty");
		}

		List<NodeModel> nodesToPush = new ArrayList<NodeModel>();
		List<String> prefixes = splitPathPrefixes(rootNodePath);
		nodesToPush.add(NodeModel.ROOT_NODE);
		// The loop starts at 1 because prefix 0 is always "/", which ROOT_NODE already covers;
		// "/pub/A/b.txt" pushes ROOT_NODE, "/pub/", "/pub/A/".
		for (int i = 1; i < prefixes.size(); i++) {
			NodeModel nodeModel = new NodeModel();
			nodeModel.nid = "";
			nodeModel.filePath = prefixes.get(i);
			nodeModel.type = 1L;
			nodesToPush.add(nodeModel);
		}

		// Add the last node itself when it is a folder
		if (isLastPathInclusive) {
			if (currentNode != null && currentNode.isDir()) {
				nodesToPush.add(currentNode);
			}
		}

		// The nodes are pushed root first, so the deepest folder ends up on top of the stack.
		for (NodeModel nodeModel : nodesToPush) {
			pushNode(nodeModel);
		}
	}

	public final void showBriefPath() {
		currentNode = (NodeModel) getArguments().getSerializable("EXTRA_NODE");
		// Throws if the fragment was built with newInstanceWithPath, since only the node extra is
		// read here.
		Preconditions.checkNotNull(currentNode, new IllegalArgumentException(
				"brieflyNodePath requires a non-null EXTRA_NODE"));
		// Skips the intermediate folders: the stack holds only a top entry (NULL_NODE in share
		// mode) and the node itself.
		List<NodeModel> nodesToPush = Arrays.asList(isFromShare ? NodeModel.NULL_NODE : NodeModel.ROOT_NODE,
				currentNode);
		pushNodes(nodesToPush);
	}
}
