/*
 * Creates the happyfamily folder under external storage when it is absent, and checks whether a
 * given file path exists.
 */
package com.jalbebex.happyfamily.util;

import android.os.Environment;

import java.io.File;

/**
 * 图片下载目录 sdcard/happyfamily
 */
public class FileUtils {

	// 确保下载目录存在
	public static void folderIsExist(String path) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "happyfamily");
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
	}

	// 文件已存在返回true
	public static boolean getDiskBitmap(String path) {
		return new File(path).exists();
	}
}
