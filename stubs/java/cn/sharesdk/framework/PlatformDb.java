/*
 * Stand-in for ShareSDK's PlatformDb (a host that is not rebuilt): the stored account of a
 * platform. No account is authorized here, so it holds nothing and every lookup gives null.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

	private final Map<String, String> values = new HashMap<String, String>();

	public String getUserId() {
		return values.get("userID");
	}

	public String get(String key) {
		return values.get(key);
	}
}
