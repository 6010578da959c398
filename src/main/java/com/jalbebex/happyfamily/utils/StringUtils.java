/*
 * Null-tolerant emptiness checks that are not complements: the text "null" fails both isBlank and
 * isNotBlank.
 */
package com.jalbebex.happyfamily.utils;

public class StringUtils {
	public static final String TAG = "StringUtils";
	
	public static boolean isBlank(String strSource) {  
		return (null == strSource || "".equals(strSource)) ? true : false;  
	}

	public static boolean isNotBlank(String strSource) {
		return (null != strSource && !"".equals(strSource) && !"null"
				.equals(strSource));
	}
}
