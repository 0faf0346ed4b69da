package com.qihoo.xstmcrack.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * Returns null when the seed is not 32 characters or is null, when the Base64 or padding is
	 * bad, or on any other exception, since all are caught.
	 */
	public static String decrypt(String ciphertext, String seed)
	{
		SecretKeySpec skeySpec;
		byte[] encrypted = null;
		try {
			String derivedKey[] = deriveKeyAndIv(seed);
			skeySpec = new SecretKeySpec(derivedKey[0].getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec param = new IvParameterSpec(derivedKey[1].getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, param);
			encrypted = cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (encrypted == null) return null;
		return new String(encrypted);
	}

	private static byte[] permutation = new byte[] { 5, 19, 12, 6, 14, 2, 3, 0, 18, 10, 29, 11, 15, 9, 22, 28, 27, 21, 4, 7, 30, 24, 23, 1, 25, 16, 8, 17,
			31, 13, 20, 26 };

	/**
	 * Returns null unless key is exactly 32 characters.
	 */
	public static String[] deriveKeyAndIv(String key)
	{
		if (key.length() != 32) return null;

		final int nBytes = 32;
		byte[] derivedBytes = new byte[nBytes];
		byte[] tmpBytes = key.getBytes();
		for (int i = 0; i < nBytes; i++)
		{
			derivedBytes[i] = tmpBytes[permutation[i]];
		}
		// Key is characters 5–20 and IV is characters 0–4 plus 21–31, so both have 16 characters.
		return new String[] { key.substring(5, 5 + 16), key.substring(0, 5) + key.substring(5 + 16) };
	}
}
