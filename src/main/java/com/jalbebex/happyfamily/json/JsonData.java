/*
 * Wraps a parsed Jackson JsonNode tree and looks up values by a colon-separated path such as
 * "data:list", walking one level per segment. Lookups return JsonElement wrappers named after the
 * last segment that matched.
 */
package com.jalbebex.happyfamily.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class JsonData implements Serializable {

	public static final String TAG = "JsonData";
	private static final long serialVersionUID = 1L;
	private JsonNode mNode = null;

	public JsonData(JsonNode node) {
		mNode = node;
	}

	public JsonNode getData() {
		return mNode;
	}

	public List<JsonElement> getArray(String name) {
		List<JsonElement> elements = new ArrayList<JsonElement>();
		JsonNode node = mNode;

		String key = name;
		// A path with several segments is walked from the root; the walk stops at the first
		// missing key, leaving node null so nothing is returned. key keeps the last matched
		// segment, which becomes the element's name: "data:list" reads
		// root.get("data").get("list") and names it "list".
		String[] keys = key.split(":");
		if (keys.length > 1) {
			for (String node_key : keys) {
				node = node.get(node_key);
				if (node != null) {
					key = node_key;
				} else {
					break;
				}
			}
		} else {
			node = node.get(key);
		}

		// A missing node gives an empty list, never null; an array gives one element per item, all
		// sharing the same name; any other node gives a one-item list.
		if (node != null) {
			if (node.isArray()) {
				for (int i = 0; i < node.size(); ++i) {
					JsonElement element = new JsonElement(node.get(i));
					element.setName(key);
					elements.add(element);
				}
			} else {
				JsonElement element = new JsonElement(node);
				element.setName(key);
				elements.add(element);
			}
		}

		return elements;
	}

	public JsonElement get(String name) {
		JsonElement element = null;
		JsonNode node = mNode;

		String key = name;
		String[] keys = key.split(":");
		if (keys.length > 1) {
			for (String node_key : keys) {
				node = node.get(node_key);
				if (node != null) {
					key = node_key;
				} else {
					break;
				}
			}
		} else {
			node = node.get(key);
		}

		// Unlike getArray, a missing node gives null here, so callers must check for it.
		if (node != null) {
			element = new JsonElement(node);
			element.setName(key);
		}

		return element;
	}
}
