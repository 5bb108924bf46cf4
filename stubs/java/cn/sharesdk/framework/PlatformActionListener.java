/*
 * Stand-in for ShareSDK's PlatformActionListener (a host that is not rebuilt): how a platform
 * reports the end of an action. The stand-in calls it on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
