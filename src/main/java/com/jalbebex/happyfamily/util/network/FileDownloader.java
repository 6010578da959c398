/*
 * Downloads one URL into saveDir, named after the text following the last "/", and reports the
 * running byte total to a listener. download first calls getFileSize for the length and Range
 * support. With both, and more than one thread, it presizes the file and each DownloadThread
 * writes one byte range at its own offset. Otherwise a single connection streams the whole body.
 * Every path goes through copy and the synchronized append, and any failure deletes the file and
 * rethrows.
 */
package com.jalbebex.happyfamily.util.network;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载文件到 saveDir/<url最后一个"/"之后的文件名>; 服务器不支持Range时顺序下载
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize = -1;
	private boolean acceptRanges = false;
	/** 已下载的字节数 */
	private int downloadSize = 0;

	public FileDownloader(Context context, String downloadUrl, File saveDir,
			int threadNum) {
		this.downloadUrl = downloadUrl;
		// Counts below 1 become 1, which selects the single-connection path.
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		this.saveFile = new File(saveDir, fileName);
	}

	/**
	 * 取文件大小(Content-Length), 取不到返回-1
	 */
	public int getFileSize() {
		// A length found earlier is reused; a result of -1 or 0 means a new request on every call.
		if (fileSize > 0) {
			return fileSize;
		}
		HttpURLConnection conn = null;
		try {
			conn = openConnection();
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
				// Range support is read only from a successful HEAD, so the GET fallback never
				// enables split downloading.
				acceptRanges = "bytes".equalsIgnoreCase(conn
						.getHeaderField("Accept-Ranges"));
			}
			conn.disconnect();
			if (fileSize <= 0) {
				// HEAD 没有长度时用 GET 再取一次
				conn = openConnection();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fileSize = conn.getContentLength();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return fileSize;
	}

	/**
	 * 下载文件, 通过 listener 报告累计下载的字节数; 失败时删除未下完的文件并抛出异常
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		getFileSize();
		downloadSize = 0;
		try {
			if (acceptRanges && fileSize > 0 && threadNum > 1) {
				downloadByThreads(listener);
			} else {
				downloadAll(listener);
			}
		} catch (Exception e) {
			saveFile.delete();
			throw e;
		}
		return downloadSize;
	}

	private HttpURLConnection openConnection() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/**
	 * Synchronized because the download threads all add to downloadSize at once; the listener runs
	 * inside the lock, on whichever thread read the bytes.
	 */
	private synchronized void append(int len, DownloadProgressListener listener) {
		downloadSize += len;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}

	// 不分段, 一个连接下载整个文件
	private void downloadAll(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
			try {
				// Truncates an older, longer file at this path so no stale bytes remain past the
				// new end.
				out.setLength(0);
				copy(conn.getInputStream(), out, listener);
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	// 按线程数分段, 每段用 Range 请求写到文件的对应位置
	private void downloadByThreads(final DownloadProgressListener listener)
			throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		// Ceiling division: 10 bytes over 3 threads gives block 4 and the ranges 0-3, 4-7 and 8-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			int start = i * block;
			// Range ends are inclusive, hence the -1. With 2 bytes and 3 threads, block is 1 and
			// the third thread gets start 2, end 1, so it does nothing.
			int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new DownloadThread(start, end, listener);
			threads[i].start();
		}
		for (DownloadThread t : threads) {
			// All threads are joined before any error is read, so none is still writing when
			// download deletes the file.
			t.join();
		}
		for (DownloadThread t : threads) {
			if (t.error != null) {
				// Only the first failed range, in range order, has its error rethrown.
				throw t.error;
			}
		}
	}

	private void copy(InputStream in, RandomAccessFile out,
			DownloadProgressListener listener) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				append(len, listener);
			}
		} finally {
			in.close();
		}
	}

	private class DownloadThread extends Thread {
		private int start;
		private int end;
		private DownloadProgressListener listener;
		Exception error;

		DownloadThread(int start, int end, DownloadProgressListener listener) {
			this.start = start;
			this.end = end;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (start > end) {
				return;
			}
			HttpURLConnection conn = null;
			try {
				conn = openConnection();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Only 206 is accepted; a server answering 200 with the full body counts as a
				// failure, not data for this offset.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new Exception("HTTP " + conn.getResponseCode());
				}
				RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
				try {
					// Each thread opens its own handle and seeks to its start, so ranges land
					// without coordinating with each other.
					out.seek(start);
					copy(conn.getInputStream(), out, listener);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				error = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
