/*
 * Uploads the local file named by the message as the body of an HTTP POST, then turns the JSON
 * reply into a success or failure report. run() sets the timeouts and builds the POST on the bare
 * URL with the message's headers. It attaches an EntityTemplate whose ContentProducer streams the
 * file when HttpClient writes the body. onSendContent reads the file in 10240-byte chunks through
 * onSendContentStep, which updates the shared byte counters and calls onPercent after each
 * non-final chunk. A cancellation or error during streaming makes writeTo throw IOException, so
 * execute fails and the finally block reports it like any other I/O failure.
 */
package com.jalbebex.happyfamily.request;

import android.util.Log;

import com.jalbebex.happyfamily.entity.ResponseInfo;
import com.jalbebex.happyfamily.exception.RequestException;
import com.jalbebex.happyfamily.json.JsonParser;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class RequestFileByPost extends BaseRequest {

    public static final String TAG = "RequestFileByPost";

    /**
     * 串行化ID
     * */
    private static final long serialVersionUID = 2L;

    /**
     * Progress state shared between writeTo and the chunk loop: mTotalSum is the file length,
     * mSendSum the bytes written so far, mCurrentsum the last read result (or -2 when a read
     * threw), and mPercent the last value passed to the listener.
     */
    private int mPercent = 0;
    private int mTotalSum = 0;
    private int mSendSum = 0;
    private int mCurrentsum = 0;
    
	public RequestFileByPost(RequestMessage _message, BaseRequestListener _listener) {
		mMessage = _message;
		mListener = _listener;
		if(mHttpClient == null) 
		{
			mHttpClient = new DefaultHttpClient();
		}
	}

	/**
	 * 通过HttpPost上传本地文件，并解析返回的JSON结果
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
	    try		
	    {
            HttpParams httpParams = mHttpClient.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectTimeout);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, mSocketTimeout);
            
            if(isCancel()) {
                return;
            }
            
            // Unlike the GET request, the query parameters are not put in the URL; only the
            // headers are taken from the parameter object.
            mRequest = new HttpPost(mMessage.getUrl());
		    Log.e(TAG, "url = " + mMessage.getUrl());
		    
		    RequestParameter rParam = mMessage.getParam();
            if(rParam != null) {
		        // Header
		        ArrayList<String> items = rParam.getHeaderNames();
		    	if(items.size() > 0) {
		            Iterator<String> it = items.iterator();
		            while (it.hasNext()) {
		            	String key = it.next();
		                ((HttpPost) mRequest).setHeader(key, rParam.getHeaderValue(key));
		            }
		    	}
		    }

		    if(isCancel()) {
            	return;
            }
            
        	ContentProducer cp = new ContentProducer(){
        	    // The counters are reset at the start of each write, so a body written more than
        	    // once starts its progress again from zero.
        	    public void writeTo(OutputStream oOut) throws IOException{
        	    	try 
        	    	{
        	    		File oFile = new File(mMessage.getLocalFile());

                        // The file length is narrowed to int. A missing file gives length 0, and
                        // opening it then fails into onError.
                        mTotalSum = (int)oFile.length();
                        mSendSum = 0;
                        mCurrentsum = 0;
                        
        	    		onSendContent(oOut, new FileInputStream(oFile));
        	    	} 
        	    	catch (Exception e) 
        			{
        	    		onError();
	        			Log.e(TAG, "writeTo failed!onSendContent e = " + e);
        			}
        	    	
        	    	// Throwing here aborts execute with an IOException, which run() maps to
        	    	// IO_EXCEPTION; when the request was cancelled, the finally block suppresses
        	    	// the report.
        	    	if(isCancel() || isError())
        	    	{
        	    		Log.e(TAG, "writeTo Leave|throw exception");
        	    		throw new IOException();
        	    	}
        	    }
        	};
        		
            
            ((HttpPost)mRequest).setEntity(new EntityTemplate(cp));
            HttpResponse httpResponse = mHttpClient.execute(mRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                mInputStream = httpEntity.getContent();
                
                String result = JsonParser.getInstance().loadJsonByInputStream(mInputStream);
                if(!StringUtils.isBlank(result)) {
                    result = RequestUtility.replaceUselessChar(result);
    				ResponseInfo resInfo = super. getResponseInfo(result);
    				// The application code inside the JSON decides the outcome, not the HTTP
    				// status: for example, code 100 succeeds and delivers the raw text, while 101
    				// fails with RESPONSE_CODE_EXCEPTION carrying 101.
    				if (resInfo.code <= 100) {
    					if (!setSuccessResult(result)) {
    						mException = RequestException.obtain(RequestException.IO_EXCEPTION);
    					}
    				} else {
    					mException = RequestException.obtain(RequestException.RESPONSE_CODE_EXCEPTION, resInfo.code);
    				}
    			}   
                else {
    				mException = RequestException.obtain(RequestException.IO_EXCEPTION);
    			}
            } 
            else {
				mException = RequestException.obtain(RequestException.RESPONSE_CODE_EXCEPTION, statusCode);
			}
	    }
	    catch (IllegalArgumentException e) {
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
            if(mException != null) {
                if(!isCancel()) {
                	setFailResult();
                }
            }
            
            closeStream();

            super.remove();
        }
    }
	
	private void onSendContent(OutputStream oOut, InputStream oIn)
	{
		// A null stream skips the copy; the input stream is closed afterwards in every case, and
		// close errors are ignored.
		if(oOut != null && oIn != null)
		{
			byte[] buf = new byte[10240];
			boolean bContinue = true;
			// Cancellation is checked between chunks, so at most the chunk in progress is still
			// written after a cancel.
			while(bContinue && !isCancel())
			{
				try 
				{
					bContinue = onSendContentStep(oOut, oIn, buf);
				} 
				catch (Exception e) 
				{
					onError();
					bContinue = false;
        			Log.e(TAG, "onSendContentStep failed!");
				}
			}
		}
		
		if(oIn != null)
		{
			try {
				oIn.close();
			} catch (Exception e2) {
			}
		}
	}
	
	
	/**
	 * Returns true only while more bytes remain; the last chunk, end of stream, or any read or
	 * write failure returns false, and only a failure also calls onError.
	 */
	private boolean onSendContentStep(OutputStream oOut, InputStream oIn, byte[] buf)
	{
		boolean bContinue = false;
		boolean bReadOk = false;
		boolean bWriteOk = false;
		
		if(oIn != null)
		{
			try {
				mCurrentsum = -2;
				mCurrentsum = oIn.read(buf);
				bReadOk = true;
			} catch (Exception e) {
	        	Log.e(TAG, "read data from input stream failed!");
			}
		}
		
		if(bReadOk && mCurrentsum >= 0)
		{
			try {
				oOut.write(buf, 0, mCurrentsum);
				mSendSum += mCurrentsum;
				
				bWriteOk = true;
			} catch (Exception e) {
	        	Log.e(TAG, "write data to output stream failed!");
			}
		}
		
		// Example with a 25000-byte file: the first two reads of 10240 bytes report 10240 and
		// 20480 and continue. The third read of 4520 brings mSendSum to 25000, so the loop stops
		// without reporting the final total and without an error.
		if(bWriteOk && mTotalSum >= 0 && mSendSum < mTotalSum)
		{
			onPercent(mSendSum);
			bContinue = true;
		}
		
		// An error is raised only when the read or the write threw; a read of -1 ends quietly, and
		// so does the final chunk.
		if(!bContinue && !bWriteOk && !(bReadOk && mCurrentsum < 0))
		{
			onError();
		}
		
		return bContinue;
	}
	
	/**
	 * Passes the running byte count to the listener, which must be a RequestFileListener for the
	 * cast to succeed.
	 */
	private void onPercent(int percent)
	{
		mPercent = percent;
		if(mListener != null)
		{
			((RequestFileListener)mListener).onProgress(mPercent);
		}
	}

}
