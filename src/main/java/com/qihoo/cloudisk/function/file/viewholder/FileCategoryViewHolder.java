/*
 * View holder for the category header row, which FileListView adds as a fake node at the document
 * root. The constructor hands the item view to HomePageBinder with the arguments 1 and
 * NodeModel.FILE_CATEGORY. setData binds nothing and does not call super, so it never reads a
 * download status holder.
 */
package com.qihoo.cloudisk.function.file.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.cloudisk.function.scan.ScanUploadActivity;

import homepage.HomePageBinder;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public class FileCategoryViewHolder  extends BaseFileItemHolder {

    public FileCategoryViewHolder(View itemView) {
        super(itemView);
        HomePageBinder.bindHomePage(itemView, 1, NodeModel.FILE_CATEGORY);
    }

    /**
     * Opens ScanUploadActivity with no extras.
     */
    private void gotoScanPage(Context context) {
        Intent intent = new Intent(context, ScanUploadActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setData(NodeModel data, int pos) {

    }
}
