// Stand-in for the contacts vCard library's ZipUtil: gzip one file / gunzip a stream into a file
package com.qihoo360.mobilesafe.businesscard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
    /** Writes src gzip-compressed to dest (dest is overwritten). */
    public static void GzipOneFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(dest))) {
            IoStreamUtils.copyStream(in, out);
        }
    }

    /** Unpacks the gzip stream into dest (dest is overwritten); the stream is closed. */
    public static void unGzipFile(InputStream in, File dest) throws IOException {
        try (InputStream gz = new GZIPInputStream(in);
             OutputStream out = new FileOutputStream(dest)) {
            IoStreamUtils.copyStream(gz, out);
        }
    }
}
