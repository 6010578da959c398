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

}
