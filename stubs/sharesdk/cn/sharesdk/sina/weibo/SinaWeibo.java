/*
 * Stand-in for ShareSDK (a social sharing SDK that no package registry serves), written for this
 * project. Only the members the app calls.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static String NAME = "SinaWeibo";
}
