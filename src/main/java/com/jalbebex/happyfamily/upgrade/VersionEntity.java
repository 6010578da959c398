/*
 * Serializable holder for one available version: its number, description text, download location
 * in file, and status, which UpgradeHandler treats as 2 for optional and 3 for forced.
 */
package com.jalbebex.happyfamily.upgrade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载java实体类
 */
public class VersionEntity implements Serializable{
	private static final long serialVersionUID = 1L;//序列化ID
	public String number;
	public String description;
	public String file;
	public int status;
	public List<String> urls = new ArrayList<String>();

	public String getVersionNumber() {
		return number;
	}

	public void setVersionNumber(String number) {
		this.number = number;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppurl() {
		return file;
	}

	/**
	 * The appurl accessors read and write the file field.
	 */
	public void setAppurl(String appurl) {
		this.file = appurl;
	}

}
