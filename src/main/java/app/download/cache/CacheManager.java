/*
 * Keeps a small cache of text files, addressed by directory and file name. readFile returns the
 * whole file as a string, or null when an argument is empty, the file is absent or reading fails.
 * writeFile creates missing parent directories and overwrites the file, and deleteFile removes one
 * entry. Only readFile can hash the name, so an entry written under a plain name is found only
 * with hashValue false.
 */
package app.download.cache;

import android.text.TextUtils;
import android.util.Log;

import app.common.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheManager {
    public static String readFile(String dir, String fileName, boolean hashValue) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fileName)) {
            // With hashValue set, the name becomes its 32-character lowercase MD5 hex, so any
            // string, even one that contains path separators, maps to a single flat file name.
            if (hashValue) {
                fileName = Md5Util.md5Hex(fileName.getBytes());
            }

            String filePath = dir + File.separator + fileName;

            File f = new File(filePath);
            if (f.exists()) {
                StringBuilder ret = new StringBuilder();
                FileReader fr = null;
                try {
                    fr = new FileReader(f);
                    char[] buffer = new char[1024];

                    int len = 0;
                    // Reads in 1024-char chunks, using FileReader's platform default charset,
                    // until the end of the stream.
                    while ((len = fr.read(buffer)) != -1) {
                        String chunk = new String(buffer, 0, len);
                        ret.append(chunk);
                    }
                    fr.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    IoUtils.closeQuietly(fr);
                }

                return ret.toString();
            }
        }

        return null;
    }

    public static boolean writeFile(String dir, String name, String value) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            FileWriter writer = null;
            try {
                String filePath = dir + File.separator + name;

                File file = new File(filePath);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                // FileWriter without the append flag truncates the file, so each write replaces
                // the previous content.
                writer = new FileWriter(filePath);
                writer.write(value);
                writer.flush();
                writer.close();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(writer);
            }
        }

        return false;
    }

    public static boolean deleteFile(String dir, String name) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            String filePath = dir + File.separator + name;
            Log.e("CacheManager", " delete filePath: " + filePath);
            File f = new File(filePath);
            // Returns false both when the file is missing and when the delete fails.
            if (f.exists()) {
                return f.delete();
            }
        }

        return false;
    }

}
