/*
 * Keeps one shared progress dialog: show closes any open dialog before creating a new one for the
 * given context, and close dismisses it and drops the reference.
 */
package com.jalbebex.happyfamily.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框, 同一时间只显示一个
 */
public class DialogUtil {
	/**
	 * Created lazily on the first getInstance call, without any locking.
	 */
	private static DialogUtil instance;
	private ProgressDialog dialog;

	public static DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	public void show(Context context, String msg) {
		// Closing first keeps at most one dialog referenced at a time.
		close();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	public void close() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 窗口已销毁
			}
			dialog = null;
		}
	}
}
