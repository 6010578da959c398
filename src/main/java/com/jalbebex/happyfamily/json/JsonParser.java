/*
 * Reads JSON from a file path, a stream or a string into a JsonData tree. Data flows path to
 * stream, stream to string and string to JsonNode. No stage throws: each returns null, or an empty
 * string for the text step, when input is missing or bad, so callers must check the result.
 * readJson(String) closes the stream it opens itself, while readJson(InputStream) leaves closing
 * to the caller.
 */
package com.jalbebex.happyfamily.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonParser {

	public static final String TAG = "JsonParser";
	private static JsonParser mJsonParser = null;
	private ObjectMapper mMapper = null;

	public JsonParser() {
		mMapper = new ObjectMapper();
	}

	// 单例实现

	public static JsonParser getInstance() {
		if (mJsonParser == null) {
			mJsonParser = new JsonParser();
		}
		return mJsonParser;
	}

	public JsonData readJson(String filepath) {
		JsonData jsonResult = null;

		// Gives null when the file cannot be opened, for example when it does not exist, and then
		// nothing is read.
		InputStream in = loadJsonByPath(filepath);

		if (in != null) {
			jsonResult = readJson(in);
			closeStream(in, null);
		}

		return jsonResult;
	}

	public JsonData readJson(InputStream in) {
		JsonData jsonResult = null;

		String jsonStr = loadJsonByInputStream(in);
		// Empty text, including text from a failed read, gives null without calling the parser.
		if (!jsonStr.equals("")) {
			jsonResult = readJsonByString(jsonStr);
		}

		return jsonResult;
	}

	public JsonData readJsonByString(String str) {

		JsonData jsonResult = null;

		try {
			if (!str.equals("")) {
				// Parsing into JsonNode builds a generic tree instead of binding to a class; a
				// null str reaches the general catch and also yields null.
				JsonNode node = mMapper.readValue(str, JsonNode.class);
				jsonResult = new JsonData(node);
			}
		} catch (JsonParseException jpe) {
			Log.e(TAG, "JsonParseException = " + jpe.toString());
		} catch (JsonMappingException jme) {
			Log.e(TAG, "JsonMappingException = " + jme.toString());
		} catch (Exception e) {
			Log.e(TAG, "Exception = " + e.toString());
		}
		return jsonResult;
	}

	private InputStream loadJsonByPath(String filepath) {
		InputStream in = null;

		try {
			File jsonFile = new File(filepath);
			in = new FileInputStream(jsonFile);
		} catch (Exception e) {
			closeStream(in, null);
			in = null;
			e.printStackTrace();
		}
		return in;
	}

	public String loadJsonByInputStream(InputStream in) {
		String jsonStr = "";

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));

			StringBuffer buffer = new StringBuffer();
			String line = "";
			// Lines are joined without separators; JSON text stays valid because raw newlines may
			// only appear as whitespace between tokens.
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
			if (buffer.length() == 0) {
				return "";
			}
			// jsonStr is set only after the whole stream is read, so any exception mid-read, or a
			// null stream, returns an empty string.
			jsonStr = buffer.toString();

		} catch (Exception e) {
		}

		return jsonStr;
	}

	/**
	 * Both arguments may be null; errors on close are ignored.
	 */
	private void closeStream(InputStream is, BufferedReader reader) {

		try {
			if (is != null) {
				is.close();
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
		}
	}

}
