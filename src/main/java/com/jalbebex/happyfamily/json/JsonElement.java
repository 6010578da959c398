/*
 * Wraps one JsonNode together with a name, turns scalar values into strings and offers the same
 * colon-path lookups as JsonData, relative to this node. Elements returned by lookups wrap child
 * nodes, so calls can be chained level by level.
 */
package com.jalbebex.happyfamily.json;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class JsonElement {

	public static final String TAG = "JsonElement";
	private JsonNode mNode = null;
	private String mName = "";

	public JsonElement(JsonNode node) {
		mNode = node;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Checks run in order: int, boolean, any other number, then text. A node holding 3.5 is not
	 * int or boolean but is a number, giving "3.5"; a text node gives its string, and Jackson's
	 * getTextValue gives null for non-text nodes such as objects or arrays.
	 */
	public String getValue() {
		String value;
		if (mNode.isInt()) {
			value = String.valueOf(mNode.getIntValue());
		} else if (mNode.isBoolean()) {
			value = String.valueOf(mNode.getBooleanValue());
		} else if (mNode.isNumber()) {
			value = String.valueOf(mNode.getNumberValue());
		} else if (mNode.isDouble()) {
			value = String.valueOf(mNode.getDoubleValue());
		} else {
			value = mNode.getTextValue();
		}
		return value;
	}

	/**
	 * Reads the child called name; if that child is missing, mNode.get(name) returns null and the
	 * calls on it throw NullPointerException.
	 */
	public String getValue(String name) {
		String value;
		if (mNode.isInt()) {
			value = String.valueOf(mNode.get(name).getIntValue());
		} else if (mNode.get(name).isBoolean()) {
			value = String.valueOf(mNode.get(name).getBooleanValue());
		} else if (mNode.get(name).isNumber()) {
			value = String.valueOf(mNode.get(name).getNumberValue());
		} else if (mNode.get(name).isDouble()) {
			value = String.valueOf(mNode.get(name).getDoubleValue());
		} else {
			value = mNode.get(name).getTextValue();
		}
		return value;
	}

	/**
	 * Same path walk as JsonData.getArray, starting at this node: a missing node gives an empty
	 * list, an array one element per item, anything else a one-item list.
	 */
	public List<JsonElement> getArray(String name) {
		List<JsonElement> elements = new ArrayList<JsonElement>();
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

	/**
	 * Same path walk as JsonData.get, starting at this node; returns null when any segment is
	 * missing.
	 */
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

		if (node != null) {
			element = new JsonElement(node);
			element.setName(key);
		}

		return element;
	}
}
