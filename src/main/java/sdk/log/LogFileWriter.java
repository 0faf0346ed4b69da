/*
 * Appends encoded log entries to a per-day file in the app cache on a dedicated background thread.
 * init sets the directory and starts the HandlerThread once. writeLog posts a LogWriteTask to the
 * thread's Handler, so writes run one at a time in posting order. Messages written before init are
 * dropped. Messages are also skipped while no directory has been set, for example after an init
 * with a null context.
 */
package sdk.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import sdk.account.base.common.util.SdkHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFileWriter {

    public static String TAG = "d.k.a.a";
    public static String logDir;
    public static HandlerThread logThread;
    public static Handler logHandler;

    public static String getLogDir() {
        return logDir;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 本地日志
     */
    public static void init(Context context) {
        if (context != null) {
            // A null context leaves any directory set by an earlier init in place.
            logDir = context.getCacheDir().getPath() + File.separator + "cachePic";
        }
        // The thread is started only once; a repeated init creates a new Handler on the same
        // looper.
        if (logThread == null) {
            logThread = new HandlerThread("LogFileHelper");
            logThread.start();
        }
        logHandler = new Handler(logThread.getLooper());
    }

    /**
     * 操作本地日志
     */
    public static void writeLog(String message) {
        if (logHandler != null) {
            logHandler.post(new LogWriteTask(message));
        }
    }

    public static class LogWriteTask implements Runnable {
        public String message;

        public LogWriteTask(String message) {
            super();
            this.message = message;
        }

        @Override
        public void run() {
            // Empty messages and an unset directory are skipped without any error. The file name
            // uses the yyMMdd pattern, so every entry from one day goes into the same six-digit
            // file.
            if (!TextUtils.isEmpty(getLogDir()) && !TextUtils.isEmpty(message)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale
                        .getDefault());
                String currentDate = simpleDateFormat.format(new Date());
                File logDirFile = new File(getLogDir());
                File logFile = new File(getLogDir() + File.separator + currentDate);
                if (!logDirFile.exists()) {
                    logDirFile.mkdirs();
                }
                try {
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    // Each message is encoded with SdkHelper.encode and followed by a comma, so
                    // the entries in a file are separated by commas.
                    message = SdkHelper.encode(message, "CHANGEME");
                    byte[] bytes = (message + ",").getBytes();
                    RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                    try {
                        int length = bytes.length;
                        // Mapping a READ_WRITE region that starts at the current length and spans
                        // the new bytes grows the file by exactly that many bytes, which makes the
                        // write an append.
                        long fileLength = raf.length();
                        // 文件映射的实现
                        MappedByteBuffer mbb = raf.getChannel().map(FileChannel.MapMode.READ_WRITE,
                                fileLength, length);
                        mbb.put(bytes);
                    } finally {
                        raf.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(getTag(), "写log文件出错: ", e);
                }
            }
        }
    }
}
