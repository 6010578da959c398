/*
 * Percent-encodes a value under URLEncoder's form rules, so spaces become "+" and other unsafe
 * characters become %XX bytes.
 */
package com.jalbebex.happyfamily.net.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtils {

	// URL-encode as UTF-8
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
