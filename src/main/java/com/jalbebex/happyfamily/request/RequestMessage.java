/*
 * Holds one request's settings and state: URL and method, parameters, the URL with its query
 * string, local cache file names, proxy settings, priority and status flags. The constructor
 * derives the query URL and, unless the type is "image", the local and temporary file names from
 * it. Later setters change single fields and recompute nothing, so setUrl or setParam leave the
 * derived URL and file names as they were. addParameter is the one method that keeps the query URL
 * and the parameter object in step.
 */
package com.jalbebex.happyfamily.request;

import com.jalbebex.happyfamily.net.utils.CacheUtil;

public class RequestMessage {
    private short id;
    private String method;// 请求方式，Get，Post
    private String type; // 请求的类型
    private String format; // 需要请求的数据格式
    
    private String url; //  请求的地址
    private String urlWithParameter; //  URL+参数 请求的地址
    private RequestParameter param; // 参数列表
    
    private String protocol;
    
    private String localFile; // 本地存储文件名
    private String localTempFile; // 本地存储文件的临时文件名
    
    private boolean isNeedProxy; // 代理
    private String proxyAddress;
    private int proxyPort;

    private boolean forceRequest; // 是否需要强制请求
    private int priority; // 请求优先级
    
    private byte retCode; // 请求结果
    private boolean cancel; // 请求是否取消
    private boolean sending; // 请求是否开始发送
    private boolean download; // 请求是否需要下载
    private byte retryTime; // 该请求的重试次数
    
    private String belong; // 该请求所属
    
    /**
     * Static and shared by every instance, separate from the per-instance id, which the
     * constructor sets to 0; nothing here increments it.
     */
    private static short ID = 0;
    
    public RequestMessage(String _url, String _mothod, String _type, RequestParameter _param){
        id = 0;
        retryTime = 0;
        url = _url;
        method = _mothod;
        type = _type;
        param = _param;
        forceRequest = false;
        // Starts at -1; as a byte it holds codes from -128 to 127.
        retCode = -1;
        cancel = false;
        sending = false;
        download = false;
        priority = 1;
        
        urlWithParameter = RequestUtility.parseUrlWithParameter(url, _param);

        // 图片类型不生成本地缓存文件名
        if(!type.equals("image")) {
            // The cache name is derived from the type and the full URL including its query; the
            // temporary name is that name plus ".tmp", so "x" gives "x.tmp".
            localFile = CacheUtil.parseUrlToLocal(_type, urlWithParameter);
            localTempFile = localFile + ".tmp";
        }
    }

    public static short getID() {
		return ID;
	}

	public static void setID(short iD) {
		ID = iD;
	}
    
	public short getId()
    {
		return id;
	}

    public void setId(short id){
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
   
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}
	
	public boolean getForceRequest() {
		return forceRequest;
	}

	public void setForceRequest(boolean forceRequest) {
		this.forceRequest = forceRequest;
	}
	
	public String getUrl() {
		return url;
	}

	/**
	 * Does not recompute urlWithParameter, which the GET request uses.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrlWithParameter() {
		return urlWithParameter;
	}

	/**
	 * Replaces the derived URL without touching the parameter object.
	 */
	public void setUrlWithParametger(String url) {
        this.urlWithParameter = url;
    }

    public String getLocalFile() {
        return localFile;
    }

    /**
     * Changes only the local name; the temporary name stays as derived before, which
     * setLocalFileWithTmp avoids.
     */
    public void setLocalFile(String file) {
        localFile = file;
    }
    
    public String getLocalTmpFile() {
        return localTempFile;
    }

    public void setLocalTmpFile(String file) {
        localTempFile = file;
    }
    
    /**
     * @Description 设置本地文件名，同时设置对应的临时文件名
     * @param file
     */
    public void setLocalFileWithTmp(String file) {
        localFile = file;
        localTempFile = localFile + ".tmp";
    }
    
    public byte getRetcode() {
		return retCode;
	}

	public void setRetcode(byte ret) {
		this.retCode = ret;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}
	
	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public byte getRetryTime() {
		return retryTime;
	}

	public void setRetryTime(byte retryTime) {
		this.retryTime = retryTime;
	}
	
	public RequestParameter getParam() {
		return param;
	}

	public void setParam(RequestParameter param) {
		this.param = param;
	}
	
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean isNeedProxy() {
		return isNeedProxy;
	}

	public void setNeedProxy(boolean isNeedProxy) {
		this.isNeedProxy = isNeedProxy;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
    /**
     * @Description 增加参数，同时修改URL
     * @param parameter
     * @param value
     */
    public void addParameter(String parameter, String value){
        // Appends with "&", or "?" when there is no query yet, and without encoding, unlike the
        // constructor. Throws NullPointerException when param is null.
        urlWithParameter = String.format("%s%s%s=%s", urlWithParameter,
                urlWithParameter.contains("?") ? "&" : "?", parameter, value);
        param.addParam(parameter, value);
    }
}
