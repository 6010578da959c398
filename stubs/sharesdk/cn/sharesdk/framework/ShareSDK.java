/*
 * Stand-in for ShareSDK (a social sharing SDK that no package registry serves), written for this
 * project. Only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/**
	 * The name is ignored here; the real SDK returns that platform.
	 */
	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
