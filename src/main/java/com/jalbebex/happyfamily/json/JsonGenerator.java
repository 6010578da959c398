/*
 * Serializes objects and lists to JSON strings through one Jackson ObjectMapper per instance.
 * getInstance lazily creates a shared instance, though the public constructor still allows
 * separate ones. Both methods write into an in-memory byte stream and return its text, or an empty
 * string after logging when serialization fails, so callers cannot tell a failure from empty
 * output.
 */
package com.jalbebex.happyfamily.json;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonGenerator {

	public static final String TAG = "JsonGenerator";
	private static JsonGenerator mJsonGenerator = null;
	private ObjectMapper mMapper = null;

	public JsonGenerator() {
		mMapper = new ObjectMapper();
	}

	// 单例实现

	public static JsonGenerator getInstance() {
		if (mJsonGenerator == null) {
			mJsonGenerator = new JsonGenerator();
		}
		return mJsonGenerator;
	}

	public <T> String generateEntityJson(T entity) {
		String json = "";

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The generator comes from the mapper's factory so writeObject can hand bean
			// serialization back to the mapper.
			org.codehaus.jackson.JsonGenerator jsonBuilder = mMapper
					.getJsonFactory().createJsonGenerator(bos,
							JsonEncoding.UTF8);
			jsonBuilder.writeObject(entity);
			// ByteArrayOutputStream.toString() decodes the bytes with the platform default
			// charset, although they were written as UTF-8.
			json = bos.toString();
		} catch (JsonProcessingException Jpe) {
			Log.e(TAG, "generateEntityJson JsonProcessingException");
		} catch (Exception e) {
			Log.e(TAG, "generateEntityJson Exception");
		}
		return json;
	}

	/**
	 * Identical to generateEntityJson apart from the log text; a list is written as a JSON array,
	 * so an empty list gives "[]".
	 */
	public <T> String generateListJson(List<T> lists) {
		String json = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			org.codehaus.jackson.JsonGenerator jsonBuilder = mMapper
					.getJsonFactory().createJsonGenerator(bos,
							JsonEncoding.UTF8);
			jsonBuilder.writeObject(lists);
			json = bos.toString();
		} catch (JsonProcessingException Jpe) {
			Log.e(TAG, "generateListJson JsonProcessingException");
		} catch (Exception e) {
			Log.e(TAG, "generateListJson Exception");
		}
		return json;
	}
}
