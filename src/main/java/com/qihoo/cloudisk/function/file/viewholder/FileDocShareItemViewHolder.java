/*
 * File row that also shows the share-name label after the parent has bound the rest.
 */
package com.qihoo.cloudisk.function.file.viewholder;

import android.view.View;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public class FileDocShareItemViewHolder extends FileDocItemViewHolder {
    public FileDocShareItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(NodeModel data, int pos) {
        super.setData(data, pos);
        updateShareName(data);
    }
}
