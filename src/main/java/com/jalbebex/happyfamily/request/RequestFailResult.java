/*
 * Passed to onFail with the request message and the RequestException describing why the request
 * failed.
 */
package com.jalbebex.happyfamily.request;

import com.jalbebex.happyfamily.exception.RequestException;

/**
 * @ClassName: RequestFailResult
 * @Description: RequestFailResult类包含的内容
 */
public class RequestFailResult {

	/**
	 * 成员变量
	 */
	public RequestMessage req;
	public RequestException ex;
}
