/*
 * Reads, writes and deletes small text cache files stored at baseDir plus a file name, rejecting
 * an empty baseDir or name up front. readFile can use the MD5 hex of the name as the on-disk name,
 * but writeFile and deleteFile never hash. A caller reading with isTransKey true must therefore
 * write and delete using Md5Utils.md5Hex of the same name.
 */
package com.qihoo.download.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheFileUtils {

	public static String readFile(String baseDir, String filename, boolean isTransKey) {
		if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(filename))
			return null;

		// With isTransKey, the name's bytes in the platform default charset are hashed, giving a
		// 32-character hex name whatever the input length.
		String encodeFileName = null;
		if (isTransKey) {
			encodeFileName = Md5Utils.md5Hex(filename.getBytes());
		} else {
			encodeFileName = filename;
		}
		String filePath = baseDir + File.separator + encodeFileName;

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		StringBuilder content = new StringBuilder();
		FileReader fileReader = null;
		try {
			// 建立文件输入流
			fileReader = new FileReader(file);
			// 数据字符流缓冲区对象建立
			char[] buf = new char[1024];
			// 循环读入字符流数组，并转换成字符创拼接
			int readSize = -1;
			// Reads 1024-character chunks until read returns -1, decoding with FileReader's
			// platform default charset.
			while ((readSize = fileReader.read(buf)) != -1) {
				String readData = new String(buf, 0, readSize);
				content.append(readData);
			}
			// 资源最后关闭
			fileReader.close();
		} catch (FileNotFoundException e) {
			// A FileNotFoundException, such as a file that exists but cannot be opened, is only
			// logged, so an empty string is returned; other I/O errors return null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content.toString();
	}

	public static boolean writeFile(String baseDir, String fileKey, String fileValue) {
		if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(fileKey))
			return false;

		boolean isSuccess = true;
		String filePath = baseDir + File.separator + fileKey;

		FileWriter fileWriter = null;
		try {
			File file = new File(filePath);
			// Missing parent directories are created first, and an existing file is overwritten
			// rather than appended to.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			fileWriter = new FileWriter(filePath);
			fileWriter.write(fileValue);
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return isSuccess;
	}

	public static boolean deleteFile(String baseDir, String filename) {
		if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(filename))
			return false;

		String filePath = baseDir + File.separator + filename;
		Log.e("CacheManager", " delete filePath: " + filePath);
		File file = new File(filePath);

		// false both when the file is missing and when delete fails.
		boolean isSuccess = false;
		if (file.exists()) {
			isSuccess = file.delete();
		}
		return isSuccess;
	}
}
