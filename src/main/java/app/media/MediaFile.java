/*
 * Holds one local media entry identified by its path. The File is built lazily from the path and
 * cached, and the name, size, parent and last-modified time are all read through that cached File.
 * Equality and hashing use only the path. The date added falls back to the file's last-modified
 * time when it is unset.
 */
package app.media;

import android.text.TextUtils;

import java.io.File;

/**
 * Local media file information.
 */
public class MediaFile {
    public long id = 0;
    public String path;
    public String thumbnailPath;
    public File file;
    /**
     * Stored in milliseconds; 0 means unset, and getDateAdded then uses getLastModified instead.
     */
    public long dateAdded;

    public String getName() {
        return getFile().getName();
    }

    public long getSize() {
        return getFile().length();
    }

    /**
     * Caches the File on first use. If path is empty, resolveFile gives null and getName, getSize,
     * getParentPath and getLastModified then throw NullPointerException.
     */
    public final File getFile() {
        if (file == null) {
            file = resolveFile();
        }
        return file;
    }

    public long getDateAdded() {
        return dateAdded == 0 ? getLastModified() : dateAdded;
    }

    public long getLastModified() {
        return getFile().lastModified();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MediaFile.class != o.getClass()) return false;

        MediaFile mediaFile = (MediaFile) o;

        return path != null ? path.equals(mediaFile.path) : mediaFile.path == null;
    }

    public File resolveFile() {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return file = new File(path);
    }

    public String getParentPath() {
        return getFile().getParent();
    }

    public void setDateAdded(long dateAdded) {
        // MediaStore gives seconds, for example 1500000000 becomes 1500000000000, matching the
        // milliseconds of File.lastModified.
        this.dateAdded = dateAdded * 1000; // from s to ms
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
