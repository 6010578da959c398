/*
 * Stand-in for ShareSDK (a social sharing SDK that no package registry serves), written for this
 * project. Only the members the app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}
