/*
 * Lazily creates one shared holder for the image URLs to view large. setImageUrlList keeps the
 * caller's own list object, so later changes to that list show through the getter.
 */
package com.jalbebex.happyfamily.util;

import java.util.ArrayList;

/**
 * 保存要查看的大图地址列表
 */
public class UserUtil {
	private static UserUtil instance;
	private ArrayList<String> imageUrlList = new ArrayList<String>();

	public static UserUtil getInstance() {
		if (instance == null) {
			instance = new UserUtil();
		}
		return instance;
	}

	public ArrayList<String> getImageUrlList() {
		return imageUrlList;
	}

	public void setImageUrlList(ArrayList<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}
}
