package app.async2.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes one downloaded block into the target file at the block's offset. The file is created
 * (with its parent folders) and sized to the whole file's length on the first write.
 */
public final class BlockStore {
    private BlockStore() {
    }

    public static synchronized void writeBlock(String path, long fileSize, long offset, byte[] data) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            if (raf.length() != fileSize) {
                raf.setLength(fileSize);
            }
            raf.seek(offset);
            raf.write(data);
        } finally {
            raf.close();
        }
    }
}
