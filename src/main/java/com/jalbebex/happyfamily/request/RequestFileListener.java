/*
 * Request listener that also receives upload progress as bytes sent.
 */
package com.jalbebex.happyfamily.request;

/**
 * 对应于发送和接收的请求监听器
 */
public abstract class RequestFileListener implements BaseRequestListener {
    
	
    public abstract void onProgress(int percent);
}
