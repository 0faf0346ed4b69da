/*
 * Value object naming a bucket and optional file extensions for a LocalFileSource, with equality
 * based on contents.
 */
package com.qihoo.cloudisk.upload.local.state.source;

import java.util.Arrays;

public class SourceQuery {
    private String bucketId;
    private String[] extensions;

    public SourceQuery(String bucketId, String[] extensions) {
        this.bucketId = bucketId;
        this.extensions = extensions;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String[] getExtensions() {
        return extensions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceQuery that = (SourceQuery) o;

        // Bucket ids compare by value, and two null ids count as equal.
        if (getBucketId() != null ? !getBucketId().equals(that.getBucketId()) : that.getBucketId() != null)
            return false;
        // Arrays are compared element by element, not by reference.
        return Arrays.equals(extensions, that.extensions);

    }

    @Override
    public int hashCode() {
        // Consistent with equals: both fields null gives 31 * 0 + 0 = 0.
        int result = getBucketId() != null ? getBucketId().hashCode() : 0;
        result = 31 * result + Arrays.hashCode(extensions);
        return result;
    }
}
