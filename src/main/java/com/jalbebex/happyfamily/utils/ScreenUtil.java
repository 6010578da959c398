/*
 * Keeps the screen width and height in pixels from the DisplayMetrics given to init; both getters
 * return 0 until init has run.
 */
package com.jalbebex.happyfamily.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, stored once by HomeActivity.
 */
public class ScreenUtil {
	private static int width;
	private static int height;

	public static void init(Context context, DisplayMetrics dm) {
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}
}
