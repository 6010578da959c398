/*
 * Runs a POST for JSON data with no caching. The body is the message's "json" parameter sent as
 * UTF-8, headers come from the message's RequestParameter, and the reply goes through the same
 * code check and reporting as RequestDataByGet. Failures are mapped to RequestException codes and
 * reported in finally unless cancelled; then the client is shut down and the task is removed from
 * the pool.
 */
package com.jalbebex.happyfamily.request;

import android.util.Log;

import com.jalbebex.happyfamily.entity.ResponseInfo;
import com.jalbebex.happyfamily.exception.RequestException;
import com.jalbebex.happyfamily.json.JsonParser;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * @ClassName: RequestDataByPost
 * @Description: RequestDataByPost类包含的内容
 */
public class RequestDataByPost extends BaseRequest {

	/**
	 * 常量
	 */
	public static final String TAG = "RequestDataByPost";
	private static final long serialVersionUID = 2L;

	/**
	 * 构造函数
	 */
	public RequestDataByPost(RequestMessage _message, BaseRequestListener _listener) {
		mMessage = _message;
		mListener = _listener;
		if (mHttpClient == null) {
			// A new instance has no client yet, so one is always created here, and closeStream
			// shuts it down after run.
			mHttpClient = new DefaultHttpClient();
		}
	}

	/**
	 * 接口函数
	 */
	@Override
	public void run() {
		try {
			HttpParams params = mHttpClient.getParams();
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectTimeout);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, mSocketTimeout);
			// Checked before building and again before sending, so a cancel that arrives before
			// execute makes no network call.
			if (isCancel()) {
				return;
			}
			// Unlike the GET request, no parameters are appended to the URL; only the json one is
			// sent, and it goes in the body.
			mRequest = new HttpPost(mMessage.getUrl());
			Log.e(TAG, "url = " + mMessage.getUrl());
			RequestParameter param = mMessage.getParam();
			if (param != null) {
				ArrayList<String> headerNames = param.getHeaderNames();
				if (headerNames.size() > 0) {
					for (String headerName : headerNames) {
						((HttpPost) mRequest).setHeader(headerName, param.getHeaderValue(headerName));
					}
				}
				ArrayList<String> paramNames = param.getParamNames();
				if (paramNames.size() > 0) {
					// the first "json" parameter becomes the request body
					for (String paramName : paramNames) {
						// If no parameter is named json, the POST is sent with no body.
						if (paramName.equals("json")) {
							((HttpPost) mRequest).setEntity(new StringEntity(param.getParamValue(paramName), "UTF-8"));
							break;
						}
					}
				}
			}
			if (isCancel()) {
				return;
			}
			HttpResponse response = mHttpClient.execute(mRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity responseEntity = response.getEntity();
				mInputStream = responseEntity.getContent();
				String jsonInfo = JsonParser.getInstance().loadJsonByInputStream(mInputStream);
				if (!StringUtils.isBlank(jsonInfo)) {
					jsonInfo = RequestUtility.replaceUselessChar(jsonInfo);
					ResponseInfo responseInfo = getResponseInfo(jsonInfo);
					// Code 100 or less counts as success, including the 100 given when Code or
					// Message cannot be read.
					if (responseInfo.code <= 100) {
						// Fails only for unparseable JSON or a cancel; after a cancel, the
						// recorded error is suppressed in finally.
						if (!setSuccessResult(jsonInfo)) {
							mException = RequestException.obtain(RequestException.IO_EXCEPTION);
						}
					} else {
						mException = RequestException.obtain(RequestException.RESPONSE_CODE_EXCEPTION, responseInfo.code);
					}
				} else {
					mException = RequestException.obtain(RequestException.IO_EXCEPTION);
				}
			} else {
				mException = RequestException.obtain(RequestException.RESPONSE_CODE_EXCEPTION, statusCode);
			}
		} catch (IllegalArgumentException e) {
			mException = RequestException.obtain(RequestException.ILLEGAL_ARGUMENT_EXCEPTION);
		} catch (ConnectTimeoutException e) {
			mException = RequestException.obtain(RequestException.CONNECT_TIMEOUT_EXCEPTION);
		} catch (SocketTimeoutException e) {
			mException = RequestException.obtain(RequestException.SOCKET_TIMEOUT_EXCEPTION);
		} catch (UnsupportedEncodingException e) {
			// Can come from building the UTF-8 StringEntity.
			mException = RequestException.obtain(RequestException.UNSUPPORTED_ENCODEING_EXCEPTION);
		} catch (HttpHostConnectException e) {
			mException = RequestException.obtain(RequestException.CONNECT_EXCEPTION);
		} catch (ClientProtocolException e) {
			mException = RequestException.obtain(RequestException.CLIENT_PROTOL_EXCEPTION);
		} catch (IOException e) {
			mException = RequestException.obtain(RequestException.IO_EXCEPTION);
		} finally {
			// Failure is reported only when an error was recorded and the request was not
			// cancelled.
			if (mException != null) {
				if (!isCancel()) {
					setFailResult();
				}
			}
			closeStream();
			super.remove();
		}
	}
}
