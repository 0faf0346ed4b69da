/*
 * Fetches, checks and unpacks plugin packages and works out where they live on disk. A config URL
 * is built from the plugin name and version, and the signed JSON it returns is verified and parsed
 * into an UpdatePluginConfig for the current ABI. The zip it names is then downloaded, either by
 * the built-in HTTP client or by a caller-supplied download listener, with progress scaled to
 * 0–95. Unzipping then reports 95 and moves up to at most 99. Once the retry count reaches
 * PluginConfig.RETRY_COUNT_SWITCH_BACKUP, URLs switch to the backup host, and failures are
 * reported through SoErrorReport with the retry count attached.
 */
package com.qihoo.livecloud.plugin.core;

import android.text.TextUtils;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.base.network.HttpClient;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;
import com.qihoo.livecloud.plugin.base.network.HttpResponse;
import com.qihoo.livecloud.plugin.base.network.HttpUtils;
import com.qihoo.livecloud.plugin.base.utils.ThreadUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.SoErrorReport;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.qihoo.livecloud.tools.jsonSign.JsonSign;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDownloadHelper {
    private static final String TAG = "LiveCloudPlugin";
    private static final int BUFFER_SIZE = 1024 * 4;
    /**
     * Download progress is scaled to at most this value, which leaves 96–99 for the unzip step in
     * unzipPluginFile.
     */
    private static final int PROGRESS_DOWNLOAD_MAX = 95;
    /**
     * Bounds for a known Content-Length: a body of 1024 bytes or less, or over 50 MiB, is rejected
     * before anything is written.
     */
    private static final int MIN_PLUGIN_SIZE = 1024;
    private static final int MAX_PLUGIN_SIZE = 50 * 1024 * 1024;

    /**
     * Key passed to JsonSign.isJsonSigned to check the downloaded plugin config before it is
     * parsed.
     */
    private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9VkN9iUQgUAFR5lzoRx8FoWZotXwch8fnQ/xQzdCLnKjJvYJAVEyWQeYlCJNt5aSns3l9VpD3QCitaBIiOrdR2520OrkudYmzLa+YjVpeqPLcROuf0Lk2fAelFTnA673GDiF7GhlffKmyPUmWI/dM6gJ0yKqhqSHuyEpJRortU0KZHjcqEKfAzlaolrbP/cmKTKUwgCIc8wm1DTDktNsM7Z4qHPFzpb7mCcfMCLWHuf6DOKxFFb2iPtZSnI5PJkMDwZWnpDEEvMXcqANyGuuf9z6rzErAaSiC/CZLr8O5cC4eUwQ98Na9QfMATFHZahEq7I3WTXz6hYThfapfKpYKwIDAQAB";
    /**
     * Compares without regard to case. Any exception, including a null md5 or a file that can't be
     * read, gives false.
     */
    public static boolean checkFileMd5Same(String fileAbsolutePath, String md5) {
        boolean result = false;
        try {
            String curMd5 = MD5.encryptMD5(new File(fileAbsolutePath));
            result = md5.equalsIgnoreCase(curMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both null gives true and exactly one null gives false. Otherwise the result is true when
     * every name in n is also in o; extra names in o do not matter, so an empty n gives true.
     */
    public static boolean checkZipFilesSame(List<String> o, List<String> n) {
        if (o == null && n == null) {
            return true;
        }
        if (o == null || n == null) {
            return false;
        }

        for (String newItem : n) {
            if (o.indexOf(newItem) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps bytes received onto 0–95. For example, 1000 of 2000 bytes gives 1000*95/2000 = 47. An
     * unknown or zero length gives a fixed 1 so the bar shows activity.
     */
    private static int calcDownloadProcess(long fullSize, long receiveSize) {
        if (fullSize <= 0) {
            return 1;
        }

        return (int) (receiveSize * PROGRESS_DOWNLOAD_MAX / fullSize);
    }

    private static void close(InputStream stream) {
        if (stream != null) {
            try { stream.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    private static void close(OutputStream stream) {
        if (stream != null) {
            try { stream.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    /**
     * Blocking download of url into file. Returns false on a missing or unsuccessful response
     * (reported with -1 or the HTTP status), on an out-of-range length, when an old file can't be
     * removed, on cancellation, or on any exception.
     */
    private static boolean downloadPluginZip(File file, String url, int retryCount, PluginRunningListener task) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Map<String, String> data = new HashMap<>();
        data.put("retryCount", String.valueOf(retryCount));
        try {
            HttpRequest request = new HttpRequest(url, null);
            HttpResponse response = HttpClient.addRequestSync(request);
            if (response == null) {
                SoErrorReport.report("pluginDownloadZip", -1,
                        false, false, data);
                return false;
            }
            if (!response.isSuccessful()) {
                SoErrorReport.report("pluginDownloadZip", response.getHttpStatusCode(),
                        false, false, data);
                return false;
            }
            long fullSize = response.getContentLength();
            // A length of -1 means the server sent none, so the size check is skipped and the body
            // is taken as it comes.
            if (fullSize != -1 && (fullSize <= MIN_PLUGIN_SIZE || fullSize > MAX_PLUGIN_SIZE)) {
                return false;
            }
            // An old file must be gone before writing. If delete leaves it in place, the download
            // is refused rather than appending to stale data.
            if (file.exists()) {
                file.delete();

                if (file.exists()) {
                    return false;
                }
            } else if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            file.createNewFile();
            outputStream = new FileOutputStream(file);

            inputStream = response.getByteStream();

            byte[] buffer = new byte[BUFFER_SIZE];
            int size = 0;
            // Starting at 0 makes the first chunk's time difference huge, so progress is always
            // reported after the first read.
            long beginTick = 0;
            while (true) {
                int recvSize = inputStream.read(buffer);
                if (recvSize == -1) {
                    break;
                }

                // Cancellation is polled after each read, so a cancel takes effect within one 4
                // KiB chunk.
                if (task.isCancelled()) {
                    return false;
                }

                outputStream.write(buffer, 0, recvSize);

                size += recvSize;
                long curTick = System.currentTimeMillis();
                long diff = Math.abs(curTick - beginTick);
                // Throttles progress callbacks to roughly one every 250 ms, plus one when the byte
                // count reaches the known length.
                if (diff > 250 || fullSize == size) {
                    task.onProgress(calcDownloadProcess(fullSize, size));
                    beginTick = curTick;
                }
            }
            // With no known length every in-loop report was 1, so completion is signalled here
            // with the full 95.
            if (fullSize == -1) {
                task.onProgress(PROGRESS_DOWNLOAD_MAX);
            }

            outputStream.flush();
        }
        catch (Exception e) {
            return false;
        }
        finally {
            close(inputStream);
            close(outputStream);
        }

        return true;
    }
    /**
     * Runs the caller's listener on a new thread and blocks the calling thread until a result
     * arrives or runningListener reports cancellation. ret[0] holds -1 while pending, 0 for
     * success, 1 for failure, 2 for a cancel not from the user, and 3 for a user cancel.
     */
    private static boolean downloadPluginZipByCustom(final File file, final String url, final long size, final int retryCount,
                              final ILiveCloudPlugin.PluginDownloadListener downloadListener, final PluginRunningListener runningListener) {
        final Object obj = new Object();
        // A one-element array so the anonymous callback can write the result that the waiting
        // thread reads under the same lock.
        final int[] ret = {-1};

        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom before call", ThreadUtils.getCurThreadName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom start thread", ThreadUtils.getCurThreadName());
                // A task cancelled before the thread starts never calls the listener. The waiting
                // loop below still ends through its own isCancelled check.
                if (runningListener.isCancelled()) {
                    Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom cancel thread", ThreadUtils.getCurThreadName());
                    return;
                }
                downloadListener.onDownload(file, url, size, new ILiveCloudPlugin.PluginDownloadCallback() {
                    @Override
                    public boolean isCancelled() {
                        return runningListener.isCancelled();
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom success", ThreadUtils.getCurThreadName());
                        synchronized (obj) {
                            ret[0] = 0;
                            obj.notify();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom failed", ThreadUtils.getCurThreadName());
                        synchronized (obj) {
                            ret[0] = 1;
                            obj.notify();
                        }
                    }

                    @Override
                    public void onCancel(boolean isCancelFromUser) {
                        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom cancel", ThreadUtils.getCurThreadName());
                        synchronized (obj) {
                            ret[0] = isCancelFromUser ? 3 : 2;
                            obj.notify();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom onProgress=%d", ThreadUtils.getCurThreadName(), progress);
                        // Clamps listener progress to 0–100, then rescales it to 0–95. For
                        // example, 50 becomes 50*95/100 = 47.
                        if (progress < 0) {
                            progress = 0;
                        }
                        else if (progress > 100) {
                            progress = 100;
                        }
                        runningListener.onProgress(progress * PROGRESS_DOWNLOAD_MAX / 100);
                        // Wakes the waiter without setting a result, so it re-checks cancellation
                        // and goes back to waiting.
                        synchronized (obj) {
                            obj.notify();
                        }
                    }
                });
            }
        }).start();

        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom after call", ThreadUtils.getCurThreadName());
        synchronized (obj) {
            // The 500 ms timeout lets the loop notice cancellation even if the listener never
            // calls back. The while condition also guards against spurious wakeups.
            while (ret[0] == -1 && !runningListener.isCancelled()) {
                Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom before wait", ThreadUtils.getCurThreadName());
                try {
                    obj.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom after wait", ThreadUtils.getCurThreadName());
            }
        }
        Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom end ret=" + ret[0], ThreadUtils.getCurThreadName());
        // A user cancel from the custom listener falls back to the built-in HTTP download, which
        // is synchronous, and its outcome replaces the result code.
        if (ret[0] == 3) {
            Logger.d(TAG, "(%s) plugin downloadPluginZipByCustom cancel, download by system", ThreadUtils.getCurThreadName());
            ret[0] = downloadPluginZip(file, url, retryCount, runningListener) ? 0 : 1;
        }
        return ret[0] == 0;
    }

    /**
     * Picks the built-in client when no listener is given. size is only passed on to the custom
     * listener.
     */
    public static boolean downloadPluginZip(File file, String url, long size, int retryCount,
                                            ILiveCloudPlugin.PluginDownloadListener downloadListener, PluginRunningListener runningListener) {
        if (downloadListener == null) {
            return downloadPluginZip(file, url, retryCount, runningListener);
        }

        return downloadPluginZipByCustom(file, url, size, retryCount, downloadListener, runningListener);
    }


    /**
     * Extracts every entry of the zip under unzipFilePath and appends each extracted file's path,
     * relative to unzipFilePath, to outList. Entry names are appended to unzipFilePath directly,
     * so it must end with a separator, as getPluginDir paths do. Any exception gives false, and
     * outList may already hold entries added before the failure.
     */
    public static boolean unzipPluginFile(PluginRunningListener task, String zipFilePath, String unzipFilePath, List<String> outList) {
        task.onProgress(PluginDownloadHelper.PROGRESS_DOWNLOAD_MAX);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        ZipInputStream zipInputStream = null;
        boolean result = false;

        File zipFile = new File(zipFilePath);
        File unzipFile = new File(unzipFilePath);
        if (!unzipFile.exists()) {
            unzipFile.mkdirs();
        }

        byte buffer[] = new byte[4096];

        try {
            fileInputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            // Progress starts at 95 and goes up by one per extracted file, so files give 96, 97,
            // 98, 99, and later files stay at 99.
            int index = PluginDownloadHelper.PROGRESS_DOWNLOAD_MAX;

            while (zipEntry != null) {
                String zipEntryName = zipEntry.getName();

                // skip entries that would escape the target directory
                if (zipEntryName != null && zipEntryName.contains("../")) {
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                // Directory entries only create folders and are not added to outList.
                if (zipEntry.isDirectory()) {
                    File file = new File(unzipFilePath + zipEntry.getName());
                    if (!file.exists()) {
                        Logger.d(TAG, "unzip dir name is " + unzipFilePath + zipEntry.getName());
                        file.mkdirs();
                    }
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }


                // Writes to a .tmp sibling first and renames it only after the entry is fully
                // read, so the final name never holds a partly written file.
                File rawFile = new File(unzipFilePath + zipEntry.getName() + ".tmp");
                if (!rawFile.getParentFile().exists()) {
                    rawFile.getParentFile().mkdirs();
                }
                if (rawFile.exists()) {
                    rawFile.delete();
                }
                fileOutputStream = new FileOutputStream(rawFile.getAbsolutePath());

                Logger.d(TAG, "unzip file name is " + unzipFilePath + zipEntry.getName());

                int length;
                while ((length = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }

                fileOutputStream.flush();
                fileOutputStream.close();
                fileOutputStream = null;
                zipInputStream.closeEntry();

                File curFile = new File(unzipFilePath + zipEntry.getName());
                if (curFile.exists()) {
                    curFile.delete();
                }
                // The existing target was deleted just above. A failed rename aborts the whole
                // unzip through the catch.
                if (!rawFile.renameTo(curFile)) {
                    throw new IOException("rename failed");
                }
                // Strips the unzipFilePath prefix by length. This assumes unzipFilePath is
                // absolute and written the same way getAbsolutePath returns it.
                outList.add(curFile.getAbsolutePath().substring(unzipFilePath.length()));

                int progress = ++index;
                if (progress >= 100) {
                    progress = 99;
                }
                task.onProgress(progress);


                zipEntry = zipInputStream.getNextEntry();
            }
            result = true;
        }
        catch (Exception e) {
            Logger.e(TAG, "Unzip player plugin file, " + e.getMessage());
        }
        finally {
            close(fileInputStream);
            close(zipInputStream);
            close(fileOutputStream);
        }
        return result;
    }

    /**
     * A missing path counts as success. An existing path that isn't a directory gives false.
     */
    public static boolean deleteDir(String path) {
        boolean result = false;
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                result = true;
            } else if (dir.isDirectory()) {
                result = deleteRecursive(dir);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing entry counts as deleted. A directory is never removed here and gives false.
     */
    public static boolean deleteFile(File entry) {
        if (entry.exists()) {
            return entry.isFile() ? entry.delete() : false;
        }
        return true;
    }

    /**
     * The results of child deletions are ignored. The returned value is only the final delete,
     * which fails if any child is left.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return dir.delete();
    }

    /**
     * When the app's data directory sits inside a path containing
     * /Plugin/<package>/data/<package>, the code climbs two levels before appending lib. The
     * returned path has no trailing separator.
     */
    public static String getDefaultPluginDir() {
        String packageName = PluginConfig.getAppContext().getPackageName();
        File dir = PluginConfig.getAppContext().getFilesDir().getParentFile();
        if (dir.getAbsolutePath().contains("/Plugin/" + packageName + "/data/" + packageName)) {
            dir = dir.getParentFile().getParentFile();
        }

        File pluginDir = new File(dir, "lib");
        return pluginDir.getAbsolutePath();
    }

    /**
     * Builds <install dir>/plugin/<abi>/ with a trailing separator and creates it, so one ABI's
     * plugins never mix with another's.
     */
    public static String getPluginDir() {
        String path = PluginConfig.getInstallDir().getAbsolutePath() + File.separator + "plugin" + File.separator +
                PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext()) + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    public static String getPluginDir(String name) {
        String path = getPluginDir() + name + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    /**
     * With an empty version this falls back to the unversioned directory, which is created. The
     * name_version path is only returned, not created.
     */
    public static String getPluginDir(String name, String version) {
        if (TextUtils.isEmpty(version)) {
            return getPluginDir(name);
        }

        return getPluginDir() + name + "_" + version + File.separator;
    }

    /**
     * The zip is kept beside the plugin directories as name_version.zip under the ABI directory.
     */
    public static String getPluginTmpPath(String name, String version) {
        return getPluginDir() + name + "_" + version + ".zip";
    }

    /**
     * The config file name android_plugin_<name>_<version>.cfg is URL-safe Base64 encoded and
     * appended to the base URL. Once retries reach the switch threshold, the base is swapped for
     * the backup one.
     */
    public static String getPluginConfig(String plugin_name, String plugin_version, int retryCount) {
        String url;
        String filename = String.format("android_plugin_%s_%s.cfg", plugin_name, plugin_version);
        String file64 = URLSafeBase64.encodeToString(filename);
        url = PluginConfig.URL_PLUGIN_CONFIG + file64;
        if (retryCount >= PluginConfig.RETRY_COUNT_SWITCH_BACKUP) {
            url = url.replace(PluginConfig.URL_PLUGIN_CONFIG, PluginConfig.URL_BACKUP_PLUGIN_CONFIG);
        }
        return url;
    }

    /**
     * Returns null on failure, after reporting a code: -3 for no response, the HTTP status for a
     * failed request, -4 for a bad signature, -1 for invalid JSON and -2 for any other error.
     */
    public static JSONObject downloadUpdateConfig(String plugin_name, String plugin_version, int retryCount) {
        Map<String, String> map = new HashMap<>();
        map.put("plugin", plugin_name);
        map.put("plugin_version", plugin_version);
        String url = PluginDownloadHelper.getPluginConfig(plugin_name, plugin_version, retryCount);
        url = HttpUtils.formatUrlByMethod(url, map);

        JSONObject jsonData;
        Map<String, String> data = new HashMap<>();
        data.put("retryCount", String.valueOf(retryCount));

        HttpRequest request = new HttpRequest(url, null);
        HttpResponse response = HttpClient.addRequestSync(request);
        if (response == null) {
            SoErrorReport.report("pluginDownloadConfig", -3,
                    false, false, data);
            return null;
        }
        if (!response.isSuccessful()) {
            SoErrorReport.report("pluginDownloadConfig", response.getHttpStatusCode(),
                    false, false, data);
            return null;
        }
        try {
            String str = response.getString();
            // The raw body is checked against the signature before parsing, so a config that fails
            // the check is never turned into JSON.
            if (!JsonSign.isJsonSigned(str, publicKey)) {
                Logger.e(TAG, "plugin config check Json Sign failed");
                SoErrorReport.report("pluginDownloadConfig",
                        -4,
                        false,false,data);
                return null;
            }
            jsonData = new JSONObject(str);
        } catch (JSONException e) {
            SoErrorReport.report("pluginDownloadConfig", -1,
                    false, false, data);
            return null;
        } catch (Throwable e) {
            Logger.e(TAG, "plugin config parse failed, e=" + e.getMessage());
            SoErrorReport.report("pluginDownloadConfig", -2,
                    false, false, data);
            return null;
        }

        return jsonData;
    }

    /**
     * The host is swapped only if the URL contains the primary config base. Any other URL is
     * returned unchanged.
     */
    public static String getPluginDownloadUrl(String url, int retryCount) {
        if (retryCount >= PluginConfig.RETRY_COUNT_SWITCH_BACKUP) {
            url = url.replace(PluginConfig.URL_PLUGIN_CONFIG, PluginConfig.URL_BACKUP_PLUGIN_CONFIG);
        }

        return url;
    }

    /**
     * Reads data.<current ABI> from the config. A missing data, ABI entry, url, md5 or files key,
     * or any other error, gives null.
     */
    public static UpdatePluginConfig parseUpdateConfig(JSONObject jsonObject,
                                                       String plugin_name, String plugin_version) {
        UpdatePluginConfig config = null;
        try {
            String abi = PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext());
            JSONObject data = jsonObject.getJSONObject("data").getJSONObject(abi);

            String url = data.getString("url").trim();
            String md5 = data.getString("md5");
            long size = data.optLong("size");
            // A rate on the ABI entry wins. Otherwise the top-level rate is used, defaulting to
            // 100. size defaults to 0 when absent.
            int rate = data.has("rate") ? data.optInt("rate") : jsonObject.optInt("rate", 100);

            List<String> files = new ArrayList<>();
            JSONArray jsonArray = data.getJSONArray("files");
            for (int i = 0; i < jsonArray.length(); i++) {
                String filePath = jsonArray.optString(i);
                // Empty or non-string items in files are dropped rather than kept as blank names.
                if (!TextUtils.isEmpty(filePath)) {
                    files.add(filePath);
                }
            }

            config = new UpdatePluginConfig(url, md5, size, plugin_version, rate, files);
        } catch (Throwable ignored) {

        }

        return config;
    }


    /**
     * Result of parseUpdateConfig. version is the version that was requested, not a value read
     * from the JSON, and files lists the names the package is expected to contain.
     */
    public static class UpdatePluginConfig {
        public String url;
        public String md5;
        public long size;
        public String version;
        public int rate;
        public List<String> files;

        public UpdatePluginConfig(String url, String md5, long size, String version, int rate, List<String> files) {
            this.url = url;
            this.md5 = md5;
            this.size = size;
            this.version = version;
            this.rate = rate;
            this.files = files;
        }
    }
}
