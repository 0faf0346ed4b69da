/*
 * Decrypts DES-CBC ciphertext with PKCS5 padding into a UTF-8 string, taking both key and IV from
 * the password's UTF-8 bytes; returns null for null data or on any failure.
 */
package com.qihoo.channel;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesUtil {
    public static String decryptDes(byte[] data, String password) {
        if (data != null) {
            try {

                // DESKeySpec reads the first 8 bytes and throws if fewer are given; since the same
                // bytes also form the 8-byte CBC IV, decryption succeeds only when the password
                // encodes to exactly 8 bytes.
                DESKeySpec dks = new DESKeySpec(password.getBytes(Const.DEFAULT_CHARSET));

                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(dks);


                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

                // The password bytes also serve as the IV.
                IvParameterSpec iv = new IvParameterSpec(password.getBytes(Const.DEFAULT_CHARSET));
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, key, iv);

                byte[] b = cipher.doFinal(data);
                return new String(b, Const.DEFAULT_CHARSET);
            } catch (Exception e) {
                // Any error, including a null password, bad padding or wrong key length, is
                // printed and falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
