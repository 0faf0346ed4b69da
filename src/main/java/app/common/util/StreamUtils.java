/*
 * Copies everything from an input stream to an output stream through a fixed buffer, then flushes;
 * neither stream is closed.
 */
package app.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        copyStreamBuffered(is, os, 1024);
    }

    public static void copyStreamBuffered(InputStream is, OutputStream os, int bufferSize) throws IOException {
        int len;
        byte[] buf = new byte[bufferSize];
        // Stops at end of stream (-1). bufferSize must be positive, since a zero-length buffer
        // reads 0 and copies nothing.
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
        os.flush();
    }

}
