/*
 * Converts between bytes and Base64 text. encode and encodeWithAlphabet pack each 3 input bytes
 * into 4 six-bit indexes into a 64-entry table and pad the last group with '='. decode reverses
 * this with the standard table. It also accepts the URL-safe '-' and '_' and skips whitespace, but
 * returns null for any other foreign character or a single dangling character.
 */
package app.common.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码和解码的辅助类
 */
public final class Base64Codec {

    /**
     * 将字符串使用Base64解码
     * @param str 要转换的str
     * @return 转换后的byte数组，输入非法时返回null
     */
    public static byte[] decode(String str) {
        // Reverse lookup from character code to six-bit value, rebuilt on every call; -1 marks
        // characters outside the table.
        byte[] ascii = new byte[256];
        int len = str.length();
        // Trailing '=' padding and whitespace are dropped first so they never reach the group
        // loop.
        while (len > 0) {
            char c = str.charAt(len - 1);
            if ((c == '=') || (c == '\n') || (c == '\r') || (c == ' ') || (c == '\t'))
                len--;
            else
                break;
        }
        // Upper bound on the output size: four characters give three bytes, e.g. "TWFu" has length
        // 4 and 4*6/8 = 3. Inner whitespace is counted here but yields nothing, which the trim at
        // the end absorbs.
        int l = (int) (len * 6L / 8L);
        byte[] raw = new byte[l];
        int i, bits = 0, byteCount = 0, j = 0;
        for (i = 0; i < ascii.length; i++)
            ascii[i] = -1;

        for (i = 0; i < alphabet.length; i++)
            ascii[alphabet[i]] = (byte) i;

        ascii['-'] = 62;// URL-safe '-' maps to 62
        ascii['_'] = 63;// URL-safe '_' maps to 63
        for (i = 0; i < len; i++) {
            // The range check stops characters above 255 from indexing past the table; they fall
            // to the rejection branch.
            if (str.charAt(i) < ascii.length && ascii[str.charAt(i)] >= 0) {
                bits = (bits << 6) | ascii[str.charAt(i)];
                byteCount++;
                if (byteCount == 4) {
                    raw[j++] = (byte) (bits >> 16);
                    raw[j++] = (byte) (bits >> 8);
                    raw[j++] = (byte) (bits);
                    byteCount = bits = 0;
                }
            } else if (!((str.charAt(i) == '\n') || (str.charAt(i) == '\r') || (str.charAt(i) == ' ') || (str
                    .charAt(i) == '\t')))
                return null; // Input the character out of alphabet,
            // return null.
        }
        i = byteCount % 4;
        if (i == 1)
            return null; // Final unit of input is only one character, invalid.
        else if (i == 2) { // Final unit of input is two characters, make up
            // A final group of two characters carries one byte and three carry two. Example: "TQ"
            // gives bits 19*64+16 = 1232, and shifting left 12 then right 16 yields 77, the byte
            // 'M'.
            bits <<= 12;
            raw[j++] = (byte) (bits >> 16);
        } else if (i == 3) { // Final unit of input is three characters, make
            // up.
            bits <<= 6;
            raw[j++] = (byte) (bits >> 16);
            raw[j++] = (byte) (bits >> 8);
        }

        // A shorter copy is made only when whitespace or a short final group left the estimate
        // larger than the bytes written.
        if (j == raw.length)
            return raw;
        else {
            byte[] trimmed = new byte[j];
            System.arraycopy(raw, 0, trimmed, 0, j);
            return trimmed;
        }
    }

    public static final byte[] alphabet = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', // 0~15
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', // 16~31
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', // 32~47
            'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' // 48~63
    };

    /**
     * 使用Base64对字节数组进行编码
     * @param data 要编码的字节数组
     * @return 编码后的字符串
     */
    public static String encode(byte[] data) {
        return encodeWithAlphabet(data, alphabet);
    }

    /**
     * 使用指定的密钥表alphabet对二进制数组进行Base64编码
     * @param tri 要编码的二进制数组
     * @param alphabet Base64密钥表
     * @return 编码后的字符串
     */
    public static String encodeWithAlphabet(byte[] tri, byte[] alphabet) {
        // Room for every full or padded group: (n+2)*4/3, e.g. 1 byte gives 4 and 4 bytes give 8
        // characters.
        byte[] out = new byte[(tri.length + 2) * 4 / 3];

        int pos = 0;
        int limit = tri.length - tri.length % 3;
        for (int i = 0; i < limit; i += 3) {
            // alphabet needs at least 64 entries; the padding stays '=' whatever table is passed.
            out[pos++] = alphabet[(tri[i] & 255) >> 2];
            out[pos++] = alphabet[((tri[i] & 3) << 4) | ((tri[i + 1] & 255) >> 4)];
            out[pos++] = alphabet[((tri[i + 1] & 15) << 2) | ((tri[i + 2] & 255) >> 6)];
            out[pos++] = alphabet[tri[i + 2] & 63];
        }

        // One or two leftover bytes become a padded group; 61 is '='. Example: the single byte 'M'
        // (77) gives indexes 19 and 16, so "TQ==" with the standard table.
        switch (tri.length % 3) {
            case 1:
                out[pos++] = alphabet[(tri[limit] & 255) >> 2];
                out[pos++] = alphabet[(tri[limit] & 3) << 4];
                out[pos++] = 61;
                out[pos++] = 61;
                break;
            case 2:
                out[pos++] = alphabet[(tri[limit] & 255) >> 2];
                out[pos++] = alphabet[((tri[limit] & 3) << 4) | ((tri[limit + 1] & 255) >> 4)];
                out[pos++] = alphabet[(tri[limit + 1] & 15) << 2];
                out[pos++] = 61;
                break;
        }

        try {
            return new String(out, 0, pos, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support US-ASCII, so this branch is not reached in
            // practice.
            throw new AssertionError(ex);
        }
    }
}
