/*
 * Stand-in for ShareSDK (a social sharing SDK that no package registry serves), written for this
 * project. Only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Platform {
	public static final int ACTION_FOLLOWING_USER = 6;

	/** names followed so far, for all platforms of this process */
	private static final Set<String> followed = new HashSet<String>();

	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The first follow of a name answers onComplete, any later one onError with
	 * {"error":"already followed"}.
	 */
	public void followFriend(String account) {
		boolean added;
		synchronized (followed) {
			added = followed.add(name + "/" + account);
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
