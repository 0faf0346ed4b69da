/*
 * Value holder for one media file found by the backup scan: its local and remote paths, bucket,
 * name, size and upload type. Equality and hashing use only the bucket name, file name and size.
 * Two items with the same three values therefore collapse into one HashSet entry, even if their
 * local paths or types differ.
 */
package app.backup.media;

public class BackupMediaItem {
    public String localPath;
    /** remote file base dir plus bucket name, and remote name. */
    public String remotePath;
    /** device bucket name */
    public String bucketName;
    /** image or video name */
    public String fileName;
    public long fileSize;
    /**
     * The scan sets this to 1 for images and 4 for videos.
     */
    public int uploadType;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || BackupMediaItem.class != o.getClass())
            return false;

        BackupMediaItem item = (BackupMediaItem) o;

        // bucket directory name
        if (this.bucketName == null) {
            if (item.bucketName != null)
                return false;
        } else if (!this.bucketName.equals(item.bucketName)) {
            return false;
        }

        // fileName
        if (this.fileName == null) {
            if (item.fileName != null)
                return false;
        } else if (!this.fileName.equals(item.fileName)) {
            return false;
        }

        // fileSize
        if (this.fileSize != item.fileSize) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = prime + (this.bucketName == null ? 0 : this.bucketName.hashCode());
        result = prime * result + (this.fileName == null ? 0 : this.fileName.hashCode());
        // Folds the 64-bit size into an int by XORing its high and low halves; e.g. size 2^32+1
        // gives (2^32+1) ^ 1 = 2^32, which casts to 0.
        return prime * result + (int) (this.fileSize ^ (this.fileSize >>> 32));
    }

    @Override
    public String toString() {
        return String.format("[BackupMediaItem: name=%s, bucketName=%s, size=%d, localFile=%s, remoteFile=%s]",
                this.fileName, this.bucketName, this.fileSize, this.localPath, this.remotePath);
    }
}
