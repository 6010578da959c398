/*
 * Fetches a response body as a UTF-8 string, sending a GET when values is null and otherwise a
 * form-encoded POST of the map. Timeouts, connection errors and non-2xx statuses all end in the
 * catch block, which returns an empty string, and the connection is always disconnected in
 * finally.
 */
package com.jalbebex.happyfamily.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 取接口返回的json: values 为 null 时 GET, 否则 POST 表单; 失败返回 ""
 */
public class HttpUtil {

	public static String getJson(String url, HashMap<String, String> values) {
		HttpURLConnection conn = null;
		try {
			// 中文关键字等非 ASCII 字符按 UTF-8 转义后再发送
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			// Allows 10 s to connect and 15 s to read before failing with an empty result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (values != null) {
				StringBuilder body = new StringBuilder();
				// HashMap iteration order is unspecified, so the parameter order may differ
				// between calls.
				for (Map.Entry<String, String> e : values.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
					// A null value is sent as "key=" with nothing after the equals sign.
					if (e.getValue() != null) {
						body.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
				// For example, the map {q: "a b"} becomes the body "q=a+b".
				byte[] data = body.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends Content-Length from the byte count, not the character
				// count.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
