package com.qihoo.xstmcrack.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

public class StreamUtils
{

	/**
	 * Returns null if the response has no entity or reading fails.
	 */
	public static String readResponse(HttpResponse res)
	{
		InputStream is = null;
		String content = null;

		try
		{
			is = res.getEntity().getContent();
			content = readStream(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Gzip bodies are unpacked automatically and text is read as UTF-8. An empty stream gives ""
	 * and any exception gives null.
	 */
	public static String readStream(InputStream is)
	{
		String content = null;
		try
		{
			BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
			is = bufferedInputStream;

			// 读出前两个字节，以供判断gzip
			bufferedInputStream.mark(2);
			byte[] header = new byte[2];
			// mark(2) lets reset return here, so the two header bytes are read again as content.
			int result = bufferedInputStream.read(header);
			// reset输入流到开始位置
			bufferedInputStream.reset();

			// 判断是否是GZIP格式
			int headerData = getShort(header);
			// Gzip 流 的前两个字节是 0x1f8b
			if (result != -1 && headerData == 0x1f8b)
			{
				is = new GZIPInputStream(bufferedInputStream);
			}
			else
			{
				is = bufferedInputStream;
			}

			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			char[] data = new char[100];
			int readSize;
			StringBuffer sb = new StringBuffer();
			while ((readSize = reader.read(data)) > 0)
			{
				sb.append(data, 0, readSize);
			}
			content = sb.toString();

			bufferedInputStream.close();
			reader.close();
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return content;
	}


	/**
	 * Example: bytes 0x1f, 0x8b give (0x1f << 8) | 0x8b = 0x1f8b.
	 */
	private static int getShort(byte[] data)
	{
		return (data[0] << 8) | data[1] & 0xFF;
	}

}
