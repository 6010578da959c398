/*
 * Static helpers for building request URLs and reading request parameters.
 */
package com.jalbebex.happyfamily.request;

import com.jalbebex.happyfamily.net.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestUtility {
    
    public static String getImageNameFromParam(RequestParameter _param) {
        // Gives "default" only when there are no parameters; a parameter set without a "file"
        // entry gives null.
        String fileName = "default";
        if(_param != null) {
            fileName = _param.getParamValue("file");
        }
        
        return fileName;
    }
    
	/**
	 * @Description 将String类型的URL和参数拼为一个完整的URL
	 * @param url
	 * @param param
	 * @return
	 */
    public static String parseUrlWithParameter(String url, RequestParameter param) {
    	if(param != null) {
    	    ArrayList<String> items = param.getParamNames();
            if (items != null && items.size() > 0) {
                StringBuilder bulider = new StringBuilder();
                Iterator<String> it = items.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (bulider.length() != 0) {
                        bulider.append("&");
                    }
                    bulider.append(key);
                    bulider.append("=");
                    String value = param.getParamValue(key);
                    // Values containing a comma are wrapped in "%7b" and "%7d" before being
                    // encoded with the rest.
                    if(value.contains(","))
                    {
                    	value = "%7b" + value + "%7d";
                    }
                    bulider.append(HttpUtils.encode(value));
                }

                url += "/?" + bulider.toString();
            }
        }
    	
		return url;
	}
    
    
    /**
     * Returns the input unchanged.
     */
    public static String replaceUselessChar(String input) {
        return input;
    }
}
