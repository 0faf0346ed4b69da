/*
 * Holds what a range request reported: the length of the requested section, the full size of the
 * remote file, and whether partial transfer is supported. It also holds a start position, which
 * the constructor leaves at zero and setPosition fills in later.
 */
package app.download;

/**
 * 请求文件范围信息
 */
public class RangeInfo {
    public long position;    // 请求起始位置
    public long contentLength; //请求区域的总长度
    public long totalSize; // 源文件的总大小
    public boolean partial; // 是否支持断点重传

    public RangeInfo(long contentLength, long totalSize, boolean partial) {
        this.contentLength = contentLength;
        this.totalSize = totalSize;
        this.partial = partial;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isPartial() {
        return partial;
    }

    @Override
    public String toString() {
        return " mContentLength: " + contentLength + ", mTotalSize: " + totalSize + ", mIsPartial: " + partial;
    }
}
