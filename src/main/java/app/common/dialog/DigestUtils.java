/*
 * Computes digests, mostly MD5, and renders bytes as hex text. File digests go from md5File
 * through md5Stream and digestStream to updateDigest, which feeds the stream in 1024-byte chunks;
 * the digest bytes are then encoded as two hex characters per byte. md5Hex is a separate path for
 * strings and returns an empty string on any failure.
 */
package app.common.dialog;

import app.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static final char[] LOWER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final char[] UPPER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static byte[] digestStream(MessageDigest digest, InputStream data) throws IOException {
        updateDigest(digest, data);
        return digest.digest();
    }

    public static char[] toHexChars(byte[] bytes) {
        return toHexCharsWithCase(bytes, true);
    }

    public static char[] toHexCharsWithCase(byte[] bytes, boolean lowerCase) {
        return encodeHex(bytes, lowerCase ? LOWER_HEX_DIGITS : UPPER_HEX_DIGITS);
    }

    /**
     * Each byte yields two characters, high nibble first, so the result is twice the input length;
     * e.g. byte 0xAB (-85) gives 'a' then 'b' with the lower-case table.
     */
    public static char[] encodeHex(byte[] bytes, char[] hc) {
        int ci = 0;
        int i = 0;
        int l = bytes.length;
        char[] chars = new char[l << 1];
        while (i < l) {
            int ci2 = ci + 1;
            chars[ci] = hc[(bytes[i] & 240) >>> 4];
            ci = ci2 + 1;
            chars[ci2] = hc[bytes[i] & 15];
            i++;
        }
        return chars;
    }

    public static String toHexString(byte[] bytes) {
        return new String(toHexChars(bytes));
    }

    public static MessageDigest getDigestInstance(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm becomes an unchecked IllegalArgumentException, so callers need
            // not catch it.
            throw new IllegalArgumentException(e);
        }
    }

    public static String md5Hex(String str) {
        String fallback = "";
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so the hash of non-ASCII text depends on it.
            messagedigest.update(str.getBytes());
            byte[] md = messagedigest.digest();
            StringBuffer md5StrBuff = new StringBuffer("");
            for (byte b : md) {
                int ib = b;
                // Turns the signed byte into 0..255 and pads values under 16 with a zero, e.g. -1
                // becomes "ff" and 5 becomes "05".
                if (b < 0) {
                    ib += 256;
                }
                if (ib < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(ib));
            }
            return md5StrBuff.toString();
        } catch (Exception e) {
            return fallback;
        }
    }

    public static MessageDigest newMd5Digest() {
        return getDigestInstance("MD5");
    }

    public static byte[] md5Stream(InputStream data) throws IOException {
        return digestStream(newMd5Digest(), data);
    }

    public static String md5File(File file) throws IOException {
        // A null or absent file yields an empty string rather than an exception.
        if (file == null || !file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return toHexString(md5Stream(in));
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[1024];
        // Reads until read returns -1; the stream is not closed here, and md5File closes its own
        // in the finally block.
        for (int read = data.read(buffer, 0, buffer.length); read > -1; read = data.read(buffer, 0, buffer.length)) {
            digest.update(buffer, 0, read);
        }
        return digest;
    }
}
