/*
 * Defines integer categories for request failures and a factory that builds RequestException
 * instances with a default message per category. Both obtain overloads delegate to
 * obtainException, which fills in the text when none is given and appends an HTTP-style response
 * code when one is supplied. NO_RESPONSE_CODE is the sentinel meaning no response code is known.
 */
package com.jalbebex.happyfamily.exception;

public class RequestException extends BaseException {

	private static final long serialVersionUID = 1L;
	
	/** 错误码:无响应码错误 */
	public static final int NO_RESPONSE_CODE = 9999;
	/** 错误码:服务器关闭错误 */
	public static final int SERVER_CLOSED_EXCEPTION = 1;
	/** 错误码:连接错误 */
	public static final int CONNECT_EXCEPTION = 2;
	/** 错误码:SOCKET错误 */
	public static final int SOCKET_EXCEPTION = 3;
	/** 错误码:绑定错误 */
	public static final int BIND_EXCEPTION = 4;
	/** 错误码:连接超时错误 */
	public static final int CONNECT_TIMEOUT_EXCEPTION = 5;
	/** 错误码:SOCKET连接超时错误 */
	public static final int SOCKET_TIMEOUT_EXCEPTION = 7;
	/** 错误码:不支持编码错误 */
	public static final int UNSUPPORTED_ENCODEING_EXCEPTION = 6;
	/** 错误码:客户端协议错误 */
	public static final int CLIENT_PROTOL_EXCEPTION = 8;
	/** 错误码:IO异常 */
	public static final int IO_EXCEPTION = 9;
	/** 错误码:响应码错误 */
	public static final int RESPONSE_CODE_EXCEPTION = 10;
	/** 错误码:非法参数异常 */
	public static final int ILLEGAL_ARGUMENT_EXCEPTION = 11;
	/** 错误码:没有网络异常 */
	public static final int NO_NETWORK_EXCEPTION = 12;
	
	public RequestException(int code, String message, Throwable cause) {
		super(code, message, cause);
	}
	
	public RequestException(int code, Throwable cause) {
		super(code, cause);
	}

	public RequestException(int code, String message) {
		super(code, message);
	}
	
	public RequestException(int code) {
		super(code);
	}

	public static RequestException obtain(int code) {
		// Passing NO_RESPONSE_CODE as the response code means nothing is appended to the message.
		return obtainException(code, NO_RESPONSE_CODE, "");
	}
	
	public static RequestException obtain(int code, int responseCode) {
		return obtainException(code, responseCode, "");
	}
	
	public static RequestException obtainException(int code, int responseCode, String message) {
		// A caller-supplied non-empty message is kept as given; only null or empty text is
		// replaced.
		if (message == null || message.equals("") ) {
			
			// SERVER_CLOSED_EXCEPTION, CONNECT_EXCEPTION, SOCKET_EXCEPTION, BIND_EXCEPTION and any
			// code not listed here fall to the default text.
			switch (code) {
			case CLIENT_PROTOL_EXCEPTION:
				message = "negotiation exception";
				break;
				
			case SOCKET_TIMEOUT_EXCEPTION:
				message = "socket timeout";
				break;
				
			case CONNECT_TIMEOUT_EXCEPTION:
				message = "connection timeout";
				break;
				
			case IO_EXCEPTION:
				message = "data read/write exception";
				break;
				
			case UNSUPPORTED_ENCODEING_EXCEPTION:
				message = "encoding exception";
				break;
				
			case RESPONSE_CODE_EXCEPTION:
				message = "response code exception";
				break;
				
			case ILLEGAL_ARGUMENT_EXCEPTION:
				message = "illegal augument exception";
				break;
				
			case NO_NETWORK_EXCEPTION:
				message = "no network exception";
				break;
				
			default:
				message = "unknow exception";
				break;
			}
		}
		
		// Example: obtain(RESPONSE_CODE_EXCEPTION, 404) gives "response code exception response
		// code exception:404".
		if (responseCode != NO_RESPONSE_CODE) {
			message = message + " response code exception:" + responseCode;
		}
		
		// The resulting exception's getCode() returns the error category code; the response code
		// is only in the message.
		RequestException exception = new RequestException(code, message);
		
		return exception;
	}
	
}
