package app.cloud.client.sdk.core.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads one block of a local file.
 */
public final class FileBlocks {
    private FileBlocks() {
    }

    /**
     * The bytes at offset; fewer than size when the file ends first.
     */
    public static byte[] readBytes(String path, long offset, int size) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(path, "r");
        try {
            long left = Math.max(0, raf.length() - offset);
            byte[] data = new byte[(int) Math.min(size, left)];
            raf.seek(offset);
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }
}
