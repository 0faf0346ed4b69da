/*
 * Parcelable record of one selection change on a local file: a type code and the file. The
 * selected factory gives type 0 and the deselected factory gives type 1. writeToParcel and the
 * Parcel constructor must keep the same order, int first and then the file, or unparceling puts
 * the data into the wrong fields.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

public class SelectAction implements Parcelable {
    public int type;
    public LocalFile file;

    /**
     * Parcelable requires this creator so the framework can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<SelectAction> CREATOR =
            new Creator<SelectAction>() {
                @Override
                public SelectAction createFromParcel(Parcel source) {
                    return new SelectAction(source);
                }

                @Override
                public SelectAction[] newArray(int size) {
                    return new SelectAction[size];
                }
            };

    public SelectAction(int type, LocalFile file) {
        this.type = type;
        this.file = file;
    }

    public static SelectAction selected(LocalFile file) {
        return new SelectAction(0, file);
    }

    public static SelectAction deselected(LocalFile file) {
        return new SelectAction(1, file);
    }

    public int getType() {
        return type;
    }

    public LocalFile getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.file, flags);
    }

    public SelectAction(Parcel in) {
        this.type = in.readInt();
        // Reading with LocalFile's class loader lets the nested parcelable be resolved when it is
        // read back.
        this.file = in.readParcelable(LocalFile.class.getClassLoader());
    }
}
