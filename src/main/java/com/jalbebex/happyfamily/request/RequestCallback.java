package com.jalbebex.happyfamily.request;

/**
 * @ClassName: RequestCallback
 * @Description: RequestCallback类包含的内容
 */
public interface RequestCallback {

	/**
	 * 接口函数
	 */
	public void onSuccess(Object _obj);
	public void onFail(Exception _ex);
	/**
	 * The progress value's range is set by the implementer. Nothing calls this.
	 */
	public void onProgress(int _progress);
}
