package com.qihoo.xstmcrack.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils
{
	/**
	 * get byte md5
	 */
	public static String md5(byte[] input)
	{
		StringBuffer sbuffer = new StringBuffer();
		try
		{
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input);
			byte[] digest = messageDigest.digest();

			for (int i = 0; i < digest.length; i++)
			{
				String tmp = Integer.toHexString(digest[i] & 0xff);
				// Pads single digits: byte 0x0a becomes "0a", not "a".
				if (tmp.length() < 2) tmp = "0" + tmp;
				sbuffer.append(tmp);
			}
			return (sbuffer.toString());
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return (sbuffer.toString());
	}

	/**
	 * Hashes the bytes of text in the platform default charset.
	 */
	public static String md5(String text)
	{
		return md5(text.getBytes());
	}

	/**
	 * get file md5
	 */
	public static String md5OfFile(String filepath)
	{
		byte[] b = new byte[1024];
		int len;
		try
		{
			InputStream fileInputStream = new FileInputStream(filepath);
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				while ((len = fileInputStream.read(b)) > 0)
				{
					messageDigest.update(b, 0, len);
				}
				return toHex(messageDigest.digest());
			}
			finally
			{
				fileInputStream.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("error");
			return null;
		}

	}

	private static String toHex(byte[] bytes)
	{
		StringBuffer sbuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			String tmp = Integer.toHexString(bytes[i] & 0xff);
			if (tmp.length() < 2) tmp = "0" + tmp;
			sbuffer.append(tmp);
		}
		return sbuffer.toString();
	}
}
