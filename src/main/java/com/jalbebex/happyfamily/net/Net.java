/*
 * Turns a RequestMessage into one of four request tasks and hands it to the shared
 * DefaultThreadPool, so callers receive results only through the listener they pass in.
 */
package com.jalbebex.happyfamily.net;

import com.jalbebex.happyfamily.request.BaseRequest;
import com.jalbebex.happyfamily.request.BaseRequestListener;
import com.jalbebex.happyfamily.request.RequestDataByGet;
import com.jalbebex.happyfamily.request.RequestDataByPost;
import com.jalbebex.happyfamily.request.RequestFileByGet;
import com.jalbebex.happyfamily.request.RequestFileByPost;
import com.jalbebex.happyfamily.request.RequestMessage;
import com.jalbebex.happyfamily.thread.DefaultThreadPool;

/**
 * @ClassName: Net
 * @Description: Net类包含的内容
 */
public class Net {

	/**
	 * 常量
	 */
	public static final String TAG = "Net";

	/**
	 * 成员变量
	 */
	private static Net mNet = null;

	public static Net getInstance() {
		if (mNet == null) {
			mNet = new Net();
		}
		return mNet;
	}

	/**
	 * 接口函数
	 */
	public void get(RequestMessage _message, BaseRequestListener _listener) {
		BaseRequest request = null;
		// Method is matched exactly against "GET", so any other value, including "get", takes the
		// POST branch; any type other than "data" is treated as a file request.
		if (_message.getMethod().equals("GET")) {
			if (_message.getType().equals("data")) {
				request = new RequestDataByGet(_message, _listener);
			} else {
				request = new RequestFileByGet(_message, _listener);
			}
		} else {
			if (_message.getType().equals("data")) {
				request = new RequestDataByPost(_message, _listener);
			} else {
				request = new RequestFileByPost(_message, _listener);
			}
		}
		DefaultThreadPool.getInstance().execute(request);
	}
}
