/*
 * Computes the MD5 of a byte array as lowercase hex, two digits per byte, 32 characters in all.
 */
package com.qihoo.download.utils;

import java.security.MessageDigest;

public class Md5Utils {
	public static String md5Hex(byte[] data) {
		StringBuffer md5 = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] digesta = md.digest();
			String temp = "";
			for (int i = 0; i < digesta.length; i++) {
				// Masking with 0xFF removes sign extension, and zero-padding keeps the width
				// fixed: byte 0x0A becomes "a" and then "0a".
				temp = Integer.toHexString(digesta[i] & 0xFF);
				if (temp.length() < 2) {
					temp = "0" + temp;
				}
				md5.append(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5.toString();
	}
}
