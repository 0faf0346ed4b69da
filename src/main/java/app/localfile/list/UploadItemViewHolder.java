/*
 * Holds the views of one document row and fills them from a LocalFile: icon, name, modification
 * time, size and parent path. The adapter calls bind for each position and then attaches behaviour
 * by passing Kotlin function blocks; setOnCheckedChangeAction and setOnItemClickAction wrap those
 * blocks in Android listeners. Only one listener sits on the check box at a time, so setting a new
 * action or clearing it with null replaces the previous one.
 */
package app.localfile.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;
import app.common.dialog.MediaFiles;
import app.async2.path.PathUtils;
import app.file.ui.FileUtils2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class UploadItemViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox editCheckBox;
    public final ImageView fileIcon;
    public final View longDivider;
    public final TextView nameView;
    public final TextView pathView;
    public final View shortDivider;
    public final TextView sizeView;
    public final TextView timeView;

    public final String formatPath(LocalFile localFile) {
        // The parent directory of the file's path is shown, converted by PathUtils.toDisplayPath,
        // rather than the full file path.
        return PathUtils.toDisplayPath(MediaFiles.getParentPath(localFile.getPath()));
    }

    /**
     * Each view is looked up once here, when the holder is created, and reused for every later
     * bind. A missing id fails the not-null check and a mismatched view type fails the cast.
     */
    public UploadItemViewHolder(View itemView) {
        super(itemView);
        View editButton = itemView.findViewById(R.id.edit_button);
        Intrinsics.checkNotNullExpressionValue(editButton, "itemView.findViewById(R.id.edit_button)");
        this.editCheckBox = (CheckBox) editButton;
        View fileIconView = itemView.findViewById(R.id.file_icon);
        Intrinsics.checkNotNullExpressionValue(fileIconView, "itemView.findViewById(R.id.file_icon)");
        this.fileIcon = (ImageView) fileIconView;
        View fileNameView = itemView.findViewById(R.id.file_name);
        Intrinsics.checkNotNullExpressionValue(fileNameView, "itemView.findViewById(R.id.file_name)");
        this.nameView = (TextView) fileNameView;
        View fileTimeView = itemView.findViewById(R.id.file_time);
        Intrinsics.checkNotNullExpressionValue(fileTimeView, "itemView.findViewById(R.id.file_time)");
        this.timeView = (TextView) fileTimeView;
        View fileSizeView = itemView.findViewById(R.id.file_size);
        Intrinsics.checkNotNullExpressionValue(fileSizeView, "itemView.findViewById(R.id.file_size)");
        this.sizeView = (TextView) fileSizeView;
        View filePathView = itemView.findViewById(R.id.file_path);
        Intrinsics.checkNotNullExpressionValue(filePathView, "itemView.findViewById(R.id.file_path)");
        this.pathView = (TextView) filePathView;
        View dividerShort = itemView.findViewById(R.id.divider_short);
        Intrinsics.checkNotNullExpressionValue(dividerShort, "itemView.findViewById(R.id.divider_short)");
        this.shortDivider = dividerShort;
        View dividerLong = itemView.findViewById(R.id.divider_long);
        Intrinsics.checkNotNullExpressionValue(dividerLong, "itemView.findViewById(R.id.divider_long)");
        this.longDivider = dividerLong;
    }

    public final CheckBox getCheckBox() {
        return this.editCheckBox;
    }

    public final void bind(LocalFile data, boolean isLast) {
        Intrinsics.checkNotNullParameter(data, "data");
        // The icon resource id comes from FileUtils2.getFileCount applied to the path's extension.
        this.fileIcon.setImageResource(FileUtils2.getFileCount(FileUtils2.getFileExtension(data.getPath())));
        this.nameView.setText(data.getName());
        // The mtime value is passed to java.util.Date, which takes milliseconds since the epoch,
        // and formatted with DateFormats.DATE_TIME.
        this.timeView.setText(DateFormats.DATE_TIME.format(new Date(data.getMtime())));
        this.sizeView.setText(AppUtils.formatFileSize(data.getSize()));
        this.pathView.setText(formatPath(data));
        // The last row shows the long divider instead of the short one.
        if (isLast) {
            // Exactly one divider is visible at a time.
            this.shortDivider.setVisibility(View.GONE);
            this.longDivider.setVisibility(View.VISIBLE);
            return;
        }
        this.shortDivider.setVisibility(View.VISIBLE);
        this.longDivider.setVisibility(View.GONE);
    }

    public final void setOnCheckedChangeAction(final Function2<? super CompoundButton, ? super Boolean, Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // This replaces any earlier listener on the box, so a holder reports check changes only
        // for the row it was last bound to.
        this.editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UploadItemViewHolder.invokeCheckedAction(block, compoundButton, isChecked);
            }
        });
    }

    public static final void invokeCheckedAction(Function2<? super CompoundButton, ? super Boolean, Unit> block, CompoundButton buttonView, boolean isChecked) {
        // Boxes the primitive flag because Function2 takes object arguments.
        block.invoke(buttonView, Boolean.valueOf(isChecked));
    }

    public final void setOnItemClickAction(final Function1<? super View, Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // The listener goes on the whole row view, so a tap anywhere on the row triggers the
        // block.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UploadItemViewHolder.invokeClickAction(block, view);
            }
        });
    }

    public static final void invokeClickAction(Function1<? super View, Unit> block, View clickedView) {
        block.invoke(clickedView);
    }

    public final void setChecked(boolean checked) {
        // CompoundButton fires its current listener when the state actually changes, which is why
        // the adapter clears the listener before calling this.
        this.editCheckBox.setChecked(checked);
    }

    public final void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.editCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
