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

    @Override
    public boolean downloadFile2() throws IOException {
        boolean result = false;
        InputStream inStream = null;
        RandomAccessFile fout = null;
        try {
            Log.i("RandomHttpDownloadThread", "downloadFile() seek: " + mSeek +
                    ", mFileStart: " + mFileStart + ", mFileEnd: " + mFileEnd +
                    ", mDownloadSize: " + mDownloadSize +
                    ", mIsStop: " + mIsStop + ", id: " + mThreadID + ", mSavePath: " + mSavePath);
            inStream = mConnection.getInputStream();
            fout = new RandomAccessFile(mSavePath, "rwd");
            fout.seek(mSeek);
            int len = 0;
            byte[] buffer = new byte[10240];
            while (!mIsStop) {
                len = inStream.read(buffer);
                if (len == -1) break;
                if (mIsStop) break;
                fout.write(buffer, 0, len);
                notifyProgress(len);
                mDownloadSize = mDownloadSize + len;
            }
            Log.i("RandomHttpDownloadThread", "thread: " + this + ", mIsStop: " + mIsStop);
            result = !mIsStop;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            } catch (IOException e) {
                Log.e("RandomHttpDownloadThread", "download thread close output error!");
            }
        }
        return result;
    }

    @Override
    public long getDownloadedPosition() {
        return mFileStart + mDownloadSize;
    }
}
