/*
 * Serializable holder of four public cache-related fields with no behavior of its own.
 */
package com.jalbebex.happyfamily.entity;

import java.io.Serializable;

public class CacheInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;

	public int ttl;

	public String expire;

	public String versionBuildId;
}
