/*
 * Deletes single files or whole directory trees, reporting whether the target path itself was
 * removed.
 */
package com.qihoo.download.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FileUtils2 {

	public static boolean deleteFile(String file) {
		if (file == null) {
			return false;
		}

		File originall = new File(file);
		if (originall.exists()) {
			Log.d("FileUtils", "path: " + file);
			return originall.delete();
		} else {
			return false;
		}
	}

	public static boolean deleteRecursive(String filepath,
			boolean deleteAllFile) {
		boolean result = false;
		if (TextUtils.isEmpty(filepath)) {
			return result;
		}
		File rootFile = new File(filepath);

		if (rootFile.isDirectory()) {
			File childFile[] = rootFile.listFiles();
			// Children are always deleted depth first, whatever deleteAllFile says; a null listing
			// skips this step.
			for (int i = 0; childFile != null && i < childFile.length; i++) {
				File file = childFile[i];
				deleteRecursive(file.getAbsolutePath(), true);
			}
		}

		// deleteAllFile only decides whether the root goes too: with false, a directory holding a
		// and b is emptied but kept, and false is returned. The root directory is removed only
		// once its listing is empty.
		if (deleteAllFile) {
			if (rootFile.isDirectory()) {
				File remaining[] = rootFile.listFiles();
				if (remaining != null && remaining.length == 0) {
					result = rootFile.delete(); // 删除空目录
				}
			} else {
				result = rootFile.delete(); // 删除文件
			}
		}
		return result;
	}
}
