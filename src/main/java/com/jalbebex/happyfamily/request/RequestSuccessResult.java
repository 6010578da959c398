/*
 * Pairs a request message with its parsed JSON data in public fields.
 */
package com.jalbebex.happyfamily.request;

import com.jalbebex.happyfamily.json.JsonData;

public class RequestSuccessResult {
	public RequestMessage req;
	public JsonData data;
}
