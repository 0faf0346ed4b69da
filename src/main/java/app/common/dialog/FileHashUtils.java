package app.common.dialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes as the cloud computes them: a block's hash is the hex SHA1 of its bytes, and a file's
 * hash is the hex SHA1 of its blocks' hex hashes joined in order, with 512 KiB blocks (the same
 * rule HashJob uses before an upload).
 */
public final class FileHashUtils {
    public static final int BLOCK_SIZE = 512 * 1024;

    private FileHashUtils() {
    }

    public static String digestHex(byte[] data, int offset, int length, MessageDigest md) {
        md.reset();
        md.update(data, offset, length);
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String computeHash(byte[] data, MessageDigest md) {
        return digestHex(data, 0, data.length, md);
    }

    public static String computeHash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        StringBuilder blockHashes = new StringBuilder();
        byte[] buffer = new byte[BLOCK_SIZE];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long left = raf.length();
            while (left > 0) {
                int n = (int) Math.min(buffer.length, left);
                raf.readFully(buffer, 0, n);
                blockHashes.append(digestHex(buffer, 0, n, md));
                left -= n;
            }
        } finally {
            raf.close();
        }
        byte[] joined = blockHashes.toString().getBytes("US-ASCII");
        return digestHex(joined, 0, joined.length, md);
    }
}
