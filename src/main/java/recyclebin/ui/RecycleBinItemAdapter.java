/*
 * Binds each FileNode row of the recycle-bin list: name, type icon and a checkbox that mirrors
 * whether the controller has the node selected. Checking the box or tapping the row passes the
 * change to the controller, which owns selection state.
 */
package recyclebin.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.file.ui.FileUtils2;
import recyclebin.RecycleBinController;
import app.recycle.model.FileNode;

@ItemViews(@ItemView(layout = R.layout.recyclebin_list_item))
public class RecycleBinItemAdapter extends MultiTypeAdapter<FileNode> {

    public RecycleBinController controller;

    public RecycleBinItemAdapter(Context context, RecycleBinController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public void onBindData(BaseViewHolder holder, FileNode node, int position) {
        holder.setText(R.id.file_item_tv_name, node.getName());
        holder.setVisible(R.id.transport_status_icon, View.INVISIBLE);

        final CheckBox cb = (CheckBox) holder.getView(R.id.file_item_cb);
        // The listener is cleared before setChecked so restoring state on a recycled view does not
        // fire the previous row's listener and alter its selection.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(controller.isSelected(node));
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.setSelected(node, isChecked);
            }
        });

        ImageView iv = (ImageView) holder.getView(R.id.file_item_iv_icon);
        // Picks the folder drawable or a resource derived from the name's extension, depending on
        // FileNode.isFile.
        iv.setImageResource(FileNode.isFile(node) ? R.drawable.ic_type_folder :
                FileUtils2.getFileCount(FileUtils2.getFileExtension(node.getName())));

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and so runs its listener, sending row taps and box
                // taps down one path.
                cb.performClick();
            }
        });
    }
}
