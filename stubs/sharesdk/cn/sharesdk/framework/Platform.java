/*
 * Stand-in for ShareSDK (a social sharing SDK that no package registry serves), written for this
 * project. Only the members the app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Platform {
	public static final int ACTION_FOLLOWING_USER = 6;

	/** accounts followed so far in this process */
	private static final Set<String> followed = new HashSet<String>();

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The first follow of an account answers onComplete, any later one onError with
	 * {"error":"already followed"}.
	 */
	public void followFriend(String account) {
		boolean added;
		synchronized (followed) {
			added = followed.add(account);
		}
		if (listener == null) {
			return;
		}
		if (added) {
			listener.onComplete(this, ACTION_FOLLOWING_USER, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_FOLLOWING_USER,
					new Throwable("{\"error\":\"already followed\"}"));
		}
	}
}
