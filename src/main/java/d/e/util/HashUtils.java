/*
 * Hashes a string's bytes in the platform default charset with a named MessageDigest algorithm and
 * returns the digest as lowercase hex.
 */
package d.e.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String md5(String text) {
        return digest(text, "MD5");
    }

    public static String digest(String text, String encoding) {
        // Null or empty text returns null, as does an unknown algorithm name.
        if (text == null || text.length() <= 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(encoding);
            md.update(text.getBytes());
            byte[] bytes = md.digest();
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                String item = Integer.toHexString(bytes[i] & 0xFF);
                // toHexString drops leading zeros, so the byte 0x0A gives a, which is padded to 0a
                // to keep two characters per byte; an MD5 digest therefore yields 32 characters.
                if (item.length() == 1) {
                    result.append('0');
                }
                result.append(item);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
