// Stand-in for the contacts vCard library's IoStreamUtils: stream copy and inserting text into a file
package com.qihoo360.mobilesafe.businesscard.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class IoStreamUtils {
    /** Copies the whole stream; the output is flushed and closed, the input is left open. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /** Inserts text (its bytes) into the file at byte position pos, moving the rest back. */
    public static void insertToFile(String path, long pos, String text) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            byte[] tail = new byte[(int) (f.length() - pos)];
            f.seek(pos);
            f.readFully(tail);
            f.seek(pos);
            f.write(text.getBytes());
            f.write(tail);
        }
    }
}
