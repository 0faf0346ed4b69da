package app.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    public ZipCompressor() {
    }

    /**
     * Zips the given files into one zip file; files that don't exist are skipped.
     *
     * @param files a file array
     * @param zipOut the zip output file
     * @return whether the zip file was written
     */
    public boolean zipFiles(File[] files, File zipOut) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        boolean hasExistFiles = false;
        // Returns false without touching zipOut when none of the files exist.
        for (File file : files) {
            if (file.exists()) {
                hasExistFiles = true;
                break;
            }
        }
        if (!hasExistFiles) {
            return false;
        }

        if (null == files || null == zipOut) {
            return false;
        }

        try {
            // An existing zipOut is replaced. Otherwise its parent directories are created.
            if (zipOut.exists()) {
                zipOut.delete();
            } else {
                if (!zipOut.getParentFile().exists()) {
                    zipOut.getParentFile().mkdirs();
                }
            }
            zipOut.createNewFile();
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipOut), 1024));
            byte[] data = new byte[1024];
            for (File sourcefile : files) {
                if (!sourcefile.exists()) {
                    continue;
                }

                // Entries are named by file name only, so two same-named files from different
                // folders clash. The duplicate entry throws, and the method returns false.
                out.putNextEntry(new ZipEntry(sourcefile.getName()));
                origin = new BufferedInputStream(new FileInputStream(sourcefile), 1024);

                int count;
                while ((count = origin.read(data)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != origin) {
                    origin.close();
                }
                if (null != out) {
                    out.closeEntry();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
