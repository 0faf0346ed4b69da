/*
 * Inflates a path bar with a title, a parent-folder label, a select button and an upload button,
 * and passes clicks on the two buttons to an OnUploadListener. bindNode sets the title to the
 * category name plus the node's path, using buildDisplayPath. It sets the label to the name of the
 * folder that holds that path, using getParentDirName. setFileCount switches the upload button
 * between a disabled plain label and an enabled label that carries the count, and the constructor
 * calls it with zero so the button starts disabled.
 */
package com.qihoo.cloudisk.upload.local.state.view.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import d.j.c.n.l.preview.FileCategoryNames;

import java.util.Locale;

public class UploadPathLayout2 extends LinearLayout implements
        View.OnClickListener {

    public final TextView titleView;
    public TextView pathView;
    public TextView uploadButton;
    public OnUploadListener listener;

    /**
     * Unchecked cast to whatever type the caller assigns the result to; if the view found for the
     * id is of another type, the assignment throws ClassCastException.
     */
    public <T> T findView(int id) {
        return (T) findViewById(id);
    }

    public UploadPathLayout2(Context context) {
        this(context, null);
    }

    public UploadPathLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        // Inflation has to come before the lookups below, since the ids only exist in this view
        // tree once the layout has been added to it.
        inflate(context, R.layout.upload_path_bar, this);

        View selectButton = findView(R.id.select_button);
        pathView = findView(R.id.upload_path);
        uploadButton = findView(R.id.upload_button);
        titleView = findView(R.id.title);

        selectButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        setFileCount(0);
    }

    public void bindNode(int type, NodeModel nodeModel) {
        String categoryName = nodeModel.filePath;
        String pathName = buildDisplayPath(type, categoryName);
        titleView.setText(pathName);
        pathView.setText(getParentDirName(type, categoryName));
    }

    /**
     * The root "/" yields just the category name; any other path is appended to it.
     */
    public final String buildDisplayPath(int type, String fileName) {
        String categoryName = FileCategoryNames.getCategoryName(type);
        if (!"/".equals(fileName)) {
            return categoryName + fileName;
        }
        return categoryName;
    }

    /**
     * Returns the last segment of the folder above path: for "/a/b/c.jpg" the part before the
     * final slash is "/a/b", and its last segment is "b". A path with no slash, or whose only
     * slash is at index 0 such as "/c.jpg", gives an empty string, and the root "/" gives the
     * category name.
     */
    public final String getParentDirName(int type, String path) {
        String fullPath;
        if ("/".equals(path)) {
            fullPath = FileCategoryNames.getCategoryName(type);
        } else {
            int index = path.lastIndexOf("/");
            if (index > 0) {
                fullPath = path.substring(0, index);
                fullPath = fullPath.substring(fullPath.lastIndexOf("/") + 1);
            } else {
                fullPath = "";
            }
        }
        return fullPath;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.select_button:
                // Clicks that arrive before setOnUploadListener has been called are dropped.
                if (listener != null) {
                    listener.onSelectClick();
                }
                break;

            case R.id.upload_button:
                if (listener != null) {
                    listener.onUploadClick();
                }
                break;
        }
    }

    public void setFileCount(int fileCount) {
        // Zero or a negative count disables the button; a count of 3 gives the label 上传(3) in the
        // default locale's number format.
        if (fileCount <= 0) {
            uploadButton.setEnabled(false);
            uploadButton.setText("上传");
        } else {
            uploadButton.setEnabled(true);
            uploadButton.setText(String.format(Locale.getDefault(), "上传(%d)", fileCount));
        }
    }

    public void setOnUploadListener(OnUploadListener listener) {
        this.listener = listener;
    }

    public interface OnUploadListener {
        void onUploadClick();

        void onSelectClick();
    }
}
