/*
 * Checked exception that carries an integer error code beside the usual message and cause. Each
 * constructor hands message and cause to Exception and stores the code; getCode returns it.
 */
package com.jalbebex.happyfamily.exception;

public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	/*
	 * 错误号
	 */
	protected int mCode = 0;

	public BaseException(int code) {
		mCode = code;
	}

	public BaseException(int code, String message) {
		super(message);
		mCode = code;
	}

	public BaseException(int code, String message, Throwable cause) {
		super(message, cause);
		mCode = code;
	}

	public BaseException(int code, Throwable cause) {
		super(cause);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	};
}
