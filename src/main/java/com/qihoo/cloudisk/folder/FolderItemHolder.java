/*
 * Binds one NodeModel to a folder row: icon, modification time, name and an optional share-name
 * line. The share-name line and click reporting both depend on the owning adapter being a
 * FolderAdapter; clicks pass the bound node to its notifySelected.
 */
package com.qihoo.cloudisk.folder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.FileUtils2;
import app.common.dialog.DateFormats;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import folder.FolderAdapter;
import app.common.recycler.BaseViewHolder;

import java.util.Date;

public class FolderItemHolder extends BaseViewHolder<NodeModel> {
    private ImageView mFileIcon;
    private TextView mFileName;
    private TextView mFileTime;
    private TextView mFileFrom;

    public FolderItemHolder(View itemView) {
        super(itemView);
        mFileIcon = (ImageView) getView(R.id.file_icon);
        mFileName = (TextView) getView(R.id.file_name);
        mFileTime = (TextView) getView(R.id.file_time);
        mFileFrom = (TextView) getView(R.id.file_from);
    }

    /**
     * Only a FolderAdapter whose isSharedSpace() is true counts as shared space.
     */
    private boolean isShareSpace() {
        if(mAdapter instanceof FolderAdapter) {
            return ((FolderAdapter) mAdapter).isSharedSpace();
        }
        return false;
    }

    @Override
    public void setData(NodeModel file, int position) {
        // A drawable of -1 means no preset icon: shared nodes get an icon chosen by whether
        // ownerQid equals the signed-in account's email, and all other nodes get the plain folder
        // icon.
        int iconRes = file.drawable;
        // -1 表示使用默认图标
        if (iconRes == -1) {
            if (file.isShare == 1) {
                if (file.ownerQid.equals(AccountManager.getInstance().getEmail())) {
                    iconRes = R.drawable.file_share_dir_from_me;
                } else {
                    iconRes = R.drawable.file_share_dir_from_others;
                }
            } else {
                iconRes = R.drawable.ic_type_folder;
            }
        }
        mFileIcon.setImageResource(iconRes);
        // modifyTime is multiplied by 1000 before building the Date, so it is treated as seconds;
        // 90 becomes 90000 ms. The long literal keeps the product in long arithmetic.
        String modifyTime = DateFormats.DATE_TIME.format(new Date(file.modifyTime * 1000L));
        // 最后更改时间
        mFileTime.setText(modifyTime);
        // 文件夹名
        mFileName.setText(FileUtils2.getFileName(file.filePath));
        // The line is shown only when the adapter is in shared space and the node has a share
        // name; otherwise GONE removes it from the layout, clearing any visibility left from a
        // recycled row.
        if (isShareSpace() && !TextUtils.isEmpty(file.shareName)) {
            mFileFrom.setVisibility(View.VISIBLE);
            mFileFrom.setText(itemView.getResources().getString(R.string.file_share_name, file.shareName));
        } else {
            mFileFrom.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a recycled row reports the node it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter instanceof FolderAdapter) {
                    ((FolderAdapter) mAdapter).notifySelected(file);
                }
            }
        });
    }
}
