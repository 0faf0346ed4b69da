/*
 * Binds a directory row with its name, an icon and its modification time.
 */
package com.qihoo.cloudisk.function.file.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.DateFormats;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.Date;

public class FileDirItemViewHolder extends BaseFileItemHolder {

    public FileDirItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(NodeModel data, int pos) {
        super.setData(data, pos);
        // The icon is chosen in this order. An explicit node drawable wins. Otherwise a shared
        // folder gets the "from me" or "from others" icon, and any other folder gets the plain
        // folder icon.
        ImageView ivIcon = (ImageView) getView(R.id.file_item_iv_icon);
        setText(R.id.file_item_tv_name_dir, getFileName(data));
        int rId;
        // -1 means no icon was set on the node
        if (data.drawable != -1) {
            rId = data.drawable;
        } else {
            if (data.isShare == 1) {
                // Ownership is decided by comparing ownerQid with the account's email, not with
                // the user id. ownerQid must be non-null for shared folders, or equals throws.
                if (data.ownerQid.equals(AccountManager.getInstance().getEmail())) {
                    rId = R.drawable.file_share_dir_from_me;
                } else {
                    rId = R.drawable.file_share_dir_from_others;
                }

            } else {
                rId = R.drawable.ic_type_folder;
            }
        }
        ivIcon.setImageResource(rId);
        // modifyTime is in seconds. The L suffix keeps the multiplication in long arithmetic, so
        // 1,700,000,000 seconds becomes 1,700,000,000,000 ms without overflowing an int.
        setText(R.id.file_item_tv_time, DateFormats.DATE_TIME.format(new Date(data.modifyTime * 1000L)));
    }
}
