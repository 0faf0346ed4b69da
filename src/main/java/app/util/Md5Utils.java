/*
 * Returns the MD5 digest of a string as 32 lowercase hex digits, or an empty string if anything
 * throws, including a null input.
 */
package app.util;

import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String hashMe) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(hashMe.getBytes());
            byte[] md5Bytes = m.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < md5Bytes.length; i++) {
                int temp = md5Bytes[i];
                // Java bytes are signed, so adding 256 maps e.g. -1 to 255, which prints as ff.
                if (temp < 0) {
                    temp += 256;
                }
                // Pads one-digit values, e.g. 10 becomes 0a.
                if (temp < 16){
                    sb.append("0");
                }
                String hex = Integer.toHexString(temp);
                sb.append(hex);
            }
            return sb.toString();
        } catch(Exception e) {
            return "";
        }
    }
}
