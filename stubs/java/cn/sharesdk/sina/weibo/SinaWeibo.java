/*
 * Stand-in for ShareSDK's Sina Weibo platform (a host that is not rebuilt): its name for
 * ShareSDK.getPlatform and its ShareParams.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
