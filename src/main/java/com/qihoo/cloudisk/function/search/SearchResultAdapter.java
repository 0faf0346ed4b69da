/*
 * Adapter for search results: it binds NodeModel items into search_result_item rows, tracks which
 * results can be selected and which are selected, and highlights matches. addResults appends items
 * and records the unlocked ones as selectable. selectAll copies that set into selectedNodes, and
 * each bound checkbox updates selectedNodes and notifies checkChangedListener. The row holder
 * either highlights server text marked with <em> tags, when the result has content, or each
 * whitespace-separated keyword in the file name. Both read the adapter's keyword at bind time.
 */
package com.qihoo.cloudisk.function.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.TransportStatusIconView;

import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.sync.cache.TaskFileChecker;
import app.common.dialog.AppUtils;
import app.cloud.client.feature.account.AccountManager;
import app.file.ui.DocumentChecker;
import app.file.ui.FileUtils2;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.image.ImageNode;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ItemViews(@ItemView(
        layout = R.layout.search_result_item,
        holder = SearchResultAdapter.SearchResultItemHolder.class))
public class SearchResultAdapter extends MultiTypeAdapter<NodeModel> {
    public String keyword;
    public ItemClickListener itemClickListener;
    public CheckChangedListener checkChangedListener;
    /**
     * Maps a node's nid to the position it was last bound at. Entries are removed when their
     * holder is rebound, so it only holds rows currently on screen.
     */
    public ArrayMap<String, Integer> positionByPath = new ArrayMap<>();
    /**
     * Maps each holder to the nid it shows, so the stale positionByPath entry can be dropped when
     * the holder is recycled.
     */
    public ArrayMap<BaseViewHolder, String> pathByHolder = new ArrayMap<>();
    /**
     * Nodes currently checked. Being a set, a repeated add keeps one entry.
     */
    public Set<NodeModel> selectedNodes = new HashSet<>();
    /**
     * Nodes that may be checked: everything added through addResults except locked nodes.
     */
    public Set<NodeModel> selectableNodes = new HashSet<>();
    /**
     * When false, isLocked is always false and every result is selectable.
     */
    public boolean filterEnabled;
    /**
     * Background color for both kinds of highlight span.
     */
    public final static int highlightColor = Color.parseColor("#FFFF9D");

    public SearchResultAdapter(Context context, boolean filterEnabled) {
        super(context);
        this.filterEnabled = filterEnabled;
    }

    public interface ItemClickListener {
        void onItemClick(NodeModel item);
    }

    public interface CheckChangedListener {
        void onCheckChanged(boolean checked, NodeModel item);
    }

    public void setCheckChangedListener(CheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    public static int getHighlightColor() {
        return highlightColor;
    }

    @Override
    public void clearItems() {
        // Clearing the items also drops both selection sets, so a new result list starts with
        // nothing selectable or selected.
        super.clearItems();
        selectedNodes.clear();
        selectableNodes.clear();
    }

    public void addResults(List<NodeModel> nodes) {
        addAllItems(nodes);
        for (NodeModel node : nodes) {
            // Locked nodes never enter selectableNodes, so selectAll cannot check them.
            if (!isLocked(node)) {
                selectableNodes.add(node);
            }
        }
    }

    /**
     * Only the sets change here. Bound checkboxes show the new state when rebound, because
     * onBindData sets each one from selectedNodes.
     */
    public void selectAll(boolean select) {
        if (select) {
            selectedNodes.addAll(selectableNodes);
        } else {
            selectedNodes.clear();
        }
    }

    public int getSelectableCount() {
        return selectableNodes.size();
    }

    public Set<NodeModel> getSelectedNodes() {
        // Returns the live set, so callers see later checkbox changes.
        return selectedNodes;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 判定文件是否处于上锁状态，即不可选择
     *
     * @return true-代表处于加锁状态
     */
    public final boolean isLocked(NodeModel node) {
        // A node is locked only when filtering is on and the node is a shared directory under the
        // root. For example, the same shared folder with filterEnabled false stays selectable.
        return filterEnabled && node.isDir() && node.isShare() && NodeModel.isUnderRoot(node);
    }

    @Override
    public void onBindData(BaseViewHolder<?> holder, NodeModel item, int position) {
        super.onBindData(holder, item, position);
        final NodeModel node = item;
        // A recycled holder's previous nid is removed from positionByPath before it is remapped to
        // this node.
        String oldPath = pathByHolder.get(holder);
        if (!TextUtils.isEmpty(oldPath)) {
            positionByPath.remove(oldPath);
        }
        pathByHolder.put(holder, node.nid);
        positionByPath.put(node.nid, position);
        SearchResultItemHolder resultItemHolder = (SearchResultItemHolder) holder;
        resultItemHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(node);
                }
            }
        });
        if (isLocked(node)) {
            // The listener is cleared before hiding, so a recycled checkbox keeps no callback for
            // another node.
            resultItemHolder.mCheckBox.setOnCheckedChangeListener(null);
            resultItemHolder.mCheckBox.setVisibility(View.GONE);
        } else {
            resultItemHolder.mCheckBox.setVisibility(View.VISIBLE);
            // The old listener is dropped first, so the replacement below is the only one
            // attached.
            resultItemHolder.mCheckBox.setOnCheckedChangeListener(null);
            resultItemHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedNodes.add(node);
                    } else {
                        selectedNodes.remove(node);
                    }
                    if (checkChangedListener != null) {
                        checkChangedListener.onCheckChanged(isChecked, node);
                    }
                }
            });
            // The new listener is already attached, so this fires it when the recycled box's state
            // differs. It adds or removes the node, leaving the set as it was, and calls
            // checkChangedListener.
            resultItemHolder.mCheckBox.setChecked(selectedNodes.contains(node));
        }
    }

    public static class SearchResultItemHolder extends BaseViewHolder<NodeModel> {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private TextView mFilePath;
        private TextView tvContent;
        private CheckBox mCheckBox;
        private TransportStatusIconView mIconView;
        /**
         * Non-greedy and DOTALL: each <em>…</em> pair matches separately, even across line breaks,
         * and group 1 is the text between the tags.
         */
        private static final Pattern TAG_REGEX = Pattern.compile("<em>(.+?)</em>",
                Pattern.DOTALL);
        /**
         * A per-holder builder that is cleared and refilled on every content bind.
         */
        public SpannableStringBuilder highlightBuilder = new SpannableStringBuilder();

        private TaskFileChecker mStatusHolder;
        {
            mFileName = (TextView) getView(R.id.tv_file_name);
            mFileTime = (TextView) getView(R.id.tv_file_time);
            mFileSize = (TextView) getView(R.id.file_item_tv_size);
            mFilePath = (TextView) getView(R.id.file_item_tv_path);
            tvContent = (TextView) getView(R.id.tv_content);
            mCheckBox = (CheckBox) getView(R.id.check_box);
            mIconView = (TransportStatusIconView) getView(R.id.transport_status_icon);
            // Each holder gets its own checker over the global session, used in setFileIcon for
            // local status and paths.
            mStatusHolder = new TaskFileChecker(GlobalManager.getSession());
        }

        public SearchResultItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Rebuilds the content with the tags removed and the tagged text highlighted. For example,
         * "ab<em>cd</em>ef" becomes "abcdef" with "cd" highlighted. With an empty keyword the
         * content is returned as is, tags included.
         */
        private CharSequence getColoredHtmlContent(NodeModel item) {
            String content = item.content;
            if (mAdapter instanceof SearchResultAdapter) {
                String keyword = ((SearchResultAdapter) mAdapter).getKeyword();
                if (TextUtils.isEmpty(keyword)) {
                    return content;
                }
                // 高亮<em>标签包裹的内容
                Matcher matcher = TAG_REGEX.matcher(content);
                highlightBuilder.clear();
                int cursor = 0;
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // Copies the plain text between the previous match and this tag before
                    // appending the highlighted part.
                    highlightBuilder.append(content.substring(cursor, start));
                    String group = matcher.group(1);
                    append(highlightBuilder, group, new BackgroundColorSpan(getHighlightColor()),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    cursor = end;
                }
                // Adds the text after the last match, or the whole content when nothing matched.
                highlightBuilder.append(content.substring(cursor));
                return highlightBuilder;
            } else {
                return content;
            }
        }

        public void append(SpannableStringBuilder builder, CharSequence text, Object what, int flags) {
            // The span covers exactly the text just appended.
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            builder.setSpan(what, start, end, flags);
        }

        /**
         * Highlights every case-insensitive occurrence of each keyword part in the file name. For
         * example, keyword "Re  pdf" splits into "Re" and "pdf", and in "report.PDF" this marks
         * positions 0–2 and 7–10.
         */
        private CharSequence getColoredHtmlName(NodeModel item) {
            String name = FileUtils2.getFileName(item.filePath);
            MultiTypeAdapter adapter = mAdapter;
            if (adapter instanceof SearchResultAdapter) {
                String keyword = ((SearchResultAdapter) adapter).getKeyword();
                if (TextUtils.isEmpty(keyword)) {
                    return name;
                }
                String[] strings = ((SearchResultAdapter) mAdapter).getKeyword().split("\\s+");
                SpannableString spannable = new SpannableString(name);
                for (String part : strings) {
                    part = part.toLowerCase();
                    // Leading whitespace makes split return an empty first part, which is skipped
                    // here.
                    if (part.isEmpty()) {
                        continue;
                    }
                    String temp = name.toLowerCase();
                    int pos = temp.indexOf(part);
                    while (pos >= 0) {
                        // Each match needs a new span object, because a span can be attached to
                        // only one range.
                        spannable.setSpan(getColoredSpan(), pos, pos + part.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Searching again from pos + 1 also finds overlapping hits: "aa" in "aaa"
                        // marks 0 and 1.
                        pos = temp.indexOf(part, pos + 1);
                    }
                }
                return spannable;
            } else {
                return name;
            }
        }

        private BackgroundColorSpan getColoredSpan() {
            return new BackgroundColorSpan(getHighlightColor());
        }

        private String getShowPath(NodeModel item) {
            String parentPath = FileUtils2.getParentPath(item.filePath);
            // A parent path of "/" yields only the prefix; otherwise the parent path is appended
            // to it.
            return "我的文件" + (TextUtils.equals("/", parentPath) ? "" : parentPath);
        }

        private void setFileIcon(NodeModel data) {
            ImageView ivFileIcon = (ImageView) getView(R.id.iv_file_icon);
            // Cancels any Glide load still aimed at this recycled image view, so an old request
            // cannot overwrite the new icon.
            Glide.with(mAdapter.getContext()).clear(ivFileIcon);
            if (data.isDir()) {
                if (data.isShare == 1) {
                    // A shared folder gets the "from me" icon when its ownerQid equals the current
                    // account email, and the "from others" icon otherwise.
                    ivFileIcon.setImageResource(data.ownerQid.equals(AccountManager.getInstance().getEmail()) ? R.drawable.file_share_dir_from_me : R.drawable.file_share_dir_from_others);
                } else {
                    ivFileIcon.setImageResource(R.drawable.ic_type_folder);
                }
            } else {
                // A drawable of -1 means the icon is picked from the file extension. Any other
                // value is used directly as the placeholder and error image.
                int placeholder = data.drawable == -1 ? FileUtils2
                        .getFileCount(FileUtils2.getFileExtension(data.filePath)) : data.drawable;
                if (DocumentChecker.isPreviewable(data)) {
                    // 本地文件可用时直接加载本地文件
                    if (mStatusHolder.getStatus(data) == 10000
                            && DocumentChecker.isLocallyAvailable(data)) {
                        Glide.with(mAdapter.getContext())
                                .load(new File(mStatusHolder.getAbsolutePath2(data)))
                                .placeholder(placeholder)
                                .error(placeholder)
                                .centerCrop()
                                .into(ivFileIcon);
                    } else {
                        Glide.with(mAdapter.getContext())
                                .load(new ImageNode(data.nid, data.filePath, data.ownerQid, data.fileHash, data.version, 1))
                                .placeholder(placeholder)
                                .error(placeholder)
                                .centerCrop()
                                .into(ivFileIcon);
                    }
                } else {
                    // Files that cannot be previewed show the static type icon centered inside the
                    // view.
                    ivFileIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ivFileIcon.setImageResource(
                            placeholder);
                }
            }
        }


        @Override
        public void setData(NodeModel item, int position) {
            // Directories hide the transfer status icon.
            if (item.isDir()) {
                mIconView.setVisibility(View.GONE);
            }
            mIconView.setTask(item);
            setFileIcon(item);
            mFileTime.setText(item.mtime);
            if (item.isDir()) {
                mFileSize.setText("");
            } else {
                mFileSize.setText(AppUtils.formatFileSize(item.countSize));
            }
            // A result without content is a name hit, so the name is highlighted and the snippet
            // hidden. A content hit shows the highlighted snippet and a plain name.
            if (item.content == null || item.content.isEmpty()) {
                tvContent.setVisibility(View.GONE);
                mFileName.setText(getColoredHtmlName(item));
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(getColoredHtmlContent(item));
                String simpleName = FileUtils2.getFileName(item.filePath);
                mFileName.setText(simpleName);
            }

            String path = FileUtils2.getParentFolderName(item.filePath);
            // An empty parent folder name is shown as the "/我的文件" root.
            if (TextUtils.isEmpty(path)) {
                mFilePath.setText("/我的文件");
            } else {
                mFilePath.setText("/" + path);
            }
        }

    }

    /**
     * Read by each holder at bind time. A keyword set after rows are bound affects only later
     * binds.
     */
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
