// Stand-in for the contacts vCard library's SecurityUtil: MD5 of a file and DES (ECB, PKCS5 padding) through javax.crypto
package com.qihoo360.mobilesafe.businesscard.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurityUtil {
    /** Lower-case hex MD5 of the file's bytes (32 characters), or null when it cannot be read. */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes src encrypted with key to dest. */
    public static void desEncryptFile(String src, String dest, String key) throws IOException, GeneralSecurityException {
        cryptFile(Cipher.ENCRYPT_MODE, src, dest, key);
    }

    /** Writes src decrypted with key to dest. */
    public static void desDecryptFile(String src, String dest, String key) throws IOException, GeneralSecurityException {
        cryptFile(Cipher.DECRYPT_MODE, src, dest, key);
    }

    /**
     * The data decrypted with key, as UTF-8 text; null when it cannot be decrypted. The last
     * argument is passed by every caller as false; its meaning is not known from them and it is
     * not used.
     */
    public static String DES_decrypt(byte[] data, String key, boolean unused) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void cryptFile(int mode, String src, String dest, String key) throws IOException, GeneralSecurityException {
        try (InputStream in = new CipherInputStream(new FileInputStream(src), cipher(mode, key));
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return c;
    }
}
