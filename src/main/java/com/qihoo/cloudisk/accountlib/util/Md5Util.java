/*
 * Hashes a string with MD5 and returns the digest as lowercase hex. Any exception, including one
 * from a null input, yields "" instead.
 */
package com.qihoo.cloudisk.accountlib.util;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String str) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] bytes = md.digest();
            StringBuffer stringBuffer = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                // Signed bytes are shifted into 0 to 255, so -1 becomes "ff". A leading zero keeps
                // two digits per byte, so 10 becomes "0a".
                if (b < 0) {
                    b = b + 256;
                }
                if (b < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(b));
            }
            md5 = stringBuffer.toString();
        } catch (Exception e) {
            md5 = "";
        }

        return md5;
    }
}
