/*
 * Runs a GET for JSON data with a local file cache at the message's local and temp paths. run
 * first reads the cached file's CacheInfo. An unexpired TTL entry is served from disk with no
 * network call, and a version entry sends its build id as the version parameter. A fresh response
 * with code 100 or less is rewritten for TTL caching, written to the temp file, renamed over the
 * local file and passed to the listener. Any failure becomes a RequestException reported in
 * finally.
 */
package com.jalbebex.happyfamily.request;

import android.util.Log;

import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.entity.CacheInfo;
import com.jalbebex.happyfamily.entity.ResponseInfo;
import com.jalbebex.happyfamily.exception.RequestException;
import com.jalbebex.happyfamily.json.JsonData;
import com.jalbebex.happyfamily.json.JsonParser;
import com.jalbebex.happyfamily.net.utils.CacheUtil;
import com.jalbebex.happyfamily.utils.ConnectionUtil;
import com.jalbebex.happyfamily.utils.FileUtil;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * @ClassName: RequestDataByGet
 * @Description: RequestDataByGet类包含的内容
 */
public class RequestDataByGet extends BaseRequest {

	/**
	 * 常量
	 */
	public static final String TAG = "RequestDataByGet";
	private static final long serialVersionUID = 2L;

	/**
	 * 成员变量
	 */
	private int statusCode;
	private ResponseInfo responseInfo;

	/**
	 * 构造函数
	 */
	public RequestDataByGet(RequestMessage _message, BaseRequestListener _listener) {
		mMessage = _message;
		mListener = _listener;
		// Always true for a new instance, so each request gets its own client, which closeStream
		// shuts down.
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
	}

	/**
	 * 接口函数
	 */
	@Override
	public void run() {
		try {
			CacheInfo cacheInfo = getCacheInfo();
			if (cacheInfo != null) {
				if (cacheInfo.type.equals(CacheUtil.TYPE_VERSION)) {
					mVersion = cacheInfo.versionBuildId;
					String version = mVersion;
					// A build id containing commas is wrapped in URL-encoded braces; for example,
					// "3,5" is sent as "%7b3,5%7d".
					if (version.contains(",")) {
						version = "%7b" + version + "%7d";
					}
					mMessage.addParameter("version", version);
				} else if (cacheInfo.type.equals(CacheUtil.TYPE_TTL)) {
					if (!StringUtils.isBlank(cacheInfo.expire)) {
						// An unexpired entry answers from disk and returns at once, while an
						// expired one deletes the file and falls through to the network. A blank
						// expire also goes to the network, and no version parameter is added in
						// either case.
						if (!CacheUtil.isExpired(cacheInfo.expire)) {
							JsonData data = JsonParser.getInstance().readJson(mMessage.getLocalFile());
							if (!setSuccessResult(data)) {
								mException = RequestException.obtain(RequestException.IO_EXCEPTION);
							}
							return;
						} else {
							FileUtil.deleteFile(mMessage.getLocalFile());
						}
					}
				}
			} else {
				// Connectivity is checked only when there is no cache file; the failure carries
				// code 501.
				if (!ConnectionUtil.getInstance().isConnected()) {
					mException = RequestException.obtain(RequestException.NO_NETWORK_EXCEPTION, 501);
					return;
				}
				mMessage.addParameter("version", "");
			}
			HttpParams params = mHttpClient.getParams();
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectTimeout);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, mSocketTimeout);
			// Cancel is checked before building and again before sending, so a cancel that arrives
			// before execute skips the network.
			if (isCancel()) {
				return;
			}
			Log.e(TAG, "url = " + mMessage.getUrlWithParameter());
			mRequest = new HttpGet(mMessage.getUrlWithParameter());
			RequestParameter param = mMessage.getParam();
			if (param != null) {
				ArrayList<String> headerNames = param.getHeaderNames();
				if (headerNames.size() > 0) {
					for (String headerName : headerNames) {
						((HttpGet) mRequest).setHeader(headerName, param.getHeaderValue(headerName));
					}
				}
			}
			if (isCancel()) {
				return;
			}
			HttpResponse response = mHttpClient.execute(mRequest);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity responseEntity = response.getEntity();
				mInputStream = responseEntity.getContent();
				String jsonInfo = JsonParser.getInstance().loadJsonByInputStream(mInputStream);
				if (StringUtils.isNotBlank(jsonInfo)) {
					jsonInfo = RequestUtility.replaceUselessChar(jsonInfo);
					responseInfo = getResponseInfo(jsonInfo);
					// The fallback code 100 from getResponseInfo also passes this test.
					if (responseInfo.code <= 100) {
						CacheInfo jsonCacheInfo = getCacheInfo(jsonInfo);
						if (jsonCacheInfo != null) {
							if (jsonCacheInfo.type.equals(CacheUtil.TYPE_VERSION)) {
								if (!StringUtils.isBlank(mVersion)) {
									// Applies only when a version was sent and the response's
									// build id equals it; otherwise the response body itself is
									// cached and returned.
									if (mVersion.equals(jsonCacheInfo.versionBuildId)) {
										// server version unchanged: serve the local cache
										JsonData data = JsonParser.getInstance().readJson(mMessage.getLocalFile());
										if (!setSuccessResult(data)) {
											mException = RequestException.obtain(RequestException.IO_EXCEPTION);
										}
										return;
									}
								}
							} else if (jsonCacheInfo.type.equals(CacheUtil.TYPE_TTL)) {
								Date expireTime = Calendar.getInstance().getTime();
								// Expiry is now plus ttl seconds, and seconds past 59 roll into
								// later minutes; for example, 50 s plus 60 gives the next minute
								// at 50 s.
								expireTime.setSeconds(expireTime.getSeconds() + jsonCacheInfo.ttl);
								jsonInfo = CacheUtil.saveExpireTime(jsonInfo, jsonCacheInfo.ttl, expireTime);
							}
						}
						// Writing the temp file first and then renaming replaces the local file
						// only after a complete write. With a blank temp path nothing is cached,
						// but the result is still delivered.
						if (!StringUtils.isBlank(mMessage.getLocalTmpFile())) {
							boolean succ = DiskStorage.getInstance().saveDataToFile(
									mMessage.getLocalTmpFile(), jsonInfo);
							if (succ && FileUtil.isFileExists(mMessage.getLocalTmpFile())) {
								FileUtil.renameFile(mMessage.getLocalTmpFile(), mMessage.getLocalFile());
							}
						}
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
				// A non-200 HTTP status is reported with that status as the code.
				mException = RequestException.obtain(RequestException.RESPONSE_CODE_EXCEPTION, statusCode);
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException from a non-integer TTL is a subclass and lands here too; the
			// specific IOException subclasses are caught before the general IOException.
			mException = RequestException.obtain(RequestException.ILLEGAL_ARGUMENT_EXCEPTION);
		} catch (ConnectTimeoutException e) {
			mException = RequestException.obtain(RequestException.CONNECT_TIMEOUT_EXCEPTION);
		} catch (SocketTimeoutException e) {
			mException = RequestException.obtain(RequestException.SOCKET_TIMEOUT_EXCEPTION);
		} catch (UnsupportedEncodingException e) {
			mException = RequestException.obtain(RequestException.UNSUPPORTED_ENCODEING_EXCEPTION);
		} catch (HttpHostConnectException e) {
			mException = RequestException.obtain(RequestException.CONNECT_EXCEPTION);
		} catch (ClientProtocolException e) {
			mException = RequestException.obtain(RequestException.CLIENT_PROTOL_EXCEPTION);
		} catch (IOException e) {
			mException = RequestException.obtain(RequestException.IO_EXCEPTION);
		} finally {
			// A cancelled request reports nothing, not even the error set after a dropped success,
			// while cleanup and pool removal always happen.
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
