/*
 * Binds each recycle bin entry to one list row. It shows the name, hides the transfer status icon,
 * picks a folder or file type icon, and ties the row's checkbox to the presenter, which owns the
 * selection state. A tap anywhere on the row is forwarded to the checkbox, so the checkbox only
 * mirrors what the presenter holds.
 */
package com.qihoo.cloudisk.function.recyclerbin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;
import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.function.recyclerbin.RecycleBinContract;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinItem;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

@ItemTypes(value = {
        @ItemType(layoutRes = R.layout.recyclebin_list_item)
})
public class RecycleBinAdapter extends BaseRecyclerAdapter<RecycleBinItem> {
    private RecycleBinContract.Presenter presenter;

    public RecycleBinAdapter(Context context, RecycleBinContract.Presenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, RecycleBinItem data, int position) {
        holder.setText(R.id.file_item_tv_name, data.getName()); //资源名

        //隐藏文件传输状态
        holder.setVisible(R.id.transport_status_icon, View.INVISIBLE);

        final RecycleBinItem item = data; //传递给监听

        final CheckBox view = (CheckBox) holder.getView(R.id.file_item_cb);
        // The listener is detached before setChecked because a recycled row still carries the
        // listener for its previous item. Without this, restoring the checked state would call
        // setItemSelected on that old item.
        view.setOnCheckedChangeListener(null);
        view.setChecked(presenter.isItemSelected(data));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setItemSelected(item, isChecked);
            }
        });

        // 设置【图标】
        ImageView iconView = (ImageView) holder.getView(R.id.file_item_iv_icon);
        int iv_Icon = 0;
        if (RecycleBinItem.isFolder(data)) {
            iv_Icon = R.drawable.ic_type_folder;
        } else {
            // The returned type code goes straight to setImageResource, so it is used as a
            // drawable resource id.
            iv_Icon = FileUtils2.getFileTypeCode(FileUtils2.getFileExtension(data.getName()));
        }
        iconView.setImageResource(iv_Icon);

        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap simulates a checkbox click, which toggles the box and reaches
                // setItemSelected through the listener above.
                view.performClick();
            }
        });
    }
}
