/*
 * Extracts every file entry of a zip archive under folderPath, creating parent directories and
 * overwriting existing files, and returns the written files in entry order. Directory entries,
 * names containing ../ and entries whose canonical path lands outside folderPath are skipped. Any
 * exception makes it return null, even after some files were written.
 */
package com.qihoo.qplayer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipAntUtils {

	private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

	/**
	 * 解压缩功能.
	 * 将zipFile文件解压到folderPath目录下.
	 */
	public static ArrayList<File> unZipFile(String zipFile, String folderPath) {
		ArrayList<File> fileList = new ArrayList<File>();
		ZipFile zfile = null;
		InputStream in = null;
		FileOutputStream out = null;

		try {
			zfile = new ZipFile(zipFile);
			File baseDir = new File(folderPath + File.separator);
			Enumeration<?> zList = zfile.entries();
			ZipEntry ze = null;
			// One 1 MiB buffer is reused for every entry.
			byte[] buf = new byte[BUFF_SIZE];
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					continue;
				}
				if (ze.getName().contains("../")) {
					continue;
				}
				File file = new File(folderPath + File.separator + ze.getName()); // 输出文件路径信息
				if (!isInsideDir(baseDir, file)) {
					continue;
				}
				in = zfile.getInputStream(ze);
				if (!file.exists()) {											  // 判断文件是否存在
					File parentDir = file.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					file.createNewFile();
				}
				out = new FileOutputStream(file);
				int numRead = 0;
				while ((numRead = in.read(buf)) != -1) {
					out.write(buf, 0, numRead);
				}
				// Streams are closed and nulled per entry, so the finally block closes only what
				// an exception left open.
				out.close();
				out = null;
				in.close();
				in = null;
				fileList.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (zfile != null) {
					zfile.close();
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return fileList;
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/out2 from matching the base
		// /data/out.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
