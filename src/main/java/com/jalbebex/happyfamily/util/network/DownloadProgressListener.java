/*
 * Callback through which a download reports its size as an int.
 */
package com.jalbebex.happyfamily.util.network;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
