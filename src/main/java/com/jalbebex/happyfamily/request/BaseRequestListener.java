/*
 * Callback pair a request reports to: onSuccess with the result, or onFail with the message and
 * its RequestException.
 */
package com.jalbebex.happyfamily.request;

/**
 * @ClassName: BaseRequestListener
 * @Description: BaseRequestListener类包含的内容
 */
public interface BaseRequestListener {

	/**
	 * 接口函数
	 */
	public void onSuccess(RequestSuccessResult _result);
	public void onFail(RequestFailResult _result);
}
