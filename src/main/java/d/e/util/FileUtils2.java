/*
 * Builds paths under a scan cache root and creates or clears files there. The root is
 * ScanConfig.cacheDir when it is set, otherwise the app's external cache directory; picture and
 * PDF paths sit under it as subfolders.
 */
package d.e.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import scan.session.ScanConfig;

public class FileUtils2 {
    /**
     * Deletes everything inside dir recursively, children before their folder, but keeps dir
     * itself; null, missing or non-directory input is ignored.
     */
    public static void deleteContents(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    public static void deleteContentsAt(String dir) {
        deleteContents(new File(dir));
    }


    /**
     * Creates any missing parent folders, then an empty file; an existing file is left as it is,
     * and an IOException is only printed.
     */
    public static void createFile(String file) {
        File f = new File(file);
        File parentFile = f.getParentFile();
        if (!parentFile.exists()) parentFile.mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isWritableFile(String file) {
        File f = new File(file);
        return f.exists() && f.isFile() && f.canWrite();
    }

    public static String getExternalPath(Context context, String... children) {
        String externalCacheDir;
        if (TextUtils.isEmpty(ScanConfig.cacheDir)) {
            externalCacheDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            externalCacheDir = ScanConfig.cacheDir;
        }
        // Dropping one trailing separator keeps each join to a single separator; e.g. root /base/
        // with children pdf and a.pdf yields /base/pdf/a.pdf.
        if (externalCacheDir.endsWith(File.separator)) {
            externalCacheDir = externalCacheDir.substring(0, externalCacheDir.length() - 1);
        }
        StringBuilder pdf_dir = new StringBuilder(externalCacheDir);
        if (children != null) {
            for (String child : children) {
                pdf_dir.append(File.separator).append(child);
            }
        }
        return pdf_dir.toString();
    }

    public static String getPdfPath(Context context, String pdfName) {
        return getExternalPath(context, "pdf", pdfName);
    }

    /**
     * Names the file by the current millisecond, so two calls in the same millisecond return the
     * same path; neither the file nor its folder is created.
     */
    public static String newImagePath(Context context) {
        String basePath = getPicturePath(context);
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        return basePath + File.separator + name;
    }

    public static String getPicturePath(Context context) {
        return getExternalPath(context, "picture");
    }
}
