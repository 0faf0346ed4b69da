/*
 * Binds a row at the share root. The icon is always one of the two share-folder icons, chosen by
 * whether the node's ownerQid equals the account email. The node's own drawable and its isShare
 * flag are ignored. The name, time and share-name label are bound the same way as in the other
 * directory holders.
 */
package com.qihoo.cloudisk.function.file.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.DateFormats;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.Date;

public class FileShareRootItemViewHolder extends BaseFileItemHolder {

    public FileShareRootItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(NodeModel data, int pos) {
        super.setData(data, pos);
        boolean isMine = false;
        // ownerQid must be non-null here, or equals throws.
        if (data.ownerQid.equals(AccountManager.getInstance().getEmail())) {
            isMine = true;
        }
        setText(R.id.file_item_tv_name_dir, getFileName(data));
        ImageView ivIcon = (ImageView) getView(R.id.file_item_iv_icon);
        if (isMine) {
            ivIcon.setImageResource(R.drawable.file_share_dir_from_me);
        } else {
            ivIcon.setImageResource(R.drawable.file_share_dir_from_others);
        }
        // modifyTime seconds are converted to milliseconds with long arithmetic before formatting.
        setText(R.id.file_item_tv_time, DateFormats.DATE_TIME.format(new Date(data.modifyTime * 1000L)));
        updateShareName(data);
    }
}
