/*
 * Describes one local file by name, size, path and modification time, and can be passed between
 * components as a Parcelable. Identity rests on the path alone. MTIME_COMPARATOR orders files by
 * reversing the result of AppUtils.compareLongs on mtime.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.dialog.AppUtils;

import java.util.Comparator;

public class LocalFile implements Parcelable {
    public String name;
    public long size;
    public String path;
    public long mtime;

    public LocalFile(String name, long size, String path, long mtime) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.mtime = mtime;
    }

    public long getMtime() {
        return mtime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalFile localFile = (LocalFile) o;

        // Only the path counts: two objects with the same path but different size or mtime are
        // equal, and two null paths are equal too.
        return path != null ? path.equals(localFile.path) : localFile.path == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal objects always share a hash code.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalFile{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", path='" + path + '\'' +
                ", mtime='" + mtime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads name, size, path, mtime
        // in the same sequence; changing one without the other shifts every field.
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeLong(mtime);
    }
    public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
        @Override
        public LocalFile createFromParcel(Parcel source) {
            return new LocalFile(source);
        }

        @Override
        public LocalFile[] newArray(int size) {
            return new LocalFile[size];
        }
    };

    public LocalFile(Parcel in) {
        name = in.readString();
        size = in.readLong();
        path = in.readString();
        mtime = in.readLong();
    }

    public static long mtimeOf(LocalFile file) {
        return file.mtime;
    }

    public static final Comparator<LocalFile> MTIME_COMPARATOR = new Comparator<LocalFile>() {
        @Override
        public int compare(LocalFile lhs, LocalFile rhs) {
            // Negating the result flips whatever order compareLongs gives; if it returns a
            // negative value for 100 against 200, this returns a positive one, so the file with
            // mtime 200 sorts first.
            return -AppUtils.compareLongs(mtimeOf(lhs), mtimeOf(rhs));
        }
    };

}
