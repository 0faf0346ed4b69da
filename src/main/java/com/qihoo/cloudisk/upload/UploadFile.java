/*
 * Describes one media file chosen for upload, identified by its path. Its File, size, name, parent
 * folder and modified time are all derived lazily from that path. Equality and hashing use only
 * filePath, so two objects from separate scans of the same file count as the same entry in a set.
 */
package com.qihoo.cloudisk.upload;

import android.text.TextUtils;

import java.io.File;

public class UploadFile {

    public long id = 0;

    public String filePath;
    /**
     * 文件路径缩略图
     */
    public String thumbnailPath;

    /**
     * 1 图片, 3 音频, 4 视频
     */
    public int type = 0;

    /**
     * Filled on the first call to getFile or resolveFile and reused after that.
     */
    private File cachedFile;

    private long modifiedTime;

    public File resolveFile() {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Every call builds a new File and replaces the cached one; an empty path returns null and
        // leaves the cache unset.
        return cachedFile = new File(filePath);
    }

    public void setModifiedSeconds(long sec) {
        // Converts seconds to milliseconds, for example 1,500 s becomes 1,500,000 ms.
        this.modifiedTime = sec * 1000;
    }

    public long getModifiedTime() {
        // Zero means no time was set, so the time is read from the file on disk instead.
        return modifiedTime == 0 ? readLastModified() : modifiedTime;
    }

    public long getSize() {
        return getFile().length();
    }

    public String getParentPath() {
        return getFile().getParent();
    }

    private File getFile() {
        return cachedFile == null ? resolveFile() : cachedFile;
    }

    public String getName() {
        return getFile().getName();
    }

    public long readLastModified() {
        return getFile().lastModified();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadFile that = (UploadFile) o;
        // Two objects with null paths are equal, matching hashCode returning 0 for a null path.
        boolean equals = filePath != null ? filePath.equals(that.filePath) : that.filePath == null;
        return equals;

    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }
}
