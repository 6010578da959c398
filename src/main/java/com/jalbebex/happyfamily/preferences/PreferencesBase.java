/*
 * Opens a private SharedPreferences file whose name is a fixed prefix plus the given name, and
 * exposes it only to subclasses.
 */
package com.jalbebex.happyfamily.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: PreferencesBase
 * @Description: PreferencesBase类包含的内容
 */
public class PreferencesBase {

	/**
	 * 常量
	 */
	public static final String TAG = "PreferencesBase";
	private static final String BASE_PREFS_NAME = "net.bribetra.smartmallmobile.";

	/**
	 * 成员变量
	 */
	private SharedPreferences mPreferences = null;

	/**
	 * 构造函数
	 */
	public PreferencesBase(Context _context, String _prefName) {
		// Different _prefName values give separate preference files.
		mPreferences = _context.getSharedPreferences(BASE_PREFS_NAME
				+ _prefName, Context.MODE_PRIVATE);
	}

	/**
	 * 接口函数
	 */
	protected SharedPreferences getPreferences() {
		return mPreferences;
	}
}
