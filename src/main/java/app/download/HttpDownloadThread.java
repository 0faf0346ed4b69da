/*
 * Downloads one HTTP resource, or one byte range of it, into a local file, and resumes from
 * whatever that file already holds. download() gets a connection from initConnection, which asks
 * getDownloadedPosition for the resume offset and sets a Range header. It then either follows an
 * HTML meta-refresh page or calls onReceiveResponse to report sizes before downloadFile appends
 * the body. The outcome is recorded in retryCount (-1 success, 2 retryable, 12 redirect, anything
 * else failure), and the finally block turns it into notifySuccess, retryAgain (which pauses and
 * calls download again) or notifyFail. cancel sets the volatile isStop flag, which the read loop
 * and every notification path check.
 */
package app.download;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件断点续传下载，从文件的某个位置开始下载。
 */
public class HttpDownloadThread extends DownloadThread {

    /**
     * Replaced on each attempt by initConnection; cancel may disconnect it and set it to null from
     * another thread, so download copies it to a local before disconnecting.
     */
    public HttpURLConnection connection = null;
    /**
     * Written by cancel on another thread and polled by the read loop, so it is volatile; once it
     * is true, neither success nor failure is notified.
     */
    public volatile boolean isStop = false;// 任务是否被终止
    /**
     * Opened in append mode by downloadFile; it is a field so that cancel can flush and close it
     * from outside the read loop.
     */
    public FileOutputStream outputStream = null;// 文件输出流
    public int maxRetryTimes = 0;// 最多尝试次数
    /**
     * Set to 3 by getDownloadedPosition when resuming a file longer than 3 bytes, then discarded
     * from the start of the body so the overlap is not written twice; reset after the skip or on a
     * 200 response.
     */
    public int skipBytes = 0;// 跳过文件头三个字节
    public RetryCondition retryCondition;
    /**
     * Attempts already made by retryAgain, compared with maxRetryTimes; it is not reset between
     * calls to download.
     */
    public int retryCount2;
    public HashMap<String, String> requestHeaders;

    /**
     * Absolute byte offset sent in the Range header; onReceiveResponse adds it to the content
     * length to get the total size, and zeroes it on a 200.
     */
    public long fileOffset;

    public HttpDownloadThread(String downlodeUrl, String savePath, int retryTime) {
        super(downlodeUrl, savePath);
        this.maxRetryTimes = retryTime;
        Log.i("HttpDownloadThread", "HttpDownloadThread create: " + this
                + ", downloadUrl: " + downlodeUrl + ", savePath: " + savePath + ", maxRetryTimes: " + retryTime);
    }

    /**
     * Progress that arrives after cancel is dropped, so listeners see no movement for a stopped
     * task.
     */
    @Override
    public void notifyProgress(long len) {
        if (!isStop) {
            super.notifyProgress(len);
        }
    }

    /**
     * 开始读取数据
     */
    @Override
    public void download() {
        Log.i("HttpDownloadThread", "startDownload this: " + this + ", mIsStop: " + isStop);
        // initConnection leaves connection null when the URL is malformed or opening fails, which
        // sends control to the final else branch: failure code 6 with no retry.
        initConnection();
        if (connection != null && savePath != null) {
            try {
                connection.connect();
                int responseCode = connection.getResponseCode();
                Log.i("HttpDownloadThread", "startDownload() this: " + this + ", responseCode: " + responseCode);

                Map<String, List<String>> map = connection.getHeaderFields();
                if (map != null) {
                    Log.e("HttpDownloadThread", "startDownload() Return header: " + map.toString());
                } else {
                    // A return inside the try still runs the finally block, so code 2 set here is
                    // retried there if canRetry allows.
                    this.retryCount = 2;
                    return;
                }
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    String typeInfo = this.connection.getContentType();
                    Log.i("HttpDownloadThread", "startDownload() typeInfo: " + typeInfo);
                    boolean isSuccess = false;
                    // A small text response is treated as an HTML page that may hold a
                    // meta-refresh redirect, and an unknown length (-1) also counts as small. A
                    // text body with no such URL, or one of 5 KB or more, leaves isSuccess false
                    // and ends as failure code 6.
                    if (typeInfo != null && typeInfo.contains("text")) {
                        if (this.connection.getContentLength() < 5 * 1024) {
                            InputStream in = this.connection.getInputStream();
                            String url = readRedirectUrl(in);
                            in.close();
                            Log.i("HttpDownloadThread", "startDownload getRedirectUrl() this: " + this + ", url: " + url);
                            if (!TextUtils.isEmpty(url)) {
                                if (this.connection != null) {
                                    this.connection.disconnect();
                                }
                                // 页面内重定向，换成新地址重试
                                this.url = url;
                                // 12 makes the finally block call retryAgain regardless of
                                // retryCondition, and the next attempt connects to the replaced
                                // url.
                                this.retryCount = 12;
                                return;
                            }
                        }
                    } else {
                        Log.i("HttpDownloadThread", "startDownload() next onReceiveResponse: ");
                        // Must run before downloadFile: on a 200 it deletes the partial file and
                        // clears skipBytes, so the append that follows writes into an empty file.
                        onReceiveResponse(this.connection);

                        // A listener may cancel during onReceiveResponse; checking here keeps a
                        // stopped task from opening the output file.
                        if (!isStop) {
                            isSuccess = downloadFile();
                        }
                    }
                    if (!isSuccess) {
                        this.retryCount = 6;
                    } else {
                        this.retryCount = -1;
                    }
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    this.retryCount = 2;
                } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    // 重定向时错误码保持不变
                } else {
                    // Any other status, such as 404 or 500, is handled like a network error. A 301
                    // or 302 that reaches this point leaves retryCount as it already stood, so
                    // that earlier value decides the outcome below.
                    this.retryCount = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("HttpDownloadThread", "startDownload Exception mIsStop: " + isStop + ", e.getMessage(): " + e.getMessage());
                if (!isStop) {
                    // The class name is put into the text so errorCodeOf can match package names
                    // such as java.net as well as errno names in the message; a failure caused by
                    // cancel keeps its earlier code.
                    this.retryCount = errorCodeOf(e.getClass().toString() + ":" + e.getMessage() + "  ");
                }
            } finally {
                Log.e("HttpDownloadThread", "this: " + this + ", startDownload over need retry??? mIsStop: " + isStop + ", mErrorCode: "
                        + this.retryCount);
                // Read into a local because cancel may set the field to null at the same time.
                HttpURLConnection conn = this.connection;
                if (conn != null) {
                    conn.disconnect();
                }
                if (!isStop) {
                    if (retryCount == -1) {
                        notifySuccess();
                    } else if (retryCount == 12 || retryCount == 2 && canRetry()) {
                        retryAgain();
                    } else {
                        // Every other code, including 4 and 5 from errorCodeOf and a 2 that may
                        // not be retried, reaches the listener as 6.
                        this.retryCount = 6;
                        notifyFail();
                    }
                } else {
                    Log.e("HttpDownloadThread", "user stop downlaodFile, mIsStop: " + isStop);
                }
            }
        } else {
            this.retryCount = 6;
            notifyFail();
        }

    }

    /**
     * 根据异常信息获得相应的错误代码
     * 
     * @param msg
     * @return
     */
    public final int errorCodeOf(String msg) {
        // Example: a SocketTimeoutException gives text starting "class
        // java.net.SocketTimeoutException:" and yields 2. A message naming ENETUNREACH skips the
        // network branch and yields 6 unless it also names ENOSPC (no space on device, 5) or
        // ENOENT (no such file, 4).
        if ((msg.contains("java.net") || msg.contains("unexpected end of stream")) && !msg.contains("ENETUNREACH")) {
            return 2;
        } else if (msg.contains("ENOSPC")) {
            return 5;
        } else if (msg.contains("ENOENT")) {
            return 4;
        }
        return 6;
    }

    /**
     * 下载文件，上层已经连接了WEB
     * 
     * @return: 下载是否成功
     * @throws IOException
     */
    public boolean downloadFile() throws IOException {
        Log.i("HttpDownloadThread", "downloadFile() skip: " + skipBytes);
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            // Append mode keeps the bytes already on disk, which the Range header asked the server
            // to continue from.
            outputStream = new FileOutputStream(savePath, true);
            if (skipBytes > 0) {
                // Drops the 3 bytes that were requested again: with rangeStart 0 and a 1000-byte
                // file the request is bytes=997-, and writing resumes at byte 1000.
                inputStream.skip(skipBytes);
                skipBytes = 0;
            }
            byte[] buffer = new byte[1024 * 10];
            int realRead = 0;
            // 一直读取数据直到结束
            while (!isStop) {
                realRead = inputStream.read(buffer);
                if (realRead == -1) {
                    break;
                }
                // Checked again after the blocking read so data received after cancel is not
                // written.
                if (!isStop) {
                    outputStream.write(buffer, 0, realRead);
                    notifyProgress(realRead);
                }
            }
            Log.i("HttpDownloadThread", "thread: thread " + this + ", mIsStop: " + isStop + ", downFileSize: " + realRead);
            // The method returns true only when the stream reached its end without cancel; a
            // cancelled read returns false, but download then notifies nothing because isStop is
            // set.
            if (outputStream != null) {
                outputStream.flush();
            }
            // 下载完成
            return !isStop;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException ex) {
                // A close error is only logged and does not replace the method's result or
                // exception.
                Log.e("HttpDownloadThread", "download thread close output error!");
            }
        }
    }

    /**
     * 停止下载线程
     */
    @Override
    public void cancel() {
        // Set first so the read loop and download's finally stop writing and notifying before the
        // connection is torn down.
        isStop = true;
        Log.e("HttpDownloadThread", "this: " + this + ", stopDownload mIsStop: " + isStop + ", thead: " + this + ",mHttpConn: "
                + this.connection);
        // On API levels above 18 the file stream is closed here and the disconnect runs on a new
        // thread, so cancel returns without waiting for it; older levels disconnect inline and log
        // how long that took.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }
            } catch (IOException e1) {
                Log.e("HttpDownloadThread", "file os close fail");
                e1.printStackTrace();
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }
                    } catch (Exception ex) {
                        connection = null;
                    }
                }
            }).start();
        } else {
            try {
                if (this.connection != null) {
                    long l = System.currentTimeMillis();
                    this.connection.disconnect();
                    l = System.currentTimeMillis() - l;
                    this.connection = null;

                    Log.i("HttpDownloadThread", "thread: downloadStop, time use: " + l + ", thread: " + this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("HttpDownloadThread", "stopDownload() Exception : " + ex.getMessage());
            }
        }

    }

    public HashMap<String, String> getHeaders() {
        return requestHeaders;
    }

    /**
     * @return the fileOffset
     */
    public long getDownloadedPosition() {
        // Resume offset is rangeStart plus the local file length minus 3 overlap bytes. Example:
        // rangeStart 0 and a 1000-byte file give 997 with skipBytes 3; a missing file gives
        // rangeStart; a file of 1 to 3 bytes is counted whole with no overlap.
        long offset = rangeStart;
        // 如果是断点续传，则需要移动到最后面
        File tempFile = new File(savePath);
        if (tempFile.exists()) {
            long fileLength = tempFile.length();
            if (fileLength > 3) {
                // Side effect later read by downloadFile and onReceiveResponse, which is why
                // initConnection calls this method before either of them runs.
                skipBytes = 3;
                fileLength -= skipBytes;
            }
            offset += fileLength;

            Log.i("HttpDownloadThread", "getDownloadedPosition length: " + fileLength);
        }
        Log.i("HttpDownloadThread", "getDownloadedPosition mFileStart: " + rangeStart + ", fileOffset: " + offset);
        return offset;
    }

    /**
     * Reads the whole body into memory, decodes it with the platform default charset, and returns
     * the text after ";url=" in the first meta tag whose http-equiv is refresh (case-insensitive);
     * for example content="0;url=X" gives X. The ";url=" match is case-sensitive. A null stream,
     * any exception or no match returns null.
     */
    public final String readRedirectUrl(InputStream inputStream) {
        if (inputStream != null) {
            try {
                // 先从流中读取内容
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int ch;
                while ((ch = inputStream.read()) != -1) {
                    baos.write(ch);
                }

                // 将内容转换为字符串
                String result = new String(baos.toByteArray());
                // 使用正则表达式查询重定向 URL
                String regex = "(<meta.+?http-equiv=\"(.+?)\".+?content=\"(.+?)\">)";
                Pattern pattern = Pattern.compile(regex);
                Matcher match = pattern.matcher(result);

                while (match.find()) {
                    String equiv = match.group(2);

                    if (equiv != null && equiv.equalsIgnoreCase("refresh")) {
                        String content = match.group(3);

                        if (content != null) {
                            int index = content.indexOf(";url=");

                            if (index >= 0) {
                                String url = content.substring(index + 5);
                                Log.e("HttpDownloadThread", "getRedirectUrl() url : " + url);
                                return url;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public final void initConnection() {
        try {
            Log.e("HttpDownloadThread", "initConnection this: " + this + ", download url: " + url);
            // Cleared first so a failed URL or open leaves null rather than the previous attempt's
            // connection.
            connection = null;
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            if (connection != null) {
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setConnectTimeout(30000); // 这个方法设置连接超时，即如果连接不上， 这么一段时间后系统自动报错
                connection.setReadTimeout(60000); // 指的是连接到了某个网址，等待服务器返回数据的时延 ，即读取数据返回的超时时间 ，如果超过这个值还没获得返回数据的话 ，程序就提示超时
                // setFollowRedirects is static, so it sets the default for every HttpURLConnection
                // in the process, not just this one.
                HttpURLConnection.setFollowRedirects(true); // 设置实现自动转向

                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        Log.e("HttpDownloadThread", entry.getKey());
                        connection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Range is set after the custom headers, so it replaces any Range given through
                // requestHeaders. Example: offset 997 with rangeEnd 4999 sends bytes=997-4999; a
                // rangeEnd of 0 or less leaves the range open-ended.
                fileOffset = getDownloadedPosition();
                String range = "bytes=" + fileOffset + "-";
                if (rangeEnd > 0) {
                    range += rangeEnd;
                }
                connection.setRequestProperty("Range", range);
                Log.e("HttpDownloadThread", "setStartDownloadPostion this: " + this + ", range: " + range + ", mFileOffset: "
                        + fileOffset + ", mFileStart: " + rangeStart);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("HttpDownloadThread", "initConnection() Exception : " + ex.getMessage());
        }
    }

    /**
     * Without a RetryCondition, code 2 is never retried.
     */
    public final boolean canRetry() {
        return retryCondition != null && retryCondition.shouldRetry();
    }

    /**
     * 响应有返回，获得文件长度信息并通知
     * 
     *  @param connection 链接连接
     */
    public void onReceiveResponse(HttpURLConnection connection) {
        try {
            Log.e("HttpDownloadThread", "onReceiveResponse thread: " + this + ", Return header: " + connection.getHeaderFields().toString());
            int responseCode = connection.getResponseCode();
            Log.e("HttpDownloadThread", "responseCode: " + responseCode + ", mDownloadUrl: " + url);
            long contentLength = connection.getContentLength();
            Log.e("HttpDownloadThread", "content type: " + connection.getContentType() + ", fileLength: " + contentLength);
            long totalSize = 0L;

            // 同时是下载文件失败时，从头开始下载
            if (responseCode == HttpURLConnection.HTTP_OK) {
                rangeStart = 0L;
                fileOffset = 0L;
                skipBytes = 0;
            }
            // 剩下的需要下载文件的长度
            long left_length = contentLength - skipBytes;
            if (left_length <= 0) {// 本地已经下载了
                left_length = 0L;
            } else {
                totalSize = fileOffset + contentLength;
            }
            Log.i("HttpDownloadThread", "onLengthReturned mFileOffset: " + fileOffset + ", contentLength: " + left_length + ", totalSize: "
                    + totalSize);
            /**
             * 此处对总长度进行更正。因为分片下载时，contentLength比实际文件大小小很多
             */
            String tempRange = connection.getHeaderField("Content-Range");
            // The value after '/' in a header such as "bytes 997-4999/5000" is the full file size,
            // and it overrides the computed total.
            if (tempRange != null) {
                String[] split = tempRange.split("/");
                if (split != null && split.length > 1) {
                    totalSize = Long.parseLong(split[1]);
                }
            }
            RangeInfo rangeInfo = new RangeInfo(left_length, totalSize, responseCode == HttpURLConnection.HTTP_PARTIAL);
            notifyResponse(rangeInfo);
            if (!rangeInfo.isPartial()) {
                File file = new File(savePath);
                if (file.exists()) {
                    // Deleted after notifyResponse, so downloadFile then appends into a new empty
                    // file.
                    file.delete();
                    Log.e("HttpDownloadThread", "responseCode is 200, delete temp file : " + file.getAbsolutePath() + ", skip: "
                            + skipBytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HttpDownloadThread", "onReceiveResponse() Exception : " + e.getMessage());
        }
    }

    /**
     * 下载出错，重试
     */
    public final void retryAgain() {
        Log.e("HttpDownloadThread", "retryAgain() this: " + this + ", mIsStop: " + isStop + ", mRetryedTime: " + retryCount2);
        // Each retry calls download recursively on the current thread after a one-second pause, so
        // call depth grows by one per attempt, up to maxRetryTimes. With maxRetryTimes 0 the first
        // retryable error fails at once with 6.
        if (retryCount2 < maxRetryTimes) {
            ++retryCount2;
            try {
                Thread.sleep(1 * 1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // A cancel during the pause ends the task with no notification.
            if (!isStop) {
                download();
            }
        } else {
            retryCount = 6;
            notifyFail();
        }
    }

    /**
     * Used by initConnection on the next attempt; the map itself is stored, not copied.
     */
    public void setHeaders(HashMap<String, String> headers) {
        requestHeaders = headers;
    }

    /**
     * 设置是否重试的条件
     * @param condition 重试条件接口
     */
    public void setRetryCondition(RetryCondition condition) {
        retryCondition = condition;
    }
}
