package com.jalbebex.happyfamily.listenerinterface;

import android.content.Context;

/**
* @ClassName: ActivitiesListener
* @Description: ActivitiesListener类包含的内容
*/
public class ActivitiesListener {

	/**
	 * The context is only stored here. Nothing reads it.
	 */
	private static Context mContext = null;
	
	public static void setContext(Context _mContext) {
		mContext = _mContext;
	}

	public static void active(boolean _active) {
		showad(_active);
	}

	/**
	 * This is intentionally empty, so active() currently has no effect.
	 */
	public static void showad(boolean _active) {}
}
