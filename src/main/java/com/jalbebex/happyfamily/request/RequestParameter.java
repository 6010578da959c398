/*
 * Collects request headers and query parameters in two hash maps, plus an optional text or byte
 * body. Adding a name twice keeps the last value. The name lists are new copies in hash-map order
 * rather than insertion order.
 */
package com.jalbebex.happyfamily.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestParameter {
	// 请求头
	private Map<String, String> mHeader;
	// 请求参数
	private Map<String, String> mParam;
	// 请求数据，文本形式
	private String mBody;
	// 请求数据，二进制形式
	private byte[] mArrayBody;

	public RequestParameter() {
		mHeader = new HashMap<String, String>();
		mParam = new HashMap<String, String>();
		
		// Both maps are empty at this point, so the call changes nothing.
		clearCache();
	}
	
	public String getParamValue(String _name)
    {
		return mParam.get(_name);
	}
	
	public String getHeaderValue(String _name)
	{
		return mHeader.get(_name);
	}

	public void addHeader(String _name, String _value) {
		mHeader.put(_name, _value);
	}
	
	public void addParam(String _name, String _value)
	{
	    mParam.put(_name, _value);
	}

	/**
	 * Returns a fresh list, so callers may iterate it while headers are added.
	 */
	public ArrayList<String> getHeaderNames() {
		ArrayList<String> nameLists = new ArrayList<String>();
		Iterator<String> it = mHeader.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			nameLists.add(key);
		}
		return nameLists;
	}
	
	public ArrayList<String> getParamNames()
	{
		ArrayList<String> paramLists = new ArrayList<String>();
		Iterator<String> it = mParam.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			paramLists.add(key);
		}
		return paramLists;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String _body) {
		mBody = _body;
	}

	public byte[] getArrayBody() {
		return mArrayBody;
	}

	public void setArrayBody(byte[] _arrayBody) {
		mArrayBody = _arrayBody;
	}

    /**
     * Empties the headers and parameters but leaves both bodies as they are.
     */
    public void clearCache(){
        if (mHeader != null) {
            mHeader.clear();
        }
        if(mParam != null){
            mParam.clear();
        }
    }
}
