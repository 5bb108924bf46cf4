/*
 * Stand-in for ShareSDK (a host that is not rebuilt: the social platforms' SDKs and accounts
 * are outside this project). Nothing leaves the machine: platforms are local objects, a share
 * completes through the listener, account calls do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	/** One platform object per name, kept for the process. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = new Platform(name);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
