package app.file.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.CreateOnlineDocActivity;
import com.qihoo.cloudisk.function.file.create.CreateFileType;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/**
 * Asks which online document to create (document, spreadsheet, slides) and opens
 * CreateOnlineDocActivity for it in the given space and folder.
 */
public class CreateDocDialog {
    private final Activity activity;
    private final int spaceType;
    private final NodeModel parentNode;

    public CreateDocDialog(Activity activity, int spaceType, NodeModel parentNode) {
        this.activity = activity;
        this.spaceType = spaceType;
        this.parentNode = parentNode;
    }

    public void show() {
        final CreateFileType[] types = {CreateFileType.Doc, CreateFileType.Xls, CreateFileType.PPt};
        String[] labels = {
                activity.getString(R.string.create_doc_type_doc),
                activity.getString(R.string.create_doc_type_xls),
                activity.getString(R.string.create_doc_type_ppt)
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.create_doc)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CreateOnlineDocActivity.Companion.start(activity, types[which], spaceType, parentNode);
                    }
                })
                .show();
    }
}
