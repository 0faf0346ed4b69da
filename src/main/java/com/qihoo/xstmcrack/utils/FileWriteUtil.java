package com.qihoo.xstmcrack.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileWriteUtil {
    /**
     * path must contain File.separator, or the substring call throws. Missing parent directories
     * are created first.
     */
    public static void writeFile(String path, String content) {
        String parPath = path.substring(0, path.lastIndexOf(File.separator));
        File file = new File(parPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        BufferedWriter bw = null;
        try {
            // FileWriter replaces any existing content. IOExceptions are printed, not thrown.
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bw != null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
