/*
 * Downloads a URL to a local file with Apache HttpClient's GET, and skips the network when the
 * file is already on disk. run() sets the timeouts and builds the request from the message's URL,
 * query and headers, checking for cancellation before building and before sending. On a 200 reply
 * it streams the body into the temporary file and renames that to the local file. Each failure
 * becomes a RequestException in mException; on every exit, early returns included, the finally
 * block reports it through setFailResult unless cancelled, then closes the stream and removes the
 * request.
 */
package com.jalbebex.happyfamily.request;

import android.util.Log;

import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.exception.RequestException;
import com.jalbebex.happyfamily.utils.FileUtil;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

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

public class RequestFileByGet extends BaseRequest {

    public static final String TAG = "RequestFileByGet";

    /**
     * 串行化ID
     * */
    private static final long serialVersionUID = 2L;

	/**
	 * The client is created only when the base class has none yet; the timeouts are applied on
	 * each run in run().
	 */
	public RequestFileByGet(RequestMessage _message, BaseRequestListener _listener) {
		mMessage = _message;
		mListener = _listener;
		if(mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
	}

	/**
	 * 本地文件已存在时直接返回成功，否则通过HttpGet下载到临时文件后重命名为本地文件
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
	    try {
    	    // A file already stored under the local name counts as success: no request is sent and
    	    // the timeouts are never applied.
    	    if(FileUtil.isFileExists(mMessage.getLocalFile())){
    	        // A false return from setSuccessResult is turned into an I/O failure, which the
    	        // finally block then reports.
    	        if(!setSuccessResult()){
    				mException = RequestException.obtain(RequestException.IO_EXCEPTION);
    			}
    	        return;
    	    }
            
            HttpParams httpParams = mHttpClient.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectTimeout);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, mSocketTimeout);
            
            // Returning on cancellation leaves mException null, so no failure is reported; the
            // finally block still closes the stream and removes the request.
            if(isCancel()) {
                return;
            }
            
            // The GET uses the URL with its query string already appended by RequestMessage, not
            // the bare URL.
            mRequest = new HttpGet(mMessage.getUrlWithParameter());
			Log.e(TAG, "url = " + mMessage.getUrlWithParameter());
            
            RequestParameter rParam = mMessage.getParam();
            // Every header name in the parameter is copied, and setHeader replaces any earlier
            // value of the same name.
            if(rParam != null) {
		        ArrayList<String> items = rParam.getHeaderNames();
		    	if(items.size() > 0) {
		            Iterator<String> it = items.iterator();
		            while (it.hasNext()) {
		            	String key = it.next();
                        ((HttpGet) mRequest).setHeader(key, rParam.getHeaderValue(key));
                    }
		    	}
		    }

			if(isCancel()) {
			    return;
			}
            HttpResponse httpResponse = mHttpClient.execute(mRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 is accepted; for example, a 404 ends with RESPONSE_CODE_EXCEPTION carrying
            // 404, and nothing is written to disk.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                mInputStream = httpEntity.getContent();
                
                // Saving under the temporary name first means an interrupted save leaves at most
                // the .tmp file, not a local file that the cache check above would accept.
                if(!StringUtils.isBlank(mMessage.getLocalTmpFile())) {
                	boolean result = DiskStorage.getInstance().saveDataToFile(mMessage.getLocalTmpFile(), mInputStream);
                    if (result && FileUtil.isFileExists(mMessage.getLocalTmpFile())) {
                    	FileUtil.renameFile(mMessage.getLocalTmpFile(), mMessage.getLocalFile());
                    }
                }

                // Success is reported only when the body now stands under the local file name;
                // otherwise the save failed.
                if(!FileUtil.isFileExists(mMessage.getLocalFile()) || !setSuccessResult()){
    				mException = RequestException.obtain(RequestException.IO_EXCEPTION);
    			}
            } 
            else {
				mException = RequestException.obtain(RequestException.RESPONSE_CODE_EXCEPTION, statusCode);
			}
	    }
	    catch (IllegalArgumentException e) {
			// HttpGet throws IllegalArgumentException for a URL that is not a valid URI.
			mException = RequestException.obtain(RequestException.ILLEGAL_ARGUMENT_EXCEPTION);
		}
	    catch (ConnectTimeoutException e) {
	        mException = RequestException.obtain(RequestException.CONNECT_TIMEOUT_EXCEPTION);
	    }
	    catch (SocketTimeoutException e) {
	    	mException = RequestException.obtain(RequestException.SOCKET_TIMEOUT_EXCEPTION);
	    } 
	    catch (UnsupportedEncodingException e) {
	        mException = RequestException.obtain(RequestException.UNSUPPORTED_ENCODEING_EXCEPTION);
	    }
	    catch (HttpHostConnectException e) {
	    	mException = RequestException.obtain(RequestException.CONNECT_EXCEPTION);
	    }
	    catch (ClientProtocolException e) {
	    	mException = RequestException.obtain(RequestException.CLIENT_PROTOL_EXCEPTION);
	    } 
	    catch (IOException e) {
	    	mException = RequestException.obtain(RequestException.IO_EXCEPTION);
	    }
        finally {
            // Failures on a cancelled request are dropped, so the listener hears nothing after
            // cancellation; closing and removal happen in every case.
            if(mException != null) {
                if(!isCancel()) {
                	setFailResult();
                }
            }
            
            closeStream();
            super.remove();
        }
    }

}
