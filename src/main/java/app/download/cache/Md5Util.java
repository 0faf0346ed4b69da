/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hexadecimal.
 */
package app.download.cache;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * MD5 摘要的 Hex 编码
     *
     * @param sources 源数组
     * @return 编码字符串
     */
    public static String md5Hex(byte[] sources) {
        StringBuffer sb = new StringBuffer();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(sources);
            byte[] bytes = md.digest();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255. A value below 16, such as
                // 0x0a, which gives "a", gets a leading zero, so each byte yields two characters
                // and the result is 32 long.
                String temp = Integer.toHexString(bytes[i] & 0Xff);
                if (temp.length() < 2)
                    sb.append("0").append(temp);
                else
                    sb.append(temp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
