/*
 * Base for HTTP request tasks run on the thread pool; it holds the message, listener, client,
 * streams and recorded error. A subclass's run sets mException on failure and reports through
 * setSuccessResult or setFailResult. It then calls closeStream and remove to release the client
 * and leave the pool. onCancel aborts the HTTP request and makes later results be dropped.
 */
package com.jalbebex.happyfamily.request;

import android.util.Log;

import com.jalbebex.happyfamily.entity.CacheInfo;
import com.jalbebex.happyfamily.entity.ResponseInfo;
import com.jalbebex.happyfamily.exception.RequestException;
import com.jalbebex.happyfamily.json.JsonData;
import com.jalbebex.happyfamily.json.JsonElement;
import com.jalbebex.happyfamily.json.JsonParser;
import com.jalbebex.happyfamily.net.utils.CacheUtil;
import com.jalbebex.happyfamily.thread.DefaultThreadPool;
import com.jalbebex.happyfamily.utils.FileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ClassName: BaseRequest
 * @Description: BaseRequest类包含的内容
 */
public class BaseRequest implements Runnable, Serializable {

	/**
	 * 常量
	 */
	public static final String TAG = "BaseRequest";
	private static final long serialVersionUID = 1L;

	/**
	 * 成员变量
	 */
	protected int mConnectTimeout = 20000;
	/**
	 * Socket read timeout in milliseconds, like the connect timeout above; subclasses apply both
	 * to the client params at the start of run.
	 */
	protected int mSocketTimeout = 20000;
	/**
	 * Volatile, so a cancel written on another thread is seen by run at its next check.
	 */
	protected volatile boolean mCancel = false;
	protected boolean mError = false;
	protected String mVersion = "";
	protected DefaultHttpClient mHttpClient = null;
	protected HttpUriRequest mRequest = null;
	protected InputStream mInputStream = null;
	protected OutputStream mOutputStream = null;
	protected RequestMessage mMessage = null;
	protected BaseRequestListener mListener = null;
	/**
	 * Set by run when a step fails; if it is non-null at the end of run, the listener gets onFail
	 * unless the request was cancelled.
	 */
	protected RequestException mException = null;

	@Override
	public void run() {
		// should be override
		remove();
	}

	protected void setConnectTimeout(int _connectTimeout) {
		mConnectTimeout = _connectTimeout;
	}

	protected void setSocketTimeout(int _socketTimeout) {
		mSocketTimeout = _socketTimeout;
	}

	public DefaultHttpClient getHttpClient() {
		return mHttpClient;
	}

	public HttpUriRequest getRequest() {
		return mRequest;
	}

	public RequestMessage getMessage() {
		return mMessage;
	}

	/**
	 * 接口函数
	 */
	public void onCancel() {
		// The flag is set before aborting, so that when the abort makes execute throw inside run,
		// run already sees the cancel and skips onFail.
		mCancel = true;
		if (mRequest != null) {
			mRequest.abort();
		}
	}

	public boolean isCancel() {
		return mCancel;
	}

	public void onError() {
		mError = true;
	}

	public boolean isError() {
		return mError;
	}

	protected void remove() {
		DefaultThreadPool.getInstance().removeRequest(this);
	}

	protected CacheInfo getCacheInfo() {
		CacheInfo RetVal = null;
		// With no local cache file the result is null, which RequestDataByGet treats as a first
		// fetch.
		if (FileUtil.isFileExists(mMessage.getLocalFile())) {
			RetVal = CacheUtil.getCacheInfoFromLocal(mMessage
					.getLocalFile());
		}
		return RetVal;
	}
	
	protected CacheInfo getCacheInfo(String _json) {
		CacheInfo RetVal = CacheUtil.getCacheInfoFromJson(_json);
		return RetVal;
	}

	protected ResponseInfo getResponseInfo(String _json) {
		ResponseInfo RetVal = null;
		JsonData data = JsonParser.getInstance().readJsonByString(_json);
		if (data != null) {
			// Code and Message come from a nested ResponseInfo object if present, otherwise from
			// the top level. Any exception while reading them gives code 100 and an empty message,
			// which the callers' code <= 100 test accepts. Null is returned only for unreadable
			// JSON.
			JsonElement element = data.get("ResponseInfo");
			if (element != null) {
				RetVal = new ResponseInfo();
				try {
					RetVal.code = Integer.parseInt(element.get("Code")
							.getValue());
					RetVal.message = element.get("Message").getValue();
				} catch (Exception e) {
					RetVal.code = 100;
					RetVal.message = "";
				}
			} else {
				RetVal = new ResponseInfo();
				try {
					RetVal.code = Integer.parseInt(data.get("Code").getValue());
					RetVal.message = data.get("Message").getValue();
				} catch (Exception e) {
					RetVal.code = 100;
					RetVal.message = "";
				}
			}
		}
		return RetVal;
	}

	protected boolean setSuccessResult(String _json) {
		boolean RetVal = false;
		JsonData data = JsonParser.getInstance().readJsonByString(_json);
		RetVal = setSuccessResult(data);
		return RetVal;
	}

	protected boolean setSuccessResult(JsonData _data) {
		boolean RetVal = false;
		// Returns false, without telling the listener, for unreadable JSON or a cancelled request;
		// with no listener it still returns true.
		if (_data != null && !isCancel()) {
			RequestSuccessResult result = new RequestSuccessResult();
			result.data = _data;
			if (mListener != null) {
				result.req = mMessage;
				mListener.onSuccess(result);
			}
			RetVal = true;
		}
		return RetVal;
	}
	
	protected boolean setSuccessResult() {
		boolean RetVal = false;
		if (!isCancel()) {
			RequestSuccessResult result = new RequestSuccessResult();
			if (mListener != null) {
				result.req = mMessage;
				mListener.onSuccess(result);
			}
			RetVal = true;
		}
		return RetVal;
	}

	protected void setFailResult() {
		// Does not check cancel itself; callers check it before calling.
		RequestFailResult result = new RequestFailResult();
		result.req = mMessage;
		result.ex = mException;
		if (mListener != null) {
			mListener.onFail(result);
		}
	}

	protected void closeStream() {
		if (mOutputStream != null) {
			try {
				mOutputStream.flush();
				mOutputStream.close();
			} catch (Exception e) {
				Log.e(TAG, "output stream close failed!");
			}
			mOutputStream = null;
		}
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (Exception e) {
				Log.e(TAG, "input stream close failed!");
			}
			mInputStream = null;
		}
		// Fields are nulled, so a second call does nothing; afterwards the instance has no client,
		// so run works once per instance.
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}
}
