/*
 * Lazily creates one shared holder for a single image address, which setView replaces.
 */
package com.jalbebex.happyfamily.util;

/**
 * 保存分享用的图片地址
 */
public class SingleUtil {
	private static SingleUtil instance;
	private String view;

	public static SingleUtil getInstance() {
		if (instance == null) {
			instance = new SingleUtil();
		}
		return instance;
	}

	public void setView(String view) {
		this.view = view;
	}
}
