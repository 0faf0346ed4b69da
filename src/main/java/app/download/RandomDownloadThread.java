/*
 * Writes one HTTP response body into a file at a fixed offset, so that several threads can each
 * fill their own byte range of the same file. downloadFile streams the already opened connection
 * into the file until the body ends or the stop flag is set. It counts the bytes it writes so that
 * getDownloadedPosition can report how far this range has got.
 */
package app.download;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomDownloadThread extends HttpDownloadThread {
    /**
     * 已下载字节数
     */
    public long mDownloadSize;

    public RandomDownloadThread(String savePath, String serverurl, int threadId) {
        super(savePath, serverurl, threadId);
    }

    /**
     * Returns true only when the body was read to its end without the stop flag being set. The
     * second stop check keeps a buffer that was read after a stop from being written.
     */
    @Override
    public boolean downloadFile() throws IOException {
        boolean result = false;
        InputStream inStream = null;
        RandomAccessFile fout = null;
        try {
            Log.i("RandomHttpDownloadThread", "downloadFile() seek: " + fileOffset +
                    ", rangeStart: " + rangeStart + ", rangeEnd: " + rangeEnd +
                    ", mDownloadSize: " + mDownloadSize +
                    ", isStop: " + isStop + ", id: " + threadIndex + ", savePath: " + savePath);
            inStream = connection.getInputStream();
            // Mode rwd writes each chunk's content through to storage synchronously. Seeking to
            // fileOffset lets this thread write its own slice without disturbing the other ranges.
            fout = new RandomAccessFile(savePath, "rwd");
            fout.seek(fileOffset);
            int len = 0;
            byte[] buffer = new byte[10240];
            while (!isStop) {
                len = inStream.read(buffer);
                if (len == -1) break;
                if (isStop) break;
                fout.write(buffer, 0, len);
                notifyProgress(len);
                // The count grows only after the write has returned, so an IOException leaves it
                // at the last chunk that was fully written.
                mDownloadSize = mDownloadSize + len;
            }
            Log.i("RandomHttpDownloadThread", "thread: " + this + ", isStop: " + isStop);
            result = !isStop;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.e("RandomHttpDownloadThread", "download thread close output error!");
            }
        }
        return result;
    }

    /**
     * Gives the absolute position reached in the file; for example, rangeStart 1000 with 2500
     * bytes written gives 3500.
     */
    @Override
    public long getDownloadedPosition() {
        return rangeStart + mDownloadSize;
    }
}
