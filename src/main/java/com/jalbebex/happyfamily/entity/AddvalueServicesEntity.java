/*
 * Serializable holder of four public string fields with no logic; each starts as null.
 */
package com.jalbebex.happyfamily.entity;

import java.io.Serializable;

public class AddvalueServicesEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String project;
	public String card;
	public String whether;

}
