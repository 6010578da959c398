/*
 * Serializable holder for a numeric code, a message and one more string field, with no logic.
 */
package com.jalbebex.happyfamily.entity;

import java.io.Serializable;

public class ResponseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int code;

	public String message;

	public String CodeIf;
}
