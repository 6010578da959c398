package com.jalbebex.happyfamily.utils;

import java.io.File;

/**
 * File helpers for the cache and download code.
 */
public class FileUtil {

	public static boolean createDir(String path) {
		File f = new File(path);
		// Also true when a plain file already sits at the path.
		return f.exists() || f.mkdirs();
	}

	// Total size of all files under the folder, in bytes.
	public static long getDirLength(File dir) {
		long length = 0;
		// Null or missing gives 0; a plain file gives its own length.
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		File[] files = dir.listFiles();
		// A folder that can't be listed counts as 0 bytes.
		if (files != null) {
			for (File f : files) {
				length += getDirLength(f);
			}
		}
		return length;
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.exists() && f.delete();
	}

	// An existing target is replaced.
	public static boolean renameFile(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		// Only the rename result is returned; the delete result is not checked.
		if (dst.exists()) {
			dst.delete();
		}
		return src.renameTo(dst);
	}
}
